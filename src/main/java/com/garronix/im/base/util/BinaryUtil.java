/*
 * Converts between byte arrays and uppercase hexadecimal strings, and hashes text with MD5. MD5
 * passes the digest bytes through bytesToHex, so its result is a 32-character uppercase hex
 * string.
 */
package com.garronix.im.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BinaryUtil {
    /**
     * 二进制在转换成十六进制后每个二进制位转成十六进制位后的字符映射
     */
    protected final static char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 二进制转换为十六进制字符串
     *
     * @param bytes 待转编码的二进制数组
     * @return 转换后的十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        // 每个字节转成十六进制后都为2个字符
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            // The high nibble comes first. For byte 0x3C, v = 60, which gives hexArray[3] then
            // hexArray[12], i.e. "3C". Masking with 0xFF stops negative bytes from producing a
            // negative index.
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 十六进制字符串转换为二进制数组
     *
     * @param strHex 待转编码的十六进制字符串
     * @return 转换后的二进制数组
     */
    public static byte[] h2b(String strHex) {
        if (strHex != null && !strHex.equals("")) {
            strHex = strHex.replace(" ", "");
            // Spaces are stripped first. Because the length is halved, an odd trailing character
            // is ignored, and a non-hex pair makes parseInt throw NumberFormatException.
            byte[] byteArr = new byte[strHex.length() / 2];
            int i = 0, k = 0;
            // 每次解析前先检查长度
            while (i < byteArr.length) {
                String strTmp = strHex.substring(k, k + 2);
                byteArr[i] = (byte) (Integer.parseInt(strTmp, 16) & 0xFF);
                ++i;
                k = k + 2;
            }
            return byteArr;
        }
        return null;
    }

    public static String MD5(String s){
        // Uses the platform default charset, so the hash of non-ASCII text depends on that
        // setting. If MD5 is unavailable, the literal "empty" is returned.
        byte[] ss = s.getBytes();
        String encode = "empty";
        try{
            MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
            mMessageDigest.update(ss);
            byte[] bytes = mMessageDigest.digest();
            encode = BinaryUtil.bytesToHex(bytes);
        }catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return encode;
    }

}
