/*
 * Lets the user pick contacts, then either creates a new group chat with them or adds them to an
 * existing room, depending on the mode passed in the launching intent. Intent extras set the mode,
 * the room, the preselected members and the ids that go on the no-change list; onCreate builds
 * mSelectedNodes from them and hands that list to the horizontal strip adapter and the contact
 * tree adapter, while the search callback appends to it. InvitedFriendsPresenter fills the contact
 * tree through initTreeView. Typing in the search bar schedules a delayed SearchPresenter lookup,
 * and its result fills an overlay list. The create button calls BJniUtil.createGroup or
 * addMembers, and their callbacks post back through getHandler to dismiss the progress dialog and
 * then finish or open the chat.
 */
package com.garronix.im.btalk.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.SearchGroupResult;
import com.garronix.im.base.jsonbean.SearchMsgResult;
import com.garronix.im.base.jsonbean.SearchPersonData;
import com.garronix.im.base.jsonbean.SearchUserResult;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.presenter.IInvitedFriendsPresenter;
import com.garronix.im.base.presenter.ISearchPresenter;
import com.garronix.im.base.presenter.impl.InvitedFriendsPresenter;
import com.garronix.im.base.presenter.impl.SearchPresenter;
import com.garronix.im.base.presenter.views.IInvitedFriendsView;
import com.garronix.im.base.presenter.views.ISearchView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.InvitationAdapter;
import com.garronix.im.btalk.adapter.InviteToChatroomHorizonalListviewAdapter;
import com.garronix.im.btalk.adapter.InviteTreeAdapter;
import com.garronix.im.btalk.view.BtSearchActionBar;
import com.garronix.im.btalk.view.HorizontalListView;
import com.garronix.im.btalk.view.MySearchView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatroomInvitationActivity extends IMBaseActivity implements View.OnClickListener, IInvitedFriendsView, ISearchView {
    private static final String TAG = ChatroomInvitationActivity.class.getSimpleName();
    /**
     * Mode values for the actionType extra. initViews and actionByOptional act only on 1 and 2;
     * any other value, including 0 when the extra is absent, keeps the layout's button text and
     * makes the button do nothing.
     */
    public static int ACTION_TYPE_CHREATE_GROUP = 1;
    public static int ACTION_TYPE_INVITATION = 2;
    public static int ACTION_TYPE_MULTI_SEL = 3;

    public static final String USER_ID_EXTRA = "userId";
    public static final String ACTION_TYPE_EXTRA = "actionType";
    public static final String ROOM_ID_EXTRA = "roomId";
    /**
     * The value is a list of ids joined by "-", with "_" standing in for "."; injectExtras turns
     * it back into selectedUserIds.
     */
    public static final String KEY_SELECTED_USER = "seluser";
    public static final String M_NOT_CHANGE_IDS_EXTRA = "mNotChangeIds";

    PullToRefreshListView lv_all_contacts;
    HorizontalListView hlv_selected_contacts;
    TextView btn_create;
    List<ChatRoomMember> mSelectedNodes;
    IInvitedFriendsPresenter mInvitedFriendsPresenter;
    ISearchPresenter mSearchPresenter;
    InviteTreeAdapter mTreeAdapter;
    InviteToChatroomHorizonalListviewAdapter mInviteToChatroomHorizonalListviewAdapter;

    String userId;
    int actionType;
    String roomId;
    String[] selectedUserIds;


    /**
     * Handed to both adapters as the no-change list. The extra replaces this default list
     * outright, and onCreate then adds the launching userId to whichever list is in place.
     */
    List<String> mNotChangeIds = new ArrayList<>();

    ProgressDialog progressDialog;

    ViewGroup search_panel;
    ListView lv_search_contacts;

    InvitationAdapter mInvationAdapter;

    BtSearchActionBar searchBar;

    /**
     * Holds whichever Timer the query listener is currently using, so onDestroy can cancel a
     * search that is still pending.
     */
    private Timer searchTimer;

    /**
     * Each key is read only if present, so a missing key leaves its default: null strings,
     * actionType 0 and an empty mNotChangeIds.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(USER_ID_EXTRA))
                userId = extras.getString(USER_ID_EXTRA);
            if (extras.containsKey(ACTION_TYPE_EXTRA))
                actionType = extras.getInt(ACTION_TYPE_EXTRA);
            if (extras.containsKey(ROOM_ID_EXTRA))
                roomId = extras.getString(ROOM_ID_EXTRA);
            if (extras.containsKey(M_NOT_CHANGE_IDS_EXTRA))
                mNotChangeIds = (List<String>) extras.getSerializable(M_NOT_CHANGE_IDS_EXTRA);
            if (extras.containsKey(KEY_SELECTED_USER)) {
                String selectedUsers = extras.getString(KEY_SELECTED_USER);
                if (!TextUtils.isEmpty(selectedUsers))
                    selectedUserIds = selectedUsers.replace("_", ".").split("-");
            }
        }
    }

    private void bindViews() {
        hlv_selected_contacts = (HorizontalListView) findViewById(R.id.hlv_selected_contacts);
        lv_all_contacts = (PullToRefreshListView) findViewById(R.id.lv_all_contacts);
        btn_create = (TextView) findViewById(R.id.btn_create);

        // The panel is looked up as a LinearLayout but kept as a ViewGroup, because only its
        // visibility is used.
        search_panel = (LinearLayout) findViewById(R.id.search_panel);
        lv_search_contacts = (ListView) findViewById(R.id.lv_search_contacts);

        btn_create.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "invitation_create");
        setContentView(R.layout.atom_ui_activity_invitation_chatroom);
        bindViews();
        // Must run before the selected list is seeded and before initViews, since both read
        // userId, selectedUserIds and actionType.
        injectExtras();
        mInvationAdapter = new InvitationAdapter(this);
        mInvitedFriendsPresenter = new InvitedFriendsPresenter(this);
        mInvitedFriendsPresenter.setInvitedFriendsView(this);
        mSearchPresenter = new SearchPresenter();
        mSearchPresenter.setSearchView(this);

        mSelectedNodes = new ArrayList<>();
        // The launching user goes first in the selection and is also added to the no-change list.
        if (!TextUtils.isEmpty(userId)) {
            mNotChangeIds.add(userId);
            ChatRoomMember userInfo = new ChatRoomMember();
            userInfo.setJid(userId);
            userInfo.setNickName(ProfileUtils.getNickByKey(userId));
            mSelectedNodes.add(userInfo);
        }
        if (selectedUserIds != null && selectedUserIds.length > 0) {
            for (String id : selectedUserIds) {
                // Only entries equal to userId are skipped; repeats inside selectedUserIds are
                // kept. Example: userId "a.b" with extra "a_b-c" gives the nodes [a.b, c].
                if (!id.equals(userId)) {
                    ChatRoomMember userInfo = new ChatRoomMember();
                    userInfo.setJid(id);
                    userInfo.setNickName(ProfileUtils.getNickByKey(id));
                    mSelectedNodes.add(userInfo);
                }
            }

        }

        // A checkbox click in the strip redraws both the tree and the strip. mTreeAdapter is
        // assigned later, in initViews, and this callback depends on that.
        mInviteToChatroomHorizonalListviewAdapter = new InviteToChatroomHorizonalListviewAdapter(this, new ICheckboxClickedListener() {
            @Override
            public void CheckobxClicked() {
                mTreeAdapter.notifyDataSetChanged();
                mInviteToChatroomHorizonalListviewAdapter.notifyDataSetChanged();
            }
        });

        mInviteToChatroomHorizonalListviewAdapter.setSelectedNodes(mSelectedNodes);
        mInviteToChatroomHorizonalListviewAdapter.setNoChangeIds(mNotChangeIds);
        initViews();
    }


    void initViews() {
        // Refresh happens only when started from code, so a pull gesture on the contact list does
        // nothing.
        lv_all_contacts.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        searchBar = (BtSearchActionBar) findViewById(R.id.my_action_bar);
        setSupportActionBar(searchBar);
        searchBar.getSearchView().changeQueryHint("搜索并选择被邀请人");
        searchBar.getSearchView().requestFocus();

        searchBar.getSearchView().setOnQueryChangeListener(new MySearchView.OnQueryTextListener() {
            private final long DELAY = 500;

            // The field initializer also stores the first Timer in searchTimer, so onDestroy can
            // cancel it even before any text is typed.
            private Timer timer = searchTimer = new Timer();

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query only hides the overlay; afterTextChanged still schedules a search
                // for "".
                if (TextUtils.isEmpty(s)) {
                    search_panel.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public void afterTextChanged(final Editable s) {
                LogUtil.d(TAG, "afterTextChanged s" + s);
                final String query = s.toString();
                // Debounce: only search once typing pauses
                timer.cancel();
                // A cancelled Timer cannot schedule again, so each keystroke creates a new one and
                // publishes it to searchTimer. Example: typing "a" and then "b" 200 ms later
                // cancels the search for "a", and only "ab" is searched, 500 ms after the second
                // key.
                timer = new Timer();
                searchTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread. The result comes back through
                        // setSearchUserResult, which moves the UI work onto the handler.
                        mSearchPresenter.searchUser(query);
                    }
                }, DELAY);
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        searchBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lv_search_contacts.setBackgroundColor(getResources().getColor(R.color.semitransparent_white));
        lv_search_contacts.setAdapter(mInvationAdapter);
        lv_all_contacts.setBackgroundColor(getResources().getColor(R.color.atom_ui_white));

        mInvationAdapter.setSearchResultChangeListner(new InvitationAdapter.SearchResultChangeListerner() {
            @Override
            public void onSelected(SearchPersonData searchPersonData) {
                ChatRoomMember userInfo = new ChatRoomMember();
                userInfo.setJid(searchPersonData.uid);
                userInfo.setNickName(searchPersonData.name);

                // Duplicate detection depends on how ChatRoomMember defines equality. The strip
                // and the tree are redrawn only when something is actually added.
                if (!mSelectedNodes.contains(userInfo)) {
                    mSelectedNodes.add(userInfo);
                    mInviteToChatroomHorizonalListviewAdapter.notifyDataSetChanged();
                    mTreeAdapter.notifyDataSetChanged();
                }
                // The query and the overlay are cleared whether or not the member was new.
                resetSelectedPanel();
            }
        });

        InvitationAdapter.ProtrailHandle protrailHandle = new InvitationAdapter.ProtrailHandle() {
            @Override
            public void onLoadUserProtrailLocal(SimpleDraweeView iv, String userId) {
                // The id is reduced to its bare form before the avatar is looked up.
                ProfileUtils.displayAvatarByUserId(BtalkStringUtils.parseBareJid(userId), iv);
            }
        };

        mInvationAdapter.setProtrailHandle(protrailHandle);

        if (ACTION_TYPE_CHREATE_GROUP == actionType) {
            btn_create.setText("创建并邀请群成员");
        } else if (ACTION_TYPE_INVITATION == actionType) {
            btn_create.setText("邀请以上成员");
        }

        // If the constructor throws IllegalAccessException, the error is only logged and
        // mTreeAdapter stays null.
        try {
            mTreeAdapter = new InviteTreeAdapter<>(lv_all_contacts, this, new ChatroomInvitationActivity.ICheckboxClickedListener() {
                @Override
                public void CheckobxClicked() {
                    mInviteToChatroomHorizonalListviewAdapter.notifyDataSetChanged();
                }
            });
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "ERROR", e);
        }
        hlv_selected_contacts.setAdapter(mInviteToChatroomHorizonalListviewAdapter);

        // The presenter answers through initTreeView, so the contact list stays empty until it has
        // delivered.
        mInvitedFriendsPresenter.loadTargetContacts();

        // The dialog is only built here; actionByOptional shows it and the request callbacks
        // dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }


    @Override
    public void initTreeView(Map<Integer, List<ChatRoomMember>> mapList) {
        mTreeAdapter.setNodes(mapList);
        mTreeAdapter.setSelectedList(mSelectedNodes);
        mTreeAdapter.setNotChangeList(mNotChangeIds);
        lv_all_contacts.setAdapter(mTreeAdapter);
    }


    @Override
    public void setResult(final boolean isSuccess) {
        // Posted through the handler, so the caller may be on any thread; the screen closes only
        // on success.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if (isSuccess)
                    finish();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending delayed search so it cannot fire after the activity is gone.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public List<ChatRoomMember> getSelectedFriends() {
        // Returns the field itself, so callers see later changes to the selection and any change
        // they make affects this screen.
        return mSelectedNodes;
    }

    /**
     * Each branch shows the progress dialog before starting its request; the request's callback
     * dismisses it on every outcome.
     */
    void actionByOptional() {
        if (ACTION_TYPE_CHREATE_GROUP == actionType) {
            progressDialog.show();
            createChatroom();
        } else if (ACTION_TYPE_INVITATION == actionType) {
            progressDialog.show();
            //开始邀请
            inviteMemberToChatroom();
        }
    }

    /**
     * 邀请聊天室回成员
     */
    public void inviteMemberToChatroom() {
        // Each member's jid is cut down to its local part and the list is sent as a JSON array,
        // for example ["alice","bob"].
        List<String> selectedContactUids = new ArrayList<>();
        for (ChatRoomMember userInfo : mSelectedNodes) {
            selectedContactUids.add(BtalkStringUtils.parseLocalpart(userInfo.getJid()));
        }
        final String ids = JsonUtils.getGson().toJson(selectedContactUids);
        LogUtil.d(TAG, "inviteMemberToChatroom ids:" + ids);

        BJniUtil.addMembers(ids, roomId, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errcode, final String msg) {
                LogUtil.d(TAG, "inviteMemberToChatroom result:" + result + ",errCode:" + errcode + ",errMsg:" + msg);
                // An empty result or a non-zero errcode counts as failure. The server message is
                // shown as a toast and the activity stays open, so the user can try again.
                if (TextUtils.isEmpty(result) || errcode != 0) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ShadowToast.show(Toast.makeText(ChatroomInvitationActivity.this, msg, Toast.LENGTH_SHORT));
                            // isDestroyed exists only from API 17, so on older devices the dialog
                            // is dismissed without this check. The toast is shown before the check
                            // in either case.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (isDestroyed()) {
                                    return;
                                }
                            }
                            progressDialog.dismiss();
                        }
                    });
                    return;
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (isDestroyed()) {
                                return;
                            }
                        }
                        progressDialog.dismiss();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 创建群聊
     */
    public void createChatroom() {
        // A selection made up of only the current user is refused. The dialog is dismissed first,
        // and the full jid is compared with CurrentPreference's user id.
        if (mSelectedNodes.size() == 1) {
            ChatRoomMember userInfo = mSelectedNodes.get(0);
            if (CurrentPreference.getInstance().getUserId().equals(userInfo.getJid())) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.atom_ui_create_group_with_self_error));
                builder.setPositiveButton(getResources().getString(R.string.atom_ui_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                return;
            }
        }

        // Members are encoded the same way as in inviteMemberToChatroom: local parts as a JSON
        // array.
        List<String> selectedContactUids = new ArrayList<>();
        for (ChatRoomMember userInfo : mSelectedNodes) {
            selectedContactUids.add(BtalkStringUtils.parseLocalpart(userInfo.getJid()));
        }
        final String chatroomMembers = JsonUtils.getGson().toJson(selectedContactUids);
        LogUtil.d(TAG, "createChatroom chatroomMembers=" + chatroomMembers);
        BJniUtil.createGroup("", "", chatroomMembers, "", new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errcode, String msg) {
                LogUtil.d(TAG, "createChatroom chatroom=" + result + ",errcode=" + errcode + ",errMsg=" + msg);
                if (TextUtils.isEmpty(result) || errcode != 0) {
                    dealCreateChatroom(false);
                    return;
                }
                // A null parse result is treated as failure. On success, roomId is replaced with
                // the new room's jid so dealCreateChatroom can pass it to ChatActivity, and the
                // room name is cached in InternDatas under that jid.
                ChatRoom room = JsonUtils.getGson().fromJson(result, ChatRoom.class);
                if (room != null) {
                    LogUtil.d(TAG, "createChatroom chatroom=" + result);
                    roomId = room.getJid();
                    InternDatas.saveName(roomId, room.getName());
                    LogUtil.d(TAG, "roomName =" + InternDatas.getName(roomId) + ",roomId=" + roomId);
                    dealCreateChatroom(true);
                } else {
                    dealCreateChatroom(false);
                }
            }
        });
    }

    /**
     * Both outcomes run on the handler. Success opens ChatActivity on the new room and closes this
     * screen; failure shows a toast and leaves the selection in place.
     */
    private void dealCreateChatroom(boolean isSuccess) {
        if (isSuccess) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }
                    progressDialog.dismiss();
                    Intent intent = new Intent(ChatroomInvitationActivity.this, ChatActivity.class);
                    intent.putExtra("jid", roomId);
                    intent.putExtra("isFromChatRoom", true);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    ShadowToast.show(Toast.makeText(ChatroomInvitationActivity.this, R.string.atom_ui_create_chatroom_failed, Toast.LENGTH_SHORT));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }
                    progressDialog.dismiss();
                }
            });

        }
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public String getFullName() {
        return CurrentPreference.getInstance().getFullName();
    }

    public void resetSelectedPanel() {
        // Clears the query without submitting it; the panel is then hidden explicitly.
        searchBar.getSearchView().setQuery("", false);
        search_panel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_create:
                actionByOptional();
                break;
        }
    }

    @Override
    public String getTerm() {
        // Read by setSearchUserResult to tell whether a result still matches what is typed.
        return searchBar.getSearchView().getQuery().toString();
    }

    @Override
    public void setSearchUserResult(final SearchUserResult result) {
        LogUtil.d(TAG, "setSearchUserResult result:" + result);
        if (result == null)
            return;
        // Ignore results for a query that is no longer current
        if (!getTerm().equals(result.keyword))
            return;
        final List<SearchPersonData> searchPersonDataList = result.users;
        // The overlay appears only for a non-empty list. An empty or null list hides it, and a
        // null list leaves the adapter's previous contents in place.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (searchPersonDataList != null) {
                    mInvationAdapter.setAllContacts(searchPersonDataList);
                    search_panel.setVisibility(searchPersonDataList.size() != 0 ? View.VISIBLE : View.GONE);
                } else {
                    search_panel.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Group and chat-history results are ignored here; only user results affect this screen.
     */
    @Override
    public void setSearchGroupResult(SearchGroupResult result) {

    }

    @Override
    public void setSearchHistoryChatResult(SearchMsgResult result) {

    }

    /**
     * Callback the adapters use to report a checkbox click, so this activity can redraw the other
     * view.
     */
    public interface ICheckboxClickedListener {
        void CheckobxClicked();
    }

}
