/*
 * Renders an audio/video call message as a pooled AVChatMsgView, filling it from room info parsed
 * out of the message's ext JSON. It also sets a click that requests permissions and then starts a
 * one-to-one call with the other party. The click handler and the permission callback share the
 * two request-code fields: the click sends one of them and the callback routes on the code it gets
 * back. Denied permissions end in a toast, granted ones in gotoAVChat.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.btalk.trtc.JumpVChatActivityImpl;
import com.garronix.im.btalk.util.ForbidManager;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.AVChatMsgView;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

public class AVRoomMessageProcessor extends DefaultMessageProcessor{
    /**
     * Each field takes a code from PermissionDispatcher.getRequestCode() when the processor is
     * built. The callback compares the returned code against these to tell a voice request from a
     * video request.
     */
    private final int VCHAT_VIDEO = PermissionDispatcher.getRequestCode();
    private final int VCHAT_VOICE = PermissionDispatcher.getRequestCode();

    @Override
    public void processChatView(ViewGroup parent, final IMessageItem messageItem) {
        AVChatMsgView avChatMsgView = ViewPool.getView(AVChatMsgView.class, messageItem.getContext());
        IMMessage message = messageItem.getMessage();

        // Gson parses the ext string. When that yields null, the method returns before anything is
        // added to parent, so the message shows no view.
        final AVRoomInfo  avRoomInfo= JsonUtils.getGson().fromJson(message.getExt(), AVRoomInfo.class);
        if(avRoomInfo == null)
            return;

        // A direction other than send or receive fills no content, but the view still gets its
        // click listener and is added to parent.
        switch (message.getDirection()) {
            case IMMessage.DIRECTION_SEND:
                avChatMsgView.setSendContent(message, avRoomInfo);
                break;
            case IMMessage.DIRECTION_RECV:
                avChatMsgView.setRecvContent(message, avRoomInfo);
                break;
        }

        // A denial shows the same long toast for both codes, and a grant calls gotoAVChat for
        // both. A code matching neither field is ignored.
        final PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void responsePermission(int requestCode, boolean granted) {
                if (!granted) {
                    if(requestCode == VCHAT_VIDEO) {
                        ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "请在设置中打开存储权限，相机权限和麦克风权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
                    } else if(requestCode == VCHAT_VOICE) {
                        ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "请在设置中打开存储权限，相机权限和麦克风权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
                    }
                    return;
                }

                if(requestCode == VCHAT_VIDEO) {
                    gotoAVChat(messageItem.getContext(), avRoomInfo, message);
                } else if(requestCode == VCHAT_VOICE) {
                    gotoAVChat(messageItem.getContext(), avRoomInfo, message);
                }
            }
        };

        avChatMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The forbid check comes before any permission request, so a forbidden user gets
                // no prompt and the click does nothing.
                if(ForbidManager.getInstance().checkForbid())
                    return;

                // Audio and video both request the same four permissions and differ only in
                // request code. Any other media type makes the click a no-op.
                int mediaType = avRoomInfo.getAvRoomMediaType();
                if(mediaType == AVMediaType.AVMediaType_Audio.getType()){
                    // The context is cast to Activity, so a message item whose context is not an
                    // Activity throws ClassCastException here.
                    PermissionDispatcher.requestPermissionWithCheck((Activity) messageItem.getContext(),
                            new int[]{PermissionDispatcher.CAMERA, PermissionDispatcher.RECORD_AUDIO, PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.READ_STORAGE},
                            permissionCallback, VCHAT_VOICE);
                }else if (mediaType == AVMediaType.AVMediaType_Video.getType()){
                    PermissionDispatcher.requestPermissionWithCheck((Activity) messageItem.getContext(),
                            new int[]{PermissionDispatcher.CAMERA, PermissionDispatcher.RECORD_AUDIO, PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.READ_STORAGE},
                            permissionCallback, VCHAT_VIDEO);
                }
            }
        });

        parent.addView(avChatMsgView);
    }



    private void gotoAVChat(Context context, AVRoomInfo avRoomInfo, IMMessage message){
        String userId;
        // The peer is whichever side is not the current user, matched case-insensitively. For
        // example, if fromID is "Bob" and the current user is "bob", the peer is the lower-cased
        // toID. Otherwise fromID is used unchanged, with its case kept.
        if(message.getFromID().toLowerCase().equals(CurrentPreference.getInstance().getUserId().toLowerCase()))
            userId = message.getToID().toLowerCase();
        else
            userId = message.getFromID();

        Log.u("BJniUtil_AVRoom", "createAVRoomSingle: userId:" + userId + " mediaType:" + avRoomInfo.getAvRoomMediaType());
        // The room's media type is passed through unchanged, so the call type matches the message
        // that was clicked.
        JumpVChatActivityImpl.getInstance().createSingleAVRoom(avRoomInfo.getAvRoomMediaType(),
                userId, context);
    }
}
