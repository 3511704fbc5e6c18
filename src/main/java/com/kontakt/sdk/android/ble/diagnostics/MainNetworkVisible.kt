/*
 * Turns a notification into a main-network-visible flag and copies it into a DiagnosticsReport.
 * Like the fallback visibility property, a false flag also sends the iterator an empty frame.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class MainNetworkVisible : DiagnosticProperty {

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only a payload that converts to exactly 1 counts as visible.
        mainNetworkVisible = ConversionUtils.asInt(value.payload) == 1
        Log.d(MainNetworkVisible::class.java.simpleName,
                "Set mainNetworkVisible to $mainNetworkVisible")
        if (!mainNetworkVisible) {
            iterator.initializePropertyFromNotificationFrame(
                    NotificationFrame.fromRawBytes(byteArrayOf()))
        }
    }

    override fun modifyReport(report: DiagnosticsReport) =
            report.copy(mainNetworkVisible = mainNetworkVisible)

    var mainNetworkVisible: Boolean = false

    override val command: Byte
        get() = 7

}
