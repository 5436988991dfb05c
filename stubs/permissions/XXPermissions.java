// Stand-in for the XXPermissions library (here under the package "permissions"): checks with
// Context.checkSelfPermission and asks with Activity.requestPermissions, through a headless
// fragment of the activity that receives the answer.
package permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XXPermissions {

    private final Activity mActivity;
    private final Set<String> mPermissions = new LinkedHashSet<>();
    private boolean mConstant;

    private XXPermissions(Activity activity) {
        this.mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** Asks again after a refusal, until every permission is granted or one is refused for good. */
    public XXPermissions constantRequest() {
        mConstant = true;
        return this;
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            mPermissions.addAll(Arrays.asList(permissions));
        }
        return this;
    }

    public void request(OnPermission callback) {
        List<String> all = new ArrayList<>(mPermissions);
        List<String> denied = denied(mActivity, all);
        if (denied.isEmpty()) {
            callback.hasPermission(all, true);
            return;
        }
        RequestFragment.start(mActivity, all, mConstant, callback);
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        return denied(context, permissions == null ? Collections.<String>emptyList() : Arrays.asList(permissions)).isEmpty();
    }

    public static void gotoPermissionSettings(Context context) {
        gotoPermissionSettings(context, false);
    }

    /** Opens this app's page of the system settings; newTask starts it in a task of its own. */
    public static void gotoPermissionSettings(Context context, boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** Headless fragment that makes the request and gets onRequestPermissionsResult. */
    public static final class RequestFragment extends Fragment {
        private static final String TAG = "permissions.XXPermissions";
        private static int sNextCode = 1;

        private List<String> mRequested;
        private boolean mConstantRequest;
        private OnPermission mCallback;
        private int mRequestCode;

        static void start(Activity activity, List<String> permissions, boolean constant, OnPermission callback) {
            RequestFragment fragment = new RequestFragment();
            fragment.mRequested = permissions;
            fragment.mConstantRequest = constant;
            fragment.mCallback = callback;
            fragment.mRequestCode = sNextCode++ & 0xff;
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().add(fragment, TAG + fragment.mRequestCode).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mRequested == null) {
                // Re-created by the system without its request: nothing to answer.
                remove();
                return;
            }
            ask();
        }

        private void ask() {
            requestPermissions(mRequested.toArray(new String[0]), mRequestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != mRequestCode || mCallback == null) {
                return;
            }
            Activity activity = getActivity();
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean forGood = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    if (activity != null && !activity.shouldShowRequestPermissionRationale(permissions[i])) {
                        forGood = true;
                    }
                }
            }
            if (denied.isEmpty()) {
                remove();
                mCallback.hasPermission(granted, granted.size() == mRequested.size());
                return;
            }
            if (mConstantRequest && !forGood) {
                ask();
                return;
            }
            remove();
            if (!granted.isEmpty()) {
                mCallback.hasPermission(granted, false);
            }
            mCallback.noPermission(denied, forGood);
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
