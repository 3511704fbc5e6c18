/*
 * Reads the main network signal strength from the first payload byte and keeps it. When
 * modifyReport is called, it copies the value into a DiagnosticsReport; command 8 identifies this
 * property.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil

class MainNetworkRssi : DiagnosticProperty {

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        mainNetworkRssi = RssiUtil.getIntRssi(value.payload[0])
        Log.d(MainNetworkRssi::class.java.simpleName, "Set mainNetworkRssi to $mainNetworkRssi")
    }

    override fun modifyReport(report: DiagnosticsReport) =
            report.copy(mainNetworkRssi = mainNetworkRssi)

    /**
     * Stays 0 until setValue runs.
     */
    var mainNetworkRssi: Int = 0

    override val command: Byte
        get() = 8

}
