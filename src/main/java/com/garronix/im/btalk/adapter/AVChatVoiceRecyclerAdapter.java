/*
 * Binds a list of call members to RecyclerView rows, each row holding one voice content view. It
 * also keeps a map from each member's user id to the view currently showing that member, which
 * callers reach through getVoiceMap. onCreateViewHolder inflates a row and its holder looks up the
 * voice view once. onBindViewHolder moves that view's map entry to the bound member's id and
 * pushes the member into the view. refreshData swaps the whole list and redraws every row.
 */
package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.trtc.VChatContentVoiceView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 语音通话内容视图列表，处理多个成员
 */
public class AVChatVoiceRecyclerAdapter extends RecyclerView.Adapter<AVChatVoiceRecyclerAdapter.ViewHolder>  {
    private static final String TAG = "AVChatVideoRecyclerAdap";

    private ConcurrentHashMap<String, VChatContentVoiceView> voiceMap = new ConcurrentHashMap<>();
    private List<AVChatMember> mDatas;
    private WeakReference<Context> mContextWeakReference;

    public AVChatVoiceRecyclerAdapter(List<AVChatMember> mDatas, WeakReference<Context> contextWeakReference) {
        this.mDatas = mDatas;
        mContextWeakReference = contextWeakReference;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is held only weakly, so it must still be reachable whenever a row is
        // created.
        View view = LayoutInflater.from(mContextWeakReference.get()).inflate(R.layout.atom_vchat_content_voice_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //每个用户都有个语音view
        VChatContentVoiceView voiceView = holder.mVChatContentVoiceView;
        // Keyed by user id; a recycled holder re-bound to another member is moved from its old id
        // to the new id.
        voiceMap.values().remove(voiceView);
        // The member's user id must be non-null, because ConcurrentHashMap rejects null keys.
        voiceMap.put(mDatas.get(position).getUserInfo().userId,voiceView);
        voiceView.setAVChatMember(mDatas.get(position));
        voiceView.refreshData();
    }

    @Override
    public int getItemCount() {
        // A null list, for example before refreshData, gives no rows instead of failing.
        if (mDatas==null){
            return 0;
        }else {
            return mDatas.size();
        }
    }

    public void refreshData(List<AVChatMember> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public ConcurrentHashMap<String, VChatContentVoiceView> getVoiceMap(){
        return voiceMap;
    }

    public AVChatMember getDataByUid(String uid){
        // Scans in list order and returns the first member with a matching id, or null if none
        // matches.
        for (AVChatMember item:mDatas){
            if (item.getUserInfo().userId.equals(uid)){
               return item;
            }
        }
        return null;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private VChatContentVoiceView mVChatContentVoiceView;

        // 1.声明VH和构造函数
        public ViewHolder(View itemView) {
            super(itemView);
            // The voice view is found once per holder, so later binds reuse it without searching
            // the view tree.
            mVChatContentVoiceView = (VChatContentVoiceView)itemView.findViewById(R.id.atom_vchat_voice_item);
        }
    }
}
