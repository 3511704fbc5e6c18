package com.kontakt.sdk.android.ble.diagnostics.util

/**
 * The byte is not taken as unsigned. For example, 0xC9 gives -55, not 201.
 */
internal object RssiUtil {
    /** The byte read as a signed dBm value. */
    fun getIntRssi(value: Byte): Int = value.toInt()
}
