/*
 * Turns a notification into a fallback-network-visible flag and copies it into a
 * DiagnosticsReport. When the flag is false, setValue also calls back into the iterator with an
 * empty frame.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class FallbackNetworkVisible : DiagnosticProperty {

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        fallbackNetworkVisible = ConversionUtils.asInt(value.payload) == 1
        Log.d(FallbackNetworkVisible::class.java.simpleName,
                "Set fallbackNetworkVisible to $fallbackNetworkVisible")
        // For an empty array, fromRawBytes gives a frame with length 0, command 0 and an empty
        // payload.
        if (!fallbackNetworkVisible) {
            iterator.initializePropertyFromNotificationFrame(
                    NotificationFrame.fromRawBytes(byteArrayOf()))
        }
    }

    override fun modifyReport(report: DiagnosticsReport) =
            report.copy(fallbackNetworkVisible = fallbackNetworkVisible)

    var fallbackNetworkVisible: Boolean = false

    override val command: Byte
        get() = 9

}
