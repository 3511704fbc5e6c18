// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.ble.manager.listeners.simple;

import com.kontakt.sdk.android.common.profile.ISecureProfile;
import java.util.List;

public class SimpleSecureProfileListener {
    /** The secure profiles seen, called on each new sighting. */
    public void onProfilesUpdated(List<ISecureProfile> profiles) {
    }
}
