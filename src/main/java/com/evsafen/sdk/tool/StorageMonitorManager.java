package com.evsafen.sdk.tool;

import android.os.Environment;
import android.os.StatFs;

import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks at the free space of the app's storage at start; below the limit it reports a warning.
 */
public class StorageMonitorManager {
    private static final String TAG = "StorageMonitorManager";
    private static final long LOW_STORAGE_BYTES = 200L * 1024 * 1024;
    private static final StorageMonitorManager INSTANCE = new StorageMonitorManager();

    public static StorageMonitorManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        try {
            StatFs data = new StatFs(ApplicationUtil.getContext().getFilesDir().getPath());
            long available = data.getAvailableBytes();
            long total = data.getTotalBytes();
            JSONObject tags = new JSONObject();
            tags.put("total", total);
            tags.put("available", available);
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                tags.put("externalAvailable", new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes());
            }
            WmonitorUtils.average("app_storage_available", available, tags, null);
            if (available < LOW_STORAGE_BYTES) {
                WmonitorUtils.warning("StorageMonitor", "storage_low", tags.toString());
            }
        } catch (IllegalArgumentException | JSONException e) {
            Log.e(TAG, "storage check failed", e);
        }
    }
}
