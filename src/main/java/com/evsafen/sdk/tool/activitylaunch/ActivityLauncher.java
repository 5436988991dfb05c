package com.evsafen.sdk.tool.activitylaunch;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts an activity for a result and hands the result to a callback, through a headless fragment
 * added to the given activity.
 */
public class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";
    private final ResultFragment mFragment;

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private ActivityLauncher(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        mFragment = fragment;
    }

    public static ActivityLauncher init(Activity activity) {
        return new ActivityLauncher(activity);
    }

    public void startActivityForResult(Intent intent, Callback callback) {
        mFragment.start(intent, callback);
    }

    public static class ResultFragment extends Fragment {
        private final SparseArray<Callback> mCallbacks = new SparseArray<>();
        private int mNextCode = 1;

        void start(Intent intent, Callback callback) {
            int requestCode = mNextCode++;
            mCallbacks.put(requestCode, callback);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = mCallbacks.get(requestCode);
            mCallbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(resultCode, data);
            }
        }
    }
}
