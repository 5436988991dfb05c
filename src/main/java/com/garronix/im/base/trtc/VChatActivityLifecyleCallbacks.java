/*
 * Watches every activity resume in the application and, when a call invite is pending, sends the
 * user back to the call screen. register and unregister attach the one shared instance to the
 * application, so the resume checks run only between those calls. Only onActivityResumed has
 * behaviour; the other callbacks are empty.
 */
package com.garronix.im.base.trtc;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;

import com.garronix.im.base.appcheck.util.AppUtil;
import com.evsafen.sdk.utils.ApplicationUtil;

public class VChatActivityLifecyleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static VChatActivityLifecyleCallbacks instance = new VChatActivityLifecyleCallbacks();

    public static VChatActivityLifecyleCallbacks getInstance() {
        return instance;
    }

    private VChatActivityLifecyleCallbacks() {
    }

    public void register() {
        ApplicationUtil.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void unregister() {
        ApplicationUtil.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * The jump happens only when room info exists, the suspend service is not running, the call is
     * an invite, VChatActivity is not the front activity and the keyguard is not restricting
     * input. If any one check fails, the resumed activity is left alone.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        // The lock state is read again on each resume rather than kept.
        KeyguardManager km = (KeyguardManager) ApplicationUtil.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        boolean status = km.inKeyguardRestrictedInputMode();
        if (TRTCManger.getInstance().getAVRoomInfo() != null &&
                !TRTCManger.getInstance().isRunningService() &&
                TRTCManger.getInstance().isInvite() &&
                !AppUtil.isFrontActivity("com.garronix.im.btalk.activity.VChatActivity", ApplicationUtil.getContext()) &&
                !status) {
            TRTCManger.getInstance().jumpToOnCallActivity(TRTCManger.getInstance().getAVRoomInfo());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
