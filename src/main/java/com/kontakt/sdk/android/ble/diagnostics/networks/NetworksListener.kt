/*
 * Callback contract that receives each decoded visible network, alongside the inherited
 * diagnostics callbacks.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

import com.kontakt.sdk.android.ble.diagnostics.DiagnosticsListener

internal interface NetworksListener : DiagnosticsListener {
    fun onVisibleNetwork(visibleNetwork: VisibleNetwork)
}
