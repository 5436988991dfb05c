package com.evsafen.sdk.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's own stored data (logs, files, the db password) with AES-CBC under a random
 * key made on first use and kept in the app's private storage. The result is one Base64 line:
 * iv followed by the cipher text. decrypt gives "" for input it cannot read.
 */
public class EncryptionHelper {
    private static final String SP_NAME = "evsafen_encryption";
    private static final String KEY_NAME = "aes_key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static volatile EncryptionHelper sInstance;
    private final SecretKeySpec mKey;
    private final SecureRandom mRandom = new SecureRandom();

    private EncryptionHelper(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String stored = sp.getString(KEY_NAME, null);
        byte[] key;
        if (TextUtils.isEmpty(stored)) {
            key = new byte[16];
            mRandom.nextBytes(key);
            sp.edit().putString(KEY_NAME, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        } else {
            key = Base64.decode(stored, Base64.NO_WRAP);
        }
        mKey = new SecretKeySpec(key, "AES");
    }

    public static EncryptionHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EncryptionHelper.class) {
                if (sInstance == null) {
                    sInstance = new EncryptionHelper(context);
                }
            }
        }
        return sInstance;
    }

    public String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /** decrypt, one caller at a time. */
    public synchronized String decryptWithLock(String encrypted) {
        return decrypt(encrypted);
    }

    public String decrypt(String encrypted) {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encrypted.trim(), Base64.NO_WRAP);
            if (in.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
