/*
 * Answers device-capability questions from the build model name and the camera list. Model checks
 * use String.matches, a whole-string regex match, and turn any error into false.
 */
package com.garronix.im.base.util;

import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;

import com.evsafen.sdk.config.ConfigCenter;

import org.json.JSONObject;

public class ShopDeviceUtil {
    private static final String SHARP_SHOP_CONFIG = "sharp_shop_config";
    private static final String SHARP_SHOP_CONFIG_PDA_DEVICE = "pda_device";
    private static final String SHARP_SHOP_CONFIG_PDA_DEVICE_DEFAULT_NDL = "NLS-MT60E\\(4G\\)";
    private static final String SHARP_SHOP_CONFIG_PDA_DEVICE_DEFAULT =
            "PDT-90P|NLS-MT60E\\(4G\\)|TC20|AUTOID Q7|95W Series|c72|EDA50KP-0|MC2200|L2s|L2s-BLF";

    //判断是不是PDA设备
    public static boolean isShopPDADevice() {
        // The pattern comes from the "pda_device" key of the "sharp_shop_config" object and falls
        // back to the built-in alternation when either is missing or empty. Since matches needs a
        // full match, "TC20" matches but "TC200" does not. An invalid configured regex throws and
        // yields false.
        boolean isPDA = false;
        JSONObject jsonObjectConfig = ConfigCenter.getInstance().getJsonObjectConfig(SHARP_SHOP_CONFIG);
        String pda_device = null;
        if (jsonObjectConfig != null) {
            pda_device = jsonObjectConfig.optString(SHARP_SHOP_CONFIG_PDA_DEVICE, null);
        }
        if (TextUtils.isEmpty(pda_device)) {
            pda_device = SHARP_SHOP_CONFIG_PDA_DEVICE_DEFAULT;
        }
        try {
            isPDA = Build.MODEL.matches(pda_device);
        } catch (Exception e) {
        }
        return isPDA;
    }

    //检测是否有前置摄像头
    public static boolean isHasFrontCamera() {
        // Returns true at the first front-facing camera; with zero cameras the result is false.
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; ++i) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    //判断是不是NDL设备
    public static boolean isNLSDevice() {
        // The escaped parentheses make this match only the exact model "NLS-MT60E(4G)".
        boolean isNDL = false;
        try {
            isNDL = Build.MODEL.matches(SHARP_SHOP_CONFIG_PDA_DEVICE_DEFAULT_NDL);
        } catch (Exception e) {
        }
        return isNDL;
    }
}
