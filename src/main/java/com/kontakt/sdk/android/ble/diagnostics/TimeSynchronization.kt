/*
 * Turns the notification identified by command 4 into a time-synchronization flag and copies it
 * into a DiagnosticsReport. Until setValue runs, the report receives false.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class TimeSynchronization : DiagnosticProperty {

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // Only a payload that converts to exactly 1 gives true.
        timeSynchronization = ConversionUtils.asInt(value.payload) == 1
        Log.d(TimeSynchronization::class.java.simpleName,
                "Set timeSynchronization to $timeSynchronization")
    }

    override fun modifyReport(report: DiagnosticsReport) =
            report.copy(timeSynchronization = timeSynchronization)

    var timeSynchronization: Boolean = false

    override val command: Byte
        get() = 4

}
