// Stand-in for com.bianlifeng.porscheutil.EncryptionUtil, the library that decodes the app's hidden
// strings. The project decodes none of them: the bytes are handed back as they came, and no
// decoder is held here.
package com.bianlifeng.porscheutil;

public class EncryptionUtil {

    /** Returns a copy of the input, unchanged (null stays null). */
    public static byte[] md5Decrypt(byte[] input) {
        return input == null ? null : input.clone();
    }
}
