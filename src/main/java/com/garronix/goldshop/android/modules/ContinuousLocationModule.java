/*
 * Exposes a track recorder backed by BackgroundLocationService to JavaScript under the name
 * TrackServiceManager. start acquires a wake lock and binds the service. Once the service is
 * connected, each location it delivers is appended to mList, and the whole track so far is emitted
 * as a record event. stop hands the track to a callback, resets the list, unbinds the service and
 * releases the wake lock. Host destruction also unbinds and releases the lock. mBound ensures that
 * unbinding and releasing happen only while a binding from start is open.
 */
package com.garronix.goldshop.android.modules;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.garronix.goldshop.android.service.BackgroundLocationService;
import com.garronix.goldshop.android.utils.ILocation;
import com.obdetro.react.modules.videorecorder.WakeLockManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContinuousLocationModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = "ContinuousLM";
    private static final String LOCATION_EVENT = "record";
    ReactApplicationContext reactContext;
    private BackgroundLocationService mBackgroundLocationService;
    /**
     * Holds the points collected since the last start or stop. Every entry is built with both
     * latitude and longitude keys, which copyArray relies on when it unboxes them.
     */
    List<HashMap<String, Double>> mList = new ArrayList<>();
    private Intent intent;
    private boolean mBound;
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Keeps the service instance so its location listener can be installed;
            // onServiceDisconnected clears it again.
            mBackgroundLocationService = ((BackgroundLocationService.ServiceBinder) iBinder).getService();
            mBackgroundLocationService.setILocation(new ILocation() {
                @Override
                public void getYourLocation(BDLocation location) {
                    HashMap<String, Double> hashMap = new HashMap<>();
                    hashMap.put("latitude", location.getLatitude());
                    hashMap.put("longitude", location.getLongitude());
                    // The track grows with every fix, and each event carries all points so far, so
                    // after three fixes the event holds three entries. copyArray builds a fresh
                    // bridge array for each emit.
                    mList.add(hashMap);
                    // RN Push
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(LOCATION_EVENT,copyArray(mList));
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBackgroundLocationService = null;
        }
    };

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // The mBound guard stops a destroy that follows stop from unbinding a connection that is
        // no longer registered, which unbindService rejects with an exception.
        if (mBound) {
            mBound = false;
            reactContext.unbindService(conn);
            WakeLockManager.getInstance().release();
        }
    }

    public ContinuousLocationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        intent = new Intent(reactContext, BackgroundLocationService.class);
        // Registering as a lifecycle listener lets onHostDestroy tear down a binding that is still
        // open when JavaScript never called stop.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "TrackServiceManager";
    }

    @ReactMethod
    public void startObserving(ReadableMap map) {

    }

    @ReactMethod
    public void stopObserving() {

    }

    @ReactMethod
    public void checkLocationService(Callback callback) {
        boolean permit = true;
        Context context = getReactApplicationContext().getBaseContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, location permissions are granted at runtime, so the callback gets true
            // only when both fine and coarse location are granted. Below that they are granted at
            // install, and the callback always gets true.
            if (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(true);
            } else {
                callback.invoke(false);
            }
        } else {
            callback.invoke(permit);
        }
    }

    @ReactMethod
    public void start(ReadableMap options) {
        Log.d(TAG, "start");
        // A new list drops points from any previous recording before the service starts
        // delivering.
        mList = new ArrayList<>();
        WakeLockManager.getInstance().acquire(reactContext);
        // BIND_AUTO_CREATE creates the service if needed. The service starts polling in onBind,
        // but points only reach mList once onServiceConnected has installed the listener.
        reactContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    /**
     * Converts the Java list into a bridge array of latitude/longitude maps; a map missing either
     * key would fail on unboxing.
     */
    private WritableArray copyArray(List<HashMap<String, Double>> from) {

        WritableArray dstArray = Arguments.createArray();

        for (int i = 0; i < from.size(); i++) {
            WritableMap writableMap = Arguments.createMap();
            HashMap<String, Double> hashMap = from.get(i);
            writableMap.putDouble("latitude",hashMap.get("latitude").doubleValue());
            writableMap.putDouble("longitude",hashMap.get("longitude").doubleValue());
            dstArray.pushMap(writableMap);
        }

        return dstArray;
    }

    @ReactMethod
    public void stop(Callback successCallback) {
        // The callback receives the points before the list is reset, so the caller gets the full
        // track of this recording.
        successCallback.invoke(copyArray(mList));

        mList.clear();
        mList = new ArrayList<>();

        if (mBound) {
            mBound = false;
            reactContext.unbindService(conn);
            WakeLockManager.getInstance().release();
        }
    }


}
