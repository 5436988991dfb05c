// Stand-in for libtokensdk, the native one-time-password algorithm behind TokenNative: a
// Robolectric shadow of JniOtpGenerate. It computes the HOTP value of RFC 4226: HMAC-SHA1 keyed
// with the user's key (its UTF-8 bytes) over the moving factor the caller gives (DynamicToken
// passes the 30-second step as 8 bytes, high byte first), dynamic truncation, and the last `size`
// decimal digits, zero-padded. The token goes to returnToken; the answer is 0 on success and
// ERROR_ARGUMENT for a missing key or moving factor or a digit count outside 1..9.
package com.garronix.token.alg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Implements(TokenNative.class)
public class ShadowTokenNative {

    static final int ERROR_ARGUMENT = -1;
    static final int ERROR_ALGORITHM = -2;

    @RealObject
    private TokenNative realObject;

    @Implementation
    protected int JniOtpGenerate(String userkey, byte[] Secret, int size) {
        realObject.returnToken = "";
        if (userkey == null || userkey.isEmpty() || Secret == null || Secret.length == 0 || size < 1 || size > 9) {
            return ERROR_ARGUMENT;
        }
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(userkey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            hash = mac.doFinal(Secret);
        } catch (GeneralSecurityException e) {
            return ERROR_ALGORITHM;
        }
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        int modulus = 1;
        for (int i = 0; i < size; i++) {
            modulus *= 10;
        }
        StringBuilder token = new StringBuilder(Integer.toString(binary % modulus));
        while (token.length() < size) {
            token.insert(0, '0');
        }
        realObject.returnToken = token.toString();
        return 0;
    }
}
