/*
 * Displays a forwarded chat record passed in as the IMMessage extra "message". The message's body
 * becomes the title, its time fills the right-hand action bar text, and its forward list is shown
 * through IMChatDetailAdapter. Avatars, names and departments are loaded per user through
 * ProfileUtils, and tapping an avatar opens that person's info. While resumed, the activity is
 * registered on EventBus, and each RefreshChatListEvent redraws the list.
 */
package com.garronix.im.btalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.DateTimeUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.adapter.IMChatDetailAdapter;
import com.garronix.im.btalk.util.NativeToRNTool;
import com.garronix.im.btalk.view.BtActionBar;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

public class ChatDetailActivity extends IMBaseActivity {

    private static final String TAG = "ChatDetailActivity";
    @BindView(R.id.atom_chat_detail_action_bar)
    BtActionBar mBtActionBar;
    @BindView(R.id.chat_record_lv)
    ListView mListView;

    /**
     * Set only when the intent carries "message"; initView and the time lookup in initActionBar
     * use it directly, so callers must supply that extra.
     */
    private IMMessage mIMMessage;

    private IMChatDetailAdapter mIMChatDetailAdapter;

    @Override
    protected void onCreate(final Bundle savesInstanceState) {
        super.onCreate(savesInstanceState);
        setContentView(R.layout.atom_ui_activity_chat_detail);
        ButterKnife.bind(this);
        // Order matters: views are bound first, then the message is read, and only then are the
        // list and action bar built from both.
        extraData();
        initView();
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with unregistration in onPause, so refresh events reach the list
        // only while the activity is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void initActionBar() {
        setActionBar(mBtActionBar);
        if (mIMMessage != null) {
            mBtActionBar.getTitleTextview().setText(mIMMessage.getBody());
        }
        TextView rightText = mBtActionBar.getRightText();
        rightText.setVisibility(View.VISIBLE);
        rightText.setTextColor(getResources().getColor(R.color.atom_ui_light_gray_b8));
        // The right-hand text holds the message time in small grey 12sp type.
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

        if (mIMMessage.getTime() != null) {
            mBtActionBar.getRightText().setText(DateTimeUtils.getTime(mIMMessage.getTime().getTime(), true));
        }
    }

    private void extraData() {
        Intent intent = getIntent();
        if (intent.hasExtra("message")) {
            mIMMessage = (IMMessage) intent.getSerializableExtra("message");
        }
    }

    private void initView() {
        mIMChatDetailAdapter = new IMChatDetailAdapter(this, mIMMessage.getForwardMsgList(), R.layout.atom_ui_item_chat_record);
        // The adapter calls back for each row's user; name and department are loaded only when the
        // adapter passes a view for them.
        mIMChatDetailAdapter.setUserProfileHandler(new ChatViewAdapter.UserProfileHandler() {
            @Override
            public void requestAvatarAndName(String userId, SimpleDraweeView avatarView, TextView nameView) {
                ProfileUtils.displayAvatarByUserId(userId, avatarView);
                if (nameView != null) {
                    ProfileUtils.loadNickName(userId, nameView, true);
                }
            }

            @Override
            public void requestDepartment(String userId, TextView departmentView) {
                if (departmentView != null) {
                    ProfileUtils.loadShortDepartment(userId, departmentView);
                }
            }
        });

        mIMChatDetailAdapter.setAvatarImageClickHandler(new ChatViewAdapter.AvatarImageClickHandler() {
            @Override
            public void onAvatarImageClickEvent(String userId) {
                NativeToRNTool.callRNPersonalInfo(userId);
            }
        });

        mIMChatDetailAdapter.setHandler(BtalkIMApp.mainHandler);
        mListView.setAdapter(mIMChatDetailAdapter);
    }

    /**
     * With greenrobot EventBus, an onEventMainThread method receives events on the main thread, so
     * the adapter can be refreshed here directly.
     */
    public void onEventMainThread(EventBusEvent.RefreshChatListEvent event) {
        LogUtil.d(TAG, "onEvent:EventBusEvent.RefreshChatListEvent");
        mIMChatDetailAdapter.notifyDataSetChanged();
    }
}
