/*
 * Launches call screens from intents supplied by a host-provided JumpVChatActivityPoxyInterface,
 * so this module never names the concrete activities. onCallVChatActivity opens the active-call
 * screen for a room, and suspendVChatActivity opens the screen shown while a call is suspended.
 * Both methods do nothing when no interface was given.
 */
package com.garronix.im.base.trtc.poxy.activity;

import android.app.PendingIntent;
import android.content.Intent;

import com.garronix.im.base.module.AVRoomInfo;
import com.evsafen.sdk.utils.ApplicationUtil;

public class JumpVChatActivityPoxy {

    private JumpVChatActivityPoxyInterface mPoxyInterface;

    public interface JumpVChatActivityPoxyInterface {

        /**
         * 返回一个当前通信页面的Intent
         */
        Intent getOnCallVChatIntent(AVRoomInfo imRoomInfo);

        /**
         * 返回挂起时要启动的页面Intent
         */
        Intent getSuspendVChatIntent();

    }

    public JumpVChatActivityPoxy(JumpVChatActivityPoxyInterface poxyInterface){
        this.mPoxyInterface = poxyInterface;
    }


    public void onCallVChatActivity(AVRoomInfo callInfo){
        if(mPoxyInterface != null && callInfo != null) {
            Intent intent = mPoxyInterface.getOnCallVChatIntent(callInfo);
            ApplicationUtil.getApplication().startActivity(intent);
        }
    }

    public void suspendVChatActivity(){
        if(mPoxyInterface != null){
            Intent intent = mPoxyInterface.getSuspendVChatIntent();
            try {
                // Request code 0 and flags 0 are used. If creating or sending the PendingIntent
                // throws, the same intent is started directly from the application context
                // instead.
                PendingIntent pi = PendingIntent.getActivity(ApplicationUtil.getContext(), 0, intent, 0);
                pi.send();
            } catch (Exception e) {
                ApplicationUtil.getApplication().startActivity(intent);
            }
        }
    }

}
