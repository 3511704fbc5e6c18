/*
 * Receives failures as text messages, which diagnostics code sends here instead of throwing.
 */
package com.kontakt.sdk.android.ble.diagnostics

interface DiagnosticsListener {
    fun onError(message: String)
}
