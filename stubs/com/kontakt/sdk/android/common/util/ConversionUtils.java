// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.common.util;

import java.util.Arrays;

public final class ConversionUtils {
    private ConversionUtils() {
    }

    /** The byte read as unsigned. */
    public static int asInt(byte value) {
        return value & 0xFF;
    }

    /** The bytes read as one unsigned big-endian number. */
    public static int asInt(byte[] bytes) {
        int result = 0;
        for (byte value : bytes) {
            result = (result << 8) | asInt(value);
        }
        return result;
    }

    /** The bytes from {@code from} up to, not including, {@code to}. */
    public static byte[] extractSubdata(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }
}
