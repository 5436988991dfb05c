/*
 * Lets the user pick a group member to mention, and hands that member's nickname and jid back to
 * the starting activity as the result. On each start, the presenter loads the room's members. Its
 * view callback stores the caller's power level, removes the current user's own entry, and fills
 * the adapter through the handler. The room info read from ext sets the at-all mode. Typing in the
 * search bar is debounced by a Timer and sent to BJniUtil.searchGroupMember. A result replaces the
 * list only while its keyword still matches the search box.
 */
package com.garronix.im.btalk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.SearchGroupMemberResult;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.presenter.IChatroomInfoPresenter;
import com.garronix.im.base.presenter.impl.ChatroomInfoPresenter;
import com.garronix.im.base.presenter.views.IChatMemberAdapter;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.ListUtil;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.MembersAdapter;
import com.garronix.im.btalk.view.BtSearchActionBar;
import com.garronix.im.btalk.view.MySearchView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AtListActivity extends IMBaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "AtListActivity";

    private PullToRefreshListView mMemberListView;
    private MembersAdapter adapter;

    private IChatroomInfoPresenter mChatRoomInfoPresenter;
    private ChatRoom mChatRoom;
    private BtSearchActionBar mSearchActionBar;
    /**
     * Stays "ALL" unless the room's ext JSON carries setting.AtAllMode. Any other value, together
     * with power level 9, blocks picking the "所有人" entry in onItemClick.
     */
    private String mAtAllMode = "ALL";
    private String jid;
    private int mMyPowerLevel;
    /**
     * Replaced on every keystroke, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer = new Timer();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the presenter is used, since getRoomId and the searches send jid. If the
        // extra is absent, jid stays null.
        injectExtras();
        setContentView(R.layout.atom_ui_activity_at_list);
        bindViews();

        mChatRoomInfoPresenter = new ChatroomInfoPresenter();
        mChatRoomInfoPresenter.setView(new IChatMemberAdapter() {
            @Override
            public void setMemberList(List<ChatRoomMember> members, int myPowerLevel, int addMembersScope) {
                // Stored right away, so onItemClick sees the level even before the posted list
                // update runs.
                mMyPowerLevel = myPowerLevel;
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        List<ChatRoomMember> otherMembers = ListUtil.filter(members, new ListUtil.ListFilter<ChatRoomMember>() {
                            @Override
                            public boolean accept(ChatRoomMember chatRoomMember) {
                                // True for null entries, entries without a nickname, and entries
                                // whose nickname differs from the current user's full name. Every
                                // entry whose nickname equals that name gets false.
                                return chatRoomMember == null
                                        || chatRoomMember.getNickName() == null
                                        || !chatRoomMember.getNickName().equals(CurrentPreference.getInstance().getFullName());
                            }
                        });
                        adapter.setMembers(otherMembers);
                    }
                });

            }

            @Override
            public String getRoomId() {
                return jid;
            }

            @Override
            public Context getContext() {
                return getApplicationContext();
            }

            @Override
            public void setChatroomInfo(ChatRoom chatRoom) {
                // A null room is ignored, which keeps the previous mChatRoom and at-all mode.
                if (chatRoom == null) {
                    return;
                }
                mChatRoom = chatRoom;
                setAtAllMode();
            }
        });
        initViews();
    }

    /**
     * Reads ext shaped like {"setting":{"AtAllMode":"X"}} and sets the mode to "X". Empty ext,
     * missing keys or malformed JSON (only logged) leave the mode unchanged. Relies on mChatRoom
     * being non-null, which setChatroomInfo ensures before calling.
     */
    private void setAtAllMode() {
        String ext = mChatRoom.getExt();
        if(!TextUtils.isEmpty(ext)){
            try {
                JSONObject jsonObject = new JSONObject(ext);
                if(jsonObject.has("setting")){
                     JSONObject setting = jsonObject.getJSONObject("setting");
                     if(setting.has("AtAllMode")){
                         mAtAllMode = setting.getString("AtAllMode");
                     }
                }
            } catch (JSONException e) {
                Log.d(TAG,e.toString());
            }
        }
    }
    /**
     * Finds the current user in the room's members by comparing jids case-insensitively, and takes
     * that member's power level. Stops at the first match and leaves mMyPowerLevel unchanged if
     * none matches. Needs mChatRoom set.
     */
    private void setLevel() {
        List<ChatRoomMember> chatRoomMemberList = mChatRoom.getMembers();
        String myUid = CurrentPreference.getInstance().getUserId();
        for (ChatRoomMember chatRoomMember : chatRoomMemberList) {
            if (chatRoomMember.getJid().toLowerCase().equals(myUid.toLowerCase())) {
                mMyPowerLevel = chatRoomMember.getPowerLevel();
                break;
            }
        }
    }

    private void bindViews() {
        mMemberListView = (PullToRefreshListView) findViewById(R.id.menber_of_chatroom_at);
        mSearchActionBar = (BtSearchActionBar) findViewById(R.id.my_action_bar);
    }

    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("jid")) {
            jid = extras.getString("jid");
        }
    }

    private void initViews() {

        // Has to come before getSupportActionBar, which returns the bar installed here.
        setSupportActionBar(mSearchActionBar);
        //去掉标题。
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mSearchActionBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSearchActionBar.getSearchView().changeQueryHint(getString(R.string.atom_ui_at_list_title));

        // Created only once, so the list view keeps a single adapter instance.
        if (adapter == null) {
            adapter = new MembersAdapter(this);
            mMemberListView.setAdapter(adapter);
            // In this pull-to-refresh library, MANUAL_REFRESH_ONLY turns off the pull gesture, so
            // the list only scrolls.
            mMemberListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        }

        mSearchActionBar.getSearchView().setOnQueryChangeListener(new MySearchView.OnQueryTextListener() {

            private final long DELAY = 500; // 监听输入，当500ms内输入框内没有改变，则发出查询请求

            @Override
            public boolean onQueryTextSubmit(String query) {
                LogUtil.d(TAG, "onQueryTextSubmit searchmemberkeyword:" + query);
                // Submitting searches at once, without waiting for the debounce.
                updateAtResult(query, jid);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                LogUtil.d(TAG, "onQueryTextChange searchmemberkeyword:" + newText);
                return false;
            }

            @Override
            public void afterTextChanged(final Editable s) {
                LogUtil.d(TAG, "afterTextChanged s" + s);
                final String query = s.toString();
                // Drops the search still pending from the previous keystroke. Typing "a" then "b"
                // within 500 ms cancels the "a" task, so only "ab" is searched, 500 ms after the
                // last key.
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       // Runs on the Timer's own thread. updateAtResult only
                                       // starts the native request, and its adapter changes are
                                       // posted to the handler.
                                       updateAtResult(query, jid);
                                   }
                               }
                        , DELAY
                );
            }

        });

        mMemberListView.getRefreshableView().setOnItemClickListener(this);
    }

    /**
     * Current search box text, used to discard replies for an older query.
     */
    public String getTerm() {
        return mSearchActionBar.getSearchView().getQuery().toString();
    }

    /**
     * The callback ignores empty results and any non-zero errCode, then parses the JSON with Gson.
     * It discards the reply if its keyword no longer equals getTerm(). For example, a late reply
     * for "a" arrives after the box already shows "ab".
     */
    public void updateAtResult(final String query, String roomid) {
        LogUtil.d(TAG, "--searchGroupMember--");
        LogUtil.d(TAG, "roomid:" + roomid + ",query:" + query);
        BJniUtil.searchGroupMember(roomid, query, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String message) {
                LogUtil.d(TAG, "searchGroupMember result:" + result + ",errCode:" + errCode + ",errMsg:" + message);
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    SearchGroupMemberResult groupMemberResult = JsonUtils.getGson().fromJson(result, SearchGroupMemberResult.class);
                    LogUtil.d(TAG, "searchGroupMember groupMemberResult:" + groupMemberResult);
                    if (null == groupMemberResult) {
                        return;
                    }

                    //如果结果的关键词与当前输入框内容不同，直接返回
                    if (!getTerm().equals(groupMemberResult.keyword)) {
                        return;
                    }

                    final List<ChatRoomMember> chatRoomMembers = groupMemberResult.members;
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first, so a reply with no members leaves an empty list after
                            // notifyDataSetChanged.
                            adapter.clear();
                            if (chatRoomMembers != null && chatRoomMembers.size() > 0) {
                                // An empty query goes through setMembers and returns early. A
                                // non-empty query appends with addAll and then notifies
                                // explicitly.
                                if (TextUtils.isEmpty(query)) {
                                    adapter.setMembers(chatRoomMembers);
                                    return;
                                } else {
                                    adapter.addAll(chatRoomMembers);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the member list is reloaded whenever the screen comes back.
        mChatRoomInfoPresenter.showMembers(false);
    }

    @Override
    public void onDestroy() {
        // Stops a pending debounced search from firing after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taken from the parent's adapter, so the item matches the position the click reported.
        final ChatRoomMember crm = (ChatRoomMember) parent.getAdapter().getItem(position);
        if (null == crm) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Blocks the "所有人" entry when the caller's power level is 9 and the room's at-all
                // mode is anything other than "ALL"; the activity stays open.
                if (TextUtils.equals("所有人",crm.getNickName()) && mMyPowerLevel == 9 && !mAtAllMode.equals("ALL")) {
                    ShadowToast.show(Toast.makeText(AtListActivity.this, "仅管理员和群主可@所有人", Toast.LENGTH_LONG));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("atName", crm.getNickName());
                intent.putExtra("atUserId", crm.getJid());
                // When this activity is hosted inside another, the result is set on that parent so
                // it reaches the starter.
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    getParent().setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
    }

}
