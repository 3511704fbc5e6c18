/*
 * Values of one diagnostics cycle; a value that no frame set keeps its default, so an unseen main
 * network leaves mainNetworkRssi at 0.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

data class DiagnosticsReport(
    val ipAddress: String = "",
    val timeSynchronization: Boolean = false,
    val fallbackNetworkConnected: Boolean = false,
    val mainNetworkVisible: Boolean = false,
    val mainNetworkRssi: Int = 0,
    val fallbackNetworkVisible: Boolean = false,
    val fallbackNetworkRssi: Int = 0,
    val provisioning: Boolean = false,
)
