package com.evsafen.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * Checks permissions against the app and asks for them from the activity on top, handing the
 * answer to the listener of that request.
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";
    private static final PermissionManager INSTANCE = new PermissionManager();

    public interface PermissionListener {
        /**
         * True when the listener handled this request code.
         */
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public int checkSelfPermission(String permission) {
        return ApplicationUtil.getContext().checkSelfPermission(permission);
    }

    /**
     * Without an activity on top the listener hears a denial at once.
     */
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        Activity activity = ActivityStackUtil.getCurrentTopActivity();
        if (activity == null || activity.isFinishing()) {
            int[] denied = new int[permissions.length];
            java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
            listener.onRequestPermissionsResult(requestCode, permissions, denied);
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.request(permissions, requestCode, listener);
    }

    public static class PermissionFragment extends Fragment {
        private final SparseArray<PermissionListener> mListeners = new SparseArray<>();

        void request(String[] permissions, int requestCode, PermissionListener listener) {
            mListeners.put(requestCode, listener);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionListener listener = mListeners.get(requestCode);
            mListeners.remove(requestCode);
            if (listener != null) {
                listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
