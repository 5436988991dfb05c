/*
 * Wraps the beacon SDK in one shared instance, which getInstance builds with double-checked
 * locking; only the Context from the first call is used. The constructor starts the SDK service
 * and installs a listener that keeps currentScanResult current: ranging replaces it, appear
 * extends it and disappear shrinks it. After each change the listener sends the whole cache as
 * JSON to every registered BleStateListener. connect looks up a MAC in that cache, stops scanning
 * and opens a new connection, and ibeaconConnected records whether that connection reached
 * Connected. wirteConfig needs that flag and the connection; it copies four settings from JSON,
 * writes them and then disconnects whatever the outcome, so each write follows its own connect.
 */
package com.garronix.sharp.android.modules.ble;

import android.content.Context;
import android.content.ContextWrapper;

import com.garronix.im.base.util.JsonUtils;
import com.melrelix.beaconset.BluetoothState;
import com.melrelix.beaconset.ConnectionState;
import com.melrelix.beaconset.MinewBeacon;
import com.melrelix.beaconset.MinewBeaconConnection;
import com.melrelix.beaconset.MinewBeaconConnectionListener;
import com.melrelix.beaconset.MinewBeaconManager;
import com.melrelix.beaconset.MinewBeaconManagerListener;
import com.melrelix.beaconset.MinewBeaconSetting;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class E2BeaconManager implements BleHandlerInterface {

    private static final String TAG = "E2BeaconManager";

    /**
     * Assigned once, in the constructor, and never reassigned after that, so every scan call goes
     * to the same SDK manager.
     */
    private volatile MinewBeaconManager mMinewBeaconManager;

    /**
     * The only connection this class drives. connect replaces it, and the Connected event swaps in
     * the SDK's own object for the same MAC; wirteConfig writes through whatever is stored here.
     */
    private MinewBeaconConnection mMinewBeaconConnection;

    private final String BLE_CLOSE = "BLE_CLOSE";

    private final String BLE_OPEN = "BLE_OPEN";

    private final String BLE_UPDATE_LIST = "BLE_UPDATE_LIST";

    private final String BLE_DISCONNECTED = "BLE_DISCONNECTED";

    private final String BLE_CONNECTED = "BLE_CONNECTED";

    private final String BLE_WRITE_CONFIG = "BLE_WRITE_CONFIG";

    /**
     * Starts false and is only set to true by a successful connect. Power-off, disconnect and
     * a failed connect set it to false. Power-on does not reset it.
     */
    private AtomicBoolean ibeaconConnected= new AtomicBoolean(false);

    /**
     * 当前周边所有扫描到的蓝牙设备
     */
    private List<MinewBeacon> currentScanResult = new ArrayList<>();

    /**
     * Walked with for-each inside SDK callbacks. Copy-on-write, so a listener added or removed
     * meanwhile, from another thread or inside a callback, does not disturb the walk.
     */
    private List<BleStateListener> mStateListener = new CopyOnWriteArrayList<>();

    /**
     * Private, so getInstance is the only way to build it; the SDK manager is obtained with the
     * Context passed on that first call.
     */
    private E2BeaconManager(Context context) {

            mMinewBeaconManager = MinewBeaconManager.getInstance(context);
            mMinewBeaconManager.startService();
            //蓝牙状态变更回调
            mMinewBeaconManager.setMinewbeaconManagerListener(new MinewBeaconManagerListener() {
                @Override
                public void onUpdateBluetoothState(BluetoothState bluetoothState) {
                    // Only power-off and power-on are handled; any other Bluetooth state leaves
                    // the flag and the listeners untouched.
                    switch (bluetoothState) {
                        case BluetoothStatePowerOff:
                            // After power-off, wirteConfig reports Failed until a later connect
                            // reaches Connected again.
                            ibeaconConnected.set(false);
                            for (BleStateListener listener : mStateListener) {
                                    listener.onBluetoothStateChange(false);
                            }

                            break;
                        case BluetoothStatePowerOn:
                            for (BleStateListener listener : mStateListener) {
                                listener.onBluetoothStateChange(true);
                            }


                            break;
                    }
                }

                @Override
                public void onRangeBeacons(List<MinewBeacon> list) {
                    // The cache becomes the very list object the SDK passed in, so later appear
                    // and disappear events add to and remove from that same object.
                    currentScanResult = list;
                    for (BleStateListener listener : mStateListener) {
                        // Each listener gets the full cache, not only the beacons that changed.
                        // For example, if one of three cached beacons disappears, every listener
                        // receives JSON holding the other two.
                        listener.onRangeBeacons(E2BeaconManager.list2String(currentScanResult));
                    }
                    Log.i(TAG, "onRangeBeacons: " + E2BeaconManager.list2String(currentScanResult));
                }

                @Override
                public void onAppearBeacons(List<MinewBeacon> list) {
                    // Appended without a duplicate check, so a beacon already cached can appear
                    // twice; findBeacon then returns the first entry with that MAC.
                    currentScanResult.addAll(list);
                    for (BleStateListener listener : mStateListener) {
                        listener.onRangeBeacons(E2BeaconManager.list2String(currentScanResult));
                    }
                    Log.i(TAG, "onAppearBeacons: " + E2BeaconManager.list2String(currentScanResult));
                }

                @Override
                public void onDisappearBeacons(List<MinewBeacon> list) {
                    // Matching is by MAC, ignoring case, so a disappear event removes entries even
                    // when they are distinct objects.
                    removeBeacons(list);
                    for (BleStateListener listener : mStateListener) {
                        listener.onRangeBeacons(E2BeaconManager.list2String(currentScanResult));
                    }
                    Log.i(TAG, "onDisappearBeacons: " + E2BeaconManager.list2String(currentScanResult));
                }
            });


    }

    @Override
    public void connect(String mac, BleActionCallback callback) {
        // An exception thrown inside this block is only printed, and the callback then receives
        // neither Success nor Failed.
        try {
            // Only beacons in the current scan cache can be connected. For an unknown MAC the
            // callback reports Failed.
            MinewBeacon minewBeacon = findBeacon(mac);
            if (minewBeacon != null) {
                // Scanning is not restarted anywhere in this method; the cache stops changing
                // until startScan runs again.
                mMinewBeaconManager.stopScan();
                // Cleared before the new connection opens, so wirteConfig refuses until this
                // attempt reports Connected.
                ibeaconConnected.set(false);
                if (mMinewBeaconConnection != null) {
                    // Detached first, so its disconnect does not fail the caller of this connect.
                    mMinewBeaconConnection.setMinewBeaconConnectionListener(null);
                    mMinewBeaconConnection.disconnect();
                }
                // Built with the application context from ApplicationUtil, not with the Context
                // that was given to getInstance.
                mMinewBeaconConnection = new MinewBeaconConnection(ApplicationUtil.getApplication(), minewBeacon);
                mMinewBeaconConnection.setMinewBeaconConnectionListener(new MinewBeaconConnectionListener() {
                    @Override
                    public void onChangeState(MinewBeaconConnection minewBeaconConnection, ConnectionState connectionState) {
                        switch (connectionState) {
                            case BeaconStatus_Connected:
                                // The SDK map is keyed by the mac string exactly as the caller
                                // passed it; a null lookup is reported as Failed even though the
                                // state is Connected.
                                mMinewBeaconConnection = MinewBeaconConnection.minewBeaconConnections.get(mac);
                                if(mMinewBeaconConnection!=null) {
                                    MinewBeaconSetting minewBeaconSetting = mMinewBeaconConnection.setting;
                                    // The exported settings JSON is what Success delivers to the
                                    // caller.
                                    String strS = minewBeaconSetting.exportJSON();
                                    LogDog.i(TAG, "onChangeState BeaconStatus_Connected" + strS);
                                    // Set before Success runs, so a wirteConfig started from
                                    // inside that callback already sees the connection as
                                    // connected.
                                    ibeaconConnected.set(true);
                                    callback.Success(strS);
                                }else{
                                    LogDog.i(TAG, "onChangeState: not find device");
                                    callback.Failed();
                                    ibeaconConnected.set(false);
                                }

                                break;
                            case BeaconStatus_Disconnect:
                            case BeaconStatus_ConnectFailed:
                                // A disconnect of this connection that comes later, even after
                                // Success, also calls Failed on the same callback, unless
                                // wirteConfig has replaced this listener first.
                                callback.Failed();
                                ibeaconConnected.set(false);
                                LogDog.i(TAG, "onChangeState BeaconStatus_Disconnect");
                                break;
                        }
                    }

                    @Override
                    public void onWriteSettings(MinewBeaconConnection minewBeaconConnection, boolean success) {

                    }
                });

                // Returns at once; the outcome arrives later through onChangeState above.
                mMinewBeaconConnection.connect();
            } else {
                callback.Failed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScan() {
        mMinewBeaconManager.startScan();
    }

    @Override
    public void stopScan() {
        mMinewBeaconManager.stopScan();
    }

    /**
     * Requires a completed connect. The data JSON supplies minor, major, uuid and broadcast
     * interval; any other field it holds is ignored.
     */
    public void wirteConfig(String data, String command, BleActionCallback callback) {
        try {
            if(ibeaconConnected.get()&&mMinewBeaconConnection!=null) {
                // Null or empty data makes Gson return null. The next line then throws, and the
                // catch reports Failed.
                MinewBeaconSetting mMinewBeaconSetting = JsonUtils.getGson().fromJson(data, MinewBeaconSetting.class);
                mMinewBeaconConnection.setting.setMinor(mMinewBeaconSetting.getMinor());
                mMinewBeaconConnection.setting.setMajor(mMinewBeaconSetting.getMajor());
                mMinewBeaconConnection.setting.setUuid(mMinewBeaconSetting.getUuid());
                mMinewBeaconConnection.setting.setBroadcastInterval(mMinewBeaconSetting.getBroadcastInterval());
                // Replaces the connect listener, so from here on the connect callback no longer
                // hears about disconnects of this connection.
                mMinewBeaconConnection.setMinewBeaconConnectionListener(new MinewBeaconConnectionListener() {
                    @Override
                    public void onChangeState(MinewBeaconConnection minewBeaconConnection, ConnectionState connectionState) {
                        switch (connectionState) {
                            case BeaconStatus_ConnectFailed:
                                callback.Failed();
                                break;
                            // A disconnect only clears the flag, since the write result has
                            // already been reported through onWriteSettings.
                            case BeaconStatus_Disconnect:
                                ibeaconConnected.set(false);
                                break;
                        }
                    }

                    @Override
                    public void onWriteSettings(MinewBeaconConnection minewBeaconConnection, boolean success) {
                        if (success) {
                            // Success carries the fixed text BLE_WRITE_CONFIG, not the written
                            // settings.
                            callback.Success(BLE_WRITE_CONFIG);
                            if (mMinewBeaconConnection != null) {
                                // The connection is closed after success and after failure alike,
                                // so the next wirteConfig needs a fresh connect.
                                mMinewBeaconConnection.disconnect();
                            }

                        } else {
                            callback.Failed();
                            if (mMinewBeaconConnection != null) {
                                mMinewBeaconConnection.disconnect();
                            }
                        }
                    }
                });

                // Asynchronous; the result comes back through onWriteSettings or ConnectFailed
                // above.
                mMinewBeaconConnection.writeSetting(command);
            }else {
                // When not connected, reports Failed and also closes any connection still held.
                callback.Failed();
                if (mMinewBeaconConnection != null) {
                    mMinewBeaconConnection.disconnect();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike connect, an exception here still reports Failed, for example one thrown when
            // the data JSON parses to null.
            callback.Failed();
        }
    }

    private static volatile E2BeaconManager mInstance;

    /**
     * The volatile field plus the second null check inside the lock ensure two threads racing on
     * first use build only one instance.
     */
    public static E2BeaconManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (E2BeaconManager.class) {
                if (mInstance == null) {
                    mInstance = new E2BeaconManager(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void addListener(BleStateListener listener) {
        // Duplicates are kept, so adding the same listener twice makes it receive every event
        // twice.
        mStateListener.add(listener);
    }

    @Override
    public void removeListener(BleStateListener listener) {
        // Removes one occurrence only; a listener added twice stays registered once.
        mStateListener.remove(listener);
    }

    /**
     * A null list gives an empty string and an empty list gives "[]", so listeners that drop empty
     * text still receive "[]".
     */
    public static String list2String(List<MinewBeacon> minewBeacons) {
        String str = "";
        if (minewBeacons != null) {
            str = JsonUtils.getGson().toJson(minewBeacons);
        }
        return str;
    }

    /**
     * Case-insensitive and returns the first match; a null cache, a null address or no match all
     * give null.
     */
    private MinewBeacon findBeacon(String address) {
        MinewBeacon minewBeacon = null;
        if (currentScanResult != null) {
            for (MinewBeacon minewBeacon2 : currentScanResult) {
                if (minewBeacon2.getMacAddress().equalsIgnoreCase(address)) {
                    minewBeacon = minewBeacon2;
                    break;
                }
            }
        }
        return minewBeacon;
    }

    /**
     * Matches are collected first and removed afterwards, because removing from currentScanResult
     * while iterating over it would break the loop.
     */
    public void removeBeacons(List<MinewBeacon> mMinewBeacons) {
        if (mMinewBeacons == null) {
            return;
        }
        List<MinewBeacon> removeBeacons = new ArrayList<>();
        for (MinewBeacon minewBeacon : currentScanResult) {
            for (MinewBeacon disappeared : mMinewBeacons) {
                if (minewBeacon.getMacAddress().equalsIgnoreCase(disappeared.getMacAddress())) {
                    removeBeacons.add(minewBeacon);
                    break;
                }
            }
        }
        // removeAll drops every cached element equal to a collected one, duplicates included.
        currentScanResult.removeAll(removeBeacons);
    }

    /**
     * 记录 Context 封装链
     */
    private void logContextStack(Context context) {
        if (context == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("Get Context Trace: \n");
        builder.append(context).append(" \n");
        Field field = null;
        try {
            field = ContextWrapper.class.getDeclaredField("mBase");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // do nothing
        }

        if (field != null) {
            for (int i = 0; i < 10; ++i) {//只记录一有限量次，防止死循环
                if (context instanceof ContextWrapper) {
                    try {
                        context = (Context) field.get(context);
                        builder.append(context).append(" \n");
                    } catch (IllegalAccessException e) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        Log.u(TAG, builder.toString());
    }
}
