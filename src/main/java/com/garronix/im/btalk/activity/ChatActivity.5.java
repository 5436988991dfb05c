package com.garronix.im.btalk.activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.NewCustomEnum;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.module.AboveMessageBean;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.ICloudRecordPresenter;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.structs.FuncButtonDesc;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ExtendChatViewAdapter;
import com.garronix.im.btalk.model.chatextfunc.FuncHanlder;
import com.garronix.im.btalk.model.chatextfunc.FuncItem;
import com.garronix.im.btalk.model.chatextfunc.FuncMap;
import com.garronix.im.btalk.trtc.JumpVChatActivityImpl;
import com.garronix.im.btalk.util.CacheView;
import com.garronix.im.btalk.util.ForbidManager;
import com.garronix.im.btalk.util.SchemeUtil;
import com.garronix.im.btalk.view.ChatAboveListView;
import com.garronix.im.btalk.view.chatextfunc.OperationView;
import com.garronix.im.btalk.view.dialog.NewCustomDialog;
import com.garronix.im.btalk.view.messageview.CalendarCardView;
import com.garronix.im.btalk.view.trtc.VChatTopHintView;
import com.garronix.im.common.CommonConfig;
import com.garronix.im.common.ForbidSendImage;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;
import com.facebook.react.common.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.videolib.utils.DialogHelper;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends IMBaseActivity implements View.OnClickListener,
        IVChatTopHintListener, View.OnFocusChangeListener, PermissionCallback, IChatView,
        SensorEventListener, IShowNickView, View.OnLongClickListener, PageRecorder.PageStateChangeConfiger {
    public static final String TAG = ChatActivity.class.getSimpleName();
    private IChatingPresenter chatingPresenter;
    boolean isFromChatRoom;
    private String jid;
    private RelativeLayout mBottomLayout;
    private RelativeLayout mBottomMeetingLl;
    private LinearLayout mBottomMoreLl;
    private RelativeLayout mForbidLayout;
    private LinearLayout mInputContainerRl;
    private NewEmojiAtEditText mInputEditTv;
    private CardView mJumpMsgView;
    private TextView mJumpTextView;
    private OperationView mOperationView;
    private ViewGroup mPersonalStatusRoot;
    private PullToRefreshListView mRefreshListView;
    /**
     * Each request code is drawn once per instance, in field order, when the activity is built,
     * and is passed back with its permission request.
     */
    private final int SHOW_CAMERA = PermissionDispatcher.getRequestCode();
    private final int SEND_VIDEO = PermissionDispatcher.getRequestCode();
    private final int READ_FILE = PermissionDispatcher.getRequestCode();
    private final int VCHAT_VIDEO = PermissionDispatcher.getRequestCode();
    private final int VCHAT_VOIDE = PermissionDispatcher.getRequestCode();
    protected ExtendChatViewAdapter adapter = null;
    private ChatAboveListView mChatAboveListView;

    private View mBottomLine;
    private LinearLayout mReplyBar;
    private View mReplyLine;
    private TextView mReplyTextView;
    private String mReplyMsg = "";
    private String mDisplayReplyMsg = "";

    @Override
    public void cancelMore() {
        // Leaving more mode restores the input bar and re-anchors the bottom line above
        // atom_bottom_frame. Share selection is then turned off and the list redrawn.
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomMoreLl.setVisibility(View.GONE);
        mBottomMeetingLl.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLine.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.atom_bottom_frame);
        mBottomLine.setLayoutParams(params);
        adapter.changeShareStatus(false);
        adapter.notifyDataSetChanged();
    }


    private VChatTopHintView mVChatTopHintView;


    @Override
    public void showOneBtnAlert(String title, CharSequence msg, boolean cancelable, DialogInterface.OnClickListener buttonClickListener) {
        DialogHelper.showOneButtonDialog(this, title, msg, cancelable, buttonClickListener);
    }


    @Override
    public void showAVRoomInfo(AVRoomInfo avRoomInfo) {
        // The above-list banner is hidden while the call hint shows. Dismissing the hint does not
        // bring the banner back.
        mVChatTopHintView.setVisibility(View.VISIBLE);
        mVChatTopHintView.initView(avRoomInfo);
        mChatAboveListView.setVisibility(View.GONE);
    }

    @Override
    public void dismissAVRoomInfo() {
        mVChatTopHintView.setVisibility(View.GONE);
    }

    @Override
    public void goToAVChatSearch(int chatType) {
        // The audio event name is the default. Only the video media type switches it.
        String sendEventName = "com.garronix.sharp.chatview.group.inputBox.audiocall.click";
        if (AVMediaType.AVMediaType_Video.getType() == chatType) {
            sendEventName = "com.garronix.sharp.chatview.group.inputBox.videocall.click";
        }
        Log.u(sendEventName, "{}");
        Intent intent = new Intent(this, VChatSearchActivity.class);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("group_id", jid);
        // Search type 1 is passed with this group's jid as the group id.
        intent.putExtra("vchat_search_type", 1);
        startActivity(intent);

    }

    @Override
    public void gotoAVChat(String roomID, int chatType) {
        JumpVChatActivityImpl.getInstance().createSingleAVRoom(chatType, roomID, this);

    }


    @Override
    public long getCurrentNewTime() {
        // Returns the time of the last message in the adapter, or 0 when there are none or the
        // last item is null.
        if (adapter.getCount() == 0) {
            return 0;
        }
        IMMessage imMessage = adapter.getItem(adapter.getCount() - 1);
        if (imMessage != null) {
            return imMessage.getTime().getTime();
        } else {
            return 0L;
        }
    }

    @Override
    public void addNewMessage(final List<IMMessage> newMessages) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The refresh indicator is stopped even when nothing arrived, so an empty page
                // does not leave it spinning.
                mRefreshListView.onRefreshComplete();
                if (newMessages == null || newMessages.size() == 0) {
                    return;
                }
                adapter.addNewMsgs(newMessages);
            }
        });
    }

    @Override
    public void setViewMode(final int viewMode) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.u(TAG, String.format("mode:%d", viewMode));
                // The presenter's int is converted to a pull-to-refresh mode before it is applied.
                PullToRefreshBase.Mode mode = PullToRefreshBase.Mode.mapIntToValue(viewMode);
                mRefreshListView.setMode(mode);
            }
        });
    }

    @Override
    public void showCustomDialog(final NewCustomEnum succ, final String toJid) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                new NewCustomDialog(ChatActivity.this).showDialog(succ, toJid);
            }
        });
    }

    @Override
    public int getUseMessage(List<IMMessage> iMMessages, long lastkey) {
        if (iMMessages == null) {
            return 0;
        }
        Set<String> set = new HashSet<>();
        for (IMMessage message : adapter.getMessages()) {
            if (message.getTime().getTime() == lastkey) {
                set.add(message.getId());
            }
        }
        int useContain = 0;
        for (IMMessage message : iMMessages) {
            if (set.contains(message.getId())) {
                useContain++;
            }
        }
        return iMMessages.size() - useContain;
    }

    @Override
    public void showJumpMessage(final int type, final IMMessage msg, final int count) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "show Jump Message");
                if (adapter.getCount() > 0) {
                    // The loop stops at the adapter count too, because the visible range can run
                    // past the adapter's last item.
                    int start = ((ListView) mRefreshListView.getRefreshableView()).getFirstVisiblePosition();
                    int end = ((ListView) mRefreshListView.getRefreshableView()).getLastVisiblePosition();
                    for (int i = start; i <= end && i < adapter.getCount(); i++) {
                        IMMessage iteMessage = adapter.getItem(i);
                        // Reaching this point with a non-empty adapter needs msg to be non-null.
                        if (msg.getId().equals(iteMessage.getId())) {
                            // The message is already visible, so no jump hint is needed
                            clearUnread();
                            return;
                        }
                    }
                }

                // Type 1 is an @ mention and type 2 a new-message count. Any other type keeps
                // whatever text the hint had before.
                if (type == 1) {
                    mJumpTextView.setText("有人@我");
                }
                if (type == 2) {
                    mJumpTextView.setText(String.format("%d条新消息", count));
                }
                mJumpMsgView.setVisibility(View.VISIBLE);
                // The tagged message is the one the hint points to.
                mJumpMsgView.setTag(msg);
            }
        });
    }

    @Override
    public void setForbid(boolean status) {
        ForbidManager.getInstance().setForbid(status);
        // The view is updated from the manager's state after the write, and only the forbidden
        // case changes it here.
        if (ForbidManager.getInstance().getForbid()) {
            mForbidLayout.setVisibility(View.VISIBLE);
            mForbidLayout.setOnClickListener(this);
            // Forbidding also swaps the editor background and hint so the locked state is visible.
            mInputContainerRl.setBackground(getResources().getDrawable(R.drawable.atom_ui_editor_forbid));
            mInputEditTv.setHint("禁止输入");
        }
    }

    @Override
    public void aboveUpdate(final AboveMessageBean aboveMessageBean) {
        if (aboveMessageBean != null) {
            // For type 4 the cached calendar card for this schedule is marked stale on the calling
            // thread, before the UI-thread show.
            if (aboveMessageBean.getType() == 4) {
                CacheView.dataNeedUpdated(CalendarCardView.class, aboveMessageBean
                        .getScheduleId());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChatAboveListView.show(aboveMessageBean);
                    mChatAboveListView.invalidate();
                }
            });

        }
    }

    /**
     * 拼接本人状态信息
     */
    @Override
    public void setPersonalStatus(String state, String iconUri) {
        // Bean 1 is removed only when both the state and the icon are empty. If either has a
        // value, bean 1 is submitted with both.
        if (TextUtils.isEmpty(state) && TextUtils.isEmpty(iconUri)) {
            mPersonalStatusRoot.setVisibility(View.GONE);
            chatingPresenter.removeNoticeInfo(AboveMessageBean.getBean(1));
        } else {
            AboveMessageBean bean = AboveMessageBean.getBean(1);
            bean.setText(state);
            bean.setIconUri(iconUri);
            chatingPresenter.submitNoticeInfo(bean);
        }

    }

    ///---------------------------------------private---------------------------------------

    private void loadMoreHistory() {
        LogUtil.d(TAG, "loadMoreHistory()");
        // The history load runs off the UI thread. Its results come back through addNewMessage,
        // which posts to the handler.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ((ICloudRecordPresenter) chatingPresenter).showMoreOldMsg(isFromChatRoom);
                LogUtil.d("debug", "history");
            }
        });
    }


    private void loadMoreNewHistory() {
        Log.d(TAG, "loadMoreNewHistory");
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ((ICloudRecordPresenter) chatingPresenter).showMoreNewMsg(isFromChatRoom);
                LogUtil.d("debug", "history");
            }
        });
    }

    private void sendMessage() {
        LogUtil.d(TAG, "sendMessage()");
        // Empty or whitespace-only input is not sent, and the reply state is kept.
        if (mInputEditTv.getText() == null || mInputEditTv.getText().toString().trim().length() < 1) {
            return;
        }
        //普通文字消息
        chatingPresenter.sendMsg();
        // Reply and input state are reset only after sendMsg returns, so anything sendMsg reads
        // from these views still holds the typed text and reply.
        mReplyMsg = "";
        mDisplayReplyMsg = "";
        mReplyTextView.setText("");
        mReplyLine.setVisibility(View.GONE);
        mReplyBar.setVisibility(View.GONE);
        mInputEditTv.clearAtList();
        mInputEditTv.setText("");
    }


    private FuncMap initGridData() {
        // Ids 1, 2, 4, 9, 10 and 11 are fixed. Shake and 接龙 take ids from genNewId, so they depend
        // on how many items were registered before them.
        FuncMap funcMap = new FuncMap();
        FuncItem item1 = new FuncItem();
        item1.id = 1;
        item1.icon = "res:///2131231950";
        item1.textId = getString(R.string.atom_ui_photo);
        item1.hanlder = new FuncHanlder() {
            @Override
            public void handelClick() {
                // When image sending is forbidden, the photo picker opens only through a
                // permission request answered under SHOW_CAMERA.
                if (ForbidSendImage.isForbid()) {
                    PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                            new int[]{1, 32 * 2, 32 * 1},
                            ChatActivity.this,
                            SHOW_CAMERA);
                } else {
                    choosePictrueSource();
                }
            }
        };
        funcMap.regisger(item1);

        // The file item exists only when image sending is not forbidden.
        if (!ForbidSendImage.isForbid()) {
            item1 = new FuncItem();
            item1.id = 2;
            item1.icon = "res:///2131231948";
            item1.textId = getString(R.string.atom_ui_file);
            item1.hanlder = new FuncHanlder() {
                @Override
                public void handelClick() {
                    // The interceptor's listener is built and called at once with a null view.
                    accessIntercept("file", view -> {
                        PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                                new int[]{32 * 2, 32 * 1},
                                ChatActivity.this,
                                READ_FILE);
                        WmonitorUtils.counter("sharp.detail.addmore.sendFile", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
                    }).onClick(null);

                }
            };
            funcMap.regisger(item1);
        }

        item1 = new FuncItem();
        item1.id = 4;
        item1.icon = "res:///2131231951";
        item1.textId = getString(R.string.atom_ui_video);
        item1.hanlder = new FuncHanlder() {
            @Override
            public void handelClick() {
                if (ForbidSendImage.isForbid()) {
                    PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                            new int[]{1, 2 * 8, 32 * 2, 32 * 1},
                            ChatActivity.this,
                            SEND_VIDEO);
                } else {
                    chooseVideoSource();
                }
            }
        };
        funcMap.regisger(item1);

        //发送抖动
        if (!isFromChatRoom) {
            item1 = new FuncItem();
            item1.id = funcMap.genNewId();
            item1.icon = "res:///2131231953";
            item1.textId = getString(R.string.atom_ui_shake);
            item1.hanlder = new FuncHanlder() {
                @Override
                public void handelClick() {
                    shake();
                    WmonitorUtils.counter("sharp.detail.addmore.windowViborate", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
                }
            };
            funcMap.regisger(item1);
        }

        item1 = new FuncItem();
        item1.id = 9;
        item1.icon = "res:///2131231949";
        item1.textId = getString(R.string.atom_ui_vchat_voice);
        item1.hanlder = new FuncHanlder() {
            @Override
            public void handelClick() {
                //音视频通话
                PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                        new int[]{1, 2 * 8, 32 * 2, 32 * 1},
                        ChatActivity.this,
                        VCHAT_VOIDE);
                WmonitorUtils.counter("sharp.detail.addmore.audioCall", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
            }
        };
        funcMap.regisger(item1);

        item1 = new FuncItem();
        item1.id = 10;
        item1.icon = "res:///2131231954";
        item1.textId = getString(R.string.atom_ui_vchat_video);
        item1.hanlder = new FuncHanlder() {
            @Override
            public void handelClick() {
                PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                        new int[]{1, 2 * 8, 32 * 2, 32 * 1},
                        ChatActivity.this,
                        VCHAT_VIDEO);
                WmonitorUtils.counter("sharp.detail.addmore.videoCall", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
            }
        };
        funcMap.regisger(item1);

        item1 = new FuncItem();
        item1.id = 11;
        item1.icon = "res:///2131231952";
        item1.textId = "新建日程";
        item1.hanlder = new FuncHanlder() {
            @Override
            public void handelClick() {
                jumpToCreateSchedule();
                WmonitorUtils.counter("sharp.detail.addmore.newEvent", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
            }
        };
        funcMap.regisger(item1);

        if (isFromChatRoom) {
            item1 = new FuncItem();
            item1.id = funcMap.genNewId();
            item1.icon = "res:///2131231738";
            item1.textId = "接龙";
            item1.hanlder = new FuncHanlder() {
                @Override
                public void handelClick() {
                    // Example: jid g1 gives {"param":{"groupChatId":"g1"}} plus a newline. The
                    // whole string, newline included, is percent-encoded by Uri.encode.
                    String viewOpts = "{\"param\":{\"groupChatId\":\"" + jid + "\"}}\n";
                    String uri = RnxInitHelper.scheme + "://garronix-sharp-main-new"
                            + "/open?moduleName=naive&view=GroupNote&viewOpts=" + Uri.encode(viewOpts);
                    SchemeManager manager = SchemeManager.inst();
                    manager.sendScheme(uri, new SchemeManager.Callback() {
                        @Override
                        public void onSchemeResult(int resultCode, JSONObject resultJson) {
                            Log.e(TAG, "garronix-sharp-main-new onSchemeResult === " + resultCode);
                        }
                    });
                    // The operation panel is closed right after sending the scheme, without
                    // waiting for its result.
                    mOperationView.setVisibility(View.GONE);
                    WmonitorUtils.counter("sharp.detail.addmore.createJielong", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
                }
            };
            funcMap.regisger(item1);
        }

        return funcMap;
    }

    /**
     * 跳到新建日程
     */
    private void jumpToCreateSchedule() {
        // In a group the schedule gets the group id. In a single chat it gets a two-entry user
        // list: the current user, then the peer.
        JSONObject param = isFromChatRoom
                ? put(new JSONObject(), "groupId", jid)
                : put(new JSONObject(), "userList", new JSONArray().put(getUserId_2()).put(getToId()));

        RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId,
                "CreateScheduleRouter", param, new RnxBridgeManager.RequestCallback() {
                    @Override
                    public void onSuccess(JSONObject ret) throws JSONException {
                        Log.i("CreateScheduleRouter", "success => " + ret.toString());
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        Log.e("CreateScheduleRouter", "fail => " + code + " " + msg);
                    }
                }
        );

    }

    /**
     * Returns the same object so calls can be chained inline. A failed put is logged, and the key
     * is simply missing.
     */
    private <V> JSONObject put(JSONObject json, String key, V value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }
        return json;
    }

    private void jumpToVChatSearch(int chatType) {
        chatingPresenter.startAVChat(chatType);
    }

    protected void initGridView(final FuncMap funcMap) {
        // support: 1 = single chat, 2 = group chat; scope: 1 = all, 2 = merchants
        int support = isFromChatRoom ? 2 : 1;
        int scope = CurrentPreference.getInstance().merchants() ? 2 : 1;

        // client bit 2 marks buttons meant for Android
        for (final FuncButtonDesc funcButtonDesc : InternDatas.funcButtonDescs) {
            if ((funcButtonDesc.client & 2) == 2
                    && (funcButtonDesc.support & support) == support
                    && (funcButtonDesc.scope & scope) == scope) {
                FuncItem funcItem = new FuncItem();
                funcItem.id = funcMap.genNewId();
                funcItem.icon = funcButtonDesc.icon;
                funcItem.textId = funcButtonDesc.title;

                funcItem.hanlder = new FuncHanlder() {
                    @Override
                    public void handelClick() {
                        // tk不存在的处理
                        if (TextUtils.isEmpty(CommonConfig.verifyKey)) {
                            return;
                        }

                        StringBuilder uri = new StringBuilder(funcButtonDesc.linkurl);
                        if (uri.indexOf("?") > -1) {
                            uri.append("&");
                        } else {
                            uri.append("?");
                        }

                        uri.append("username=")
                                .append(URLEncoder.encode(CurrentPreference.getInstance().getUserId()))
                                .append("&rk=");
                        uri.append(URLEncoder.encode(CommonConfig.verifyKey)).append("&");
                        if (isFromChatRoom) {
                            uri.append("group_id=");
                        } else {
                            uri.append("user_id=");
                        }
                        uri.append(URLEncoder.encode(getToId()))
                                .append("&domain=")
                                .append(URLEncoder.encode(Constants.Config.PUB_NET_XMPP_Domain));

                        SchemeUtil.openWebView(uri.toString(), false);
                    }
                };
                funcMap.regisger(funcItem);
            }
        }

        // The panel is initialised only after every remote button is registered, so it sees the
        // full map.
        mOperationView.init(this, funcMap);
    }
}
