package com.evsafen.sdk.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Device identifiers and hardware facts. Each getter answers "" (or an empty list) when the
 * device refuses the value, e.g. for a missing permission.
 */
public class DeviceInfoUtils {
    private static final String TAG = "DeviceInfoUtils";
    private static final String SP_NAME = "evsafen_device";
    private static final String KEY_SYNTHETIC_ID = "synthetic_device_id";
    private static volatile String sSyntheticDeviceId;

    private static Context ctx() {
        return ApplicationUtil.getContext();
    }

    /**
     * A stable id for this install: MD5 of android id, serial and build fingerprint, made once and
     * kept; a random UUID stands in when the device gives no android id.
     */
    public static String getSyntheticDeviceID() {
        if (sSyntheticDeviceId != null) {
            return sSyntheticDeviceId;
        }
        synchronized (DeviceInfoUtils.class) {
            if (sSyntheticDeviceId == null) {
                SharedPreferences sp = ctx().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                String id = sp.getString(KEY_SYNTHETIC_ID, null);
                if (TextUtils.isEmpty(id)) {
                    String androidId = getAndroidId();
                    String seed = TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString()
                            : androidId + getSerial() + Build.FINGERPRINT;
                    id = MD5Util.MD5(seed);
                    sp.edit().putString(KEY_SYNTHETIC_ID, id).apply();
                }
                sSyntheticDeviceId = id;
            }
        }
        return sSyntheticDeviceId;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        try {
            String id = Settings.Secure.getString(ctx().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSerial() {
        try {
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId());
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSimSerialNumber() {
        try {
            TelephonyManager tm = (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getSimSerialNumber();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The hardware address of a network interface (e.g. "wlan0", "eth0") as "aa:bb:cc:dd:ee:ff".
     */
    public static String getMacAddressByKey(String name) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(name);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddr() {
        return getMacAddressByKey("wlan0");
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getBluetoothAddr() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            String addr = adapter == null ? null : adapter.getAddress();
            return addr == null ? "" : addr;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getKernelVersion() {
        String version = System.getProperty("os.version");
        return version == null ? "" : version;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return null;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    public static List<String> getSensorNameList() {
        List<String> names = new ArrayList<>();
        SensorManager sm = (SensorManager) ctx().getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            for (Sensor sensor : sm.getSensorList(Sensor.TYPE_ALL)) {
                names.add(sensor.getName());
            }
        }
        return names;
    }

    public static List<String> getSupportedABIList() {
        return new ArrayList<>(Arrays.asList(Build.SUPPORTED_ABIS));
    }
}
