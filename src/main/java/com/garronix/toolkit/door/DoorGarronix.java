/*
 * Drives a door controller over BLE using the Nordic BleManager. Connecting enqueues a connection
 * and, once it completes, sends a key request; the token in the reply is stored and stamped on
 * every later open, info and mode command. Each command is built by DoorUtils, serialized by
 * DoorPack and written to the write characteristic, while its CmdCallback waits in mCmdCallbacks
 * under the command byte. Notifications are parsed in buttonCallback, which finds the waiting
 * callback by command byte, reports success or failure, and removes it. The characteristics are
 * found in isRequiredServiceSupported and cleared, with all pending callbacks, on disconnect.
 */
package com.garronix.toolkit.door;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.garronix.toolkit.smartlock.CmdCallback;
import com.garronix.toolkit.util.PhoebeUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.callback.DataSentCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.livedata.ObservableBleManager;

public class DoorGarronix extends ObservableBleManager {
    private static final String TAG=DoorGarronix.class.getSimpleName();
    public final static UUID LBS_UUID_SERVICE = UUID.fromString("");
    private final static UUID LBS_UUID_NOTIFY_CHAR = UUID.fromString("");
    private final static UUID LBS_UUID_WRITE_CHAR = UUID.fromString("");

    private BluetoothGattCharacteristic mNotifyCharacteristic, writeCharacteristic;
    private boolean supported;
    /**
     * Pending result callbacks keyed by command byte, with one slot per command, so a second
     * request for the same command replaces the earlier callback before its reply arrives.
     * openDoor2, getDoorInfo and setDoorCtlMode all share the CMD_DOOR_CTL slot.
     */
    private Map<Byte, CmdCallback> mCmdCallbacks=new HashMap<>();
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private BluetoothDevice mDevice;
    private DoorState mDoorState;
    public DoorGarronix(Context context) {
        super(context);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new BlinkyBleManagerGattCallback();
    }

    @Override
    public void log(int priority, String message) {
        switch(priority){
        case Log.ERROR:
        case Log.ASSERT:
            Log.e(TAG,message);
            break;
        case Log.WARN:
            Log.w(TAG,message);
            break;
        case Log.INFO:
            Log.i(TAG,message);
            break;
        case Log.DEBUG:
            Log.d(TAG,message);
            break;
        case Log.VERBOSE:
            Log.v(TAG,message);
            break;
        }
    }

    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        // Clears the GATT cache on disconnect only when the last service check failed, so a device
        // that matched keeps its cached services.
        return !supported;
    }
    /**
     * Reconnects to the device last given to setDevice, so setDevice must be called first. On
     * success the key request is sent, so later commands carry a fresh token. The connection is
     * tried again up to 3 times, 100 ms apart.
     */
    public void connect(CmdCallback callback){
        connect(mDevice)
                .done(new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(BluetoothDevice device) {
                        getKey(callback);
                    }
                })
                .retry(3, 100)
                .useAutoConnect(false)
                .enqueue();
    }
    
    /**
     * Same flow as connect(CmdCallback), but for the given device, which is not stored in mDevice.
     */
    public void connectDevice(BluetoothDevice device,final CmdCallback callback){
        connect(device)
                .done(new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(BluetoothDevice device) {
                        getKey(callback);
                    }
                })
                .retry(3, 100)
                .useAutoConnect(false)
                .enqueue();
    }

    /**
     * Requests the session token, sending token 0 with the DoorUtils default key as payload; the
     * reply, handled in buttonCallback, sets lockToken. When not connected it returns at once and
     * the callback is never called.
     */
    public void getKey(CmdCallback cmdCallback){
        if(writeCharacteristic == null)
            return;

        DoorPack doorPack= DoorUtils.getKeyPack((byte) 0);
        writeCharacteristic(writeCharacteristic,doorPack.getPackBuffer())
                .with(ledCallback)
                .enqueue();

        mCmdCallbacks.put(DoorUtils.CMD_GET_KEY,cmdCallback);
    }
    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Keeps one DoorState per MAC address: a new state is made only when none exists or the
     * address differs; otherwise only its RSSI is updated.
     */
    public void setDevice(BluetoothDevice mDevice,int rssi) {
        this.mDevice = mDevice;
        if(mDoorState==null|| !mDoorState.getMac().equals(this.mDevice.getAddress())){
            mDoorState=new DoorState(this.mDevice.getAddress());


        }
        mDoorState.setRssi(rssi);

    }

    public void openDoor(CmdCallback cmdCallback) {
        openDoor2(cmdCallback);
    }

    /**
     * Sends an open command carrying the token from the last key reply (0 until one arrives). Its
     * reply, and any later CMD_DOOR_RECV report, go to the callback stored under CMD_DOOR_CTL.
     */
    public void openDoor2(CmdCallback cmdCallback){
        if(writeCharacteristic == null)
            return;

        log(Log.VERBOSE,"openLock...");
        DoorPack doorPack= DoorUtils.getOpenDoorPack(lockToken);


        writeCharacteristic(writeCharacteristic,doorPack.getPackBuffer())
                .with(ledCallback)
                .enqueue();

        mCmdCallbacks.put(DoorUtils.CMD_DOOR_CTL,cmdCallback);
    }

    public void getDoorInfo(CmdCallback cmdCallback) {
        if(writeCharacteristic == null)
            return;

        log(Log.VERBOSE,"getDoorInfo...");
        DoorPack doorPack= DoorUtils.getDoorInfoPack(lockToken);


        writeCharacteristic(writeCharacteristic,doorPack.getPackBuffer())
                .with(ledCallback)
                .enqueue();

        mCmdCallbacks.put(DoorUtils.CMD_DOOR_CTL,cmdCallback);
    }

    public void setDoorCtlMode(int mode,CmdCallback cmdCallback) {
        if(writeCharacteristic == null)
            return;

        log(Log.VERBOSE,"setDoorCtlMode...");
        DoorPack doorPack= DoorUtils.getDoorCtlModePack(mode,lockToken);


        writeCharacteristic(writeCharacteristic,doorPack.getPackBuffer())
                .with(ledCallback)
                .enqueue();

        mCmdCallbacks.put(DoorUtils.CMD_DOOR_CTL,cmdCallback);
    }

    /**
     * Token from the latest CMD_GET_KEY reply; every door command built after it carries this
     * value.
     */
    private byte lockToken;
    /**
     * BluetoothGatt callbacks object.
     */
    private class BlinkyBleManagerGattCallback extends BleManagerGattCallback {

        @Override
        protected void initialize() {
                // Routes every notification from the notify characteristic to buttonCallback; with
                // notifications off, no command reply would arrive.
                setNotificationCallback(mNotifyCharacteristic).with(buttonCallback);
                enableNotifications(mNotifyCharacteristic)
                        .enqueue();
        }
          /**
           * Accepts the device only when both characteristics exist and the write characteristic
           * has the WRITE property. For example, a write characteristic with only
           * write-without-response gives false. The result is kept in supported, which also
           * decides cache clearing.
           */
          @Override
        public boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(LBS_UUID_SERVICE);
            if (service != null) {
                mNotifyCharacteristic = service.getCharacteristic(LBS_UUID_NOTIFY_CHAR);
                writeCharacteristic=service.getCharacteristic(LBS_UUID_WRITE_CHAR);
            }

            boolean writeRequest = false;
            if (writeCharacteristic != null) {
                final int rxProperties = writeCharacteristic.getProperties();
                writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;
            }

            supported = mNotifyCharacteristic != null && writeCharacteristic != null && writeRequest;
            log(Log.WARN,"isRequiredServiceSupported "+supported);
            return supported;
        }

        @Override
        protected void onDeviceDisconnected() {
            mNotifyCharacteristic = null;
            writeCharacteristic=null;
            mCmdCallbacks.clear();
        }
    }

    /**
     * Handles data notified by the door.
     */
    private final DataReceivedCallback buttonCallback = new DataReceivedCallback() {
        @Override
        public void onDataReceived(BluetoothDevice device, Data data) {
            Log.d(TAG,"origin "+PhoebeUtils.bytesToHex(data.getValue()));
            DoorPack doorPack=new DoorPack();
            doorPack.parseFromBuffer(data.getValue());
            Log.d(TAG,doorPack.toString());


            // The parse result is not checked: a rejected buffer (under 6 bytes or a bad CRC)
            // leaves the new pack's dataLen at 0, so this test catches it. It also drops a reply
            // whose length byte is 4.
            if(doorPack.getDataLen()==0) //can't parse
                return;
            log(Log.INFO,doorPack.toString());
            CmdCallback cmdCallback= mCmdCallbacks.get(doorPack.getCmd());
            byte[] packData=doorPack.getData();

            switch (doorPack.getCmd()){
                case DoorUtils.CMD_GET_KEY:
                    // The token is saved even when no callback waits, so later commands use it. A
                    // key reply counts as success only with exactly one payload byte.
                    lockToken=doorPack.token;
                    if(cmdCallback!=null){
                        if(packData.length==1){
                            cmdCallback.perFormSuccess();
                        }
                        else
                            cmdCallback.perFormFail(DoorUtils.ERROR_CODE);
                    }
                    break;
                case DoorUtils.CMD_DOOR_CTL:
                    Log.d(TAG,"door open result "+ PhoebeUtils.bytesToHex(packData));
                    if(cmdCallback!=null){
                        // Success means the first payload byte is 1.
                        if(packData[0]==1){
                            cmdCallback.perFormSuccess();
                        }
                        else
                            cmdCallback.perFormFail(DoorUtils.ERROR_CODE);
                    }
                    break;
                // A door report completes the CMD_DOOR_CTL callback, taken out of the map here,
                // with the parsed DoorInfo. It fails that callback when the payload length is not
                // a multiple of 3.
                case DoorUtils.CMD_DOOR_RECV:
                    CmdCallback cmdCallback_doorCtl=mCmdCallbacks.remove(DoorUtils.CMD_DOOR_CTL);
                    DoorInfo doorInfo=new DoorInfo();
                    boolean parseResult=doorInfo.parseFromBuffer(packData);

                    Log.d(TAG,"door info "+doorInfo);
                    if(cmdCallback_doorCtl!=null){
                        if(parseResult){
                            cmdCallback_doorCtl.perFormSuccess(doorInfo);
                        }
                        else
                            cmdCallback_doorCtl.perFormFail(DoorUtils.ERROR_CODE);
                    }
                    // falls through
                default:
                    Log.d(TAG,"no handle  "+doorPack.getCmd());

            }
            // Removes the slot of this reply's command byte; for a door report that is the
            // CMD_DOOR_RECV slot, since CMD_DOOR_CTL was already taken above.
            mCmdCallbacks.remove(doorPack.getCmd());
        }
    };

    /**
     * Only logs successful writes; command results come back through notifications.
     */
    private final DataSentCallback ledCallback = new DataSentCallback() {
        @Override
        public void onDataSent(BluetoothDevice device, Data data) {
            log(Log.INFO,"data send success ");
        }
    };
}
