/*
 * Drives a Bluetooth LE smart lock. It checks that the lock exposes a service with a notify
 * characteristic and a writable characteristic, sends command packets built by LockUtils on the
 * write characteristic, and handles every reply in one notification callback. Each public command
 * stores its CmdCallback in cmdCallbacks under the command byte. The reply carrying that byte
 * looks the callback up, reports success or failure, and removes it. lockToken is learned from the
 * key reply after connecting and is sent with every other command, so those commands carry a real
 * token only after a key reply has been handled. A firmware upgrade is paced by the lock, which
 * asks for 16-byte chunks by index until the last one is sent.
 */
package com.garronix.toolkit.smartlock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garronix.toolkit.util.CRC16Util;
import com.garronix.toolkit.util.PhoebeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.livedata.ObservableBleManager;

/**
 * 蓝牙命令交互中心
 *
 */

public class SmartLockOm extends ObservableBleManager {
	private static final String TAG = SmartLockOm.class.getSimpleName();

	public static final UUID LBS_UUID_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"); //UUID蓝牙服务
	private static final UUID LBS_UUID_NOTIFY_CHAR = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"); // 从机向主机发送数据特征UUID
	private static final UUID LBS_UUID_WRITE_CHAR = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"); // 主机向从机发送数据特征UUID

	private BluetoothGattCharacteristic notifyCharacteristic;
	private BluetoothGattCharacteristic writeCharacteristic;

	/**
	 * Session token from the last CMD_KEY reply. It stays 0 until such a reply arrives and is not
	 * reset on disconnect.
	 */
	private byte lockToken = 0;


	/**
	 * Holds one pending callback per command byte. Issuing the same command again before its reply
	 * replaces the earlier callback, which is then never called.
	 */
	private Map<Byte, CmdCallback> cmdCallbacks = new HashMap<>();

	/**
	 * Result of the last service check. It also decides whether the GATT cache is cleared on
	 * disconnect.
	 */
	private boolean supported;

	public SmartLockOm(@NonNull final Context context) {
		super(context);
	}

	@NonNull
	@Override
	protected BleManagerGattCallback getGattCallback() {
		return new BlinkyBleManagerGattCallback();
	}

	@Override
	public void log(int priority, @NonNull String message) {
		// Maps the manager's log priorities to android.util.Log. ASSERT goes to error level, and
		// any other value is dropped.
		switch (priority) {
			case Log.VERBOSE:
				Log.v(TAG, message);
				break;
			case Log.DEBUG:
				Log.d(TAG, message);
				break;

			case Log.INFO:
				Log.i(TAG, message);
				break;
			case Log.WARN:
				Log.w(TAG, message);
				break;
			case Log.ERROR:
			case Log.ASSERT:
				Log.e(TAG, message);
				break;
		}
	}

	@Override
	protected boolean shouldClearCacheWhenDisconnected() {
		// Clears the cached service list only after a failed service check, so a later connection
		// rediscovers services instead of reusing the old list.
		return !supported;
	}

	/**
	 * BluetoothGatt callbacks object.
	 */
	private class BlinkyBleManagerGattCallback extends BleManagerGattCallback {
		@Override
		protected void initialize() {
			// The handler is attached before notifications are enabled, so the first reply already
			// has a receiver.
			setNotificationCallback(notifyCharacteristic).with(buttonCallback);
			enableNotifications(notifyCharacteristic).enqueue();
		}

		@Override
		public boolean isRequiredServiceSupported(@NonNull final BluetoothGatt gatt) {
			final BluetoothGattService service = gatt.getService(LBS_UUID_SERVICE);
			if (service != null) {
				notifyCharacteristic = service.getCharacteristic(LBS_UUID_NOTIFY_CHAR);
				writeCharacteristic = service.getCharacteristic(LBS_UUID_WRITE_CHAR);
			}

			boolean writeRequest = false;
			if (writeCharacteristic != null) {
				final int rxProperties = writeCharacteristic.getProperties();
				// Only a characteristic that supports write with response passes. One offering
				// only write without response makes the device unsupported.
				writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
			}

			supported = notifyCharacteristic != null &&
					writeCharacteristic != null && writeRequest;

			log(Log.WARN, "isRequiredServiceSupported " + supported);
			return supported;
		}

		@Override
		protected void onDeviceDisconnected() {
			// Dropping the characteristics makes every command method return early until the next
			// connection. Pending callbacks are discarded without being called.
			notifyCharacteristic = null;
			writeCharacteristic = null;
			cmdCallbacks.clear();
		}
	}

	/**
	 * Shared by every write. It only logs that a write went out, because results arrive later as
	 * notifications.
	 */
	private final DataSentCallback ledCallback = new DataSentCallback() {
		@Override
		public void onDataSent(@NonNull BluetoothDevice device, @NonNull final Data data) {
			log(Log.INFO, "data send success ");
		}
	};

	/**
	 * Formats lock timestamps in the device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 所有通知消息回调到这里
	 */
	private final DataReceivedCallback buttonCallback = new DataReceivedCallback() {
		@Override
		public void onDataReceived(@NonNull BluetoothDevice device, @NonNull final Data data) {
			// Each notification is one packet. Its command byte picks the handler below and finds
			// the callback registered by the matching request.
			LockPack pack = new LockPack();
			pack.parseFromBuffer(data.getValue());

			Log.d(TAG, pack.toString());

			// Packets without payload are ignored and leave any pending callback registered.
			if (0 == pack.getDataLen()) {
				return;
			}

			// This is null when no request with this command byte is pending, so every handler
			// checks before calling it.
			CmdCallback callback = cmdCallbacks.get(pack.getCmd());

			byte[] rdata = pack.getData();
			switch (pack.getCmd()) {
				case LockUtils.CMD_KEY://解密
					// The token is taken from every key reply, even a failed one, and is used by
					// all later commands.
					lockToken = pack.token;

					if (null != callback) {
						// Success is a first payload byte of 1. An empty payload or any other
						// value reports failure code 1, as do all the failures below.
						if (rdata.length == 0 || rdata[0] != 0x01) {
							//解密失败
							callback.perFormFail(1);
						} else {
							//解密成功
							callback.perFormSuccess();
						}
					}
					break;

				case LockUtils.CMD_SYNC_TIME://同步时间
					Log.d(TAG, "sync time result");
					if (callback != null) {
						// Only a payload of exactly one byte equal to 1 counts as success.
						if (rdata.length == 1 && rdata[0] == 0x01) {
							callback.perFormSuccess();
						} else {
							callback.perFormFail(1);
						}
					}
					break;

				case LockUtils.CMD_OPEN://开锁
					Log.d(TAG, "lock open result ");
					if (null != callback) {
						if (rdata.length > 0 && rdata[0] == 0x01) {
							callback.perFormSuccess();
						} else {
							//开锁失败
							callback.perFormFail(1);
						}
					}
					break;

				case LockUtils.CMD_CLOSE://关锁
					Log.d(TAG, "lock close result ");
					if (null != callback) {
						if (rdata.length > 0 && rdata[0] == 0x01) {
							callback.perFormSuccess();
						} else {
							//关锁失败
							callback.perFormFail(1);
						}
					}
					break;

				case LockUtils.CMD_INFO://锁信息
					Log.d(TAG, "lock info success");

					byte[] dd = pack.getData();
					if (dd.length > 9) {
						// Voltage is big-endian in bytes 0-1, so 0x0C,0x80 gives 3200. LockUtils
						// turns it into a percentage.
						int vol = (dd[0] << 8) & 0x0ff00 | dd[1] & 0x0ff;
						mLockState.setVoltage(LockUtils.getDevicePowerPercentage(vol));

						// State is bits 2-3 of byte 2. For example, 0x0B masks to 0x08 and shifts
						// to 2.
						int state = (dd[2] & 0x0C) >> 2;
						mLockState.setState(state);

						// The int read from offset 3 is in seconds and is scaled to milliseconds
						// for Date.
						long timestamp = 1000L * PhoebeUtils.byteArrayToInt(dd, 3);
						Date date = new Date();
						date.setTime(timestamp);
						mLockState.setTimestamp(sdf.format(date));

						mLockState.setMajorVersion((int) dd[7]);
						mLockState.setMinorVersion((int) dd[8]);
						mLockState.setVersionChangeNum((int) dd[9]);
						Log.d(TAG, "mLockState " + mLockState);
					}

					// The callback gets the state even when the payload is too short to parse, so
					// it may carry values from an earlier reply.
					if (null != callback) {
						callback.perFormSuccess(mLockState);
					}
					break;

				case LockUtils.CMD_WRITE_PWD://写密码
					Log.d(TAG, "write pwd result");
					if (null != callback) {
						// For a password write the status sits at byte 3, not byte 0.
						if (rdata.length > 3 && rdata[3] == 0x01) {
							callback.perFormSuccess();
						} else {
							//写密码失败
							callback.perFormFail(1);
						}
					}
					break;

				case LockUtils.CMD_READ_PWD://读取密码
					Log.d(TAG, "read pwd result");
					if (null != callback) {
						// Status is at byte 1, and bytes 2-4 are handed to the callback as hex
						// text.
						if (rdata.length > 4 && rdata[1] == 0x01) {
							callback.perFormSuccess(PhoebeUtils.bytesToHex(new byte[]{rdata[2], rdata[3], rdata[4]}));
						} else {
							callback.perFormFail(1);
						}
					}
					break;

				case LockUtils.CMD_CHANGE_KEY://修改key
					Log.d(TAG, "change key result");

					if (null != callback) {
						// Status values 1 and 2 both count as success.
						if (rdata.length > 0 && (rdata[0] == 0x02 || rdata[0] == 0x01)) {
							callback.perFormSuccess();
						} else {
							callback.perFormFail(1);
						}
					}
					break;

				case LockUtils.CMD_READ_RECORD://读取开锁记录
					Log.d(TAG, "read record");

					// A record needs at least 8 payload bytes. Shorter replies report failure.
					if (rdata.length > 7) {
						LockRecord record = new LockRecord(rdata);
						Log.d(TAG, "record " + record);

						// Records with index 0 or -1 are skipped. Because the map is keyed by open
						// time, a later record with the same open time does not replace the first.
						if (record.getIndex() != -1 && record.getIndex() != 0 && mLockRecords.get(record.getOpenTime()) == null) {
							mLockRecords.put(record.getOpenTime(), record);
						}

						if (null != callback) {
							callback.perFormSuccess();
						}
					} else {
						if (null != callback) {
							callback.perFormFail(1);
						}
					}

					break;
				case LockUtils.CMD_UPGRADE://升级
					Log.d(TAG, "upgrade data");

					byte[] upgdata = pack.getData();

					// An upgrade reply is three bytes, and the first two are the big-endian index
					// of the chunk the lock wants. For example, 0x00,0x05 requests chunk 5, which
					// is image bytes 80-95.
					if (upgdata.length == 3 && upgradeData != null) {
						int index = ((upgdata[0] & 0xff) << 8) + (upgdata[1] & 0xff);
						// A request past the end leaves the switch without sending or reporting
						// anything, and the callback stays registered.
						if (index * 16 >= upgradeData.length) {
							break;
						}
						sendUpdateData(index);

						if (callback != null) {
							// The chunk count is rounded up: 35 bytes give (35+15)/16 = 3 chunks,
							// and a request for index 1 reports 100/3 = 33 percent.
							int total = (upgradeData.length + 15) / 16;
							float percent = (index * 100) / total;

							if (callback instanceof UpgradeCallback) {
								((UpgradeCallback) callback).perFormProgress(percent);
							}

							// 升级完成
							if (index + 1 == total) {
								if (callback instanceof UpgradeCallback) {
									((UpgradeCallback) callback).perFormProgress(100.0F);
								}
								// Sending the last chunk (index total-1) counts as completion.
								// Progress 100 and success are reported without waiting for any
								// further reply, and only then is the upgrade callback removed.
								callback.perFormSuccess(100);
								cmdCallbacks.remove(pack.getCmd());
							}
						}
					}

					break;

				default:
					Log.d(TAG, "no handle  " + pack.getCmd());
					break;
			}

			// 升级过程中保留回调，其余命令应答后移除
			if (LockUtils.CMD_UPGRADE != pack.getCmd()) {
				cmdCallbacks.remove(pack.getCmd());
			}
		}
	};


	private SmartLockState mLockState;
	private BluetoothDevice mDevice;

	/**
	 * 连接设备
	 */
	public void connect(final CmdCallback callback) {
		// Reconnects to the device stored by setDevice or connectDevice, so mDevice must already
		// be set. After connecting, the key is requested, so the caller's callback fires on the
		// key reply, not on the connection. Connection is retried up to three times, 100 ms apart,
		// without auto-connect.
		connect(mDevice)
				.done(new SuccessCallback() { // 连接成功回调自行对lockToken初始化
					@Override
					public void onRequestCompleted(@NonNull BluetoothDevice device) {
						SmartLockOm.this.getKey(callback);
					}
				})
				.retry(3, 100)
				.useAutoConnect(false)
				.enqueue();
	}

	/**
	 * 连接设备
	 */
	public void connectDevice(final BluetoothDevice device, final CmdCallback callback) {
		this.mDevice = device;
		// Reconnecting to the same address keeps the existing state and any info read earlier. A
		// different address gets a fresh state.
		if (null == mLockState || !mLockState.getMac().equals(device.getAddress())) {
			mLockState = new SmartLockState(device.getAddress());
		}
		connect(device)
				.done(new SuccessCallback() { // 连接成功回调自行对lockToken初始化
					@Override
					public void onRequestCompleted(@NonNull BluetoothDevice device) {
						SmartLockOm.this.getKey(callback);
					}
				})
				.retry(3, 100)
				.useAutoConnect(false)
				.enqueue();
	}


	/**
	 * 获取解密key
	 */

	public void getKey(CmdCallback callback) {
		// With no connected, supported device the request is dropped and the callback is never
		// called. The other command methods behave the same way.
		if (null == writeCharacteristic) return;

		// The key request is sent with token 0, because the token comes from its reply.
		LockPack pack = LockUtils.getKeyPack((byte) 0);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();

		cmdCallbacks.put(LockUtils.CMD_KEY, callback);
	}

	/**
	 * 开锁
	 */

	public void openLock(CmdCallback callback) {
		// Delegates unchanged to openLock2.
		openLock2(callback);
	}

	/**
	 * 开锁
	 */

	public void openLock2(CmdCallback callback) {
		if (null == writeCharacteristic) return;

		log(Log.VERBOSE, "openLock...");

		LockPack pack = LockUtils.getOpenLockPack(lockToken);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();

		cmdCallbacks.put(LockUtils.CMD_OPEN, callback);
	}


	/**
	 * 关锁
	 */

	public void closeLock(CmdCallback callback) {
		if (null == writeCharacteristic) return;
		log(Log.VERBOSE, "closeLock...");

		LockPack pack = LockUtils.getCloseLockPack(lockToken);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();

		cmdCallbacks.put(LockUtils.CMD_CLOSE, callback);
	}

	/**
	 * 更换开锁密码
	 */

	public void changePwd(int index, String pwd, CmdCallback callback) {
		if (null == writeCharacteristic) return;
		log(Log.VERBOSE, "changePwd...");

		LockPack pack = LockUtils.getChangePwdPack(lockToken, index, pwd);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();


		cmdCallbacks.put(LockUtils.CMD_WRITE_PWD, callback);
	}

	/**
	 * 读开锁密码
	 */
	public void readPwd(int index, CmdCallback callback) {
		if (null == writeCharacteristic) return;
		log(Log.VERBOSE, "readPwd...");

		LockPack pack = LockUtils.getReadPwdPack(lockToken, index);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();


		cmdCallbacks.put(LockUtils.CMD_READ_PWD, callback);
	}

	/**
	 * 更新key
	 */
	public void changeKey(String key, CmdCallback callback) {
		if (null == writeCharacteristic) return;
		log(Log.VERBOSE, "changePwd...");

		LockPack pack = LockUtils.getChangeKeyPack(lockToken, key);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();

		cmdCallbacks.put(LockUtils.CMD_CHANGE_KEY, callback);
	}

	/**
	 * 获取时间，电压，状态信息
	 */

	public void getLockInfo(CmdCallback callback) {
		if (null == writeCharacteristic) return;
		log(Log.VERBOSE, "getLockInfo...");

		LockPack pack = LockUtils.getLockInfoPack(lockToken);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();

		cmdCallbacks.put(LockUtils.CMD_INFO, callback);
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	public void setDevice(BluetoothDevice device, int rssi) {
		this.mDevice = device;
		// mDevice must not be null here. State for a different address is replaced, so the rssi
		// lands on this device's state.
		if (null == mLockState || !mLockState.getMac().equals(mDevice.getAddress())) {
			mLockState = new SmartLockState(mDevice.getAddress());
		}
		mLockState.setRssi(rssi);
	}

	/**
	 * Records from CMD_READ_RECORD replies, keyed by open time. They are not cleared on
	 * disconnect.
	 */
	private Map<Integer, LockRecord> mLockRecords = new HashMap<>();

	/**
	 * 读取开锁记录
	 */
	public void readRecords(int index, CmdCallback callback) {
		if (null == writeCharacteristic) return;
		log(Log.VERBOSE, "readRecords...");

		LockPack pack = LockUtils.getReadRecordPack(lockToken, index);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();

		cmdCallbacks.put(LockUtils.CMD_READ_RECORD, callback);
	}

	/**
	 * 同步时间
	 */
	public void syncTime(CmdCallback callback) {
		if (null == writeCharacteristic) return;
		log(Log.VERBOSE, "syncTime...");

		LockPack pack = LockUtils.getSyncTimePack(lockToken);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();

		cmdCallbacks.put(LockUtils.CMD_SYNC_TIME, callback);
	}

	/**
	 * Firmware image kept for the whole upgrade. Chunks are cut from it as the lock requests them.
	 */
	private byte[] upgradeData;

	/**
	 * 开始升级
	 */
	public void startUpgrade(byte[] data, CmdCallback callback) {
		if (null == writeCharacteristic) return;
		log(Log.VERBOSE, "startUpgrade...");

		upgradeData = data;

		// The start packet carries the CRC of the whole image and the rounded-up chunk count. For
		// example, 35 bytes give 2 full chunks plus 1 partial, so 3.
		int cs = CRC16Util.calcCrc16(data, 0, data.length);
		int packCount = data.length / 16;
		if (data.length % 16 != 0) {
			packCount++;
		}

		log(Log.VERBOSE, "startUpgrade packCount " + packCount);
		LockPack pack = LockUtils.getUpgradeStartPack(lockToken, packCount, cs);
		writeCharacteristic(writeCharacteristic, pack.getPackBuffer())
				.with(ledCallback)
				.enqueue();

		cmdCallbacks.put(LockUtils.CMD_UPGRADE, callback);
	}

	private void sendUpdateData(int index) {
		if (null == writeCharacteristic) return;
		// Range check: with 35 bytes, index 2 is valid (32 < 35) and index 3 is not.
		if (null == upgradeData || index < 0 || index * 16 >= upgradeData.length) return;
		Log.d(TAG, "sendUpdateData... " + index + " total " + (upgradeData.length / 16));

		// Frame layout: bytes 0-1 hold the CRC, bytes 2-3 the big-endian index, and bytes 4-19 up
		// to 16 data bytes, zero-padded.
		byte[] dd = new byte[20];
		dd[2] = (byte) ((index >> 8) & 0xff);
		dd[3] = (byte) (index & 0xff);

		// The last chunk may be short. For 35 bytes, index 2 copies 3 bytes and leaves the other
		// 13 as zero.
		if ((index + 1) * 16 > upgradeData.length) {
			int getL = upgradeData.length - index * 16;
			System.arraycopy(upgradeData, index * 16, dd, 4, getL);
		} else {
			System.arraycopy(upgradeData, index * 16, dd, 4, 16);
		}

		// The CRC covers the 18 bytes after it, index and padding included, and is stored
		// big-endian in bytes 0-1.
		int cs = CRC16Util.calcCrc16(dd, 2, 18);

		dd[0] = (byte) ((cs >> 8) & 0xff);
		dd[1] = (byte) (cs & 0xff);

		Log.d(TAG, "sendUpdateData " + PhoebeUtils.bytesToHex(dd));

		writeCharacteristic(writeCharacteristic, dd)
				.with(ledCallback)
				.enqueue();
	}

}
