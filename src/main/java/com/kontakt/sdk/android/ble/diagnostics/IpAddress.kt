/*
 * Builds a dotted, IPv4-style string from a notification payload and puts it into a
 * DiagnosticsReport.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class IpAddress : DiagnosticProperty {

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        ipAddress = with(value.payload) {
            "${ConversionUtils.asInt(this[0])}." +
                    "${ConversionUtils.asInt(this[1])}." +
                    "${ConversionUtils.asInt(this[2])}." +
                    "${ConversionUtils.asInt(this[3])}"
        }
        Log.d(IpAddress::class.java.simpleName, "Set ipAddress to $ipAddress")
    }

    override fun modifyReport(report: DiagnosticsReport) =
            report.copy(ipAddress = ipAddress)

    /**
     * Because it is lateinit, reading it before setValue throws, and that includes reading it
     * through modifyReport.
     */
    lateinit var ipAddress: String

    override val command: Byte
        get() = 3

}
