/*
 * Holds the command and error codes, the key sent in the key request, the XOR cipher used on
 * frames, and factories that build the DoorPack for each command DoorGarronix sends.
 */
package com.garronix.toolkit.door;

public class DoorUtils {

	/**
	 * Command bytes are written into frames and also serve as keys of DoorGarronix's
	 * pending-callback map.
	 */
	public final static byte CMD_GET_KEY=0x01;
	public final static byte CMD_DOOR_CTL=0x02;
	public final static byte CMD_DOOR_RECV=0x03;

	public final static int ERROR_CODE=0x01;

    /**
     * Public and mutable; getKeyPack reads it at call time, so a change affects only key requests
     * built afterwards.
     */
    public static String DEFAULT_KEY = "YOUR_DEFAULT_KEY";

	public static String getDefaultKey() {
		return DEFAULT_KEY;
	}

	public static void setDefaultKey(String defaultKey) {
        DoorUtils.DEFAULT_KEY = defaultKey;
    }

	/**
	 * Returns the input itself when shorter than 3, else a copy with bytes 4 through the
	 * next-to-last XORed. Byte 3 must already hold the key plus 0x78, and the last byte is left
	 * for the CRC.
	 */
	public static byte[] encrypt(byte[] source){
		int len=source.length;
		if(len<3)
			return source;

		byte[] result=new byte[source.length];
		System.arraycopy(source,0,result,0,len);
		byte key=(byte)(source[3]-0x78);

		for(int i=4;i<len-1;i++){
			result[i]=(byte)(source[i]^key);
		}
		return result;
	}

	/**
	 * Unlike encrypt, uses byte 3 directly as the key, so callers subtract 0x78 first, as
	 * DoorPack.parseFromBuffer does; XORing twice with one key restores the bytes.
	 */
	public static byte[] decrypt(byte[] source){
		int len=source.length;
		if(len<3)
			return source;

		byte[] result=new byte[source.length];
		System.arraycopy(source,0,result,0,len);
		byte key=source[3];

		for(int i=4;i<len-1;i++){
			result[i]=(byte)(source[i]^key);
		}
		return result;
	}


	public static DoorPack getKeyPack(byte token){
		DoorPack doorPack=new DoorPack();
		doorPack.setDataLen(DEFAULT_KEY.length());
		doorPack.setData(DEFAULT_KEY.getBytes());
		doorPack.setCmd(DoorUtils.CMD_GET_KEY);
		doorPack.setToken(token);
		return doorPack;
	}

	public static DoorPack getOpenDoorPack(byte token){
		DoorPack doorPack=new DoorPack();
		doorPack.setDataLen(3);
		doorPack.setToken(token);
		doorPack.setCmd(DoorUtils.CMD_DOOR_CTL);
		// Payload is one 3-byte attribute record: the open id with value 0x0001.
		doorPack.setData(new byte[]{DoorInfo.ATTR_AUTO_DOOR_KEY_OPEN,0x00,0x01});
		return doorPack;
	}

	public static DoorPack getDoorInfoPack(byte token) {
		DoorPack doorPack=new DoorPack();
		doorPack.setDataLen(3);
		doorPack.setToken(token);
		doorPack.setCmd(DoorUtils.CMD_DOOR_CTL);
		doorPack.setData(new byte[]{});
		return doorPack;
	}

	public static DoorPack getDoorCtlModePack(int mode,byte token) {
		DoorPack doorPack=new DoorPack();
		doorPack.setDataLen(3);
		doorPack.setToken(token);
		doorPack.setCmd(DoorUtils.CMD_DOOR_CTL);
		// Record with id 0x01, the mode attribute id, then the mode's low byte; the (byte) cast
		// keeps only the low 8 bits of larger modes.
		byte[] data={0x01,0x00, (byte) mode};
		doorPack.setData(data);
		return doorPack;
	}
}
