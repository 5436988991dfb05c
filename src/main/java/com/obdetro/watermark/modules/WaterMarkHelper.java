/*
 * At application creation, the watermark state is restored from shared preferences, and the
 * watermark is shown only when it is enabled and has text. An app-state listener also schedules a
 * check on the main thread's idle time each time the app comes to the foreground. That check
 * reports an exception when a watermark should be visible but the top activity has none.
 */
package com.obdetro.watermark.modules;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.SharedPreferenceUtil;
import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.evsafen.standardwormpex.initutils.QUtil;

public class WaterMarkHelper {
    private static final String IS_HIDDEN = "isHidden";

    private static final String WATER_MARK = "mark";

    @OnApplicationCreate
    public static void initWater(final Application application){
        // The default is true, so with nothing stored the watermark stays hidden and the manager's
        // callbacks are not registered here.
        boolean isHidden = SharedPreferenceUtil.getPreferences(IS_HIDDEN, true);
        String mark = SharedPreferenceUtil.getPreferences(WATER_MARK, "");

        // Both conditions are needed. For example, if isHidden is false but the mark is "",
        // nothing is registered and the manager keeps its hidden default.
        if (!isHidden && !mark.equals("")){
            WaterMarkManager.getInstance().registerWaterMark(application);
            WaterMarkManager.getInstance().setWaterMark(mark);
            WaterMarkManager.getInstance().setHidden(false);
        }
        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            @Override
            public boolean onForeground() {
                //切换到前台的时候空闲时间去做监控
                QUtil.mainIdle(new Runnable() {
                    @Override
                    public void run() {
                        monitorWaterMaker();
                    }
                },"NoMakerMonitor");
                return false;
            }

            @Override
            public boolean onBackground() {
                return false;
            }
        },true);
    }

    /**
     * Reports only when a non-empty mark is set, the manager is not hidden, and the top activity
     * has no watermark view. The variable "hidden" holds getHidden(), so the report fires when it
     * is false.
     */
    public static void monitorWaterMaker(){
        String marker = WaterMarkManager.getInstance().getWaterMarker();
        if (TextUtils.isEmpty(marker)) //水印为空
            return;
        final Activity current = ActivityStackUtil.getCurrentTopActivity();
        if (current == null)
            return;
        if (WaterMarkManager.getInstance().hasWaterMarker(current))
            return;
        boolean hidden = WaterMarkManager.getInstance().getHidden();//水印要显示号码没有显示
        // The log is written before the hidden test, so it appears even when nothing is reported.
        Log.u("NoWaterMarkMonitor",String.format("marker:%s hidden:%s",marker,hidden));
        if (!hidden) WmonitorUtils.exception("WaterMaker","no_show_marker","not_show_water_marker_" + marker);
    }
}
