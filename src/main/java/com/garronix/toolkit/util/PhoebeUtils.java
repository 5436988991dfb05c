package com.garronix.toolkit.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Byte and hex helpers of the door and lock protocols, and the root shell of the camera tool.
 */
public class PhoebeUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteToHex(byte b) {
        return new String(new char[]{HEX[(b >> 4) & 0x0f], HEX[b & 0x0f]});
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /** Two bytes, high byte first. */
    public static short byteArrayToShortBE(byte[] b, int offset) {
        return (short) (((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff));
    }

    /** Four bytes, high byte first. */
    public static int byteArrayToInt(byte[] b, int offset) {
        return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
                | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
    }

    /** Runs the commands in a root shell and returns what it printed, or null when there is none. */
    public static String sync_su_exec(String cmd) {
        try {
            Process process = Runtime.getRuntime().exec("su");
            OutputStream os = process.getOutputStream();
            os.write((cmd + "\nexit\n").getBytes());
            os.flush();
            os.close();
            InputStream is = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
