/*
 * Exposes the native conversation ListView to React Native and also serves as the list view for
 * ConversationManagePresenter. createViewInstance inflates the layout, fills a ListHolder and
 * stores it in curHolder, which every later callback and JS method reads, so they act on the most
 * recently created view. The presenter pushes lists into setRecentConvList, which updates the
 * adapter and the empty label and emits the unread total to JS. A long press builds a context menu
 * and records the conversation id in deleteId; onContextItemSelected acts on that id and then
 * reloads. QR scanning asks for the camera permission at runtime from Android M on.
 */
package com.garronix.im.btalk.modules.rn30;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.IChatingPanelPresenter;
import com.garronix.im.base.presenter.IConversationsManagePresenter;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.presenter.views.IChatRoomListView;
import com.garronix.im.base.presenter.views.IConversationListView;
import com.garronix.im.base.presenter.views.IRefreshConversation;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LaunchMonitor;
import com.garronix.im.btalk.BtalkApplication;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.activity.BarcodeScanActivity;
import com.garronix.im.btalk.activity.ChatActivity;
import com.garronix.im.btalk.adapter.RecentConvsAdapter;
import com.garronix.im.btalk.util.QRUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.AsyncActivityOperator;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.rn30.react.uimanager.ViewGroupManager;
import com.obdetro.react.activity.RNXActivity;
import com.obdetro.react.activity.RNXDelegate;
import com.evsafen.sdk.utils.ActivityRequestCodeUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ReactModule(name = BtalkListViewManager.NAME)
public class BtalkListViewManager extends ViewGroupManager<ViewGroup>
        implements IConversationListView, IRefreshConversation, IChatRoomListView,
        AbsListView.OnScrollListener, RNXDelegate.ContextItemSelectedListener {
    private static final String TAG = "RNXBTalkSessionListViewManager";
    public static final String NAME = "RNXBTalkSessionListViewManager";

    /**
     * The conversation type value that sets isFromChatRoom to true in recentConvClick.
     */
    private static final int TOTAL_CONVERSATION = 1;


    /**
     * Generated once per class load and shared by the camera permission request and
     * startActivityForResult, so both callbacks can recognise their own result.
     */
    private static final int SCAN_REQUEST = ActivityRequestCodeUtil.generateJsRequestCode();

    private final ReactApplicationContext mReactContext;

    /**
     * Item ids passed to menu.add and matched in onContextItemSelected.
     */
    private final int MENU_DELETE_RECORD = 0x111;
    private final int MENU_DELETE_CONVERSATION = 0x112;
    private final int MENU_MARK_READ_OR_UNREAD = 0x113;
    private final int MENU_STICK = 0x114;
    private final int MENU_MARK_ALL_READ = 0x115;
    /**
     * The holder of the last created view. Methods that use it need createViewInstance to have run
     * first.
     */
    private ListHolder curHolder;
    /**
     * Adapter position of the last unread conversation jumped to. It starts at 0 and only
     * onChatTabDoubleClick changes it.
     */
    private int mPreShowPosition;


    /**
     * Per-view state, also set as the root view's tag. deleteId carries the conversation id from
     * building the context menu to choosing a menu item.
     */
    public static class ListHolder {
        public View view;
        public TextView tvEmpty;
        public View headerView;
        public IConversationsManagePresenter convPresenter;
        public RecentConvsAdapter recentConvsAdapter;

        public String deleteId;
        public ListView list;
        public IChatingPanelPresenter panelPresenter;
    }

    public BtalkListViewManager(ReactApplicationContext reactContext) {
        mReactContext = reactContext;
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        // Records the absolute launch time and the milliseconds since launch when the list is
        // built; for example, launch at 1000 and now 1750 stores 750.
        LaunchMonitor.getInstance().put("appInit_atTime", BtalkApplication.sAppLaunchTime);
        LaunchMonitor.getInstance().put("viewInit_atTime", System.currentTimeMillis() - BtalkApplication.sAppLaunchTime);
        ViewGroup emtry = (ViewGroup) View.inflate(reactContext, R.layout.atom_ui_fragment_conversation_rn, null);
        ListHolder holder = new ListHolder();
        emtry.setTag(holder);
        holder.list = (ListView) emtry.findViewById(R.id.list);
        holder.tvEmpty = (TextView) emtry.findViewById(R.id.empty);
        // Must follow the findViewById lookups, because it installs the adapter and listeners on
        // holder.list.
        initViews(holder);
        holder.convPresenter = ConversationManagePresenter.getInstance();
        // From here on, presenter updates reach this manager through setRecentConvList and
        // getDeletedId.
        holder.convPresenter.setCoversationListView(this);
        holder.view = emtry;
        // Replaces any earlier holder, so older views stop receiving updates through this manager.
        curHolder = holder;
        holder.list.setOnScrollListener(this);
        return emtry;
    }

    /**
     * 扫码
     */
    public void startQrScan() {
        // Before Android M the camera permission is granted at install time, so scanning starts
        // directly. From M on, the current activity must be an RNXActivity, or the cast throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            scanQrCode();
        } else {
            mReactContext.getCurrentActivityAsync(new AsyncActivityOperator() {
                @Override
                public void operate(Activity activity) {
                    ((RNXActivity) activity).requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            SCAN_REQUEST,
                            new PermissionListener() {
                                @Override
                                public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                    // Results for other request codes are ignored, and this one
                                    // starts the scan.
                                    if (requestCode != SCAN_REQUEST) {
                                        return false;
                                    }
                                    scanQrCode();
                                    return true;
                                }
                            });
                }
            });
        }

    }

    private void scanQrCode() {
        final Intent scanIntent = new Intent(getContext(), BarcodeScanActivity.class);
        // The result listener is added before the activity starts. It removes itself at the first
        // onActivityResult it receives, even one with another request code.
        mReactContext.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {
                // 不管任何情况，都移除监听当前result
                mReactContext.removeActivityEventListener(this);
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // Only an OK result for SCAN_REQUEST with a non-empty "content" extra is passed to
                // QRUtil, together with the current activity.
                if (requestCode == SCAN_REQUEST && data != null && !TextUtils.isEmpty(data.getStringExtra("content"))) {
                    QRUtil.handleQRCode(data.getStringExtra("content"), mReactContext.getCurrentActivity());
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        });
        scanIntent.putExtra("scan_result", true);
        mReactContext.getCurrentActivityAsync(new AsyncActivityOperator() {
            @Override
            public void operate(Activity activity) {
                activity.startActivityForResult(scanIntent, SCAN_REQUEST);

            }
        });

    }

    /**
     * Called from JS when the screen reappears. The view tag is ignored, and the reload goes
     * through the presenter.
     */
    @ReactMethod
    public void viewWillAppear(int tag) {
        refreshConversation();
    }

    @Override
    public void resetListView() {
        // Posted to the main handler because a ListView's selection must change on the UI thread.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                curHolder.list.setSelection(0);
            }
        });
    }

    @ReactMethod
    public void screenToUnReadeMessage(int tag) {
        // The jump moves the ListView selection, so it is posted to the UI thread; the tag is
        // ignored and curHolder is used.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onChatTabDoubleClick(curHolder);
            }
        });
    }

    /**
     * Moves the list to the next conversation with unread messages after mPreShowPosition, starting
     * again from the top after the last.
     */
    public void onChatTabDoubleClick(final ListHolder holder) {
        // An empty adapter gives count 0, so the loop never runs and the modulo never divides by
        // zero. With count 5, mPreShowPosition 3 and unread only at 1, the loop checks 4, 0, then
        // 1 and selects 1 plus the header count. The current position is checked last, and if
        // nothing is unread the selection stays unchanged.
        int count = holder.recentConvsAdapter.getCount();
        for (int i = 1; i <= count; i++) {
            int position = (mPreShowPosition + i) % count;
            if (holder.recentConvsAdapter.getItem(position).getUnread_msg_cont() > 0) {
                mPreShowPosition = position;
                holder.list.setSelection(position + holder.list.getHeaderViewsCount());
                return;
            }
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Removes the context-item listener that each onCreateContextMenu adds, once the React
        // instance is torn down.
        RNXDelegate.removeContextItemSelectedListener(this);
    }


    private void initViews(final ListHolder holder) {
        // An adapter already on the holder is reused, not replaced.
        if (holder.recentConvsAdapter == null) {
            holder.recentConvsAdapter = new RecentConvsAdapter(getContext());
        }
        holder.list.setBackgroundColor(getContext().getResources().getColor(R.color.atom_ui_white));
        holder.list.setAdapter(holder.recentConvsAdapter);
        holder.list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                AdapterView.AdapterContextMenuInfo mInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The row position is shifted down by the header rows before lookup. A null item
                // shows a toast and logs the position instead of building a menu.
                RecentConversation recentConversation = holder.recentConvsAdapter.getItem(mInfo.position - holder.list.getHeaderViewsCount());

                if (recentConversation == null) {
                    ShadowToast.show(Toast.makeText(getContext(), "数据异常", Toast.LENGTH_SHORT));
                    Log.u(TAG, String.format("删除position:%s异常", Integer.toString(mInfo.position)));
                    return;
                }
                // deleteId is set before the menu is shown, so onContextItemSelected and
                // getDeletedId see the row that was long-pressed.
                holder.deleteId = recentConversation.getId();

                // MENU_STICK's label depends on getTop(), and MENU_MARK_READ_OR_UNREAD's label
                // depends on whether the unread count is zero; onContextItemSelected uses the same
                // tests.
                if (recentConversation.getTop() == 0) {
                    menu.add(0, MENU_STICK, 0, "置顶聊天");
                } else {
                    menu.add(0, MENU_STICK, 0, "取消置顶");
                }
                if (recentConversation.getUnread_msg_cont() == 0) {
                    menu.add(0, MENU_MARK_READ_OR_UNREAD, 0, "标记为未读");
                } else {
                    menu.add(0, MENU_MARK_READ_OR_UNREAD, 0, "标记为已读");
                }
                menu.add(0, MENU_DELETE_RECORD, 0, "删除聊天记录");
                menu.add(0, MENU_DELETE_CONVERSATION, 0, "删除会话");
                // The listener is added each time a menu is built and removed only in
                // onCatalystInstanceDestroy.
                RNXDelegate.addContextItemSelectedListener(BtalkListViewManager.this);
            }
        });

        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent.getAdapter() includes the header rows, so unlike the context menu no
                // header offset is subtracted. A null item is ignored by recentConvClick.
                RecentConversation item = (RecentConversation) parent.getAdapter().getItem(position);
                recentConvClick(item, view);
            }
        });
    }

    private void recentConvClick(final RecentConversation recentConversation, final View view) {
        if (recentConversation == null) {
            return;
        }
        int type = recentConversation.getConversationType();
        // Only types 0 and 1 open a chat; any other type does nothing.
        if (type == 0 || type == 1) {
            mReactContext.getCurrentActivityAsync(new AsyncActivityOperator() {
                @Override
                public void operate(Activity activity) {
                    Map params = new HashMap(2);
                    // Flags a mismatch between type and id length. Type 1 with an id that is not
                    // 32 characters is flagged, and so is type 0 with a 32-character id. A null id
                    // counts as length 0, so type 1 with a null id is flagged. The flag goes only
                    // into the log, and the chat opens anyway.
                    if (recentConversation.getConversationType() == 1
                            && StringUtils.nullToEmpty(recentConversation.getId()).length() != 32) {
                        params.put("conversion.error", true);
                    }
                    if (recentConversation.getConversationType() == 0
                            && StringUtils.nullToEmpty(recentConversation.getId()).length() == 32) {
                        params.put("conversion.error", true);
                    }
                    params.put("conversation", recentConversation);
                    Log.u("com.conversation.onclick", JsonUtils.getGson().toJson(params));
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    intent.putExtra("jid", recentConversation.getId());
                    // True only for type 1, the value of TOTAL_CONVERSATION.
                    intent.putExtra("isFromChatRoom",
                            recentConversation.getConversationType() == TOTAL_CONVERSATION);
                    activity.startActivity(intent);
                }
            });
        }
    }


    @Override
    public void setRecentConvList(final List<RecentConversation> convers) {
        // Adapter and view changes run on the UI thread. convers must not be null, because size()
        // is called on it even when the adapter is missing.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (curHolder.recentConvsAdapter != null) {
                    curHolder.recentConvsAdapter.setRecentConversationList(convers);
                }

                if (convers.size() == 0) {
                    curHolder.tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    curHolder.tvEmpty.setVisibility(View.GONE);
                }
                // The unread total is sent to JS as the "unReadMessageCount" event with a "count"
                // field every time a list arrives.
                int count = getUnReadTotalNum(convers);
                WritableMap wMap = Arguments.createMap();
                wMap.putInt("count", count);
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("unReadMessageCount", wMap);
            }
        });
    }

    /**
     * Sums the unread counts and skips conversations with getDisturb() > 0. For example, unread 3
     * (disturb 0), 5 (disturb 1) and 2 (disturb 0) give 5. A null or empty list gives 0.
     */
    public int getUnReadTotalNum(List<RecentConversation> convs) {
        int totalNum = 0;
        if (convs == null || convs.size() <= 0) {
            return totalNum;
        }
        for (RecentConversation conv : convs) {
            if (conv.getDisturb() > 0) {
                continue;
            }
            totalNum += conv.getUnread_msg_cont();
        }
        return totalNum;
    }

    @Override
    public void refreshConversation() {
        // Only asks the presenter to reload; the list itself changes when setRecentConvList is
        // called.
        curHolder.convPresenter.showRecentConvs();
    }

    @Override
    public String getDeletedId() {
        // Returns the id recorded when a context menu was last built, or null if none has been.
        return curHolder.deleteId;
    }

    @Override
    public Context getContext() {
        // The React application context, not an activity, is the Context used for the adapter,
        // toasts, colours and intents.
        return mReactContext;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Acts on the conversation the menu was opened for; the list reloads afterwards.
        RecentConversation conversation = ConversationManagePresenter.getInstance().getRecentConversationById(curHolder.deleteId);
        IRequestCallback reload = new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                refreshConversation();
            }
        };
        // MENU_STICK passes top == 0, so a pinned conversation is unpinned and an unpinned one
        // pinned. The read-status case passes unread > 0, which matches the label shown. Both JNI
        // cases reload in their callback, while the delete cases reload right after the presenter
        // call. Every item id returns true.
        switch (item.getItemId()) {
            case MENU_STICK:
                BJniUtil.stickConversation(curHolder.deleteId, conversation.getTop() == 0, reload);
                break;
            case MENU_MARK_READ_OR_UNREAD:
                BJniUtil.markConversationReadStatus(curHolder.deleteId, conversation.getUnread_msg_cont() > 0,
                        conversation.getConversationType(), reload);
                break;
            case MENU_DELETE_RECORD:
                curHolder.convPresenter.deleteChatRecord();
                refreshConversation();
                break;
            case MENU_DELETE_CONVERSATION:
                curHolder.convPresenter.deleteCoversation();
                refreshConversation();
                break;
        }
        return true;
    }

    @Override
    public void setGroupList(SparseArray<List<ChatRoom>> groups) {
        // Any change to the group list just reloads the whole conversation list.
        refreshConversation();
    }

    @Override
    public void refresh() {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (curHolder.recentConvsAdapter != null) {
                    curHolder.recentConvsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void refreshUserStatus() {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Unlike refresh, this assumes initViews has already set the adapter.
                curHolder.recentConvsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Left empty, so children sent from React are never attached to the list view.
     */
    @Override
    public void addView(ViewGroup parent, View child, int index) {
    }
}
