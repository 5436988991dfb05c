/*
 * Reads the Wi-Fi MAC address as the identifier, preferring the value that DevicePolicyManager
 * reports for a fixed device-admin component over the wlan0 interface address.
 */
package com.evsafen.sdk.utils.udid;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.Log;

public class UdidAdr10 implements DeviceUdidInterface {

    private ComponentName mAdmin = new ComponentName("com.garronix.devicekit.android",
            "com.garronix.devicekit.android.receiver.DeviceKitAdminReceiver");
    private DevicePolicyManager mDevicePolicyManager;

    /**
     * ApplicationUtil.getContext() must return a context here, since the policy service is fetched
     * in the constructor; it also registers the device name with UdidUtils.
     */
    public UdidAdr10(String deviceName) {
        mDevicePolicyManager = (DevicePolicyManager) ApplicationUtil.getContext()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        UdidUtils.getInstance().addUdidAlarmDevice(deviceName);
    }

    @Override
    public String getUdid() {
        // The wlan0 value is read first so it remains the result below API 24 or when the policy
        // call throws, for example a SecurityException.
        String mac;
        mac = DeviceInfoUtils.getMacAddressByKey("wlan0");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mac = mDevicePolicyManager.getWifiMacAddress(mAdmin);
            }
        } catch (Exception e) {
            Log.e("UdidAdr10", "Get UDID Failed: " + e.getMessage());
        }
        return mac;
    }
}
