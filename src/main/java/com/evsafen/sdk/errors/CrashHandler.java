package com.evsafen.sdk.errors;

import java.security.KeyStore;

/**
 * Holds the key store with the client certificate for mutual TLS. This tree bundles no client
 * certificate, so the store is an empty PKCS12 one: connections go without a client certificate.
 */
public class CrashHandler {
    private static KeyStore sKeyStore;

    public static synchronized KeyStore getKeyStore() {
        if (sKeyStore == null) {
            try {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(null, null);
                sKeyStore = keyStore;
            } catch (Exception e) {
                throw new IllegalStateException("key store", e);
            }
        }
        return sKeyStore;
    }
}
