package com.garronix.im.btalk.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.presenter.IChatroomInfoPresenter;
import com.garronix.im.base.presenter.impl.ChatroomInfoPresenter;
import com.garronix.im.base.presenter.views.IChatRoomInfoView;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.util.List;

/**
 * A group one is not a member of ("roomId" extra): its picture, name, description and member
 * count, and a button to join it; once joined, the group's chat opens in its place.
 */
public class ChatroomInfoActivity extends IMBaseActivity implements IChatRoomInfoView {
    private String roomId;
    private ChatRoom mChatRoom;
    private IChatroomInfoPresenter mPresenter;
    private SimpleDraweeView mAvatarView;
    private TextView mNameView;
    private TextView mDescView;
    private TextView mCountView;
    private Button mJoinButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roomId = getIntent().getStringExtra("roomId");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        mAvatarView = new SimpleDraweeView(this);
        root.addView(mAvatarView, new LinearLayout.LayoutParams(padding * 4, padding * 4));
        mNameView = new TextView(this);
        root.addView(mNameView);
        mDescView = new TextView(this);
        root.addView(mDescView);
        mCountView = new TextView(this);
        root.addView(mCountView);
        mJoinButton = new Button(this);
        mJoinButton.setText("加入群聊");
        mJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJoinButton.setEnabled(false);
                mPresenter.joinChatRoom();
            }
        });
        root.addView(mJoinButton);
        setContentView(root);

        mPresenter = new ChatroomInfoPresenter();
        mPresenter.setView(this);
        if (!TextUtils.isEmpty(roomId)) {
            mPresenter.showInfo();
        }
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public ChatRoom getChatroomInfo() {
        return mChatRoom;
    }

    @Override
    public void setChatroomInfo(final ChatRoom chatRoom) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mChatRoom = chatRoom;
                if (chatRoom == null) {
                    return;
                }
                mNameView.setText(chatRoom.getName());
                mDescView.setText(!TextUtils.isEmpty(chatRoom.getDescription()) ? chatRoom.getDescription() : chatRoom.getSubject());
                ProfileUtils.displayGroupAvatar(chatRoom.getJid(), chatRoom.getPicUrl(), R.drawable.atom_ui_ic_my_chatroom,
                        ChatroomInfoActivity.this, mAvatarView);
            }
        });
    }

    @Override
    public void setMemberList(List<ChatRoomMember> members, int myPowerLevel, int addMembersScope) {
        setMemberCount(members == null ? 0 : members.size());
    }

    @Override
    public void setMemberCount(final int count) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mCountView.setText(count + "人");
            }
        });
    }

    @Override
    public void setJoinResult(final boolean success, final String errMsg) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mJoinButton.setEnabled(true);
                if (success) {
                    ChatActivity.gotoChatAcitvity(ChatroomInfoActivity.this, roomId, "groupchat");
                    finish();
                } else {
                    ShadowToast.show(Toast.makeText(ChatroomInfoActivity.this,
                            TextUtils.isEmpty(errMsg) ? "加入失败" : errMsg, Toast.LENGTH_SHORT));
                }
            }
        });
    }

    @Override
    public void setExitResult(boolean success) {
    }

    @Override
    public void setUpdateResult(boolean success, String errMsg) {
    }
}
