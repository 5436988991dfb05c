/*
 * Hands a group video call to a VChatVideoViewLayout: processorView inflates it and fills it from
 * the room members, and later calls delegate to it. processorView must run first, as the other
 * methods use that layout.
 */
package com.garronix.im.btalk.view.trtc.processor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.trtc.AVChatTXTCViewManager;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.trtc.VChatVideoViewLayout;

import java.util.Collections;
import java.util.List;

public class VChatGroupVideoProcessor implements VChatContentProcessor {

    private VChatVideoViewLayout vChatVideoViewLayout;

    @Override
    public void processorView(ViewGroup parent, AVRoomInfo avRoomInfo, Context context) {
        LayoutInflater from = LayoutInflater.from(context);
        View view = from.inflate(R.layout.atom_ui_vchat_group_video_content, parent, true);
        vChatVideoViewLayout = (VChatVideoViewLayout) view.findViewById(R.id.atom_vchat_group_video_view);
        vChatVideoViewLayout.refreshData(avRoomInfo.getMembers());

        //处理邀请人正在共享屏幕
        String subRemoteShowUser = AVChatTXTCViewManager.getInstance().getSubRemoteShowUser();
        // A share already running when the view is built is enlarged at once.
        if(subRemoteShowUser != null){
            vChatVideoViewLayout.processScreenView(subRemoteShowUser, true);
        }
    }

    @Override
    public void processorRefresh(AVRoomInfo avRoomInfo) {
        // Departed members are removed before refreshData adds new ones and recomputes the grid
        // for the new count.
        vChatVideoViewLayout.removeView(avRoomInfo.getMembers());
        vChatVideoViewLayout.refreshData(avRoomInfo.getMembers());
    }

    @Override
    public List<View> processorGetViewById(String userId) {
        // The list holds null when the user has no item.
        return Collections.singletonList(vChatVideoViewLayout.getItemByUserId(userId));
    }



    @Override
    public void processorLayout() {

    }

    @Override
    public void processScreenView(String userId, boolean isAddView) {
        vChatVideoViewLayout.processScreenView(userId,isAddView);
    }
}
