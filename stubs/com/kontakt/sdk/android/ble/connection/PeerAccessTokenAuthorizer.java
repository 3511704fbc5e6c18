// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.ble.connection;

/** Plain stand-in for Kontakt's access-token authorization, a sign-in service that is not rebuilt here. */
public class PeerAccessTokenAuthorizer {
    private final String token;
    private Listener listener;

    public PeerAccessTokenAuthorizer(String token) {
        this.token = token;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (token == null || token.isEmpty()) {
            listener.onError("access token is empty");
        } else {
            listener.onAuthorized(new WriteListener.WriteResponse());
        }
    }

    public interface Listener {
        void onAuthorized(WriteListener.WriteResponse response);

        void onError(String msg);
    }
}
