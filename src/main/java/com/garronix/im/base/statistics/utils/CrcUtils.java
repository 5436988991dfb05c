/*
 * Encrypts and decrypts strings with Triple DES (DESede) in ECB mode with PKCS5 padding. The key
 * is the UTF-8 bytes of the given string. encrypt returns single-line Base64 and decrypt reverses
 * it. Any exception is printed and null is returned.
 */
package com.garronix.im.base.statistics.utils;

import com.garronix.im.base.statistics.utils.Base64Utils.BASE64Decoder;
import com.garronix.im.base.statistics.utils.Base64Utils.BASE64Encoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class CrcUtils {

    /**
     * 加密
     * @param origin 原始数据
     * @param key 类似SecretKey
     * @return Base64 密文，失败时为 null
     */
    public static String encrypt(String origin, String key) {
        try {
            // DESedeKeySpec throws if the key has fewer than 24 bytes and uses only the first 24.
            DESedeKeySpec dks = new DESedeKeySpec(key.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory
                    .getInstance("DESede")
                    .generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // getBytes uses the platform default charset, which new String in decrypt matches on
            // the same platform.
            byte[] encryptedData = cipher.doFinal(origin.getBytes());
            // Line breaks the encoder inserts are stripped so the ciphertext stays one line inside
            // the JSON body.
            String encodedData = new BASE64Encoder().encode(encryptedData)
                    .replaceAll("\r", "").replaceAll("\n", "");
            return encodedData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String origin, String key) {
        try {
            byte[] encryptedData = new BASE64Decoder().decodeBuffer(origin);
            DESedeKeySpec dks = new DESedeKeySpec(key.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory
                    .getInstance("DESede")
                    .generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            // doFinal removes the padding; a wrong key or damaged input usually fails here, and
            // the method then returns null.
            byte[] decryptedData = cipher.doFinal(encryptedData);

            return new String(decryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
