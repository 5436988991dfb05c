/*
 * Small string helpers: random alphanumeric text, null-tolerant comparison and null-to-empty
 * defaulting.
 */
package com.evsafen.sdk.utils;

import java.util.Random;

public class StringUtils {

    /**
     * Each character is drawn uniformly from the 62 letters and digits; a length of zero or less
     * gives an empty string.
     */
    public static String randomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(62);
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(number));
        }
        return sb.toString();
    }

    /**
     * Two nulls count as equal; one null never equals a non-null value.
     */
    public static boolean isEqual(Object v1, Object v2) {
        if (v1 == v2) {
            return true;
        }

        if (v1 == null || v2 == null) {
            return false;
        }

        return v1.equals(v2);
    }

    public static String nullToEmpty(String v) {
        return v == null ? "" : v;
    }
}
