package com.garronix.toolkit.util;

/**
 * CRC-8 (polynomial 0x07, initial value 0) over part of a buffer.
 */
public class CRC8Util {
    public static byte calcCrc8(byte[] data, int offset, int len) {
        int crc = 0;
        for (int i = offset; i < offset + len; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
            }
        }
        return (byte) crc;
    }
}
