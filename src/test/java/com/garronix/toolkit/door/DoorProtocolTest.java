package com.garronix.toolkit.door;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garronix.toolkit.util.CRC8Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The automatic door's packets: a command goes out framed, XOR-ed with its random byte and
 * CRC-8 checked, and the door's answer is read back into its command, token and door state.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorProtocolTest {

    @Test
    public void modeCommand_isFramedAndReadsBack() {
        byte[] wire = DoorUtils.getDoorCtlModePack(2, (byte) 0x3C).getPackBuffer();
        assertEquals(0x53, wire[0]);
        assertEquals((byte) 0xAC, wire[1]);
        assertEquals(7, wire[2]);
        assertEquals(CRC8Util.calcCrc8(wire, 0, wire.length - 1), wire[wire.length - 1]);

        DoorPack read = new DoorPack();
        assertTrue(read.parseFromBuffer(wire));
        assertEquals(DoorUtils.CMD_DOOR_CTL, read.getCmd());
        assertEquals(0x3C, read.getToken());
        assertArrayEquals(new byte[]{1, 0, 2}, read.getData());
        assertFalse(new DoorPack().parseFromBuffer(new byte[]{0x53, (byte) 0xAC, 4}));
        // a packet whose last byte is not the CRC-8 of the bytes before it is not read
        byte[] damaged = DoorUtils.getDoorCtlModePack(2, (byte) 0x3C).getPackBuffer();
        damaged[8] ^= 0x01;
        assertFalse(new DoorPack().parseFromBuffer(damaged));
    }

    @Test
    public void openCommand_setsTheOpenAttribute() {
        DoorPack read = new DoorPack();
        assertTrue(read.parseFromBuffer(DoorUtils.getOpenDoorPack((byte) 0x3C).getPackBuffer()));
        assertEquals(DoorUtils.CMD_DOOR_CTL, read.getCmd());
        assertArrayEquals(new byte[]{DoorInfo.ATTR_AUTO_DOOR_KEY_OPEN, 0, 1}, read.getData());
    }

    @Test
    public void doorInfo_takesTheAttributesOfThreeByteRecords() {
        DoorInfo info = new DoorInfo();
        assertTrue(info.parseFromBuffer(new byte[]{
                DoorInfo.ATTR_AUTO_DOOR_KEY_INPUT_STATUS, 0, 0x03,
                DoorInfo.ATTR_AUTO_DOOR_KEY_MODE, 0, 2,
                DoorInfo.ATTR_AUTO_DOOR_KEY_OPEN, 0, 1,
                DoorInfo.ATTR_AUTO_DOOR_KEY_OPEN_COUNT, 0x01, 0x2C}));
        assertEquals(3, info.getDoor());
        assertEquals(1, info.getIn());
        assertEquals(2, info.getMode());
        assertEquals(1, info.getOpen());
        assertEquals(300, info.getCount());
        assertFalse(new DoorInfo().parseFromBuffer(new byte[]{1, 0}));
    }
}
