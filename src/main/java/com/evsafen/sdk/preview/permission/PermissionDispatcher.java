package com.evsafen.sdk.preview.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for permissions named by codes (32 read storage, 64 write storage, 16 camera,
 * 8 record audio) and answers the PermissionCallback with whether all were granted.
 */
public class PermissionDispatcher {
    private static final String TAG = "PermissionDispatcher";
    private static final AtomicInteger sRequestCode = new AtomicInteger(0x4c00);

    public static final int RECORD_AUDIO = 8;
    public static final int CAMERA = 16;
    public static final int READ_STORAGE = 32;
    public static final int WRITE_STORAGE = 64;

    /**
     * A request code no other caller of this class has.
     */
    public static int getRequestCode() {
        return sRequestCode.getAndIncrement();
    }

    static String toPermission(int code) {
        switch (code) {
            case RECORD_AUDIO: return Manifest.permission.RECORD_AUDIO;
            case CAMERA: return Manifest.permission.CAMERA;
            case READ_STORAGE: return Manifest.permission.READ_EXTERNAL_STORAGE;
            case WRITE_STORAGE: return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default: throw new IllegalArgumentException("unknown permission code " + code);
        }
    }

    /**
     * Answers at once when all are granted, else asks the user from the activity.
     */
    public static void requestPermissionWithCheck(Activity activity, int[] codes, PermissionCallback callback, int requestCode) {
        List<String> permissions = new ArrayList<>();
        for (int code : codes) {
            permissions.add(toPermission(code));
        }
        List<String> missing = PermissionUtils.hasSelfPermissions(activity, permissions);
        if (missing.isEmpty()) {
            callback.responsePermission(requestCode, true);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.request(missing.toArray(new String[0]), requestCode, callback);
    }

    public static class RequestFragment extends Fragment {
        private final SparseArray<PermissionCallback> mCallbacks = new SparseArray<>();

        void request(String[] permissions, int requestCode, PermissionCallback callback) {
            mCallbacks.put(requestCode, callback);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionCallback callback = mCallbacks.get(requestCode);
            mCallbacks.remove(requestCode);
            if (callback != null) {
                callback.responsePermission(requestCode,
                        grantResults.length > 0 && PermissionUtils.verifyPermissions(grantResults));
            }
        }
    }
}
