package com.obdetro.react.keepalive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garronix.keep.alive.KeepAliveHelper;
import com.obdetro.react.modules.roughlocation.IBeacon;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main process's keep-alive service. Each project that asked KeepAliveModule for it gets a
 * report every INTERVAL_TIME seconds to its REPORT_URL: battery, Wi-Fi, beacons and location, as
 * the project enabled them. Started again by the keep-alive process while the main process lives;
 * ends when no project is left.
 */
public class KeepAliveRnxService extends Service {
    private static final String TAG = "KeepAliveRnxService";
    static final String ACTION_UNBIND_ALL = "com.garronix.keep.alive.unbind.all.services";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Map<String, JSModuleParam> mProjects = new HashMap<>();
    private final Map<String, Runnable> mReporters = new HashMap<>();
    private HandlerThread mThread;
    private Handler mHandler;
    private BeaconManager mBeaconManager;
    private LocationClient mLocationClient;
    private volatile BDLocation mLastLocation;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        }
        if (ACTION_UNBIND_ALL.equals(intent.getAction())) {
            KeepAliveHelper.unbindAllServicesIfNeed();
            return START_NOT_STICKY;
        }
        String projectId = intent.getStringExtra(KeepAliveModule.PROJECT_ID);
        if (TextUtils.isEmpty(projectId)) {
            return START_STICKY;
        }
        if (intent.getBooleanExtra(KeepAliveModule.IS_STOP, false)) {
            removeProject(projectId);
        } else {
            addProject(fromIntent(intent));
        }
        return START_STICKY;
    }

    static JSModuleParam fromIntent(Intent intent) {
        JSModuleParam param = new JSModuleParam()
                .setProjectId(intent.getStringExtra(KeepAliveModule.PROJECT_ID))
                .setReportUrl(intent.getStringExtra(KeepAliveModule.REPORT_URL))
                .setCoorType(intent.getStringExtra(KeepAliveModule.COOR_TYPE))
                .setEntryKey(intent.getStringExtra(KeepAliveModule.ENTRY_KEY))
                .setWsUserId(intent.getStringExtra(KeepAliveModule.WS_USER_ID))
                .setBizVersion(intent.getStringExtra(KeepAliveModule.BIZ_VERSION))
                .setIBeaconFilter(intent.getStringExtra(KeepAliveModule.IBEACON_FILTER))
                .setWifiFilter(intent.getStringExtra(KeepAliveModule.WIFI_FILTER))
                .setEnableBLE(intent.getBooleanExtra(KeepAliveModule.ENABLE_BLE, false))
                .setEnableWifi(intent.getBooleanExtra(KeepAliveModule.ENABLE_WIFI, false))
                .setEnableGps(intent.getBooleanExtra(KeepAliveModule.ENABLE_GPS, false))
                .setEnablePower(intent.getBooleanExtra(KeepAliveModule.ENABLE_POWER, false))
                .setIsProduct(intent.getBooleanExtra(KeepAliveHelper.KEY_IS_PRODUCT, true))
                .setUuid(intent.getStringExtra(KeepAliveHelper.KEY_UUID))
                .setPid(intent.getStringExtra(KeepAliveHelper.KEY_PID))
                .setGid(intent.getStringExtra(KeepAliveHelper.KEY_GID))
                .setDeviceId(intent.getStringExtra(KeepAliveHelper.KEY_DEVICE_ID))
                .setAppVersion(intent.getStringExtra(KeepAliveHelper.KEY_APP_VERSION))
                .setHeaderToken(intent.getStringExtra(KeepAliveHelper.KEY_HEADER_TOKEN))
                .setHeaderDeviceId(intent.getStringExtra(KeepAliveHelper.KEY_HEADER_DEVICE_ID));
        int interval = intent.getIntExtra(KeepAliveModule.INTERVAL_TIME, 0);
        if (interval > 0) {
            param.setBdInteralTime(interval);
        }
        return param;
    }

    private synchronized void addProject(final JSModuleParam param) {
        final String projectId = param.getProjectId();
        JSModuleParam old = mProjects.put(projectId, param);
        if (old != null) {
            param.getCurrentMap().putAll(old.getCurrentMap());
        }
        Runnable previous = mReporters.remove(projectId);
        if (previous != null) {
            mHandler.removeCallbacks(previous);
        }
        Runnable reporter = new Runnable() {
            @Override
            public void run() {
                report(param);
                mHandler.postDelayed(this, param.getBdInteralTime() * 1000L);
            }
        };
        mReporters.put(projectId, reporter);
        mHandler.post(reporter);
        updateSources();
        Log.d(TAG, "keep alive " + projectId + " every " + param.getBdInteralTime() + "s");
    }

    private synchronized void removeProject(String projectId) {
        mProjects.remove(projectId);
        Runnable reporter = mReporters.remove(projectId);
        if (reporter != null) {
            mHandler.removeCallbacks(reporter);
        }
        updateSources();
        if (mProjects.isEmpty()) {
            stopSelf();
        }
    }

    /** Starts or stops the BLE scan and the location client as the projects need them. */
    private void updateSources() {
        boolean ble = false;
        boolean gps = false;
        String coorType = null;
        for (JSModuleParam param : mProjects.values()) {
            ble |= param.isEnableBLE();
            if (param.isEnableGps()) {
                gps = true;
                coorType = param.getCoorType();
            }
        }
        if (ble && mBeaconManager == null) {
            mBeaconManager = new BeaconManager(getApplicationContext(), new LeScanResult() {
                @Override
                public void onLeScanListener(String macAddress, IBeacon iBeacon) {
                    onBeacon(macAddress, iBeacon);
                }
            });
            mBeaconManager.start();
        } else if (!ble && mBeaconManager != null) {
            mBeaconManager.stop();
            mBeaconManager = null;
        }
        if (gps && mLocationClient == null) {
            mLocationClient = new LocationClient(getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            option.setCoorType(coorType);
            option.setOpenGps(true);
            option.setScanSpan(10000);
            mLocationClient.setLocOption(option);
            mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    mLastLocation = location;
                }
            });
            mLocationClient.start();
        } else if (!gps && mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
            mLastLocation = null;
        }
    }

    private synchronized void onBeacon(String macAddress, IBeacon beacon) {
        for (JSModuleParam param : mProjects.values()) {
            String filter = param.getIBeaconFilter();
            if (param.isEnableBLE() && (TextUtils.isEmpty(filter) || filter.equalsIgnoreCase(beacon.getProximityUuid()))) {
                param.getCurrentMap().put(macAddress, beacon);
            }
        }
    }

    /** One report of the project; the beacons seen since the last report are sent and forgotten. */
    private void report(JSModuleParam param) {
        if (TextUtils.isEmpty(param.getReportUrl())) {
            return;
        }
        JSONObject body;
        synchronized (this) {
            body = buildReport(param);
            param.getCurrentMap().clear();
        }
        Request.Builder request = new Request.Builder().url(param.getReportUrl())
                .post(RequestBody.create(JSON, body.toString()));
        if (param.getHeaderToken() != null) {
            request.addHeader("token", param.getHeaderToken());
        }
        if (param.getHeaderDeviceId() != null) {
            request.addHeader("deviceid", param.getHeaderDeviceId());
        }
        OkHttpClientProvider.getOkHttpClient().newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "report failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    JSONObject buildReport(JSModuleParam param) {
        JSONObject body = new JSONObject();
        try {
            body.put("projectId", param.getProjectId());
            body.put("entryKey", param.getEntryKey());
            body.put("wsUserId", param.getWsUserId());
            body.put("bizVersion", param.getBizVersion());
            body.put("uuid", param.getUuid());
            body.put("pid", param.getPid());
            body.put("gid", param.getGid());
            body.put("deviceId", param.getDeviceId());
            body.put("appVersion", param.getAppVersion());
            body.put("time", System.currentTimeMillis());
            if (param.isEnablePower()) {
                Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (battery != null) {
                    int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    JSONObject power = new JSONObject();
                    power.put("level", scale > 0 && level >= 0 ? level * 100 / scale : -1);
                    power.put("plugged", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
                    body.put("power", power);
                }
            }
            if (param.isEnableWifi()) {
                body.put("wifi", wifi(param.getWifiFilter()));
            }
            if (param.isEnableBLE()) {
                JSONArray beacons = new JSONArray();
                for (Map.Entry<String, IBeacon> entry : param.getCurrentMap().entrySet()) {
                    IBeacon beacon = entry.getValue();
                    beacons.put(new JSONObject()
                            .put("mac", entry.getKey())
                            .put("uuid", beacon.getProximityUuid())
                            .put("major", beacon.getMajor())
                            .put("minor", beacon.getMinor())
                            .put("rssi", beacon.getRssi()));
                }
                body.put("beacons", beacons);
            }
            BDLocation location = mLastLocation;
            if (param.isEnableGps() && location != null) {
                body.put("location", new JSONObject()
                        .put("latitude", location.getLatitude())
                        .put("longitude", location.getLongitude())
                        .put("radius", location.getRadius())
                        .put("coorType", param.getCoorType()));
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad report", e);
        }
        return body;
    }

    private JSONArray wifi(String filter) throws JSONException {
        JSONArray list = new JSONArray();
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return list;
        }
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            List<ScanResult> results = wifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (!TextUtils.isEmpty(filter) && (result.SSID == null || !result.SSID.contains(filter))) {
                        continue;
                    }
                    list.put(new JSONObject()
                            .put("ssid", result.SSID)
                            .put("bssid", result.BSSID)
                            .put("level", result.level)
                            .put("connected", info != null && result.BSSID != null && result.BSSID.equals(info.getBSSID())));
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no wifi permission", e);
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            mProjects.clear();
            mReporters.clear();
            updateSources();
        }
        mHandler.removeCallbacksAndMessages(null);
        mThread.quitSafely();
    }
}
