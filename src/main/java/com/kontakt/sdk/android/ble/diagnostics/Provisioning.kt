/*
 * Turns a notification into a provisioning flag and copies it into a DiagnosticsReport through
 * modifyReport, which changes only that field on a copy.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.util.Log
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.common.util.ConversionUtils

class Provisioning : DiagnosticProperty {

    override fun setValue(value: NotificationFrame, iterator: DiagnosticPropertyIterator) {
        // A payload equal to exactly 1 gives true; any other value gives false.
        provisioning = ConversionUtils.asInt(value.payload) == 1
        Log.d(Provisioning::class.java.simpleName, "Set provisioning to $provisioning")
    }

    override fun modifyReport(report: DiagnosticsReport)
            = report.copy(provisioning = provisioning)

    var provisioning: Boolean = false

    override val command: Byte
        get() = 12

}
