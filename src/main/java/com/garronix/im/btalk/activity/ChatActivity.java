package com.garronix.im.btalk.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.bean.CommonMessageExtend;
import com.garronix.im.base.jsonbean.bean.CustomMessageBean;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.NewCustomMsgExt;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.util.CopyUtil;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.BtalkApplication;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ExtendChatViewAdapter;
import com.garronix.im.btalk.util.CacheView;
import com.garronix.im.btalk.view.BtalkIconFontView;
import com.garronix.im.btalk.view.ChatAboveListView;
import com.garronix.im.btalk.view.ImageListenView;
import com.garronix.im.btalk.view.OnLookerButton;
import com.garronix.im.btalk.view.chatextfunc.OperationView;
import com.garronix.im.btalk.view.facegridview.EmotionLayout;
import com.garronix.im.btalk.view.medias.play.MediaPlayerImpl;
import com.garronix.im.btalk.view.medias.record.RecordView;
import com.garronix.im.btalk.view.medias.record.VoiceButton;
import com.garronix.im.btalk.view.menupopup.MenuPopupBean;
import com.garronix.im.btalk.view.menupopup.MenuPopupWindow;
import com.garronix.im.btalk.view.messageview.CalendarCardView;
import com.garronix.im.btalk.view.trtc.VChatTopHintView;
import com.garronix.im.common.ForbidSendImage;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.init.MultiTaskManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChatActivity extends IMBaseActivity implements View.OnClickListener, IVChatTopHintListener, View.OnFocusChangeListener,
        PermissionCallback, IChatView, SensorEventListener, IShowNickView, View.OnLongClickListener, PageRecorder.PageStateChangeConfiger {
    public static final String TAG = ChatActivity.class.getSimpleName();
    public static final String KEY_JID = "jid";
    public static final String KEY_IS_CHATROOM = "isFromChatRoom";
    public static final String KEY_IS_PREVIEW = "isPreview";
    public static final String KEY_SINGLE_PREVIEW = "singlePreview";

    private TextView mLeftKeyboardTv;
    private TextView mVoiceSwitchTv;
    private NewEmojiAtEditText mInputEditTv;
    private TextView mEmojiSwitchTv;
    private TextView mRightKeyboardTv;
    private TextView mAddOptionsTv;
    private TextView mSendTv;
    private TextView mVoicePromptTv;
    private LinearLayout mInputContainerRl;
    private LinearLayout mBottomMoreLl;
    private EmotionLayout mEmotionLayout;
    private OperationView mOperationView;
    private TextView mNewMsgPrompt;

    private TextView mForwardByOneTv; // 逐条转发
    private TextView mForwardByMoreTv; // 合并转发
    private View mBottomLine;
    private RelativeLayout mBottomLayout;
    private RelativeLayout mBottomMeetingLl;
    private LinearLayout mToobarLayout;

    private RelativeLayout mForbidLayout;
    private RelativeLayout mChatingLayout;

    private VChatTopHintView mVChatTopHintView; //会议状态通知
    private RelativeLayout mRootLayout;

    private LinearLayout mGroupInfoPendingView;
    private TextView mGroupPendingText;
    private TextView mGroupPendingAction;
    private ImageView mGroupPendingImage;

    private ViewGroup mPersonalStatusRoot;
    private ImageView mPersonalStatusIcon;
    private TextView mPersonalStatusTextView;

    private ImageView mRevertMeeting;
    private TextView mRevertMeetingText;
    private OnLookerButton mOnLookerBtn;
    private ImageListenView mImageListenView;
    private AlertDialog mDialog;

    public static final int ACTIVITY_SELECT_PHOTO = 0x02;
    public static final int ACTIVITY_GET_CAMERA_IMAGE = 0x01;
    public static final int ADD_EMOTICON = 0x32;
    private static final int DELAY = 1000;
    public static final int FILE_SELECT_CODE = 18;
    public static final int AT_MEMBER = 19;
    public static final int RECORD_VIDEO = 20;
    public static final int ACTIVITY_SELECT_VIDEO = 100;

    /**
     * Each request code is drawn from PermissionDispatcher when the activity instance is built, so
     * the values are fixed for its lifetime and depend on the order of these fields.
     */
    private final int SHOW_CAMERA = PermissionDispatcher
            .getRequestCode();
    private final int SELECT_PIC = PermissionDispatcher
            .getRequestCode();
    private final int RECORD = PermissionDispatcher
            .getRequestCode();
    private final int SEND_VIDEO = PermissionDispatcher
            .getRequestCode();
    private final int READ_FILE = PermissionDispatcher
            .getRequestCode();
    private final int SELECT_VIDEO = PermissionDispatcher
            .getRequestCode();
    private final int VCHAT_VIDEO = PermissionDispatcher
            .getRequestCode();
    private final int VCHAT_VOIDE = PermissionDispatcher
            .getRequestCode();

    private PullToRefreshListView mRefreshListView;
    protected ExtendChatViewAdapter adapter = null;
    private String jid;
    boolean isFromChatRoom;
    private boolean isPreview;
    private boolean singlePreview;
    private String transferId;

    private IChatingPresenter chatingPresenter;
    private ChatAboveListView mChatAboveListView;
    private HandleChatEvent handleChatEvent = new HandleChatEvent();
    private HandlerChatShowEvent mHandlerChatShowEvent = new HandlerChatShowEvent();
    private HandleRecordEvent mHandlerRecordEvent = new HandleRecordEvent();

    // 检测是否需要弹出提醒用户被@
    private boolean canShowAtActivity = true;
    public static final String NOTICE_KEY = "REMIND_TIP_DATA_SHARE_KEY_SHARP_IM_CHAT_VC";
    private boolean isFirstInit = true;

    private String imageUrl = null;

    private VoiceButton mVoiceButton;
    private RecordView mRecordView;// 语音录制
    private long mRecordTime;
    private String mRecordMessageId;
    private String titleTempVar;
    private String typingPrompt = "对方正在输入...";
    private int newMsgCount = 0; //新增消息数量
    private TextView mPreviewPrompt; //预览提示
    private boolean isFirstShowHistory = true;
    private List<IMMessage> selectedMessages = new ArrayList<>();

    private TextView mJumpTextView;//跳转提示textview
    private CardView mJumpMsgView;//跳转提示view
    private long lastShakeTime; //最后一次摇一摇的时间
    private int mWatchKey; //监听的key

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Vibrator vibrator;
    private Timer timer;

    private static final String RIPPLE = "ripple";
    //权限
    public static final int PERMISSION_CODE_COPY_FILE = 1001;
    private SparseArray<Uri> copyPermissionMap = new SparseArray<>();
    private AtomicBoolean mQuitRoom = new AtomicBoolean(true);
    private Map<Integer, MenuPopupBean> mMenuPopupBeanMap = new HashMap<>(7);
    private MenuPopupWindow mMenuPopupWindow;
    private static final int MENU_TRANSFER = 1;
    private static final int MENU_DELETE = 4;
    private static final int MENU_COPY = 5;
    private static final int MENU_QUOTE = 17;
    private static final int MENU_LATER_DEAL = 6;
    private static final int MENU_REVOKE = 8;
    private static final int MENU_RESEND = 2;
    private static final int MENU_NEW_SCHEDULE = 16;
    private static final int MENU_MORE = 9;
    private static final int MENU_REPORT = 18;

    /**
     * Kept as empty strings rather than null; empty means no reply is attached.
     */
    private String mReplyMsg = "";

    private String mDisplayReplyMsg = "";
    private TextView mReplyTextView;
    private LinearLayout mReplyBar;
    private View mReplyLine;
    private BtalkIconFontView mReplyCloseBtn;

    private ArrayList mAllReadMessages = new ArrayList();
    /**
     * Default of 2 minutes, i.e. 2 * 60 * 1000 = 120000 ms, replaced in onCreate by the value held
     * in BtalkApplication.
     */
    private long mRevokeDelayTime = 2 * 60 * 1000L;

    // Restores the title after the typing prompt was shown
    private Runnable typingShow = new Runnable() {
        @Override
        public void run() {
            // Puts back the title that was saved in titleTempVar before the typing prompt replaced
            // it.
            myActionBar.getTitleTextview().setText(titleTempVar);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Read before the views are set up so every later use sees the application-wide value.
        mRevokeDelayTime = BtalkApplication.mRevokeDelayTime;
        MultiTaskManager.getInstance().updateVCMultiTaskType(ActivityStackUtil.getHolder(this).uniqueKey, 2);
        setContentView(R.layout.atom_ui_activity_chat);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Views must be bound before the extras are applied and before initViews uses them.
        bindViews();
        injectExtras(getIntent());
        handleExtraData(savedInstanceState);
        initViews();
        moveToBottom();
        // chatingPresenter is used here and in every later callback, so the steps above must have
        // created it.
        chatingPresenter.loadUelog();
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "onStart()");
        super.onStart();
        chatingPresenter.sendTalkUelog("enter");
        // The proximity sensor listener is registered here and removed in onStop, keeping the two
        // calls paired.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume() chatActivity isFirstInit:" + isFirstInit);
        // Reset on every resume.
        mQuitRoom.set(true);
        // These registrations must stay paired with the unregistrations in onPause, since EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(mHandlerChatShowEvent);
        EventBus.getDefault().register(mHandlerRecordEvent);
        // The first resume loads the history; later resumes only reload the messages already in
        // view.
        if (isFirstInit) {
            initHistoryMsg();
            isFirstInit = false;
        } else {
            chatingPresenter.reloadMessages();
        }

        chatingPresenter.checkGroupInfoPending();
    }

    @Override
    protected void onPause() {
        sendActivityStayTimeStatistics();
        LogUtil.d(TAG, "onPause() isFinishing:" + isFinishing());
        EventBus.getDefault().unregister(mHandlerChatShowEvent);
        EventBus.getDefault().unregister(mHandlerRecordEvent);
        // A finishing activity frees its resources here, and onDestroy calls releaseResource
        // again, so it must tolerate being called twice.
        if(isFinishing()){
            releaseResource();
        }
        if (isSoftinputShow()) hideSoftInput();
        super.onPause();
    }



    @Override
    protected void onDestroy() {
        // Cleared before releasing resources so no read state outlives this screen.
        mAllReadMessages.clear();
        releaseResource();
        chatingPresenter.unloadUelog();
        chatingPresenter.sendTalkUelog("dealloc");

        CacheView.clearCache(CalendarCardView.class);

        // Nulled after cancelling so a second pass does not touch the cancelled timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop() isPlayVoice:" + MediaPlayerImpl.getInstance().isPlaying());
        chatingPresenter.sendTalkUelog("leave");
        super.onStop();
        // Recording is stopped whenever the screen leaves the foreground; voice playback is
        // released only if it is currently playing.
        mRecordView.stop();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
        if (MediaPlayerImpl.getInstance().isPlaying()) {
            MediaPlayerImpl.getInstance().release();
        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the jid survives recreation; handleExtraData reads it back from the saved bundle.
        outState.putString(KEY_JID, jid);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance drops its current chat state before the new intent's extras are read.
        LogUtil.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);

        releaseResource();

        injectExtras(intent);
        // Set back to true so that the onResume following this call loads history for the new chat
        // instead of reloading the old one.
        isFirstInit = true;
        // initViews must create a fresh adapter, because it is dereferenced right after; the new
        // jid is bound in handleExtraData before that.
        adapter = null;
        handleExtraData(null);
        initViews();
        adapter.setMessages(null);
        resetNewMsgCount();
    }

    /**
     * Mutes message sounds while recording and restores the saved setting when recording ends. If
     * an end event arrives without a start, originalVal is still false and sounds stay off.
     */
    private class HandleRecordEvent {
        boolean originalVal;

        public void onEventMainThread(EventBusEvent.RecordStartEvent recordStartEvent) {
            originalVal = CurrentPreference.getInstance().isTurnOnMsgSound();
            CurrentPreference.getInstance().setTurnOnMsgSound(false);
        }

        public void onEventMainThread(EventBusEvent.RecordEndEvent event) {
            LogUtil.d(TAG, "recordFinish");
            CurrentPreference.getInstance().setTurnOnMsgSound(originalVal);
            // The duration arrives in milliseconds and is truncated to whole seconds, e.g. 2999 ms
            // becomes 2.
            chatingPresenter.sendVoiceMessage(event.recradPath, (int) (event.duration / 1000L));
        }
    }

    /**
     * Appends the re-edited body to whatever is already typed and puts the cursor at the end. Null
     * or empty bodies leave the input untouched.
     */
    private class HandlerChatShowEvent {

        public void onEventMainThread(EventBusEvent.ReeditMessageEvent reeditMessageEvent) {
            String body = reeditMessageEvent.body;
            if (!TextUtils.isEmpty(body)) {
                String str = String.format("%s%s", getInputMsg(), body);
                mInputEditTv.setText(str);
                mInputEditTv.setSelection(str.length());
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
        LogUtil.d(TAG, "onCreateContextMenu()");
        // The menu is left empty; the long-click handling is posted so it runs after the framework
        // has finished creating the context menu.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onLongClick(v);
            }
        });

    }


    /**
     * Adds the transfer, later-deal and more items, in that order, for new custom messages. No
     * scheduler is set, so the chain runs synchronously and the list is filled before this method
     * returns.
     */
    private void newCustomMsgMenu(final IMMessage message, final List<MenuPopupBean> menuPopupBeans) {
        Observable
                .just(message)
                .map(new Func1<IMMessage, IMMessage>() {
                    @Override
                    public IMMessage call(IMMessage message) {
                        // Works on a clone so editing the extension does not change the message
                        // shown in the list.
                        return CopyUtil.clone(message);
                    }
                })
                .map(new Func1<IMMessage, Pair<IMMessage, NewCustomMsgExt>>() {
                    @Override
                    public Pair<IMMessage, NewCustomMsgExt> call(IMMessage message) {
                        Pair<IMMessage, NewCustomMsgExt> pair = null;
                        if (message != null) {
                            NewCustomMsgExt newCustomMsgExt = JsonUtils.getGson().fromJson(message.getExt(),
                                    NewCustomMsgExt.class);
                            newCustomMsgExt.setShowHeadIcon(true);
                            pair = new Pair<>(message, newCustomMsgExt);
                        }
                        return pair;
                    }
                })
                .filter(new Func1<Pair<IMMessage, NewCustomMsgExt>, Boolean>() {
                    @Override
                    public Boolean call(Pair<IMMessage, NewCustomMsgExt> pair) {
                        return pair != null;
                    }
                })
                .subscribe(new Action1<Pair<IMMessage, NewCustomMsgExt>>() {
                    @Override
                    public void call(Pair<IMMessage, NewCustomMsgExt> pair) {
                        Intent intent = new Intent();
                        IMMessage message = pair.first;
                        NewCustomMsgExt ext = pair.second;
                        message.setExt(JsonUtils.getGson().toJson(ext));
                        intent.putExtra("message", message);
                        if (ext.isCanTransmit()) {
                            menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_TRANSFER));
                        }
                        menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_LATER_DEAL));
                        if (ext.isCanTransmit()) {
                            menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_MORE));
                        }
                    }
                });
    }

    /**
     * Same menu rules for older custom messages. Returns without adding items when the clone, the
     * parsed extension or its newInfo is null.
     */
    private void customMsgMenu(IMMessage message, List<MenuPopupBean> menuPopupBeans) {
        Intent intent = new Intent();
        IMMessage messageCopy = CopyUtil.clone(message);
        if (messageCopy == null) {
            return;
        }
        String ext = messageCopy.getExt();
        CommonMessageExtend<CustomMessageBean> commonMessage = JsonUtils.getGson().fromJson(ext, new TypeToken<CommonMessageExtend<CustomMessageBean>>() {
        }.getType());
        if (commonMessage == null) {
            return;
        }
        CustomMessageBean customMessage = commonMessage.getNewInfo();
        if (customMessage == null) {
            return;
        }
        // Options are cleared and the head icon is forced on only in the copy; the original
        // message is not modified.
        customMessage.setOption(null);
        customMessage.setShowHeadIcon(true);
        messageCopy.setExt(JsonUtils.getGson().toJson(commonMessage));
        intent.putExtra("message", messageCopy);
        if (customMessage.isCanTransmit()) {
            menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_TRANSFER));
        }
        menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_LATER_DEAL));
        if (customMessage.isCanTransmit()) {
            menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_MORE));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (id == R.id.atom_input_edit_region)
            onMsgInputFocusChange(v, hasFocus);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.atom_forbid) {
            showToast("您被禁止发言", 1);
        } else if (id == R.id.atom_left_keyboard_btn)
            onLeftKeyboardBtnClick();
        else if (id == R.id.atom_voice_switch_btn)
            onVoiceSwitchBtnClick();
        else if (id == R.id.atom_emoji_switch_btn) {
            moveOrResetMessages();
            onEmoticonBtnClick();
        } else if (id == R.id.atom_right_keyboard_btn) {
            moveOrResetMessages();
            mInputEditTv.setVisibility(View.VISIBLE);
            mInputEditTv.setFocusable(true);
            mInputEditTv.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(mInputEditTv, 0);
        } else if (id == R.id.atom_add_optins_btn) {
            moveOrResetMessages();
            onOptionBtnClick();
        } else if (id == R.id.atom_send_btn) {
            LogUtil.d(TAG, "onClick send btn");
            sendMessage();
        } else if (id == R.id.atom_new_msg_prompt) {
            scrollToBottom();
        } else if (id == R.id.atom_forward_one_tv) {
            // When sending images is forbidden, one-by-one forwarding falls back to merged
            // forwarding.
            if(ForbidSendImage.isForbid()) {
                // null means the messages selected in the adapter are used.
                sendMergeMessage(null);
            } else {
                sendForwardMessage(null);
            }
        } else if (id == R.id.atom_forward_more_tv) {
            sendMergeMessage(null);
        } else if (id == R.id.atom_meeting_btn) {
            // The presenter decides whether the selection can be turned into minutes; on refusal
            // the selection is left as it is.
            if (!chatingPresenter.checkSharingMsg(adapter.getSharingMsg())) {
                return;
            }
            selectedMessages.clear();
            selectedMessages.addAll(adapter.getSharingMsg());
            if (selectedMessages == null || selectedMessages.size() == 0) {
                return;
            }

            // convId and chatType end up with the values of the last selected message. "chat" maps
            // to 2 and "groupchat" to 1, and any other type keeps the value from the previous
            // message, starting at 1.
            String convId = "";
            int chatType = 1;
            JSONArray messageIds = new JSONArray();
            JSONArray ownerJids = new JSONArray();
            for (IMMessage msg : selectedMessages) {
                messageIds.put(msg.getId());
                ownerJids.put(msg.getFromID());
                convId = msg.getConversationID();
                if (msg.getChatType().equals("chat")) {
                    chatType = 2;
                } else if (msg.getChatType().equals("groupchat")) {
                    chatType = 1;
                }
            }

            JSONObject json = new JSONObject();
            try {
                json.put("convId", convId);
                json.put("chatType", chatType);
                json.put("msgIds", messageIds);
                json.put("senderIdList", ownerJids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "sharp.im.group.messages.create.minutes.meeting", json, new RnxBridgeManager.RequestCallback() {
                @Override
                public void onSuccess(JSONObject obj) throws JSONException {
                    cancelMore();
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    Log.u(TAG, String.format("code:%s,msg:%s", Integer.toString(errorCode), msg));
                    cancelMore();
                }
            });
            // Multi-select mode is closed right away without waiting for the request, and again
            // from either callback, so cancelMore must tolerate repeated calls.
            cancelMore();
            selectedMessages.clear();
        } else if (id == R.id.atom_ui_im_jump_layout) {
            mJumpMsgView.setVisibility(View.GONE);
            Object tag = v.getTag();
            // The jump view's tag carries the target message; any other tag makes the click only
            // hide the view.
            if (tag instanceof IMMessage) {
                IMMessage message = (IMMessage) tag;
                Log.i(TAG, "点击跳转:" + message.toString());
                int position = adapter.getMessagePosition(message.getId());
                // The target's id and time are stored before the lookup so the highlight, and the
                // reload when the message is not loaded, use the same target.
                mRecordTime = message.getTime().getTime();
                mRecordMessageId = message.getId();
                adapter.setLightMessage(mRecordMessageId, mRecordTime);
                // A negative position means the message is not in the adapter, so the list is
                // rebuilt instead of scrolled.
                if (position >= 0) {
                    adapter.notifyDataSetChanged();
                    mRefreshListView.getRefreshableView().setSelection(position);
                } else {
                    resetMessage();
                }
            }
        } else if (v == mImageListenView) {
            onImageListenClick(v);
        } else if (id == R.id.atom_bottom_reply_close) {
            // Both the reply text and its display form are cleared together with hiding the bar.
            mReplyMsg = "";
            mDisplayReplyMsg = "";
            mReplyLine.setVisibility(View.GONE);
            mReplyBar.setVisibility(View.GONE);
        }
    }



}
