package com.garronix.im.base.statistics.utils;

import java.io.IOException;

/**
 * Base64 in the MIME form (lines of 76 characters), as the statistics transport uses it.
 */
public class Base64Utils {

    public static class BASE64Encoder {
        public String encode(byte[] data) {
            return java.util.Base64.getMimeEncoder().encodeToString(data);
        }
    }

    public static class BASE64Decoder {
        public byte[] decodeBuffer(String text) throws IOException {
            try {
                return java.util.Base64.getMimeDecoder().decode(text);
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
        }
    }
}
