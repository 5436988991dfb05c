/*
 * Holds the state a door reports in a CMD_DOOR_RECV reply, filled by parsing a payload of 3-byte
 * records, each an attribute id byte followed by a two-byte value. Records with the open-delay id
 * or an unmatched id change nothing, and fields with no record keep their earlier values.
 */
package com.garronix.toolkit.door;

import com.garronix.toolkit.util.PhoebeUtils;

public class DoorInfo {
	/**
	 * Attribute ids matched against the first byte of each record; ATTR_AUTO_DOOR_KEY_OPEN is also
	 * the first byte of the open command's payload.
	 */
	public final static int ATTR_AUTO_DOOR_KEY_INPUT_STATUS =0;
	public final static int ATTR_AUTO_DOOR_KEY_MODE=1;
	public final static int ATTR_AUTO_DOOR_KEY_OPEN=2;
	public final static int ATTR_AUTO_DOOR_KEY_OPEN_DELAY=3;
	public final static int ATTR_AUTO_DOOR_KEY_OPEN_COUNT=4;
	private int in;
	private int out;
	private int exitButton;
	private int door;
	private int relayDoor;
	private int relayDisableExitButton;
	private int modeButtonPush;
	private int mode;
	private int open;
	private int count;
	/**
	 * Returns false, changing no field, when the length is not a multiple of 3. For example, a
	 * 6-byte buffer is read as two records at offsets 0 and 3, while 7 bytes is rejected. An empty
	 * buffer returns true with nothing changed.
	 */
	public boolean parseFromBuffer(byte[] buff){
        if(buff.length%3!=0){       //Payload为3字节的整数倍
			return false;
		}
		int index=0;
		while((index+3)<=buff.length) {        //更新所有属性
			byte cmdAttr = buff[index++];
			// index already points past the id byte, so the value comes from the next two bytes;
			// index+=2 below then moves to the next record.
			int attrValue = (int)PhoebeUtils.byteArrayToShortBE(buff, index);
			switch (cmdAttr) {
				case ATTR_AUTO_DOOR_KEY_INPUT_STATUS:
					in = attrValue&0x01;
					out=attrValue&0x01;
					exitButton=attrValue&0x01;
					door=attrValue&0x03;
					relayDoor=attrValue&0x01;
					relayDisableExitButton=attrValue&0x01;
					modeButtonPush=attrValue&0x01;
					break;
				case ATTR_AUTO_DOOR_KEY_MODE:
					mode = attrValue;        //密码输入模式
					break;
				case ATTR_AUTO_DOOR_KEY_OPEN_DELAY :
					//忽略开锁延迟
					break;
				case ATTR_AUTO_DOOR_KEY_OPEN :
					open = attrValue;             //是否开锁
					break;
				case ATTR_AUTO_DOOR_KEY_OPEN_COUNT:
					count = attrValue;
					break;
                
			}
			index+=2;
		}

		return true;
	}

	public int getIn() {
		return in;
	}

	public int getOut() {
		return out;
	}

	public int getExitButton() {
		return exitButton;
	}

	public int getDoor() {
		return door;
	}

	public int getRelayDoor() {
		return relayDoor;
	}

	public int getRelayDisableExitButton() {
		return relayDisableExitButton;
	}

	public int getModeButtonPush() {
		return modeButtonPush;
	}

	public int getMode() {
		return mode;
	}

	public int getOpen() {
		return open;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		return "DoorInfo{" +
				"in=" + in +
				", out=" + out +
				", exitButton=" + exitButton +
				", door=" + door +
				", relayDoor=" + relayDoor +
				", relayDisableExitButton=" + relayDisableExitButton +
				", modeButtonPush=" + modeButtonPush +
				", mode=" + mode +
				", open=" + open +
				", count=" + count +
				'}';
	}
}
