package com.garronix.im.btalk.adapter;

import android.content.Context;

import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.trtc.VChatContentVoiceView;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds each member's voice row and keeps a lookup from user id to the row's view.
 */
public class AVChatVoiceAdapter extends CommonAdapter<AVChatMember> {
    private ConcurrentHashMap<String, VChatContentVoiceView> voiceMap = new ConcurrentHashMap<>();
    public AVChatVoiceAdapter(Context context, List<AVChatMember> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, AVChatMember data) {
        //每个用户都有个语音view
        VChatContentVoiceView voiceView = (VChatContentVoiceView)holder.getView(R.id.atom_vchat_voice_item);
        // Keyed by user id, so a later bind for the same id replaces the entry; a row that is
        // re-bound is dropped from its earlier id first.
        voiceMap.values().remove(voiceView);
        voiceMap.put(data.getUserInfo().userId,voiceView);
        voiceView.setAVChatMember(data);
        voiceView.refreshData();
    }

    @Override
    public void changeData(List<AVChatMember> mData) {
        voiceMap.clear();
        super.changeData(mData);
    }


    public ConcurrentHashMap<String, VChatContentVoiceView> getVoiceMap(){
        return voiceMap;
    }
}
