package com.garronix.toolkit.smartlock;

import com.garronix.toolkit.door.DoorUtils;
import com.garronix.toolkit.util.CRC8Util;
import com.garronix.toolkit.util.PhoebeUtils;

import java.util.Random;

/**
 * One packet of the lock protocol, framed as the door's: prefix 0x53 0xAC, length (data + 4),
 * random byte + 0x78, token, command, data, CRC-8 of all before it. Everything after the random
 * byte but the CRC is XOR-ed with the random byte (DoorUtils.encrypt / decrypt).
 */
public class LockPack {
    private static final byte[] PREFIX = {0x53, (byte) 0xAC};
    int dataLen;
    byte token;
    byte cmd;
    byte[] data = new byte[0];

    public byte[] getPackBuffer() {
        Random random = new Random(System.currentTimeMillis());
        byte[] buff = new byte[PREFIX.length + 4 + data.length + 1];
        System.arraycopy(PREFIX, 0, buff, 0, 2);
        buff[2] = (byte) (data.length + 4);
        buff[3] = (byte) ((byte) random.nextInt(0xFF) + 0x78);
        buff[4] = token;
        buff[5] = cmd;
        System.arraycopy(data, 0, buff, 6, data.length);
        buff = DoorUtils.encrypt(buff);
        buff[buff.length - 1] = CRC8Util.calcCrc8(buff, 0, buff.length - 1);
        return buff;
    }

    public boolean parseFromBuffer(byte[] buff) {
        if (buff == null || buff.length < 7) {
            return false;
        }
        buff = buff.clone();
        buff[3] -= 0x78;
        buff = DoorUtils.decrypt(buff);
        dataLen = buff[2] - 4;
        token = buff[4];
        cmd = buff[5];
        data = new byte[Math.max(0, Math.min(dataLen, buff.length - 7))];
        System.arraycopy(buff, 6, data, 0, data.length);
        return true;
    }

    public int getDataLen() {
        return dataLen;
    }

    public byte getCmd() {
        return cmd;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "LockPack{dataLen=" + dataLen + ", token=0x" + PhoebeUtils.byteToHex(token)
                + ", cmd=0x" + PhoebeUtils.byteToHex(cmd) + ", data=" + PhoebeUtils.bytesToHex(data) + '}';
    }
}
