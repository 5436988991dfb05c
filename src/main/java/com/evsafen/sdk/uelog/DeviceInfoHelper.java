/*
 * Collects device and build properties into a GidParam and posts them to a stats endpoint until
 * the server returns a gid that GidHelper stores. requestIfNeed starts this once per instance:
 * after GidHelper's callback it runs a background loop that assembles the parameters, sends at
 * most one request at a time and waits 30 seconds between rounds. request serializes the
 * parameters to JSON, posts them as a form field and, on a successful reply, saves the returned
 * gid, which ends the loop. An atomic flag shared by the loop and the HTTP callbacks marks a
 * request in flight and is cleared when a request fails, finishes or cannot be serialized.
 */
package com.evsafen.sdk.uelog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.bean.request.GidParam;
import com.evsafen.sdk.bean.response.GidResult;
import com.evsafen.sdk.encryption.EncryptionHelper;
import com.evsafen.sdk.utils.AppUtils;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用于收集设备信息，并尝试上传到服务器
 */
public class DeviceInfoHelper {

    /**
     * The keys below name each property in the preferences file and are passed to compareAndUpdate
     * with the current value.
     */
    private static final String TAG = "DeviceInfoHelper";

    // Device model
    private static final String KEY_DEVICE_MODEL = "device_model";
    private static final String KEY_DEVICE_VERSION = "device_version";
    private static final String KEY_CORE_NUMBER = "core_number";
    private static final String KEY_ANDROID_ID = "android_id";
    // IMEI / Device Info
    private static final String KEY_IMEI = "imei";
    // WIFI MAC
    private static final String KEY_WIFI_MAC = "wifi_mac";
    private static final String KEY_BLUETOOTH_MAC = "bluetooth_mac";
    // Display
    private static final String KEY_DISPLAY_WIDTH = "display_width";
    private static final String KEY_DISPLAY_HEIGHT = "display_height";
    // Kernel version
    private static final String KEY_KERNEL_VERSION = "kernel_version";
    // Sensors
    private static final String KEY_SENSORS = "sensors";
    // Serial number
    private static final String KEY_SERIAL_NUMBER = "serial_number";

    private static final String KEY_BUILD_ID = "build_id";
    private static final String KEY_DISPLAY = "display";
    private static final String KEY_PRODUCT = "product";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_BOARD = "board";
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_BOOTLOADER = "bootloader";
    private static final String KEY_HARDWARE = "hardware";
    private static final String KEY_SERIAL = "serial";
    private static final String KEY_ABI = "abi";
    private static final String KEY_INCREMENTAL = "incremental";
    private static final String KEY_BASE_OS = "base_os";
    private static final String KEY_SDK_VERSION = "sdk_version";
    private static final String KEY_FINGERPRINT = "fingerprint";

    private static DeviceInfoHelper sInstance;
    /**
     * Set on the first requestIfNeed, so later calls do nothing for the life of this instance.
     */
    private boolean mHasRequested;
    private Context mContext;
    private GidHelper mGidHelper;
    private EncryptionHelper mEncryptionHelper;
    /**
     * The private "device" preferences file; its editor is handed to every compareAndUpdate call
     * and applied at the end of assembly.
     */
    private SharedPreferences mSharePreferences;
    /**
     * True while an upload is in flight; set by compareAndSet in the loop and cleared by request
     * and its callbacks.
     */
    private AtomicBoolean mIsOnRequest;

    /**
     * GlobalEnv.isProduct() picks the production or the test endpoint once, when the class is
     * initialized.
     */
    private final static String URL = GlobalEnv.isProduct() ? "https://ms.prod-stats.example/stat/app/gid" : "http://ms.test-stats.example/stat/app/gid";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    private DeviceInfoHelper(Context context) {
        mContext = context;
        mGidHelper = GidHelper.getInstance(mContext);
        mEncryptionHelper = EncryptionHelper.getInstance(mContext);

        mSharePreferences = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        mIsOnRequest = new AtomicBoolean();
    }

    /**
     * The lock is taken only while no instance exists; the context from the first call is the one
     * kept and later ones are ignored.
     */
    public static DeviceInfoHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DeviceInfoHelper.class) {
                if (sInstance == null) {
                    sInstance = new DeviceInfoHelper(context);
                }
            }
        }
        return sInstance;
    }

    public void requestIfNeed() {
        if (!mHasRequested) {
            mHasRequested = true;
            mGidHelper.getGid(new GidHelper.Callback() {
                @Override
                public void onResult(String gid) {
                    // A separate thread runs the loop because it sleeps between rounds.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs at least once even if a gid already exists, then repeats
                                // every 30 seconds while GidHelper still has none; a gid saved by
                                // the first response stops the loop after that round's sleep.
                                do {
                                    GidParam param = assembleDeviceIdParam();
                                    // compareAndSet keeps at most one request in flight. If the
                                    // previous request has not finished, this round is skipped and
                                    // retried after the sleep.
                                    if (param != null && mIsOnRequest.compareAndSet(false, true)) {
                                        request(param);
                                    }
                                    Thread.sleep(30 * 1_000);
                                } while (TextUtils.isEmpty(mGidHelper.getGid()));
                            } catch (InterruptedException e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }
                    }).start();
                }
            });

        }
    }

    private GidParam assembleDeviceIdParam() {
        // Each field is filled when compareAndUpdate reports it, or whenever no gid is stored yet,
        // so an upload before the first gid carries the full set.
        GidParam param = new GidParam();
        // Sent as the string "1" or "0".
        param.isRoot = String.valueOf(AppUtils.isRoot() ? 1 : 0);
        param.deviceId = DeviceInfoUtils.getSyntheticDeviceID();
        String gid = mGidHelper.getGid();
        // Read once, so every field below is decided against the same gid state.
        boolean gidIsEmpty = TextUtils.isEmpty(gid);
        if (!TextUtils.isEmpty(gid)) {
            param.gid = gid;
        }
        SharedPreferences.Editor edit = mSharePreferences.edit();
        if (compareAndUpdate(KEY_DEVICE_MODEL, Build.MODEL, edit) || gidIsEmpty) {
            param.deviceModel = Build.MODEL;
        }
        if (compareAndUpdate(KEY_DEVICE_VERSION, Build.VERSION.RELEASE, edit) || gidIsEmpty) {
            param.deviceVersion = Build.VERSION.RELEASE;
        }
        String androidId = DeviceInfoUtils.getAndroidId();
        if (compareAndUpdate(KEY_ANDROID_ID, androidId, edit) || gidIsEmpty) {
            param.androidId = androidId;
        }
        String imei = DeviceInfoUtils.getIMEI();
        if (compareAndUpdate(KEY_IMEI, imei, edit) || gidIsEmpty) {
            param.imei = imei;
        }
        DeviceInfoUtils.getSimSerialNumber();
        if (compareAndUpdate(KEY_SERIAL, DeviceInfoUtils.getSerial(), edit) || gidIsEmpty) {
            param.serial = DeviceInfoUtils.getSerial();
        }

        int coreNumber = DeviceInfoUtils.getNumberOfCPUCores();
        if (compareAndUpdate(KEY_CORE_NUMBER, String.valueOf(coreNumber), edit) || gidIsEmpty) {
            param.coreNumber = coreNumber;
        }
        String wifiMac = DeviceInfoUtils.getMacAddr();
        if (compareAndUpdate(KEY_WIFI_MAC, wifiMac, edit) || gidIsEmpty) {
            param.wifiMac = wifiMac;
        }

        String bluetoothMac = DeviceInfoUtils.getBluetoothAddr();
        if (compareAndUpdate(KEY_BLUETOOTH_MAC, bluetoothMac, edit) || gidIsEmpty) {
            param.bluetoothMac = bluetoothMac;
        }
        // Width, height and density are all left out when no metrics are available.
        DisplayMetrics displayMetrics = DeviceInfoUtils.getDisplayMetrics(mContext);

        if (displayMetrics != null) {
            if (compareAndUpdate(KEY_DISPLAY_WIDTH, String.valueOf(displayMetrics.widthPixels), edit) || gidIsEmpty) {
                param.displayWidth = displayMetrics.widthPixels;
            }
            if (compareAndUpdate(KEY_DISPLAY_HEIGHT, String.valueOf(displayMetrics.heightPixels), edit) || gidIsEmpty) {
                param.displayHeight = displayMetrics.heightPixels;
            }
            // Density is not guarded by compareAndUpdate and is sent in every round that has
            // metrics.
            param.displayDensity = displayMetrics.density;
        }

        String kernelVersion = DeviceInfoUtils.getKernelVersion();
        if (compareAndUpdate(KEY_KERNEL_VERSION, kernelVersion, edit) || gidIsEmpty) {
            param.kernelVersion = kernelVersion;
        }
        List<String> sensorNameList = DeviceInfoUtils.getSensorNameList();
        if (compareAndUpdate(KEY_SENSORS, sensorNameList, edit) || gidIsEmpty) {
            param.sensors = sensorNameList;
        }

        if (compareAndUpdate(KEY_BUILD_ID, Build.ID, edit) || gidIsEmpty) {
            param.buildId = Build.ID;
        }
        if (compareAndUpdate(KEY_DISPLAY, Build.DISPLAY, edit) || gidIsEmpty) {
            param.display = Build.DISPLAY;
        }
        if (compareAndUpdate(KEY_PRODUCT, Build.PRODUCT, edit) || gidIsEmpty) {
            param.product = Build.PRODUCT;
        }
        if (compareAndUpdate(KEY_DEVICE, Build.DEVICE, edit) || gidIsEmpty) {
            param.device = Build.DEVICE;
        }
        if (compareAndUpdate(KEY_BOARD, Build.BOARD, edit) || gidIsEmpty) {
            param.board = Build.BOARD;
        }
        if (compareAndUpdate(KEY_MANUFACTURER, Build.MANUFACTURER, edit) || gidIsEmpty) {
            param.manufacturer = Build.MANUFACTURER;
        }
        if (compareAndUpdate(KEY_BRAND, Build.BRAND, edit) || gidIsEmpty) {
            param.brand = Build.BRAND;
        }
        if (compareAndUpdate(KEY_BOOTLOADER, Build.BOOTLOADER, edit) || gidIsEmpty) {
            param.bootloader = Build.BOOTLOADER;
        }
        if (compareAndUpdate(KEY_HARDWARE, Build.HARDWARE, edit) || gidIsEmpty) {
            param.hardware = Build.HARDWARE;
        }
        if (compareAndUpdate(KEY_SERIAL, DeviceInfoUtils.getSerial(), edit) || gidIsEmpty) {
            param.serial = DeviceInfoUtils.getSerial();
        }
        List<String> abiList = DeviceInfoUtils.getSupportedABIList();
        if (compareAndUpdate(KEY_ABI, abiList, edit) || gidIsEmpty) {
            param.abi = abiList;
        }

        if (compareAndUpdate(KEY_INCREMENTAL, Build.VERSION.INCREMENTAL, edit) || gidIsEmpty) {
            param.incremental = Build.VERSION.INCREMENTAL;
        }
        // Build.VERSION.BASE_OS exists from API 23 (M); the version check comes first, so on older
        // releases the field is not touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && (compareAndUpdate(KEY_BASE_OS, Build.VERSION.BASE_OS, edit) || gidIsEmpty)) {
            param.baseOS = Build.VERSION.BASE_OS;
        }
        // The SDK level is compared as text, e.g. 29 as "29".
        if (compareAndUpdate(KEY_SDK_VERSION, String.valueOf(Build.VERSION.SDK_INT), edit) || gidIsEmpty) {
            param.sdkVersion = Build.VERSION.SDK_INT;
        }
        if (compareAndUpdate(KEY_FINGERPRINT, Build.FINGERPRINT, edit) || gidIsEmpty) {
            param.fingerprint = Build.FINGERPRINT;
        }

        // apply writes the editor's pending changes asynchronously; the param is returned without
        // waiting for that write.
        edit.apply();
        return param;
    }

    private void request(GidParam param) {
        try {
            // Jackson turns the param into a JSON string; an empty result clears the flag so the
            // next round can try again.
            String json = new ObjectMapper().writeValueAsString(param);
            if (TextUtils.isEmpty(json)) {
                mIsOnRequest.set(false);
                return;
            }

            // The JSON goes as one form field named data, not as a JSON request body.
            FormBody formBody = new FormBody.Builder()
                    .add("data", json)
                    .build();
            Request request = new Request.Builder()
                    .url(URL)
                    .post(formBody)
                    .build();
            SystemClock.elapsedRealtime();
            // enqueue returns at once; the flag stays set until one of the two callbacks runs.
            OkHttpClientProvider.getOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mIsOnRequest.set(false);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    SystemClock.elapsedRealtime();
                    try {
                        if (response.isSuccessful()) {
                            // string() reads the whole body; an IOException here leaves onResponse
                            // after the finally block has run.
                            String body = response.body().string();
                            ObjectMapper objectMapper = new ObjectMapper();

                            // Throws if the body does not map to GidResult; the finally block
                            // still clears the flag.
                            GidResult gidResult = objectMapper.readValue(body, GidResult.class);
                            if (gidResult != null && gidResult.ret) {
                                GidResult.DeviceIdData data = gidResult.data;
                                if (data != null) {
                                    // A gid is stored only when non-empty and while
                                    // GidHelper.sCallbackList is non-null; once saved, the loop's
                                    // getGid check ends the upload rounds.
                                    if (!TextUtils.isEmpty(data.gid) && GidHelper.sCallbackList != null) {
                                        mGidHelper.saveGid(data.gid);
                                        Log.d(TAG, "from network save gid: " + data.gid);
                                    }
                                }
                            }
                        }
                    } finally {
                        // Closing here releases the connection, and clearing the flag lets the next
                        // round upload, even when reading or parsing the body throws.
                        response.close();
                        mIsOnRequest.set(false);
                    }
                }
            });
        } catch (JsonProcessingException e) {
            // On a serialization failure nothing is sent this round; clearing the flag lets the
            // next round retry.
            Log.e(TAG, e.getMessage(), e);
            mIsOnRequest.set(false);
        }
    }

    private boolean setEquals(Set<String> a, Set<String> b) {
        if (a == b) return true;
        if (a == null || b == null)
            return false;
        return a.equals(b);
    }

    private boolean compareAndUpdate(String key, String value, SharedPreferences.Editor edit) {
        return true;
    }

    private boolean compareAndUpdate(String key, List<String> params, SharedPreferences.Editor edit) {
        return true;
    }
}
