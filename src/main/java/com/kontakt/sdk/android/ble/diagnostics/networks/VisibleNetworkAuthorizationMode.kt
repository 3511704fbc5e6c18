/*
 * Maps the authorization-mode code from a network notification to an enum value; codes 0x00 to
 * 0x07 follow declaration order, and any other value, negatives included, becomes UNKNOWN.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

enum class VisibleNetworkAuthorizationMode {
    OPEN, WEP, WPA_PSK, WPA2_PSK, WPA_WPA2_PSK, WPA2_ENTERPRISE, WPA3_PSK, WPA2_WPA3_PSK, UNKNOWN;

    companion object {
        fun fromInt(typeInt: Int) = when (typeInt) {
            0x00 -> OPEN
            0x01 -> WEP
            0x02 -> WPA_PSK
            0x03 -> WPA2_PSK
            0x04 -> WPA_WPA2_PSK
            0x05 -> WPA2_ENTERPRISE
            0x06 -> WPA3_PSK
            0x07 -> WPA2_WPA3_PSK
            else -> UNKNOWN
        }
    }
}
