package com.garronix.im.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions named by flag (1 camera, 16 microphone, 32 read storage, 64 write
 * storage) and hands the outcome to the caller's PermissionCallback under its request code.
 */
public class PermissionDispatcher {
    public static final int CAMERA = 1;
    public static final int RECORD_AUDIO = 16;
    public static final int READ_STORAGE = 32;
    public static final int WRITE_STORAGE = 64;

    private static final AtomicInteger REQUEST_CODE = new AtomicInteger(0);
    private static final SparseArray<PermissionCallback> PENDING = new SparseArray<>();

    /**
     * A new request code (1, 2, 3, ...) for a caller's permission request.
     */
    public static int getRequestCode() {
        return REQUEST_CODE.incrementAndGet();
    }

    static String toPermission(int flag) {
        switch (flag) {
            case CAMERA:
                return Manifest.permission.CAMERA;
            case RECORD_AUDIO:
                return Manifest.permission.RECORD_AUDIO;
            case READ_STORAGE:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case WRITE_STORAGE:
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            default:
                throw new IllegalArgumentException("unknown permission flag " + flag);
        }
    }

    /**
     * Answers at once when every permission is granted; otherwise asks for the missing ones and
     * answers from onRequestPermissionsResult.
     */
    public static void requestPermissionWithCheck(Activity activity, int[] flags, PermissionCallback callback, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (int flag : flags) {
            String permission = toPermission(flag);
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !missing.contains(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.responsePermission(requestCode, true);
            return;
        }
        synchronized (PENDING) {
            PENDING.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Passes the system's answer to the callback waiting under requestCode: granted only when every
     * asked permission was.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionCallback callback;
        synchronized (PENDING) {
            callback = PENDING.get(requestCode);
            PENDING.remove(requestCode);
        }
        if (callback == null) return;
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        callback.responsePermission(requestCode, granted);
    }
}
