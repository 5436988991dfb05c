/*
 * Binds and unbinds the floating suspended-call service and forwards the call time to it through
 * its binder. The atomic flag makes registerService bind only once until unregisterService runs.
 * An unregister without a prior register does nothing. mFloatBinder arrives asynchronously in
 * onServiceConnected, so setTime calls made before that, or after unbinding, are dropped.
 */
package com.garronix.im.btalk.trtc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.trtc.poxy.suspend.AVChatSuspendPoxy;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.trtc.AVChatSuspendReceiver;
import com.garronix.im.btalk.view.trtc.AVChatSuspendService;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class AVChatSuspendImpl implements AVChatSuspendPoxy.AVChatSuspendInterface {

    private static final String TAG = "AVChatSuspendImpl";

    /**
     * Becomes true as soon as binding is requested, before the service has actually connected.
     */
    private AtomicBoolean isServiceRunning = new AtomicBoolean(false);

    private AVChatSuspendService.FloatBinder mFloatBinder;

    @Override
    public void setTime(long time) {
        Log.d(TAG, "setTime");
        if (mFloatBinder != null) {
            mFloatBinder.setTime(time);
        }
    }

    @Override
    public void registerService(int avMediaType, long time) {
        if (isServiceRunning.compareAndSet(false, true)) {
            Log.d(TAG, "registerService");
            Intent intent = new Intent(ApplicationUtil.getContext(), AVChatSuspendService.class);
            // Video calls get the video icon; any other media type gets the phone icon.
            intent.putExtra("float_image", avMediaType == AVMediaType.AVMediaType_Video.getType() ? R.drawable.atom_ui_vchat_video : R.drawable.atom_ui_vchat_phone);
            // A nonzero time is passed as "float_time"; a zero time sends the "等待接受" text instead.
            if (time != 0) {
                intent.putExtra("float_time", time);
            } else {
                intent.putExtra("float_text", "等待接受");
            }

            ApplicationUtil.getApplication().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void unregisterService() {
        if (isServiceRunning.compareAndSet(true, false)) {
            Log.d(TAG, "unregisterService");
            ApplicationUtil.getApplication().unbindService(mServiceConnection);
           // Cleared so later setTime calls do not reach the unbound service.
           mFloatBinder = null;
        }
    }

    @Override
    public boolean isServiceRunning() {
        Log.d(TAG, "isServiceRunning");
        return isServiceRunning.get();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFloatBinder = (AVChatSuspendService.FloatBinder) service;
        }

        // A disconnect leaves both mFloatBinder and the running flag unchanged.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void registerReceiver() {
        Log.d(TAG, "registerReceiver");
        IntentFilter intentFilter = new IntentFilter("AVChat.Notification.Receiver");
        // Each call registers a fresh AVChatSuspendReceiver for "AVChat.Notification.Receiver", so
        // calling it twice delivers each broadcast to two receivers.
        ApplicationUtil.getApplication().registerReceiver(new AVChatSuspendReceiver(),intentFilter);
    }
}
