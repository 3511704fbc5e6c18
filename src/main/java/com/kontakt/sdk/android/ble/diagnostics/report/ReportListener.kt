/*
 * Listener for a finished diagnostics report that also receives error messages through onError.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import com.kontakt.sdk.android.ble.diagnostics.DiagnosticsListener

internal interface ReportListener : DiagnosticsListener {
    fun onDiagnosticsReport(report: DiagnosticsReport)
}
