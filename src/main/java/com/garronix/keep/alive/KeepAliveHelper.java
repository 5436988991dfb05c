/*
 * Builds and sends the start, stop, stop-time, header-update and stop-delay intents for
 * KeepAliveForegroundService, all of them addressed to this app's own package. Each helper caches
 * one intent per kind and refreshes its extras before every send. With wakeUpWhenDead set,
 * startTryKeepAlive also binds to the service; if the binding drops and no stop has been asked
 * for, the helper waits for the app to reach the foreground and then starts again. The shared
 * mStopCalled flag and the static list of helpers let stop calls and unbindAllServicesIfNeed turn
 * off that recovery.
 */
package com.garronix.keep.alive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.AppStateUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeepAliveHelper {

    private static final String TAG = "KeepAliveHelper";
    /**
     * Weak references to every helper ever built, so unbindAllServicesIfNeed can reach them
     * without keeping them alive; cleared entries are skipped, not removed, and the copy-on-write
     * list lets a helper be added while the loop is iterating.
     */
    private static final List<WeakReference<KeepAliveHelper>> sList = new CopyOnWriteArrayList<>();
    public static final String KEY_HEADER_TOKEN                     = "KEY_HEADER_TOKEN";
    public static final String KEY_HEADER_DEVICE_ID                 = "KEY_HEADER_DEVICE_ID";
    public static final String SERVICE_ACTION                       = "SERVICE_ACTION";
    public static final String PROJECT_ID                           = "PROJECT_ID";
    public static final String PACKAGE_NAME                         = "PACKAGE_NAME";
    public static final String CLASS_NAME                           = "CLASS_NAME";
    public static final String IS_STOP                              = "IS_STOP";
    public static final String INTERVAL_TIME                        = "INTERVAL_TIME";
    public static final String DELAY_TIME                           = "DELAY_TIME";
    public static final String LAST_STOP_TIME                       = "LAST_STOP_TIME";
    public static final String IS_RESET                             = "IS_RESET";
    public static final String KEY_GID                              = "KEY_GID";
    public static final String KEY_UUID                             = "KEY_UUID";
    public static final String KEY_IS_PRODUCT                       = "KEY_IS_PRODUCT";
    public static final String KEY_APP_VERSION                      = "KEY_APP_VERSION";
    public static final String KEY_PID                              = "KEY_PID";
    public static final String KEY_DEVICE_ID                        = "KEY_DEVICE_ID";
    public static final String KEY_PROCESS_ID                       = "KEY_PROCESS_ID";
    private Context mContext;
    private boolean isProduct;
    private String token;
    private String deviceId;
    private String serviceAction;
    /**
     * Random per instance; it is sent as KEY_UUID with the start intent and tags the connection
     * logs, so each helper can be told apart.
     */
    public final String uuid = UUID.randomUUID().toString();
    
    /**
     * Sent as DELAY_TIME by stopTryKeepAlive; any nonzero value also keeps the service binding in
     * place after a stop.
     */
    private int delayTime = 0;
    /**
     * Sent by setKeepAliveStopTime; it stays 0 until setLastStopTime is called.
     */
    private long lastStopTime = 0;
    private final String gid;
    private String projectId;
    private int intervalTime;
    private String packageName;
    private String className;
    /**
     * Only when true does startTryKeepAlive bind to the service and arm the recovery on
     * disconnect.
     */
    private boolean wakeUpWhenDead;
    /**
     * Created once on the first start with wakeUpWhenDead and set back to null after each unbind,
     * so a null value means nothing is bound.
     */
    private ServiceConnection mServiceConnection;
    /**
     * Optional extra intent started just before the restart that follows a lost connection; when
     * it is null only the start intent is sent.
     */
    private Intent mRecoveryIntent;
    /**
     * Set by stopTryKeepAlive and unbindAllServicesIfNeed and cleared by startTryKeepAlive; a
     * disconnect seen while it is true schedules no recovery.
     */
    private boolean mStopCalled = false;


    /**
     * Copies the builder's settings and registers this instance in sList, so every helper that is
     * built can be reached by unbindAllServicesIfNeed.
     */
    private KeepAliveHelper(Builder builder) {
        mContext = builder.context;
        this.serviceAction = builder.serviceAction;
        this.isProduct = builder.isProduct;
        this.intervalTime = builder.intervalTime;
        this.packageName = builder.packageName;
        this.className = builder.className;
        this.projectId = builder.projectId;
        this.wakeUpWhenDead = builder.wakeUpWhenDead;
        this.gid = builder.gid;
        sList.add(new WeakReference<KeepAliveHelper>(this));
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * Only read by a later stopTryKeepAlive; changing it after the stop has been sent has no
     * effect on that stop.
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setLastStopTime(long lastStopTime) {
        this.lastStopTime = lastStopTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public void setClassName(String className) {
        this.className = className;
    }


    public void setServiceAction(String serviceAction) {
        this.serviceAction = serviceAction;
    }


    public void setRecoveryIntent(Intent mRecoveryIntent) {
        this.mRecoveryIntent = mRecoveryIntent;
    }

    /**
     * Collects the settings for a helper; isProduct starts true and wakeUpWhenDead starts false
     * unless set.
     */
    public static class Builder {

        private boolean isProduct;
        private boolean wakeUpWhenDead = false;
        private String serviceAction;
        private int delayTime = 0;
        private long lastStopTime = 0;
        private int intervalTime;
        private String packageName;
        private String className;
        private String projectId;
        private String gid;

        private Context context;


        public Builder(Context context) {
            this.isProduct = true;
            this.context = context;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setClassName(String className) {
            this.className = className;
            return this;
        }

        public Builder setServiceAction(String serviceAction) {
            this.serviceAction = serviceAction;
            return this;
        }

        public Builder setIntervalTime(int intervalTime) {
            this.intervalTime = intervalTime;
            return this;
        }

        public Builder setProduct(boolean product) {
            isProduct = product;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setWakeUpWhenDead(boolean wakeUpWhenDead) {
            this.wakeUpWhenDead = wakeUpWhenDead;
            return this;
        }

        public Builder setGid(String gid) {
            this.gid = gid;
            return this;
        }

        public KeepAliveHelper build() {
            return new KeepAliveHelper(this);
        }

    }


    private Intent mStartFSIntent = null;
    private Intent mSetStopTimeIntent = null;
    private Intent mStopDelayIntent = null;
    private Intent mUpdateHeadersIntent = null;


    /**
     * Sends the start intent and, with wakeUpWhenDead, binds to the service; it returns false and
     * sends nothing when any of projectId, serviceAction, packageName or className is null or
     * empty.
     */
    public boolean startTryKeepAlive() {
        Log.i(TAG, "E: startTryKeepAlive: isProduct=" + this.isProduct + "; projectId=" + this.projectId);
        if (TextUtils.isEmpty(projectId) || TextUtils.isEmpty(this.serviceAction) || TextUtils.isEmpty(this.packageName) ||
                TextUtils.isEmpty(this.className)) {
            return false;
        }
        // Clearing the flag here re-arms recovery after an earlier stop, because the disconnect
        // callback checks it first.
        this.mStopCalled = false;

        // The intent is built once and reused; KEY_IS_PRODUCT is written only here, so a later
        // change to isProduct is not sent.
        if (this.mStartFSIntent == null) {
            this.mStartFSIntent = new Intent("android.intent.action.KeepAliveForegroundService");
            this.mStartFSIntent.setClass(this.mContext, KeepAliveForegroundService.class);
            // 只允许本应用内部调用
            this.mStartFSIntent.setPackage(this.mContext.getPackageName());
            this.mStartFSIntent.putExtra(KEY_IS_PRODUCT, this.isProduct);
        }

        // Needed on every start, because stopTryKeepAlive writes true into this same cached
        // intent.
        this.mStartFSIntent.putExtra(IS_STOP, false);
        this.mStartFSIntent.putExtra(PROJECT_ID, this.projectId);
        this.mStartFSIntent.putExtra(INTERVAL_TIME, this.intervalTime);
        this.mStartFSIntent.putExtra(PACKAGE_NAME, this.packageName);
        this.mStartFSIntent.putExtra(CLASS_NAME, this.className);
        this.mStartFSIntent.putExtra(SERVICE_ACTION, this.serviceAction);
        this.mStartFSIntent.putExtra(KEY_PROCESS_ID,android.os.Process.myPid());
        this.mStartFSIntent.putExtra(KEY_UUID,uuid);
        this.mStartFSIntent.putExtra(KEY_APP_VERSION,GlobalEnv.getVid());
        this.mStartFSIntent.putExtra(KEY_GID,this.gid);
        this.mStartFSIntent.putExtra(KEY_PID,GlobalEnv.getPid());
        this.mStartFSIntent.putExtra(KEY_DEVICE_ID,GlobalEnv.getEnvironment("deviceId"));
        this.mStartFSIntent.putExtra(KEY_HEADER_TOKEN, this.token);
        // Token and device id come from setToken, setDeviceId or the last updateHeaders call, and
        // may still be null.
        this.mStartFSIntent.putExtra(KEY_HEADER_DEVICE_ID, this.deviceId);

        this.mContext.startService(this.mStartFSIntent);

        if (wakeUpWhenDead) {
            if (mServiceConnection == null) {
                mServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        Log.i(TAG, "onServiceConnected: "+uuid);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.i(TAG, "onServiceDisconnected: "+uuid);

                        // A disconnect that follows a requested stop is expected, so recovery is
                        // skipped.
                        if (mStopCalled) return;
                        com.evsafen.sdk.utils.Log.u(TAG, "recovery_keep_alive_service: "+uuid);
                        Log.i(TAG, "recovery_keep_alive_service: "+uuid);
                        // 回到前台时恢复服务
                        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
                            @Override
                            public boolean onForeground() {
                                if (mRecoveryIntent != null) {
                                    mContext.startService(mRecoveryIntent);
                                }
                                startTryKeepAlive();
                                return true;
                            }

                            @Override
                            public boolean onBackground() {
                                return false;
                            }
                        }, true);
                    }
                };
            }
            // Binds with the start intent itself, so the bind reaches the same service, with
            // BIND_AUTO_CREATE.
            mContext.bindService(mStartFSIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }

        return true;
    }

    /**
     * Tells the service the stop time for projectId, taken from lastStopTime; it returns false and
     * sends nothing for an empty id.
     */
    public boolean setKeepAliveStopTime(String projectId) {
        if (TextUtils.isEmpty(projectId)) {
            return false;
        }
        if (this.mSetStopTimeIntent == null) {
            this.mSetStopTimeIntent = new Intent("android.intent.action.KeepAliveSetStopTime");
            this.mSetStopTimeIntent.setClass(this.mContext, KeepAliveForegroundService.class);
            // 只允许本应用内部调用
            this.mSetStopTimeIntent.setPackage(this.mContext.getPackageName());
        }
        this.mSetStopTimeIntent.putExtra(LAST_STOP_TIME, this.lastStopTime);
        this.mSetStopTimeIntent.putExtra(PROJECT_ID, projectId);
        this.mContext.startService(this.mSetStopTimeIntent);
        return true;
    }

    /**
     * Stores the new token and device id before sending, so the next startTryKeepAlive sends them
     * too; projectId is not checked here.
     */
    public boolean updateHeaders(String projectId, String token, String deviceId) {
        this.token = token;
        this.deviceId = deviceId;
        if (this.mUpdateHeadersIntent == null) {
            this.mUpdateHeadersIntent = new Intent("android.intent.action.KeepAliveUpdateHeadersService");
            this.mUpdateHeadersIntent.setClass(this.mContext, KeepAliveForegroundService.class);
            // 只允许本应用内部调用
            this.mUpdateHeadersIntent.setPackage(this.mContext.getPackageName());
        }

        this.mUpdateHeadersIntent.putExtra(PROJECT_ID, projectId);
        this.mUpdateHeadersIntent.putExtra(KEY_HEADER_TOKEN, this.token);
        this.mUpdateHeadersIntent.putExtra(KEY_HEADER_DEVICE_ID, this.deviceId);
        this.mContext.startService(this.mUpdateHeadersIntent);
        return true;
    }

    /**
     * Marks the helper as stopped and queues the stop intent to be started from an AppStateUtil
     * foreground callback; it returns false and changes nothing for an empty projectId.
     */
    public boolean stopTryKeepAlive(String projectId) {
        if (TextUtils.isEmpty(projectId)) {
            return false;
        }

        // Set before anything else so that a disconnect caused by this stop does not start
        // recovery.
        this.mStopCalled = true;

        // Covers a stop with no earlier start: it fills in the identity extras that
        // startTryKeepAlive would otherwise have written.
        if (this.mStartFSIntent == null) {
            this.mStartFSIntent = new Intent("android.intent.action.KeepAliveForegroundService");
            this.mStartFSIntent.setClass(this.mContext, KeepAliveForegroundService.class);
            // 只允许本应用内部调用
            this.mStartFSIntent.setPackage(this.mContext.getPackageName());
            this.mStartFSIntent.putExtra(KEY_IS_PRODUCT, this.isProduct);
            this.mStartFSIntent.putExtra(KEY_PROCESS_ID,android.os.Process.myPid());
            this.mStartFSIntent.putExtra(KEY_UUID,uuid);
            this.mStartFSIntent.putExtra(KEY_APP_VERSION,GlobalEnv.getVid());
            this.mStartFSIntent.putExtra(KEY_GID,this.gid);
            this.mStartFSIntent.putExtra(KEY_PID,GlobalEnv.getPid());
            this.mStartFSIntent.putExtra(KEY_DEVICE_ID,GlobalEnv.getEnvironment("deviceId"));
        }

        this.mStartFSIntent.putExtra(IS_STOP, true);
        this.mStartFSIntent.putExtra(PROJECT_ID, projectId);
        this.mStartFSIntent.putExtra(DELAY_TIME, this.delayTime);
        // A copy is taken because the callback may run later, and by then a start could have
        // overwritten IS_STOP in the shared cached intent.
        final Intent stopIntent = new Intent(this.mStartFSIntent);

        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            @Override
            public boolean onForeground() {
                mContext.startService(stopIntent);
                return true;
            }

            @Override
            public boolean onBackground() {
                return false;
            }
        },true);
        // The binding is released only for an immediate stop; with a nonzero delayTime it stays
        // bound.
        if (mServiceConnection != null && this.delayTime == 0) {
            this.mContext.unbindService(mServiceConnection);
            this.mServiceConnection = null;
        }
        return true;
    }

    /**
     * Same stop-delay intent as resetStopDelay, but with IS_RESET false; the two methods differ
     * only in that flag, and neither checks projectId.
     */
    public boolean restartStopDelay(String projectId) {
        if (this.mStopDelayIntent == null) {
            this.mStopDelayIntent = new Intent("android.intent.action.KeepAliveStopDelayService");
            this.mStopDelayIntent.setClass(this.mContext, KeepAliveForegroundService.class);
            // 只允许本应用内部调用
            this.mStopDelayIntent.setPackage(this.mContext.getPackageName());
        }
        this.mStopDelayIntent.putExtra(IS_RESET, false);
        this.mStopDelayIntent.putExtra(PROJECT_ID, projectId);
        this.mContext.startService(this.mStopDelayIntent);
        return true;
    }

    public boolean resetStopDelay(String projectId) {
        if (this.mStopDelayIntent == null) {
            this.mStopDelayIntent = new Intent("android.intent.action.KeepAliveStopDelayService");
            this.mStopDelayIntent.setClass(this.mContext, KeepAliveForegroundService.class);
            // 只允许本应用内部调用
            this.mStopDelayIntent.setPackage(this.mContext.getPackageName());
        }
        this.mStopDelayIntent.putExtra(IS_RESET, true);
        this.mStopDelayIntent.putExtra(PROJECT_ID, projectId);
        this.mContext.startService(this.mStopDelayIntent);
        return true;
    }

    /**
     * Marks every live helper as stopped, which turns off recovery, and releases any binding it
     * holds; helpers that are not bound are only marked.
     */
    public static void unbindAllServicesIfNeed() {
        for (WeakReference<KeepAliveHelper> weakReference : sList) {
            KeepAliveHelper helper = weakReference.get();
            if (helper == null){
                continue;
            }

            // Set even for helpers without a connection, so a later disconnect cannot schedule a
            // restart.
            helper.mStopCalled = true;

            if (helper.mServiceConnection == null) continue;
            helper.mContext.unbindService(helper.mServiceConnection);
            helper.mServiceConnection = null;
        }
    }

}
