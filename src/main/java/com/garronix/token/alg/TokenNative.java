/*
 * Loads the tokensdk native library when the class loads and declares one native method that
 * returns an int.
 */
package com.garronix.token.alg;

public class TokenNative {

    public String returnToken = "";

    static {
        System.loadLibrary("tokensdk");
    }

    public native int JniOtpGenerate(String userkey, byte[] Secret, int size);
}
