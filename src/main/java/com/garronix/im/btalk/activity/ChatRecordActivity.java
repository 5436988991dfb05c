/*
 * Shows the stored message history of one chat, either with a single user or with a group, in a
 * list that pages in both directions. injectExtras reads the chat id, the anchor message time and
 * the group flag from the launching intent. A ChatRecordPresenter is created with this activity as
 * its view and reads those values back through getFromId, getIsGroup and getCurrentMsgRecTime.
 * Pulling down or resuming asks for older messages and pulling up asks for newer ones. The
 * presenter hands results back through insertHistory2Head or addHistoryMessage, which update the
 * adapter on the handler's thread.
 */
package com.garronix.im.btalk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatRecordPresenter;
import com.garronix.im.base.presenter.impl.ChatRecordPresenter;
import com.garronix.im.base.presenter.views.IChatRecordView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.adapter.ExtendChatViewAdapter;
import com.garronix.im.btalk.view.BtActionBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ChatRecordActivity extends IMBaseActivity implements IChatRecordView {
    public static final String TAG = "ChatRecordActivity";

    /**
     * 用户的uid，如果是单聊，则为对话者的uid，如果是群聊，则是群id
     */
    private String mUid;

    /**
     * 当点击用户头像查看用户记录的时候，最后的消息纪录是消息发送的时间
     */
    private long mSelectedMsgTime;

    /**
     * 是否是群聊
     */
    private boolean mIsGroup;

    private IChatRecordPresenter mChatRecordPresenter;
    private PullToRefreshListView mRecordListView;

    private ExtendChatViewAdapter mAdapter;

    /**
     * True until the first non-null batch reaches insertHistory2Head, which then scrolls to the
     * bottom of the list instead of keeping the reading position.
     */
    private boolean mIsInit = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_ui_activity_chat_record);

        mRecordListView = (PullToRefreshListView) findViewById(R.id.recors_of_chat);

        // Must run before iniViews, because the adapter is built with mUid, and before the
        // presenter asks for the chat id, group flag or anchor time.
        injectExtras();

        mChatRecordPresenter = new ChatRecordPresenter();
        mChatRecordPresenter.setLocalChatRecordView(this);

        iniViews();
    }

    /**
     * 注入extras；
     */
    private void injectExtras() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("jid")) {
                mUid = bundle.getString("jid");
            }
            if (bundle.containsKey("selectedMsgTime")) {
                mSelectedMsgTime = bundle.getLong("selectedMsgTime");
            }
            if (bundle.containsKey("isFromGroup")) {
                mIsGroup = bundle.getBoolean("isFromGroup");
            }
        }
    }

    void iniViews() {
        BtActionBar myActionBar = (BtActionBar) this.findViewById(R.id.atom_chat_record_action_bar);
        setActionBar(myActionBar);

        // The null check lets the adapter, profile handler and refresh listener be set up only
        // once, even if iniViews is called again.
        if (mAdapter == null) {
            mAdapter = new ExtendChatViewAdapter(this, mUid, getHandler(), true, null);
            mAdapter.setUserProfileHandler(new ChatViewAdapter.UserProfileHandler() {
                @Override
                public void requestAvatarAndName(String uid, SimpleDraweeView avatarView, TextView nameView) {
                    ProfileUtils.displayAvatarByUserId(uid, avatarView);
                    if (nameView != null) {
                        ProfileUtils.loadNickName(uid, nameView, true);
                    }
                }

                @Override
                public void requestDepartment(String uid, TextView departmentView) {

                }
            });
            mRecordListView.setAdapter(mAdapter);
            // BOTH enables both gestures: pulling down fetches older history and pulling up
            // fetches newer history.
            mRecordListView.setMode(PullToRefreshBase.Mode.BOTH);
            mRecordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mChatRecordPresenter.loadOlderMsg();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mChatRecordPresenter.loadNewerMsg();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests another page of older messages; the first reply triggers the
        // initial scroll to the bottom through mIsInit.
        mChatRecordPresenter.loadOlderMsg();
        if (mIsGroup) {
            String name = InternDatas.getName(mUid);
            LogUtil.d(TAG, "roomId = " + mUid + "name=" + name);
            // A cached name equal to the generic "讨论组" label is not shown, so the title is left as
            // it was.
            if (!TextUtils.isEmpty(name) && !name.equals("讨论组")) {
                myActionBar.getTitleTextview().setText(name);
            }
            // With no cached name, the group info is fetched and its name is saved through
            // InternDatas.saveName, so later resumes take the cached branch; on an error, empty
            // result or failed parse, the raw group id becomes the title.
            if (TextUtils.isEmpty(name)) {
                LogUtil.d(TAG, "group name is null");
                BJniUtil.getGroupInfo(mUid, new IRequestCallback() {
                    @Override
                    public void handleCallback(String result, int errCode, String errMsg) {
                        LogUtil.d(TAG, "groupinfo:" + result + "errCode:" + errCode + ",errMsg:" + errMsg);
                        if (!TextUtils.isEmpty(result) && errCode == 0) {
                            ChatRoom chatRoom = JsonUtils.getGson().fromJson(result, ChatRoom.class);
                            if (chatRoom != null) {
                                InternDatas.saveName(chatRoom.getJid(), chatRoom.getName());
                                myActionBar.getTitleTextview().setText(chatRoom.getName());
                            } else {
                                myActionBar.getTitleTextview().setText(mUid);
                            }
                        } else {
                            myActionBar.getTitleTextview().setText(mUid);
                        }
                    }
                });
            }
        } else {
            // For single chats the bare form of the jid is used both for the nickname lookup and
            // as the fallback title when no nickname comes back.
            ProfileUtils.loadNickName(BtalkStringUtils.parseBareJid(mUid), true, new ProfileUtils.LoadNickNameCallback() {
                @Override
                public void finish(String nickName) {
                    if (!TextUtils.isEmpty(nickName)) {
                        myActionBar.getTitleTextview().setText(nickName);
                    } else {
                        myActionBar.getTitleTextview().setText(BtalkStringUtils.parseBareJid(mUid));
                    }
                }
            });
        }
    }

    @Override
    public String getFromId() {
        return mUid;
    }

    @Override
    public boolean getIsGroup() {
        return mIsGroup;
    }

    @Override
    public void addHistoryMessage(final List<IMMessage> historyMessage) {
        // Posting to the handler means the list and adapter are changed on the handler's thread,
        // not on whichever thread the presenter calls from.
        this.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Called before the emptiness check so the refresh indicator stops even when no
                // newer messages arrive.
                mRecordListView.onRefreshComplete();
                if (historyMessage != null && historyMessage.size() > 0) {
                    mAdapter.addNewMsgs(historyMessage);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public long getCurrentMsgRecTime() {
        // The time of the message the user selected, used by the presenter as the starting point
        // for loading records; it stays 0 when the intent has no such extra.
        return mSelectedMsgTime;
    }

    @Override
    public void insertHistory2Head(final List<IMMessage> historyMessage) {
        this.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mRecordListView.onRefreshComplete();

                // A null batch returns before any scrolling, so mIsInit stays true and the next
                // non-null batch is still treated as the first.
                if (historyMessage == null) {
                    return;
                }
                if (historyMessage.size() > 0) {
                    mAdapter.addOldMsg(historyMessage);
                    mAdapter.notifyDataSetChanged();
                }

                if (mIsInit) {
                    // First load example: 20 messages give a count of 20, so row 19, the newest,
                    // is selected and the list opens at the bottom.
                    mRecordListView.getRefreshableView().setSelection(mAdapter.getCount() - 1);
                    mIsInit = false;
                } else {
                    // After 15 older messages are put at the head, selecting row 15 puts back at
                    // the top the row that was first before the insert, so the view does not jump;
                    // an empty batch selects row 0.
                    mRecordListView.getRefreshableView().setSelection(historyMessage.size());
                }
            }
        });
    }
}
