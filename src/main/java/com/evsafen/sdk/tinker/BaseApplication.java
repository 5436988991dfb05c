/*
 * Application subclass that notes a boot timestamp and stores itself as a static context on
 * attach, runs recovery-mode handling before the parent onCreate, and adds prop, environment and
 * crash-handler setup only outside the main process.
 */
package com.evsafen.sdk.tinker;

import android.content.Context;
import android.os.SystemClock;

import com.evsafen.GlobalEnvInitHelper;
import com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper;
import com.evsafen.sdk.recovery.RecoveryModelManager;
import com.evsafen.sdk.utils.ProcessUtils;
import com.evsafen.standardwormpex.annotation.AcceptPropHelper;
import com.evsafen.standardwormpex.application.StandardEvsafenApplication;

public class BaseApplication extends StandardEvsafenApplication {
    private static Context mContext;
    public static long sInitBootTime;

    @Override
    public void onCreate() {
        //恢复模式
        RecoveryModelManager.getInstance().initAndHandleRecoveryModel(this);
        super.onCreate();
        if(!ProcessUtils.isInMainProcess(this)){
			AcceptPropHelper.assignSp(this.assignAcceptPropSP());
            AcceptPropHelper.assign();
            GlobalEnvInitHelper.init(this);
            UncaughtExceptionHandlerInitHelper.init(this);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // elapsedRealtime counts from device boot, including sleep, and ignores wall-clock
        // changes. It is read before super.attachBaseContext.
        sInitBootTime = SystemClock.elapsedRealtime();
        super.attachBaseContext(base);
        // Only the first attach stores the context; later calls keep it.
        if(mContext==null)
            mContext = this;
    }

    /**
     * Throws a RuntimeException when called before attachBaseContext has stored the context.
     */
    private static Context getContext() {
        if(mContext==null)
            throw new RuntimeException("");
        return mContext;
    }
}
