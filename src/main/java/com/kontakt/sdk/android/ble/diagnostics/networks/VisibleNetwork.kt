package com.kontakt.sdk.android.ble.diagnostics.networks

/**
 * A model defining set of informations about network visible to the device.
 *
 * @param rssi Network signal strength in a RSSI scale. The higher number the stronger signal.
 * @param authorizationMode Authorization mode of network.
 * @param ssid SSID of network.
 */
data class VisibleNetwork(
    val rssi: Int,
    val authorizationMode: VisibleNetworkAuthorizationMode,
    val ssid: String,
)
