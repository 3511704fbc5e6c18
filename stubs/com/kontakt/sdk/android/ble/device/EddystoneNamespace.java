// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.ble.device;

import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;

/**
 * Immutable value built by Builder; getNamespace returns whatever string Builder.namespace
 * received.
 */
public final class EddystoneNamespace implements IEddystoneNamespace {
    private final String identifier;
    private final String namespace;

    private EddystoneNamespace(String identifier, String namespace) {
        this.identifier = identifier;
        this.namespace = namespace;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    public static final class Builder {
        private String identifier;
        private String namespace;

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public EddystoneNamespace build() {
            return new EddystoneNamespace(identifier, namespace);
        }
    }
}
