/*
 * Search screen that waits for a 500 ms pause in typing, then asks SearchPresenter on a background
 * executor for users, groups or messages, choosing the call from a scope bit mask and an optional
 * conversation id. Results come back through the ISearchView setters, are dropped if their keyword
 * no longer matches the query, and are posted to the handler to fill three section adapters that
 * share one list. Tapping a result opens a chat, a chat record or a room info page, unless intent
 * flags select the share, sel_trans_result or sel_trans_user mode, where startChatActivity ends
 * the screen instead.
 */
package com.garronix.im.btalk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.common.TransMsgHelper;
import com.garronix.im.base.jsonbean.SearchGroupResult;
import com.garronix.im.base.jsonbean.SearchMsgResult;
import com.garronix.im.base.jsonbean.SearchPersonData;
import com.garronix.im.base.jsonbean.SearchUserResult;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.ISearchPresenter;
import com.garronix.im.base.presenter.ITransferRecentConVPresenter;
import com.garronix.im.base.presenter.impl.SearchPresenter;
import com.garronix.im.base.presenter.impl.TransferRecentConvPresenter;
import com.garronix.im.base.presenter.views.ISearchView;
import com.garronix.im.base.presenter.views.ITransferRecentConvView;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.view.BaseInfoBinderable;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.GroupInfoAdapter;
import com.garronix.im.btalk.adapter.RecentConvsAdapter;
import com.garronix.im.btalk.adapter.SearchChatingAdapter;
import com.garronix.im.btalk.adapter.SectionedListAdapter;
import com.garronix.im.btalk.adapter.UserGroupInfoAdapter;
import com.garronix.im.btalk.adapter.UserInfoAdapter;
import com.garronix.im.btalk.util.NativeToRNTool;
import com.garronix.im.btalk.view.BtSearchActionBar;
import com.garronix.im.btalk.view.MySearchView;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 搜索界面
 * 支持根据search_scope查询User、Group、Messages
 */
public class SearchActivity extends IMBaseActivity implements ISearchView, View.OnTouchListener {

    public static final String TAG = "SearchActivity";

    /**
     * Intent extra keys; a non-null bundle without SEARCH_SCOPE resets scope to
     * SEARCH_SCOPE_USER_GROUP_MSG.
     */
    public static final String SEARCH_SCOPE = "search_scope";//intent搜索范围key
    public static final String SEARCH_TERM = "search_term";//intent搜索关键字key

    /**
     * Scope bits can be combined with OR, e.g. SEARCH_SCOPE_USER | SEARCH_SCOPE_GROUPS = 6; bit 1
     * selects the combined search in doSearchByKeyword.
     */
    public static final int SEARCH_SCOPE_USER_GROUP_MSG = 1;//用户群组消息，搜索
    public static final int SEARCH_SCOPE_USER = 1 << 1;
    public static final int SEARCH_SCOPE_GROUPS = 1 << 2;
    public static final int SEARCH_SCOPE_MSG = 1 << 3;
    public static final String CONVERSATION_ID = "conversationId";

    private BtSearchActionBar mSearchActionBar;
    private ListView mSearchResultLv;
    private ListView mRecentConvsLv;
    private ISearchPresenter mSearchPresenter;
    private UserGroupInfoAdapter mUserInfoAdapter;
    private UserGroupInfoAdapter mGroupInfoAdapter;
    private SearchChatingAdapter mSearchChatingAdapter;
    private ITransferRecentConVPresenter conversationPresenter;
    private RecentConvsAdapter mRecentConvsAdapter;
    private SectionedListAdapter mSearchAdapter;

    /**
     * Kept only when the intent has no extras; 0b1111 = 15 includes bit 1, so it also takes the
     * combined search.
     */
    private int scope = 0b1111;
    private boolean mIsSelectTransUser;
    private String mSearchTerm;
    /**
     * Payload and its type for the sel_trans_user mode, read from the intent only when that flag
     * is true.
     */
    private Serializable mTransMsg;
    private int mTransType;
    private boolean mIsTransResult;
    public static final String IS_FROM_SHARE = "isFromShare";
    private boolean mIsFromShare = false;
    private String mConversationId;
    /**
     * Holds the current debounce timer so onDestroy can cancel a search that is still pending.
     */
    private Timer mSearchTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_ui_activity_seach);

        // Views, extras, presenter and adapters must all exist before initViews, which attaches
        // the adapters, reads the mode flags and may set a preset query.
        bindViews();

        injectExtra(getIntent());

        mSearchPresenter = new SearchPresenter();
        mSearchPresenter.setSearchView(this);

        initAdapters();

        initViews();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending debounced search from running after the screen is gone.
        if (mSearchTimer != null) {
            mSearchTimer.cancel();
        }
        super.onDestroy();
    }

    private void bindViews() {
        mRecentConvsLv = (ListView) findViewById(R.id.atom_search_recent_conversation);
        mSearchResultLv = (ListView) findViewById(R.id.atom_search_result_list_view);
    }

    private void injectExtra(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {


            if (bundle.containsKey(SEARCH_SCOPE)) {
                scope = bundle.getInt(SEARCH_SCOPE);
            } else {
                scope = SEARCH_SCOPE_USER_GROUP_MSG;
            }

            if (bundle.containsKey("sel_trans_user")) {
                mIsSelectTransUser = bundle.getBoolean("sel_trans_user");
            }

            if (bundle.containsKey("sel_trans_result")) {
                mIsTransResult = bundle.getBoolean("sel_trans_result");
            }

            // In other modes mTransMsg stays null and mTransType stays 0.
            if (mIsSelectTransUser) {
                mTransMsg = bundle.getSerializable("trans_msg");
                mTransType = bundle.getInt("trans_type");
            }

            if (bundle.containsKey(SEARCH_TERM)) {
                mSearchTerm = bundle.getString(SEARCH_TERM);
            }

            if (bundle.containsKey(IS_FROM_SHARE)) {
                mIsFromShare = bundle.getBoolean(IS_FROM_SHARE);
            }

            if (bundle.containsKey(CONVERSATION_ID)) {
                mConversationId = bundle.getString(CONVERSATION_ID);
            }
        }
    }

    /**
     * The null checks make this safe to call again; the section order (users, groups, messages)
     * fixes the order of the result list.
     */
    private void initAdapters() {
        if (mUserInfoAdapter == null) {
            mUserInfoAdapter = new UserInfoAdapter(this, new ArrayList<BaseInfoBinderable>(), R.layout.atom_ui_item_searched_result);
        }
        if (mGroupInfoAdapter == null) {
            mGroupInfoAdapter = new GroupInfoAdapter(this, new ArrayList<BaseInfoBinderable>(), R.layout.atom_ui_item_searched_result);
        }
        if (mSearchChatingAdapter == null) {
            mSearchChatingAdapter = new SearchChatingAdapter(this, new ArrayList<IMMessage>(), R.layout.atom_ui_item_searched_result);
        }
        if (mSearchAdapter == null) {
            mSearchAdapter = new SectionedListAdapter();
            mSearchAdapter.addSection(mUserInfoAdapter);
            mSearchAdapter.addSection(mGroupInfoAdapter);
            mSearchAdapter.addSection(mSearchChatingAdapter);
        }
    }


    private void initViews() {
        mSearchActionBar = findViewById(R.id.atom_search_action_bar);
        setSupportActionBar(mSearchActionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mSearchResultLv.setBackgroundColor(getResources().getColor(R.color.atom_ui_white));
        mSearchResultLv.setAdapter(mSearchAdapter);
        mSearchResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item's class decides the action: messages open the chat record, and user or
                // group entries open a chat or a room page.
                Object object = parent.getItemAtPosition(position);
                if (object != null) {
                    if (object instanceof IMMessage) {
                        IMMessage msg = (IMMessage) object;

                        Intent msgIntent = new Intent(SearchActivity.this, ChatRecordActivity.class);
                        // Passes the conversation id, the message time in milliseconds and a group
                        // flag that is true only when the chat type equals "groupchat".
                        msgIntent.putExtra("jid", msg.getConversationID());
                        msgIntent.putExtra("selectedMsgTime", msg.getTime().getTime());
                        msgIntent.putExtra("isFromGroup", "groupchat".equals(msg.getChatType()));

                        startActivity(msgIntent);

                    } else if (object instanceof BaseInfoBinderable) {
                        BaseInfoBinderable binder = (BaseInfoBinderable) object;

                        // 1: user, 2: group
                        if (binder.type == BaseInfoBinderable.CONTACT_TYPE) {
                            LogUtil.d(TAG, binder.id);
                            startChatActivity(binder.name, binder.id, false);
                        } else if (binder.type == BaseInfoBinderable.GROUP_TYPE) {

                            // connection is true only when ChatRoom.getIsJoined() returned 1 in
                            // setSearchGroupResult, so only joined groups open the group chat
                            // directly.
                            if (binder.connection) {
                                startChatActivity(binder.name, binder.id, true);
                            } else {
                                // The toast appears only in the sel_trans_user mode; in every mode
                                // an unjoined group opens its info page and this screen finishes.
                                if (mIsSelectTransUser) {
                                    ShadowToast.show(Toast.makeText(getApplicationContext(), "未加入该群组,请先加入!", Toast.LENGTH_LONG));
                                }
                                Intent intent = new Intent(SearchActivity.this, ChatroomInfoActivity.class);
                                intent.putExtra("roomId", binder.id);
                                startActivity(intent);
                                finish();
                            }
                        }

                    }
                }
            }
        });

        mSearchActionBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSearchActionBar.getSearchView().setOnQueryChangeListener(new MySearchView.OnQueryTextListener() {
            // The initializer also stores the timer in mSearchTimer so onDestroy reaches the same
            // object this listener later replaces.
            private Timer timer = mSearchTimer = new Timer();
            private final long DELAY = 500;//ms

            @Override
            public boolean onQueryTextSubmit(String query) {


                // Submit is consumed without action; searches start only from afterTextChanged.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                LogUtil.d(TAG, "onQueryTextChange() newText:" + newText);
                // Non-empty text shows the results; the recent list is toggled only in the
                // sel_trans_user mode, since only that mode sets it up.
                if (!TextUtils.isEmpty(newText)) {
                    mSearchResultLv.setVisibility(View.VISIBLE);
                    if (mIsSelectTransUser) {
                        mRecentConvsLv.setVisibility(View.GONE);
                    }
                } else {
                    if (mIsSelectTransUser) {
                        mRecentConvsLv.setVisibility(View.VISIBLE);
                    }
                    mSearchResultLv.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d(TAG, "afterTextChanged s" + s);

                final String query = s.toString();

                // A cancelled Timer cannot schedule again, so each change cancels the old one and
                // creates a new one; typing "a" then "ab" within 500 ms runs only the search for
                // "ab".
                timer.cancel();
                timer = mSearchTimer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer thread; doSearchByKeyword moves the work on to
                        // BackgroundExecutor.
                        doSearchByKeyword(query);
                    }
                }, DELAY);
            }
        });
        // Without a preset term the field takes focus; otherwise the term is put into the search
        // view with setQuery.
        if (TextUtils.isEmpty(mSearchTerm)) {
            mSearchActionBar.getSearchView().getEditFocus();
        } else {
            mSearchActionBar.getSearchView().setQuery(mSearchTerm, true);
        }

        // Touching either list hides the keyboard through onTouch.
        mSearchResultLv.setOnTouchListener(this);

        /**
         * 初始化transPresenter starting
         */
        if (mIsSelectTransUser) {

            if (mRecentConvsAdapter == null) {
                mRecentConvsAdapter = new RecentConvsAdapter(this);
            }

            conversationPresenter = new TransferRecentConvPresenter();
            conversationPresenter.setView(new ITransferRecentConvView() {
                @Override
                public void setRecentConvList(final List<RecentConversation> convers) {
                    // The list is applied inside a Runnable posted to the activity handler rather
                    // than on the caller's thread.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mRecentConvsAdapter.setRecentConversationList(convers);
                        }
                    });
                }
            });

            mRecentConvsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The header occupies position 0 and carries no data, so tapping it yields
                    // null and is skipped; type 0 opens a one-to-one chat, 1 a group chat, and any
                    // other type does nothing.
                    Object object = parent.getItemAtPosition(position);
                    if (object != null) {
                        RecentConversation conversation = (RecentConversation) object;
                        if (conversation.getConversationType() == 0) {
                            startChatActivity(conversation.getFullname(), conversation.getId(), false);
                        } else if (conversation.getConversationType() == 1) {
                            startChatActivity(conversation.getFullname(), conversation.getId(), true);
                        }
                    }
                }
            });
            // The header is added before setAdapter and shifts every item position by one.
            View recentConvListHeader = LayoutInflater.from(this).inflate(R.layout.atom_ui_activity_seach_recentlist_header, null, false);
            mRecentConvsLv.addHeaderView(recentConvListHeader);
            mRecentConvsLv.setAdapter(mRecentConvsAdapter);
            mRecentConvsLv.setOnTouchListener(this);
            mRecentConvsLv.setVisibility(View.VISIBLE);
            // Results arrive later through setRecentConvList.
            conversationPresenter.showRecentConvs();
        }
    }

    void doSearchByKeyword(final String keyword) {
        LogUtil.d(TAG, "doSearchByKeyword() keyword:" + keyword);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked in order: bit 1 set (scope 1 or 15) calls searchByKeyword; else bit 8
                // with a conversation id searches inside that conversation; anything else, e.g.
                // scope 8 without an id or scope 6, passes the mask to
                // searchUserOrGroupOrMsgByKeyword.
                if ((SearchActivity.this.scope & SEARCH_SCOPE_USER_GROUP_MSG) == SEARCH_SCOPE_USER_GROUP_MSG) {
                    mSearchPresenter.searchByKeyword(keyword);
                } else if ((SearchActivity.this.scope & SEARCH_SCOPE_MSG) == SEARCH_SCOPE_MSG && !TextUtils.isEmpty(mConversationId)) {
                    mSearchPresenter.searchMsgsInConv(keyword, mConversationId);
                } else {
                    mSearchPresenter.searchUserOrGroupOrMsgByKeyword(keyword, SearchActivity.this.scope);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
        // Returning false leaves the touch to the list, so scrolling and item clicks still work.
        return false;
    }

    /**
     * The result setters compare this text with the keyword each result carries.
     */
    @Override
    public String getTerm() {
        return mSearchActionBar.getSearchView().getQuery().toString();
    }


    @Override
    public void setSearchUserResult(SearchUserResult results) {
        LogUtil.d(TAG, "setSearchUserResult() results:" + results);
        if (null == results) return;
        //按关键字过滤结果
        if (!getTerm().equals(results.keyword)) return;

        List<SearchPersonData> list = results.users;

        // A null user list becomes empty, which clears the user section once posted.
        if (list == null) {
            list = new ArrayList<>();
        }
        int size = list.size();
        final List<BaseInfoBinderable> conversationList = new ArrayList<>(size);
        if (size > 0) {
            BaseInfoBinderable tempConv;
            for (SearchPersonData person : list) {
                tempConv = new BaseInfoBinderable();

                // CONTACT_TYPE makes a tap on this row open a person rather than a group.
                tempConv.id = person.uid;
                tempConv.name = person.name;
                tempConv.type = BaseInfoBinderable.CONTACT_TYPE;
                tempConv.desc = person.dept;
                tempConv.imageUrl = person.avatar;

                conversationList.add(tempConv);
            }
        }
        // Adapter data is replaced on the handler's thread, then the sectioned adapter is told to
        // redraw.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mUserInfoAdapter.setDatas(conversationList);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setSearchGroupResult(SearchGroupResult results) {
        LogUtil.d(TAG, "setSearchGroupResult() results:" + results);
        if (null == results) return;
        //按关键字过滤结果
        if (!getTerm().equals(results.keyword)) return;

        List<ChatRoom> groups = results.groups;
        if (groups == null) {
            groups = new ArrayList<ChatRoom>();
        }
        int size = groups.size();
        final List<BaseInfoBinderable> groupInfoList = new ArrayList<>(size);
        if (size > 0) {
            BaseInfoBinderable tempConv;
            for (ChatRoom chatRoom : groups) {
                tempConv = new BaseInfoBinderable();

                tempConv.id = chatRoom.getJid();
                tempConv.name = chatRoom.getName();
                tempConv.desc = chatRoom.getDescription();
                tempConv.type = BaseInfoBinderable.GROUP_TYPE;
                // This flag lets onItemClick choose between the group chat and the room info page.
                tempConv.connection = chatRoom.getIsJoined() == 1;
                tempConv.imageUrl = chatRoom.getPicUrl();

                groupInfoList.add(tempConv);
            }
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mGroupInfoAdapter.setDatas(groupInfoList);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setSearchHistoryChatResult(SearchMsgResult results) {
        if (null == results) return;

        // Message results are not compared with the current term, and a null historyMsgs list is
        // passed straight to the adapter.
        final List<IMMessage> messageList = results.historyMsgs;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "setSearchHistoryChatResult() results:" + messageList);
                mSearchChatingAdapter.setDatas(messageList);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The three section adapters share one SectionedListAdapter, so each update redraws the whole
     * result list.
     */
    private void notifyDataSetChanged() {
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Modes are checked in fixed priority: share, then sel_trans_result, then sel_trans_user, then
     * a plain group or person open; each of the first three returns or finishes.
     */
    private void startChatActivity(String name, String jid, boolean isMuc) {

        if (mIsFromShare) {
            // Reuses the incoming intent so its extras are carried into ChatActivity along with
            // jid and the group flag.
            Intent intent = getIntent();
            intent.setClass(SearchActivity.this, ChatActivity.class);
            intent.putExtra("isFromShare", true);
            intent.putExtra("jid", jid);
            if (isMuc) {
                intent.putExtra("isFromChatRoom", true);
            } else {
                intent.putExtra("isFromChatRoom", false);
            }
            startActivity(intent);
            finish();
            return;
        }

        if (mIsTransResult) {
            // After the user confirms, jid and is_muc go back to the caller with RESULT_OK;
            // cancelling leaves the screen open.
            showDialog(name, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.putExtra("jid", jid);
                    intent.putExtra("is_muc", isMuc);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return;
        }

        if (mIsSelectTransUser) {
            // A fresh UUID identifies the forwarded message; it is registered with TransMsgHelper
            // before the SendTransMsg event carrying it is posted, then the screen closes.
            String msg_id = UUID.randomUUID().toString();
            TransMsgHelper.getInstance().addMsg(msg_id);
            EventBus.getDefault().post(new EventBusEvent.SendTransMsg(mTransMsg, jid, isMuc, mTransType, msg_id));
            finish();
        } else if (isMuc) {
            Intent intent = new Intent(SearchActivity.this, ChatActivity.class);
            intent.putExtra("jid", jid);
            intent.putExtra("isFromChatRoom", true);
            startActivity(intent);
        } else {
            // One-to-one targets outside the special modes go to NativeToRNTool.callRNPersonalInfo
            // with the jid instead of opening a chat.
            NativeToRNTool.callRNPersonalInfo(jid);
        }
    }

    private void showDialog(String content, DialogInterface.OnClickListener cb) {
        // The name fills the %s in the confirm text; the negative button has no listener, so it
        // only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(String.format("确认发送到%s", content))
                .setPositiveButton("发送", cb)
                .setNegativeButton("取消", null)
                .show();
    }

}
