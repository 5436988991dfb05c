package com.garronix.toolkit.smartlock;

/**
 * Builds the command packets of the lock protocol; the command numbers are those SmartLockOm
 * waits for in the replies.
 */
public class LockUtils {
    public static final byte CMD_KEY = 1;
    public static final byte CMD_SYNC_TIME = 2;
    public static final byte CMD_OPEN = 33;
    public static final byte CMD_CLOSE = 34;
    public static final byte CMD_INFO = 49;
    public static final byte CMD_CHANGE_KEY = 51;
    public static final byte CMD_READ_RECORD = 81;
    public static final byte CMD_WRITE_PWD = 84;
    public static final byte CMD_READ_PWD = 86;
    public static final byte CMD_UPGRADE = -4;
    /** Battery voltage (mV) read as empty and as full. */
    private static final int EMPTY_MV = 3000;
    private static final int FULL_MV = 4200;

    private static String defaultKey = "";

    public static void setDefaultKey(String key) {
        defaultKey = key == null ? "" : key;
    }

    private static LockPack pack(byte token, byte cmd, byte[] data) {
        LockPack pack = new LockPack();
        pack.token = token;
        pack.cmd = cmd;
        pack.data = data;
        pack.dataLen = data.length;
        return pack;
    }

    /** The password digits two to a byte, e.g. "123456" gives 0x12 0x34 0x56. */
    private static byte[] bcd(String digits) {
        byte[] out = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < digits.length(); i++) {
            int d = Character.digit(digits.charAt(i), 10) & 0x0f;
            out[i / 2] |= (byte) (i % 2 == 0 ? d << 4 : d);
        }
        return out;
    }

    public static LockPack getKeyPack(byte token) {
        return pack(token, CMD_KEY, defaultKey.getBytes());
    }

    public static LockPack getSyncTimePack(byte token) {
        int seconds = (int) (System.currentTimeMillis() / 1000);
        return pack(token, CMD_SYNC_TIME, new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds});
    }

    public static LockPack getOpenLockPack(byte token) {
        return pack(token, CMD_OPEN, new byte[]{0x01});
    }

    public static LockPack getCloseLockPack(byte token) {
        return pack(token, CMD_CLOSE, new byte[]{0x01});
    }

    public static LockPack getLockInfoPack(byte token) {
        return pack(token, CMD_INFO, new byte[]{0x01});
    }

    public static LockPack getChangeKeyPack(byte token, String key) {
        return pack(token, CMD_CHANGE_KEY, key.getBytes());
    }

    public static LockPack getReadRecordPack(byte token, int index) {
        return pack(token, CMD_READ_RECORD, new byte[]{(byte) (index >> 8), (byte) index});
    }

    public static LockPack getChangePwdPack(byte token, int index, String pwd) {
        byte[] digits = bcd(pwd);
        byte[] data = new byte[digits.length + 1];
        data[0] = (byte) index;
        System.arraycopy(digits, 0, data, 1, digits.length);
        return pack(token, CMD_WRITE_PWD, data);
    }

    public static LockPack getReadPwdPack(byte token, int index) {
        return pack(token, CMD_READ_PWD, new byte[]{(byte) index});
    }

    public static LockPack getUpgradeStartPack(byte token, int packCount, int crc) {
        return pack(token, CMD_UPGRADE, new byte[]{(byte) (packCount >> 8), (byte) packCount, (byte) (crc >> 8), (byte) crc});
    }

    /** The battery voltage in mV as a percentage, linear from empty to full. */
    public static int getDevicePowerPercentage(int millivolts) {
        int percent = (millivolts - EMPTY_MV) * 100 / (FULL_MV - EMPTY_MV);
        return Math.max(0, Math.min(100, percent));
    }
}
