/*
 * Turns a diagnostics notification into a fallback-network-connected flag and copies that flag
 * into a DiagnosticsReport. If setValue has not run before modifyReport, the report gets the
 * default false.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class FallbackNetworkConnected : DiagnosticProperty {

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // The flag is true only when the payload converts to exactly 1; any other value gives
        // false.
        fallbackNetworkConnected = ConversionUtils.asInt(value.payload) == 1
        Log.d(FallbackNetworkConnected::class.java.simpleName,
                "Set fallbackNetworkConnected to $fallbackNetworkConnected")
    }

    override fun modifyReport(report: DiagnosticsReport) =
            report.copy(fallbackNetworkConnected = fallbackNetworkConnected)

    override val command: Byte
        get() = 6

    var fallbackNetworkConnected: Boolean = false

}
