/*
 * Resolves the device serial number by matching Build.MODEL against a fixed table of model
 * strings, each bound to a getter. A getter reads the serial from Build, from a system property
 * through getprop, from a vendor SDK, or through a chain of EMDK profile callbacks. getDeviceSN is
 * the entry point: it returns the cached value at once if there is one, and otherwise hands the
 * caller's callback to the matching getter and caches whatever that getter reports. Getters answer
 * through the Invoke callback. Some answer synchronously, while others answer from a background
 * thread or from later EMDK callbacks, so the result may arrive after getDeviceSN returns. A model
 * with no table entry yields null.
 */
package com.evsafen.rnx.ownerdevice;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.csdk.CSDKManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.obdetro.react.activity.RNXActivity;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.ProfileManager;
import com.evsafen.rnx.ownerdevice.zebra.OnProfileApplied;
import com.evsafen.rnx.ownerdevice.zebra.ProcessProfile;
import com.evsafen.rnx.ownerdevice.zebra.RetrieveOemInfo;
import com.evsafen.rnx.ownerdevice.zebra.XML;
import com.evsafen.sdk.errors.util.ErrorStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.PermissionManager;
import com.evsafen.sdk.utils.ShellUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.DecoderException;

public class OwnerDevice {
    /**
     * Process-wide cache of the reported serial. A null report leaves it null, so the next call
     * queries the getter again, while an empty string is cached and returned from then on.
     */
    private static String sn = null;
    /**
     * A single stateless getter instance shared by three table entries.
     */
    private static SNFormBuild snFormBuild = new SNFormBuild();

    public interface Invoke<T> {
        void invoke(T t);
    }

    public static void getDeviceSN(final Invoke<String> resultInvoke) {
        if (sn != null) {
            resultInvoke.invoke(sn);
            return;
        }
        String model = Build.MODEL;
        // Scans in declaration order and stops at the first entry whose model equals Build.MODEL
        // exactly, case and spacing included.
        for (DeviceSN deviceSN : DeviceSN.values()) {
            if (deviceSN.model.equals(model)) {
                deviceSN.snGetter.getSN(new Invoke<String>() {
                    @Override
                    public void invoke(String t) {
                        // Written on whatever thread the getter answers on; for property-based
                        // getters that is the worker thread started in SNFromProp.
                        sn = t;
                        resultInvoke.invoke(t);
                    }
                });
                return;
            }
        }
        // No table entry matches this model, so the caller receives null.
        resultInvoke.invoke(null);
    }

    /**
     * Maps a device model (Build.MODEL) to the way its serial number is read.
     */
    enum DeviceSN {
        NEWLAND("NLS-MT60E(4G)", new SNFromNEWLAND("gsm.serial")),
        DONGJI("AUTOID Q7", new SNFromProp("gsm.seuic.deviceid")),
        BANMA("TC20", new SNFromSERIAL()),
        HUAWEI_PAD("FDR-A01w", snFormBuild),
        HUAWEI_PAD3("BAH-W09", snFormBuild),
        HUAWEI_PADC5("BZT-W09", snFormBuild),
        HUAWEI_PADC5e("BZI-W00", new NormalSerial()),
        Z10_WIFI("Z10-WIFI", new SNFromProp("ro.device.sn")),
        IDATA("95W Series", new SNFromSERIAL()),
        SUNMI_L2S("L2s", new NormalSerial("vendor.gsm.serial")),
        SUNMI_L2S_BLF("L2s-BLF", new NormalSerial("vendor.gsm.serial")),
        CL310A("CL310A", new SNFromProp("gsm.serial")),
        Z622("Z622", new SNFromProp("gsm.serial")),
        D311("D311", new SNFromProp("gsm.serial")),
        LENOVO_TB_X605FC("Lenovo TB-X605FC", new Lenovo()),
        LENOVO_TB_X6E6F("Lenovo TB-X6E6F", new Lenovo()),
        EDA50KP_0("EDA50KP-0", new NormalSerial("ro.hsm.extserial.num")),
        ZEBRA_MC220K("MC2200", new Zebra()),
        ;
        final String model;
        final SNGetter snGetter;

        DeviceSN(String model, SNGetter snGetter) {
            this.model = model;
            this.snGetter = snGetter;
        }
    }


    /**
     * Getters answer through a callback instead of a return value because some reads finish on
     * another thread or after EMDK events.
     */
    interface SNGetter {
        void getSN(Invoke<String> resultInvoke);
    }


    static class SNFromSERIAL implements SNGetter {

        @Override
        public void getSN(Invoke<String> resultInvoke) {
            resultInvoke.invoke(Build.SERIAL);
        }
    }

    /**
     * Waits until an RNXActivity is resumed, then asks for READ_PHONE_STATE, retrying after each
     * denial until requestTimes runs out and Build.SERIAL is reported instead.
     */
    static class RequestSerial implements SNGetter {
        public static final int REQUEST_CODE = 41394;
        private final int requestTimes;

        public RequestSerial(int requestTimes) {
            this.requestTimes = requestTimes;
        }

        @Override
        public void getSN(Invoke<String> resultInvoke) {
            ApplicationUtil.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity instanceof RNXActivity) {
                        // Unregisters on the first matching resume, so the permission flow starts
                        // only once per getSN call.
                        ApplicationUtil.getApplication().unregisterActivityLifecycleCallbacks(this);
                        getSN(resultInvoke, requestTimes);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }

        private void getSN(Invoke<String> resultInvoke, final int retryTimes) {
            // With requestTimes 2 and two denials, it asks, waits 5 s, asks again, waits 5 s, then
            // sees retryTimes 0 and reports Build.SERIAL.
            if (retryTimes < 1) {
                resultInvoke.invoke(Build.SERIAL);
                return;
            }
            if (PermissionManager.getInstance().checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                PermissionManager.getInstance().requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE, new PermissionManager.PermissionListener() {
                    @Override
                    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                        // Returns false for other request codes and does nothing with them.
                        if (requestCode != REQUEST_CODE) {
                            return false;
                        }
                        // A null or empty result array counts as a denial and schedules the
                        // delayed retry.
                        if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                            HandlerProvider.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getSN(resultInvoke, retryTimes - 1);
                                }
                            }, 5 * 1000);
                        } else {
                            resultInvoke.invoke(Build.getSerial());
                        }
                        return true;
                    }
                });
            } else {
                resultInvoke.invoke(Build.getSerial());
            }
        }
    }

    /**
     * From API 26 on, reads Build.getSerial when READ_PHONE_STATE is granted. Without the
     * permission it falls back to the given system property, or reports the marker
     * err:no_permission when none was given. Below API 26 it uses Build.SERIAL.
     */
    static class NormalSerial implements SNGetter {
        private final String prop;

        public NormalSerial(String prop) {
            this.prop = prop;
        }

        public NormalSerial() {
            this.prop = null;
        }

        @Override
        public void getSN(final Invoke<String> resultInvoke) {
            //检查权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ActivityCompat.checkSelfPermission(ApplicationUtil.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (prop == null) {
                        resultInvoke.invoke("err:no_permission");
                    } else {
                        new SNFromProp(prop).getSN(new Invoke<String>() {
                            @Override
                            public void invoke(String s) {
                                String sn = s;
                                if (sn != null) {
                                    // Keeps only the first whitespace-delimited token, for example
                                    // " AB12 CD " becomes "AB12".
                                    sn = sn.trim().replaceAll("\\s.*", "");
                                }
                                resultInvoke.invoke(sn);
                            }
                        });
                    }
                    return;
                }
                resultInvoke.invoke(Build.getSerial());
            } else {
                resultInvoke.invoke(Build.SERIAL);
            }
        }
    }

    /**
     * Reads the property like its parent, then keeps the text before the first space; an empty or
     * missing value reports null.
     */
    static class SNFromNEWLAND extends SNFromProp {

        SNFromNEWLAND(String key) {
            super(key);
        }

        @Override
        public void getSN(final Invoke<String> resultInvoke) {
            super.getSN(new Invoke<String>() {
                @Override
                public void invoke(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        String sn = null;
                        try {
                            // For example "AB12 rev2" gives "AB12" and " AB12" gives "". A value
                            // of only spaces splits to an empty array, the index throws, and null
                            // is reported.
                            sn = s.split(" ")[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        resultInvoke.invoke(sn);
                    } else {
                        resultInvoke.invoke(null);
                    }
                }
            });
        }
    }

    /**
     * Runs getprop once on a new thread and extracts the named property from the full listing, so
     * the callback runs on that thread.
     */
    static class SNFromProp implements SNGetter {
        String key;
        private final Pattern pattern;

        SNFromProp(String key) {
            this.key = key;
            // Matches a listing line such as "[gsm.serial]: [AB12]" and captures "AB12", stopping
            // at the first closing bracket. The key is inserted unescaped, so its dots match any
            // character.
            pattern = Pattern.compile("\\[" + key + "]: \\[(.*?)]");
        }

        @Override
        public void getSN(final Invoke<String> resultInvoke) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ShellUtils.CommandResult commandResult = ShellUtils.execCommand("getprop", false);
                    String sn = null;
                    if (!TextUtils.isEmpty(commandResult.successMsg)) {
                        try {
                            Matcher matcher = pattern.matcher(commandResult.successMsg);
                            if (matcher.find()) {
                                sn = matcher.group(1);
                                resultInvoke.invoke(sn);
                                return;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when the command printed nothing, no line matched, or matching
                    // threw; null is reported.
                    resultInvoke.invoke(sn);
                }
            }).start();

        }
    }

    /**
     * Obtains the serial through a chain of EMDK events. getSN opens the manager, onOpened applies
     * a permission profile, profileApplied queries the OEM info content provider, and
     * onDetailsRetrieved passes the build_serial entry to callback. The error branches also end in
     * callback, which answers the pending callback and releases the manager.
     */
    static class Zebra implements SNGetter, RetrieveOemInfo.OnOemInfoRetrievedListener, EMDKManager.EMDKListener, OnProfileApplied {
        private static final String SERIAL_URI = "content://oem_info/oem.zebra.secure/build_serial";
        private static final Uri[] CONTENT_PROVIDER_URIS = new Uri[]{Uri.parse(SERIAL_URI)};
        EMDKManager mEmdkManager;
        /**
         * Kept on the enum's shared instance once retrieved, so later calls answer immediately
         * without reopening the EMDK.
         */
        String serial = null;
        Invoke<String> resultInvoke = null;
        private Context mContext;

        public Zebra() {
            this.mContext = ApplicationUtil.getContext();
        }

        @Override
        public void onDetailsRetrieved(Map<String, String> map) {
            serial = map.get("build_serial");
            callback(serial, null);
        }

        @Override
        public void onPermissionError(String message) {
            callback(null, "onPermissionError:" + message);
        }

        @Override
        public void onUnknownError(String message) {
            callback(null, "onUnknownError:" + message);
        }

        @Override
        public void profileApplied(String statusCode, String extendedStatusCode) {
            new RetrieveOemInfo(mContext, CONTENT_PROVIDER_URIS, this).execute();
        }

        @Override
        public void profileError(String statusCode, String extendedStatusCode) {
            callback(null, "statusCode:" + statusCode + " extendedStatusCode:" + extendedStatusCode);
        }


        /**
         * An error is only logged. The caller gets an empty string on failure rather than null,
         * and the pending callback is cleared so later events cannot answer it a second time.
         */
        private void callback(String sn, String error) {
            if (!TextUtils.isEmpty(error)) {
                Log.e("ZebraSNError", error);
            }
            if (TextUtils.isEmpty(sn)) {
                sn = "";
            }
            if (resultInvoke != null) {
                resultInvoke.invoke(sn);
                resultInvoke = null;
            }
            if (mEmdkManager != null) {
                mEmdkManager.release();
                mEmdkManager = null;
            }
        }

        @Override
        public void getSN(final Invoke<String> resultInvoke) {
            if (serial != null) {
                resultInvoke.invoke(serial);
            } else {
                //obtain emdk manager object for emdk profile operation
                // A second call before the chain finishes is answered together with the first.
                final Invoke<String> pending = this.resultInvoke;
                this.resultInvoke = pending == null ? resultInvoke : t -> {
                    pending.invoke(t);
                    resultInvoke.invoke(t);
                };
                // Only the status is checked here; on success the chain continues in onOpened.
                EMDKResults results = EMDKManager.getEMDKManager(mContext, this);
                // Check the return status of EMDKManager object
                if (results == null || results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
                    callback(null, "Failed to get EMDK Manager!");
                }
            }
        }

        @Override
        public void onOpened(EMDKManager emdkManager) {
            mEmdkManager = emdkManager;
            ProfileManager profileManager = (ProfileManager) mEmdkManager.getInstance(EMDKManager.FEATURE_TYPE.PROFILE);

            if (profileManager != null) {
                try {
                    XML xml = new XML(mContext);
                    // Passes this as the listener, so profileApplied or profileError continues the
                    // chain.
                    ProcessProfile processProfile = new ProcessProfile("SerialPermission", profileManager, this);
                    processProfile.execute(xml.getSerialPermissionXml());
                } catch (PackageManager.NameNotFoundException | DecoderException e) {
                    callback(null, ErrorStackUtil.getCrashStack(e));
                }
            } else {
                callback(null, "Error Obtaining ProfileManager!");
            }
        }

        @Override
        public void onClosed() {
            // Only releases the manager; a pending callback stays set and is not answered here.
            if (mEmdkManager != null) {
                mEmdkManager.release();
                mEmdkManager = null;
            }
        }
    }

    /**
     * Creates the CSDKManager on the first call, reuses it afterwards, and answers synchronously.
     */
    static class Lenovo implements SNGetter {
        private CSDKManager manager;

        Lenovo() {
        }

        @Override
        public void getSN(Invoke<String> invoke) {
            if (manager == null) {
                manager = new CSDKManager(ApplicationUtil.getContext());
            }
            invoke.invoke(manager.getDeviceInfo(2));
        }
    }

    /**
     * Reports Build.SERIAL directly, with no permission check, unlike NormalSerial.
     */
    static class SNFormBuild implements SNGetter {

        @Override
        public void getSN(Invoke<String> invoke) {
            invoke.invoke(Build.SERIAL);
        }
    }
}
