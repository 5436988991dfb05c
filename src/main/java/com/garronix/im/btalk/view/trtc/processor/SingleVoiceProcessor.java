/*
 * Shows the other party of a one-to-one voice call: avatar, name, user id and a mute icon, plus a
 * full-size screen-share overlay when that party shares their screen. processorView picks the
 * first member whose user id differs from the lowercased current user id and stores it in
 * otherMember and mAVChatMember, which every later method relies on, so it has to run first.
 * Refresh and layout do nothing, since the view shows one fixed member.
 */
package com.garronix.im.btalk.view.trtc.processor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.trtc.AVChatTXTCViewManager;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.trtc.VChatVideoItemView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * single voice call
 */
public class SingleVoiceProcessor implements VChatContentProcessor {
    private AVChatMember mAVChatMember;
    private SimpleDraweeView icon_iv;
    private TextView name_tv;
    private TextView uId_tv;
    private ImageView mMuteIv;
    private ViewGroup parent;
    private AVChatMember otherMember;
    private VChatVideoItemView videoItemView;


    @Override
    public void processorView(ViewGroup parent, AVRoomInfo avRoomInfo, Context context) {
        this.parent = parent;
        videoItemView = null;
        List<AVChatMember> members = avRoomInfo.getMembers();
        // On a null member list, or when no other member is found, nothing is inflated and the
        // view fields stay unset.
        if (members == null) return;
        otherMember = null;
        for (AVChatMember member : members) {
            String userId = member.getUserInfo().userId;
            // The current id is lowercased before an exact equals, so a member counts as the
            // current user only when its id matches in lowercase.
            String currentUserId = CurrentPreference.getInstance().getUserId().toLowerCase();
            if (!userId.equals(currentUserId)) {
                otherMember = member;
                break;
            }

        }
        if (otherMember == null || otherMember.getUserInfo() == null) return;
        mAVChatMember = otherMember;
        LayoutInflater from = LayoutInflater.from(context);
        View view = from.inflate(R.layout.atom_ui_view_vchat_invite, parent, true);
        icon_iv = (SimpleDraweeView) view.findViewById(R.id.atom_vchat_invite_icon);
        name_tv = (TextView) view.findViewById(R.id.atom_vchat_invite_name);
        uId_tv = (TextView) view.findViewById(R.id.atom_vchat_invite_uid);
        mMuteIv = (ImageView) view.findViewById(R.id.atom_vchat_voice_mute);

        FacebookImageUtil.loadWithCache(BtalkStringUtils.getGravatar(otherMember.getUserInfo().avatar,true), icon_iv);
        if (otherMember.getUserInfo().name != null) {
            name_tv.setText(otherMember.getUserInfo().name);
        }
        if (otherMember.getUserInfo().userId != null) {
            uId_tv.setText(otherMember.getUserInfo().userId);

            //处理邀请人正在共享屏幕
            int startSubRemoteByUserId = AVChatTXTCViewManager.getInstance().isStartSubRemoteByUserId(otherMember.getUserInfo().userId);
            // If the other party was already sharing before this view was built, the overlay is
            // shown right away.
            if(AVChatTXTCViewManager.ViewStatus.ALLOW_SHOW == startSubRemoteByUserId){
                showScreenShare();
            }

        }
        setMute();

    }
    @Override
    public void processorLayout() {
    }

    @Override
    public void processorRefresh(AVRoomInfo avRoomInfo) {
    }

    @Override
    public List<View> processorGetViewById(String userId) {
        // The current user, compared ignoring case, has no view here; anyone else gets the mute
        // icon, preceded by the overlay when one is shown.
        if(CurrentPreference.getInstance().getUserId().equalsIgnoreCase(userId)){
            return Collections.emptyList();
        }
        if(videoItemView != null){
            return Arrays.asList(new View[]{videoItemView, mMuteIv});
        }
        return Collections.singletonList(mMuteIv);
    }

    @Override
    public void processScreenView(String userId, boolean isSub) {
        // userId is not used: the overlay always belongs to otherMember. Showing does nothing if
        // an overlay already exists; hiding posts the icon event and drops the reference so a
        // later share creates a new view.
        if(isSub){
            showScreenShare();
        }else{
            EventBus.getDefault().post(new EventBusEvent.AVChat.ShowFullScreenIconEvent(false));
            parent.removeView(videoItemView);
            videoItemView = null;
        }

    }

    private void showScreenShare() {
        if(videoItemView == null){
            videoItemView = new VChatVideoItemView(parent.getContext());
            parent.addView(videoItemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoItemView.refreshData(otherMember);
            videoItemView.startScreenShareVIew();
            videoItemView.amplification(VChatVideoItemView.ShowStatus.SHOW_TWO);
            EventBus.getDefault().post(new EventBusEvent.AVChat.ShowFullScreenIconEvent(true));
        }
    }

    /**
     * The mute icon is visible only when the call manager reports no audio for the other party.
     */
    public void setMute() {
        boolean audioAvailable = AVChatTXTCViewManager.getInstance().getAudioAvailable(mAVChatMember.getUserInfo().userId);
        if (audioAvailable) {
            mMuteIv.setVisibility(View.GONE);
        } else {
            mMuteIv.setVisibility(View.VISIBLE);
        }
    }
}
