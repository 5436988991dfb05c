/*
 * Shows and hides a watermark on the current top activity through WaterMarkManager, and switches
 * automatic display through the React Native watermark module of the main project. showWaterMark
 * stores the text before it unhides the watermark, and an empty text leaves the current state
 * unchanged.
 */
package com.garronix.im.btalk.util;

import android.text.TextUtils;

import com.facebook.react.bridge.PromiseImpl;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.watermark.modules.WaterMarkManager;
import com.obdetro.watermark.modules.WaterMarkModule;
import com.evsafen.sdk.utils.ActivityStackUtil;

public class WaterMarkUtil {
    //显示水印
    public static void showWaterMark(String waterMarkStr) {
        if (TextUtils.isEmpty(waterMarkStr)) {
            return;
        }
        WaterMarkManager.getInstance().setWaterMark(waterMarkStr);
        WaterMarkManager.getInstance().hiddenWaterMark(false, ActivityStackUtil.getCurrentTopActivity());
    }

    //隐藏水印
    public static void dissmissWaterMark() {
        // The watermark is hidden only on the activity that is on top at the time of the call.
        WaterMarkManager.getInstance().hiddenWaterMark(true, ActivityStackUtil.getCurrentTopActivity());
    }
    //不根据缓存中的数据，决定是否自动展示水印，比如进入后台，需要手动调用 showWaterMark 才能显示水印
    public static void disableAutoDisplay(boolean disable){
        // Any exception along this chain, such as a null React context, is swallowed, and the call
        // then has no effect.
        try {
            ReactHostManager.getInstance()
                    .getReactInstanceManager(RnxInitHelper.mainProjectId)
                    .getCurrentReactContext()
                    .getNativeModule(WaterMarkModule.class)
                    .disableAutoDisplay(disable, new PromiseImpl(null,null));
        }catch (Exception e){
        }
    }
}
