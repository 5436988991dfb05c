/*
 * Reacts to the app returning to the foreground during a running call. Without floating-window
 * permission it asks for the call activity to open through EventBus; with that permission it shows
 * a toast and starts the suspend service. Nothing happens when no call is running, and
 * onBackground does nothing. Both callbacks return false.
 */
package com.garronix.im.base.trtc;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.garronix.im.base.appcheck.util.AppUtil;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.float_window.FloatWindowUtil;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

public class VChatAppState implements AppStateUtil.AppState {

    private static final String TAG = "VChatAppState";

    private static final VChatAppState ourInstance = new VChatAppState();

    public static VChatAppState getInstance() {
        return ourInstance;
    }

    private VChatAppState() {
    }

    @Override
    public boolean onForeground() {
        Log.d(TAG, "onForeground");
        if (TRTCManger.getInstance().isRunning()) {
            boolean hasPermission = FloatWindowUtil.checkPermission(ApplicationUtil.getContext());
            if (!hasPermission) {
                // Without floating-window permission the suspend service is not started. Instead
                // an open event is posted, and the front-activity check runs later on the main
                // thread when the posted task executes.
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppUtil.isFrontActivity("com.garronix.im.btalk.activity.VChatActivity", ApplicationUtil.getContext())) {
                            EventBus.getDefault().post(new EventBusEvent.AVChatOpenOrCloseActivityEvent(true));
                        }
                    }
                });
            }
            // The service starts only when permission exists, the service is not already running,
            // the screen is not locked for input and VChatActivity is not in front.
            if (hasPermission && !TRTCManger.getInstance().isRunningService()
                    && !((KeyguardManager) ApplicationUtil.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()
                    && !AppUtil.isFrontActivity("com.garronix.im.btalk.activity.VChatActivity", ApplicationUtil.getContext())) {
                ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "页面收缩，点击浮层或通知重新进入", Toast.LENGTH_LONG));
                TRTCManger.getInstance().startSuspendService();
            }
        }
        return false;
    }

    @Override
    public boolean onBackground() {
        return false;
    }

}
