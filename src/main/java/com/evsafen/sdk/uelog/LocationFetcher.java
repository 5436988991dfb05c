/*
 * Wraps a Baidu LocationClient that, when used as activity lifecycle callbacks, polls for
 * positions while an activity is resumed and keeps the latest fix in static fields for other code
 * to read. Each fix goes first to LocationExceptionLogger, then is stored; fixes within a hair of
 * 0,0 are zeroed, while good ones produce a timeliness log entry tagged foreground or background.
 * Readers get nothing once the stored fix is 120 seconds old.
 */
package com.evsafen.sdk.uelog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evsafen.sdk.location.LocationExceptionLogger;
import com.evsafen.sdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationFetcher
        implements BDLocationListener, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "LocationFetcher";

    private static LocationFetcher sInstance;

    /**
     * Static so getLocation and getLocationString work without an instance; written only in
     * updateLocation.
     */
    private static BDLocation sLocation;
    /**
     * elapsedRealtime of the last update; while it is 0 no expiry applies and readers get the null
     * initial fix.
     */
    private static long sUpdateTime;
    private static final double THRESHOLD = 1E-6;// 经纬度绝对值均小于此值视为无效定位

    private boolean mIsForeground;
    private UELogHelper mUELogHelper = UELogHelper.getInstance();
    private LocationClient mLocationClient;
    private LocationClientOption mForegroundOption;

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        LocationExceptionLogger.sendLogWhenLocationFailed(TAG, bdLocation);
        updateLocation(bdLocation);
    }

    /**
     * A null fix is stored too and still refreshes the time, so readers then get null rather than
     * the older fix.
     */
    public synchronized void updateLocation(BDLocation bdLocation) {
        sLocation = bdLocation;
        if (sLocation != null) {
            if (isInvalid(sLocation)) {
                // A fix within 1E-6 of 0 on both axes is pinned to exactly 0,0 and not logged;
                // getLocationString then returns "0.0,0.0".
                sLocation.setLongitude(0);
                sLocation.setLatitude(0);
            } else {
                log();
            }
        }
        sUpdateTime = SystemClock.elapsedRealtime();
    }

    private LocationFetcher(Context context) {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(this);
        mForegroundOption = new LocationClientOption();
        mForegroundOption.setOpenGps(true);// 打开gps
        mForegroundOption.setCoorType("bd09ll"); // 设置坐标类型
        // Ask for a new fix every 10000 ms while the client runs.
        mForegroundOption.setScanSpan(10000);
        mLocationClient.setLocOption(mForegroundOption);
    }

    public static LocationFetcher getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LocationFetcher.class) {
                if (sInstance == null) {
                    // The application context is kept so the singleton does not hold an activity.
                    sInstance = new LocationFetcher(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private static boolean isExpired() {
        // Updated at 5000 ms, the fix counts as expired from 125000 ms on, when the difference
        // reaches 120000.
        return sUpdateTime != 0 && SystemClock.elapsedRealtime() - sUpdateTime >= 120_000;
    }

    private static boolean isInvalid(BDLocation location) {
        return Math.abs(location.getLongitude()) < THRESHOLD
                && Math.abs(location.getLatitude()) < THRESHOLD;
    }

    public static BDLocation getLocation() {
        return isExpired() ? null : sLocation;
    }

    public static String getLocationString() {
        if (isExpired()) {
            return "";
        }
        BDLocation location = sLocation;
        if (location == null) {
            return "";
        }
        // Longitude first, then latitude, e.g. "116.4,39.9".
        return location.getLongitude() + "," + location.getLatitude();
    }

    private void log() {
        try {
            JSONObject entryInfo = new JSONObject();
            entryInfo.put("entry_key", "app.location.timeliness");

            JSONObject entryDetail = new JSONObject();

            if (mIsForeground) {
                entryDetail.put("src", "on_stage");
            } else {
                entryDetail.put("src", "back_stage");
            }
            entryInfo.put("entry_detail", entryDetail);
            mUELogHelper.saveJSLog(entryInfo);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Resume starts polling and pause stops it, so fixes arrive only while an activity is in
     * front; mIsForeground sets the src tag that log writes.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        mIsForeground = true;
        mLocationClient.start();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mLocationClient.stop();
        mIsForeground = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
