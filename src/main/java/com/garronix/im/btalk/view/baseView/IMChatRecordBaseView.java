/*
 * Base row for chat history records: it binds its child views after inflation and implements
 * IMessageItem so code written against that interface can use a record row. Avatar, name and
 * department lookups and avatar clicks go through optional handlers and are skipped when none is
 * set. The progress and error getters hand back fresh, unattached views and the status view is
 * null.
 */
package com.garronix.im.btalk.view.baseView;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 聊天历史基类
 * 
 */
public class IMChatRecordBaseView extends RelativeLayout implements
    IMessageItem {
    private static final String TAG = "IMChatRecordView";

    protected ChatViewAdapter.UserProfileHandler userProfileHandler;
    protected ChatViewAdapter.AvatarImageClickHandler mAvatarImageClickHandler;

    protected SimpleDraweeView mIconView;
    protected TextView mName_tv;
    protected TextView mTime_tv;
    protected LinearLayout mContent_ll;
    protected TextView mExt_tv;
    protected TextView mDepartment_tv;

    protected IMMessage message;
    protected int position;
    protected Handler handler;

    public IMChatRecordBaseView(Context context) {
        super(context);
    }

    public IMChatRecordBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMChatRecordBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById();
    }

    /**
     * Runs from onFinishInflate; an id missing from a subclass layout leaves the matching field
     * null.
     */
    protected void findViewById() {
        mIconView = (SimpleDraweeView) this.findViewById(R.id.atom_chat_detail_icon);
        mName_tv = (TextView) this.findViewById(R.id.atom_chat_detail_name);
        mTime_tv = (TextView) this.findViewById(R.id.atom_chat_detail_time);
        mContent_ll = (LinearLayout) this.findViewById(R.id.atom_chat_detail_content);
        mExt_tv = (TextView) this.findViewById(R.id.atom_detail_ext_info_right);
        mDepartment_tv = (TextView) this.findViewById(R.id.atom_chat_detail_department);
    }

    public void setUserProfileHandler(ChatViewAdapter.UserProfileHandler userProfileHandler) {
        this.userProfileHandler = userProfileHandler;
    }

    public void setAvatarImageClickHandler(ChatViewAdapter.AvatarImageClickHandler avatarImageClickHandler) {
        this.mAvatarImageClickHandler = avatarImageClickHandler;
    }


    /**
     * Does nothing when no userProfileHandler is set, so the avatar and name stay as they were.
     */
    protected void requestAvatarAndName(String uid, SimpleDraweeView imageView, TextView tvNick) {
        if (userProfileHandler != null) {
            userProfileHandler.requestAvatarAndName(uid, imageView, tvNick);
        }
    }

    protected void requestDepartmentName(String uid, TextView textView) {
        if (userProfileHandler != null) {
            userProfileHandler.requestDepartment(uid, textView);
        }
    }

    protected void onAvatarImageClickEvent(String uid) {
        if (mAvatarImageClickHandler != null) {
            mAvatarImageClickHandler.onAvatarImageClickEvent(uid);
        }
    }

    @Override
    public IMMessage getMessage() {
        return message;
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * Stores only handler and message; position is not assigned here and keeps its last value, 0
     * by default.
     */
    protected void setMessage(Handler handler, IMMessage message) {
        this.message = message;
        this.handler = handler;
    }

    /**
     * 通过IMessageItem接口，获取ProgressBar的方法
     */
    @Override
    public ProgressBar getProgressBar() {
        // A new view is created on every call and attached nowhere, so changes made to it are
        // never shown.
        return new ProgressBar(getContext());
    }

    /**
     * 通过IMessageItem接口，获取ErrImageView的方法
     */
    @Override
    public ImageView getErrImageView() {
        return new ImageView(getContext());
    }

    /**
     * 获取StatusView-->该类并不会用到 因此返回null
     */
    @Override
    public TextView getStatusView() {
        return null;
    }

    @Override
    public TextView getExtInfoView() {
        // Falls back to a fresh detached TextView when the layout has no ext info view, so callers
        // always get a non-null view.
        return mExt_tv == null ? new TextView(getContext()) : mExt_tv;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * GONE also frees the space the avatar took, unlike INVISIBLE.
     */
    public void setIconViewStatus(boolean isShow) {
        mIconView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
