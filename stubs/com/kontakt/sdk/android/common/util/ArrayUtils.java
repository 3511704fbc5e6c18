// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.common.util;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** The bytes as hex, for the log. */
    public static String bytesToString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte value : bytes) {
            hex.append(String.format("%02X", value));
        }
        return hex.toString();
    }
}
