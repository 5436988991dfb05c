/*
 * Shows a group voice call as a four-column grid of members and can cover that grid with one
 * screen-share view. processorView builds the adapter from members whose status is not
 * Connect_Failed, and processorRefresh reloads it the same way. The overlay lives in
 * videoItemView, which showScreenShare creates and cancelCurrentScreenView removes, so at most one
 * exists at a time. processorView must run first, since the other methods use mAdapter and
 * mRecyclerView.
 */
package com.garronix.im.btalk.view.trtc.processor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.trtc.AVChatTXTCViewManager;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.AVChatVoiceRecyclerAdapter;
import com.garronix.im.btalk.view.trtc.VChatVideoItemView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * group voice call
 */
public class GroupVoiceProcessor implements VChatContentProcessor {

    private static final String TAG = "GroupVoiceProcessor";
    private AVChatVoiceRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private VChatVideoItemView videoItemView;

    @Override
    public void processorView(ViewGroup parent, AVRoomInfo avRoomInfo, Context context) {
        LayoutInflater from = LayoutInflater.from(context);
        View view = from.inflate(R.layout.atom_ui_vchat_content, parent, true);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.atom_vchat_content_recyclerview);
        mAdapter = new AVChatVoiceRecyclerAdapter(filtrationData(avRoomInfo.getMembers()),new WeakReference<>(context));
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        mRecyclerView.setAdapter(mAdapter);

        videoItemView = null;

        // Shows an overlay for the first non-failed member whose share status is ALLOW_SHOW, then
        // stops, so only one share is displayed.
        for (AVChatMember member : avRoomInfo.getMembers()) {
            int startSubRemoteByUserId = AVChatTXTCViewManager.getInstance().isStartSubRemoteByUserId(member.getUserInfo().userId);
            if((member.getStatus() == AVMemberStatus.AVMemberStatus_Connect_Failed.getType())){
                continue;
            }
            if(AVChatTXTCViewManager.ViewStatus.ALLOW_SHOW == startSubRemoteByUserId){
                showScreenShare(member);
                break;
            }
        }
    }


    @Override
    public void processorRefresh(AVRoomInfo avRoomInfo) {
        mAdapter.refreshData(filtrationData(avRoomInfo.getMembers()));
        mAdapter.notifyDataSetChanged();

        // The overlay follows its member through refreshes: it gets that member's fresh data, or
        // is removed when the member is no longer in the filtered list, for example after their
        // connection failed or they left.
        if(videoItemView != null){
            String userId = videoItemView.getAVChatMember().getUserInfo().userId;

            AVChatMember dataByUid = mAdapter.getDataByUid(userId);

            if(dataByUid == null){
                cancelCurrentScreenView();
                return;
            }

            videoItemView.refreshData(dataByUid);
        }
    }

    /**
     * Drops Connect_Failed members and keeps the rest in their original order; an empty input
     * gives an empty list.
     */
    private List<AVChatMember> filtrationData(List<AVChatMember> members) {
        List<AVChatMember> avChatMemberList = new ArrayList<>();
        for (final AVChatMember member : members) {
            if (member.getStatus() == AVMemberStatus.AVMemberStatus_Connect_Failed.getType()) {
                continue;
            }
            avChatMemberList.add(member);
        }
        return avChatMemberList;
    }

    @Override
    public void processorLayout() {

    }

    @Override
    public List<View> processorGetViewById(String userId) {
        // For the sharing user both the overlay and the grid voice view are returned so callers
        // update both; the map lookup may give null for a user without a voice view.
        if(videoItemView != null && videoItemView.getAVChatMember().getUserInfo().userId.equals(userId)){
            return Arrays.asList(new View[]{videoItemView, (View) mAdapter.getVoiceMap().get(userId)});
        }
        return Collections.singletonList((View) mAdapter.getVoiceMap().get(userId));
    }

    @Override
    public void processScreenView(String userId, boolean isSub) {
        // The current overlay is removed first, so a new share replaces the old one and isSub
        // false simply removes it; a member not found in the adapter gets no overlay.
        cancelCurrentScreenView();
        AVChatMember member = isSub ? mAdapter.getDataByUid(userId) : null;
        if(member != null){
            showScreenShare(member);
        }


    }

    /**
     * Created only when none exists. The view is added at MATCH_PARENT width and height to the
     * list's parent so it covers the list.
     */
    private void showScreenShare(AVChatMember member) {
        if(videoItemView == null){
            videoItemView = new VChatVideoItemView(mRecyclerView.getContext());
            ((ViewGroup)mRecyclerView.getParent()).addView(videoItemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            videoItemView.refreshData(member);
            videoItemView.startScreenShareVIew();
            videoItemView.amplification(VChatVideoItemView.ShowStatus.SHOW_TWO);
            EventBus.getDefault().post(new EventBusEvent.AVChat.ShowFullScreenIconEvent(true));

        }
    }

    private void cancelCurrentScreenView() {
        if(videoItemView != null){
            // Nulling the field lets the next showScreenShare create a fresh view.
            EventBus.getDefault().post(new EventBusEvent.AVChat.ShowFullScreenIconEvent(false));
            ((ViewGroup)mRecyclerView.getParent()).removeView(videoItemView);
            videoItemView = null;
        }
    }

}
