package com.garronix.toolkit.smartlock;

import com.garronix.toolkit.util.PhoebeUtils;

/**
 * One opening of a lock as its record reply gives it: the record index (2 bytes), the open time in
 * seconds (4 bytes) and the way it was opened (1 byte), each high byte first.
 */
public class LockRecord {
    private final int index;
    private final int openTime;
    private final int openType;

    public LockRecord(byte[] data) {
        index = PhoebeUtils.byteArrayToShortBE(data, 0) & 0xffff;
        openTime = PhoebeUtils.byteArrayToInt(data, 2);
        openType = data[6] & 0xff;
    }

    public int getIndex() {
        return index;
    }

    public int getOpenTime() {
        return openTime;
    }

    @Override
    public String toString() {
        return "LockRecord{index=" + index + ", openTime=" + openTime + ", openType=" + openType + '}';
    }
}
