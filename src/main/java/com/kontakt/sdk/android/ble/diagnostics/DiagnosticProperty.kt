/*
 * One report value: setValue reads it from a matching notification frame, and modifyReport returns
 * the report with that value set.
 */
package com.kontakt.sdk.android.ble.diagnostics

import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport

interface DiagnosticProperty {

    fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator)

    fun modifyReport(report: DiagnosticsReport): DiagnosticsReport

    val command: Byte

}
