// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.ble.configuration;

public enum ScanPeriod {
    RANGING
}
