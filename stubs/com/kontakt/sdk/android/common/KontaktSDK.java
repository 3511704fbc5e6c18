// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.common;

/** Keeps the API key; the stand-in has no Kontakt cloud to use it with. */
public final class KontaktSDK {
    private static String apiKey;

    private KontaktSDK() {
    }

    public static void initialize(String apiKey) {
        KontaktSDK.apiKey = apiKey;
    }
}
