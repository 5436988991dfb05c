package com.jallerex.attendance.sdk.utils;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 16, 24 or 32 byte key given as text; the cipher text is
 * Base64 text without line breaks, ready to be URL-encoded into a request.
 */
public class AESUtils {
    private static final String TAG = "AESUtils";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * Returns null when key or content is missing or the key has no AES length.
     */
    public static String encrypt(String key, String content) {
        if (key == null || content == null) {
            return null;
        }
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }
}
