/*
 * Splits a raw notification into a length byte, a command byte and the payload that follows them.
 */
package com.kontakt.sdk.android.ble.diagnostics

import com.kontakt.sdk.android.common.util.ConversionUtils

class NotificationFrame(
        val length: Int,
        val commandByte: Byte,
        val payload: ByteArray
) {
    companion object {
        fun fromRawBytes(value: ByteArray): NotificationFrame {
            // An empty array gives length 0, command 0 and that same empty array as the payload.
            if (value.isEmpty()) return NotificationFrame(0, 0, value)
            // For bytes 3, 6, x, y, z, the length is 3 and the command is 6, and the payload is
            // extracted starting at offset 2 with the length byte as its size.
            return NotificationFrame(
                    ConversionUtils.asInt(value[0]),
                    value[1],
                    ConversionUtils.extractSubdata(value, 2, ConversionUtils.asInt(value[0]))
            )
        }
    }
}
