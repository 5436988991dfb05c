/*
 * Eagerly created singleton that opens VChatActivity for each way into a call. These are answering
 * an invite, returning to a suspended call, joining an existing group room, and starting a single
 * or group call. Room info is stored in TRTCManger before the activity is opened so the activity
 * can read it. Both create methods refuse when a call service is already running: they show a
 * toast and post AVChatOpenOrCloseActivityEvent(true) instead of starting anything.
 */
package com.garronix.im.btalk.trtc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.trtc.poxy.activity.JumpVChatActivityPoxy;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.btalk.activity.VChatActivity;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class JumpVChatActivityImpl implements JumpVChatActivityPoxy.JumpVChatActivityPoxyInterface {

    private static final String TAG = "JumpVChatActivityImpl";

    private JumpVChatActivityImpl() {
    }

    private static final JumpVChatActivityImpl ourInstance = new JumpVChatActivityImpl();

    public static JumpVChatActivityImpl getInstance() {
        return ourInstance;
    }

    /**
     * Only builds the intent; the caller starts it. avRoomInfo must be non-null, since toString is
     * called on it before anything else.
     */
    @Override
    public Intent getOnCallVChatIntent(AVRoomInfo avRoomInfo) {
        Log.d(TAG, "getOnCallVChatIntent:" + avRoomInfo.toString());

        TRTCManger.getInstance().setAVRoomInfo(avRoomInfo);
        Intent intent = new Intent(ApplicationUtil.getContext(), VChatActivity.class);
        intent.putExtra("vchat_is_INVITE", true);
        // NEW_TASK lets the intent be started from a non-activity context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public Intent getSuspendVChatIntent() {
        Intent intent = new Intent(ApplicationUtil.getApplication(), VChatActivity.class);
        intent.putExtra("vchat_is_inbackgroud", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Uses the current top activity both to build and to start the intent, so an activity must be
     * on the stack. The room id goes in "vchat_group_is_join" and roomId in
     * "vchat_group_conversaton".
     */
    public void joinAVRoom(AVRoomInfo avRoomInfo,String roomId) {
        TRTCManger.getInstance().setAVRoomInfo(avRoomInfo);
        Intent intent = new Intent(ActivityStackUtil.getCurrentTopActivity(), VChatActivity.class);
        intent.putExtra("vchat_is_INVITE", false);
        intent.putExtra("vchat_group_is_join", avRoomInfo.getAvRoomId());
        intent.putExtra("vchat_group_conversaton",roomId);
        ActivityStackUtil.getCurrentTopActivity().startActivity(intent);
    }

    public void createSingleAVRoom(int avMediaType, String toId, Context activityContext) {
        // Logs a click event whose key depends on the media type, with an empty JSON payload.
        com.evsafen.sdk.utils.Log.u(avMediaType == AVMediaType.AVMediaType_Video.getType() ? "com.garronix.sharp.chatview.single.inputbox.videocall.click" : "com.garronix.sharp.chatview.single.inputbox.audiocall.click", "{}");
        // Only one call service may run at a time; a second call is refused here.
        if (TRTCManger.getInstance().isRunningService()) {
            ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "已在其他聊天室中", Toast.LENGTH_LONG));
            EventBus.getDefault().post(new EventBusEvent.AVChatOpenOrCloseActivityEvent(true));
        } else {
            Intent intent = new Intent(activityContext, VChatActivity.class);
            intent.putExtra("vchat_is_INVITE", false);
            intent.putExtra("vchat_media_type", avMediaType);
            intent.putExtra("vchat_room_is_single", true);
            intent.putExtra("vchat_single_to_id", toId);
            activityContext.startActivity(intent);
        }
    }

    public void createGroupAVRoom(ArrayList<String> groupMembers, String target, int avMediaType, Context activityContext) {
        if (TRTCManger.getInstance().isRunningService()) {
            ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "已在其他聊天室中", Toast.LENGTH_LONG));
            EventBus.getDefault().post(new EventBusEvent.AVChatOpenOrCloseActivityEvent(true));
        } else {
            Intent intent = new Intent(activityContext, VChatActivity.class);
            intent.putExtra("vchat_is_INVITE", false);
            intent.putExtra("vchat_room_is_single", false);
            // The member list is put as a String ArrayList extra for VChatActivity to read back.
            intent.putExtra("group_member", groupMembers);
            intent.putExtra("group_id", target);
            intent.putExtra("vchat_media_type", avMediaType);
            activityContext.startActivity(intent);
        }
    }
}
