package com.garronix.toolkit.util;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) over part of a buffer.
 */
public class CRC16Util {
    public static int calcCrc16(byte[] data, int offset, int len) {
        int crc = 0xffff;
        for (int i = offset; i < offset + len; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xffff : (crc << 1) & 0xffff;
            }
        }
        return crc;
    }
}
