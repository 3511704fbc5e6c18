/*
 * Reads the fallback network signal strength from the first payload byte and writes it into a
 * DiagnosticsReport through modifyReport, which returns a copy with only that field changed.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil

class FallbackNetworkRssi : DiagnosticProperty {

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        fallbackNetworkRssi = RssiUtil.getIntRssi(value.payload[0])
        Log.d(FallbackNetworkRssi::class.java.simpleName,
                "Set fallbackNetworkRssi to $fallbackNetworkRssi")
    }

    override fun modifyReport(report: DiagnosticsReport) =
            report.copy(fallbackNetworkRssi = fallbackNetworkRssi)

    /**
     * Stays 0 until setValue runs.
     */
    var fallbackNetworkRssi: Int = 0

    override val command: Byte
        get() = 10

}
