/*
 * Frames one command or reply: two prefix bytes, a length byte equal to payload length plus 4, a
 * masked random byte, token, command byte, payload and a CRC8 trailer. getPackBuffer builds an
 * outgoing frame and XORs token through payload with a per-frame key. parseFromBuffer checks the
 * CRC, unmasks the key, decodes and fills the fields.
 */
package com.garronix.toolkit.door;

import android.util.Log;

import com.garronix.toolkit.util.CRC8Util;
import com.garronix.toolkit.util.PhoebeUtils;

import java.util.Random;

public class DoorPack {
	private static final String TAG=DoorPack.class.getSimpleName();
	protected final static byte[] prefix={0x53,(byte)0xAC};
	protected int dataLen;
	protected byte token;
	protected byte cmd;
	protected byte[] data;

	public byte[] getPackBuffer(){
		Random mRandom=new Random();
		mRandom.setSeed(System.currentTimeMillis());
		// nextInt(0xFF) yields 0..254. The byte is stored plus 0x78, so encrypt can subtract 0x78
		// to get it back as the XOR key; for example, random 0x10 is sent as 0x88 and the bytes
		// after it are XORed with 0x10.
		byte randomByte=(byte)mRandom.nextInt(0xFF);
		// prefix + len + random + token + cmd + data + crc
		byte[] buff=new byte[prefix.length+1+1+1+1+dataLen+1];
		System.arraycopy(prefix,0,buff,0,2);
		// The 4 counts the random, token, command and CRC bytes: dataLen 3 gives 7 and a 10-byte
		// frame.
		buff[2]=(byte)(dataLen+4);
		buff[3]=(byte)(randomByte+0x78);
		buff[4]=token;
		buff[5]=cmd;
		// Copies data.length bytes, not dataLen; data must be no longer than dataLen to fit, and
		// any shorter gap stays zero.
		System.arraycopy(data,0,buff,6,data.length);
		Log.d(TAG,"getBuffer "+PhoebeUtils.bytesToHex(buff));
		buff=DoorUtils.encrypt(buff);
		// The CRC covers the encrypted bytes, all but the last, so a receiver checks it before
		// decrypting.
		byte checkSum=CRC8Util.calcCrc8(buff,0,buff.length-1);
		buff[buff.length-1]=checkSum;
		Log.d(TAG,"getBuffer "+PhoebeUtils.bytesToHex(buff));

		return buff;
	}
	public boolean parseFromBuffer(byte[] buff){
			if(buff.length<6){       //recvPayload至少6个字节
				return false;
			}
		    Log.d(TAG,"parseFromBuffer "+PhoebeUtils.bytesToHex(buff));
		    // Compares CRC8 over every byte but the last with the trailer; on a mismatch the
		    // fields stay unchanged.
		    if(CRC8Util.calcCrc8(buff,0,buff.length-1)!=buff[buff.length-1]){
				return false;
			}
			// Unmasks byte 3 in place, which also changes the caller's array, so decrypt finds the
			// raw XOR key there.
			buff[3]-=0x78;
			buff=DoorUtils.decrypt(buff);
			Log.d(TAG,"decBuffer "+PhoebeUtils.bytesToHex(buff));
			setDataLen(buff[2]-4);
			setToken(buff[4]);
			setCmd(buff[5]);
			// Payload length is the decoded length byte minus 4; for example, 7 gives 3 bytes
			// starting at index 6.
			byte[] data=new byte[buff[2]-4];
			System.arraycopy(buff,6,data,0,data.length);
			setData(data);
        return  true;
	}

	public int getDataLen() {
		return dataLen;
	}

	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}

	public byte getToken() {
		return token;
	}

	public void setToken(byte token) {
		this.token = token;
	}

	public byte getCmd() {
		return cmd;
	}

	public void setCmd(byte cmd){
		this.cmd=cmd;
	}


	public byte[] getData(){
		return data;
	}

	public void setData(byte[] buffer) {
		this.data=buffer;
	}


	@Override
	public String toString() {
		return "DoorPack{" +
				"dataLen=" + dataLen +
				", token=0x" + PhoebeUtils.byteToHex(token) +
				", cmd=0x" + PhoebeUtils.byteToHex(cmd)+
				", data=" + PhoebeUtils.bytesToHex(data) +
				'}';
	}
}
