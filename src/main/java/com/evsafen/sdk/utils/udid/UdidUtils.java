package com.evsafen.sdk.utils.udid;

import android.os.Build;
import android.text.TextUtils;

import com.evsafen.sdk.uelog.WmonitorUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The UDID of this device: the DeviceType whose name is in Build.MODEL tells where it comes from.
 * Devices registered with addUdidAlarmDevice (those reading a MAC address) report an error when
 * their UDID comes back empty. Unknown models have "".
 */
public class UdidUtils {
    private static final UdidUtils INSTANCE = new UdidUtils();
    private final Set<String> mAlarmDevices = new CopyOnWriteArraySet<>();
    private volatile boolean mAlarmed;

    public static UdidUtils getInstance() {
        return INSTANCE;
    }

    public void addUdidAlarmDevice(String deviceName) {
        if (!TextUtils.isEmpty(deviceName)) {
            mAlarmDevices.add(deviceName);
        }
    }

    public String getUdid() {
        DeviceType deviceType = DeviceType.getDeviceByName(Build.MODEL);
        if (deviceType == null) {
            return "";
        }
        String udid = deviceType.getUdidImpl().getUdid();
        if (TextUtils.isEmpty(udid)) {
            if (!mAlarmed && isAlarmDevice(Build.MODEL)) {
                mAlarmed = true;
                WmonitorUtils.error("udid", "udid_empty", "UDID is empty on " + Build.MODEL);
            }
            return "";
        }
        return udid;
    }

    private boolean isAlarmDevice(String model) {
        for (String name : mAlarmDevices) {
            if (model != null && model.contains(name)) {
                return true;
            }
        }
        return false;
    }
}
