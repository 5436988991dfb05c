/*
 * Builds an SSLSocketFactory for TLS with client authentication. Key managers come from a key
 * store taken from CrashHandler, and trust comes from the platform default trust manager wrapped
 * in a way that lets a rejected server chain still pass when the leaf certificate's SHA-256
 * fingerprint matches a configured pin. The key store is cached lazily in a static field. The pins
 * live in a static array that is read on every server check, so setSHA256Trust affects factories
 * that already exist as well as new ones.
 */
package com.evsafen.sdk.network;

import com.evsafen.sdk.errors.CrashHandler;
import com.evsafen.sdk.utils.Log;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class ClientAuthenticationSocketFactory {

    /**
     * Cached after the first non-null lookup. If CrashHandler returns null, the lookup is tried
     * again on the next call.
     */
    private static KeyStore sKeyStore;

    /**
     * Hex fingerprints that hexToBytes can parse, meaning lowercase digits only. Null disables the
     * fingerprint fallback.
     */
    private static String[] sha256s;

    /**
     * The declared checked exceptions are never thrown from here, because getSSL turns every
     * failure into an IllegalStateException.
     */
    public static SSLSocketFactory createClientAuthenticationSSLSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException {
        return getSSL();
    }


    public static KeyStore getKeyStore() {
        if (null == sKeyStore) {
            sKeyStore = CrashHandler.getKeyStore();
        }
        return sKeyStore;
    }


    /**
     * Logs and rethrows as an unchecked exception when any step throws.
     */
    private static SSLSocketFactory getSSL() {
        SSLSocketFactory sf = null;
        SSLContext context = null;
        try {
            KeyManagerFactory kml = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kml.init(getKeyStore(), "".toCharArray());
            context = SSLContext.getInstance("TLS");
            // The key managers present the client certificate. The wrapped trust manager validates
            // the server. A null SecureRandom makes the context use its default source.
            context.init(kml.getKeyManagers(), new TrustManager[]{systemDefaultTrustManager()}, null);
        } catch (Exception e) {
            Log.e("https", e.getMessage(), e);
            throw new IllegalStateException("Unable to create client authentication SSL socket factory", e);
        }
        // If the try block completes, context is always non-null, so the socket factory is
        // returned. Every failure throws above instead of reaching this line.
        return context != null ? context.getSocketFactory() : sf;
    }

    public static void setSHA256Trust(String[] shas){
        sha256s = shas;
    }

    private static X509TrustManager systemDefaultTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the system's default set of trusted CAs.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // The wrapper needs exactly one X509TrustManager to delegate to, so any other set is
            // rejected.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            final X509TrustManager manager = (X509TrustManager) trustManagers[0];
            return new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
                    manager.checkClientTrusted(x509Certificates, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
                    try{
                        manager.checkServerTrusted(certificates, authType);
                        return;
                    } catch(CertificateException e){
                        // Fall back to the pinned SHA-256 fingerprints of the leaf certificate
                        if(sha256s != null){
                            try{
                                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                // Only certificates[0], the leaf, is hashed, over its DER
                                // encoding. An empty chain or a digest failure is swallowed by the
                                // catch below and leads to the original exception being rethrown.
                                byte[] sha256 = digest.digest(certificates[0].getEncoded());
                                for (String item : sha256s){
                                    // A malformed pin converts to null, and Arrays.equals with
                                    // null is false, so such a pin never matches.
                                    if(Arrays.equals(sha256, hexToBytes(item))) return;
                                }
                            } catch(Exception e2){
                            }
                        }
                        // Rethrows the platform's own validation error when no pin matches, so
                        // callers see the real reason.
                        throw e;
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return manager.getAcceptedIssuers();
                }
            };
        } catch (GeneralSecurityException e) {
            // Any setup failure of the trust manager factory becomes an AssertionError with no
            // message or cause.
            throw new AssertionError();
        }
    }

    /**
     * Accepts lowercase hex only; an uppercase or non-hex character returns null. Example: "0a1f"
     * gives bytes 0x0a, 0x1f. With an odd length, the last character is ignored: "abc" gives 0xab.
     */
    private static byte[] hexToBytes(String hex) {
        if (hex == null || hex.trim().length() == 0) {
            return null;
        }
        String hexDigit = "0123456789abcdef";
        int len = hex.length();
        len /= 2;
        char[] hex2char = hex.toCharArray();
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            int high = hexDigit.indexOf(hex2char[i * 2]);
            int low = hexDigit.indexOf(hex2char[i * 2 + 1]);
            if (high == -1 || low == -1) {
                return null;
            }
            // 'a' gives 10 and 'f' gives 15, so "af" becomes (10 << 4) | 15 = 0xaf.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
