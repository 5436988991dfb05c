/*
 * Runs the chat screen for one conversation, either one-to-one or a group, depending on the
 * isFromChatRoom extra. onCreate binds the views, reads the intent, picks a SingleSessionPresenter
 * or MultipleSessionPresenter, and builds the input bar, the message list adapter and the
 * long-press menu. The presenter calls back through the IChatView methods, often from background
 * threads, so most of those methods post their UI work to the activity handler. Shared fields pass
 * data to the presenter: selectedMessages and transferId are filled just before a presenter call,
 * read back through getSelMessages and getTransferId, and cleared right after. Three EventBus
 * subscriber objects feed in outside events; one stays registered from handleExtraData until
 * releaseResource, the other two only between onResume and onPause.
 */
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
import android.widget.Toast;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.presenter.IShowNickPresenter;
import com.garronix.im.base.presenter.impl.MultipleSessionPresenter;
import com.garronix.im.base.presenter.impl.SingleSessionPresenter;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.btalk.util.KeyboardStatusDetector;
import com.garronix.im.btalk.view.BtActionBar;
import com.google.common.collect.Lists;
import com.evsafen.standardwormpex.toast.ShadowToast;
import android.view.ViewTreeObserver;
import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.module.AboveMessageBean;
import com.garronix.im.base.module.AboveType;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.presenter.impl.ChatroomInfoPresenter;
import com.garronix.im.base.presenter.views.IChatRoomInfoView;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EmotionUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.ShopDeviceUtil;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.util.ForbidManager;
import com.garronix.im.btalk.util.NativeToRNTool;
import com.garronix.im.btalk.view.IconFontView;
import com.garronix.im.btalk.view.menupopup.MenuIconFontView;
import com.google.gson.Gson;
import com.obdetro.react.utils.Settings;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import io.reactivex.functions.Consumer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ListView;
import com.garronix.im.base.jsonbean.ChatDraftBean;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.HttpUtils;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.base.view.faceGridView.EmoticonEntity;
import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.view.facegridview.FaceGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evsafen.sdk.errors.ErrorStackUtil;
import java.io.File;
import java.util.TimerTask;
import android.content.DialogInterface;
import com.garronix.im.base.jsonbean.NewCustomEnum;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.presenter.ICloudRecordPresenter;
import com.garronix.im.base.structs.FuncButtonDesc;
import com.garronix.im.base.util.Constants;
import com.garronix.im.btalk.model.chatextfunc.FuncHanlder;
import com.garronix.im.btalk.model.chatextfunc.FuncItem;
import com.garronix.im.btalk.model.chatextfunc.FuncMap;
import com.garronix.im.btalk.trtc.JumpVChatActivityImpl;
import com.garronix.im.btalk.util.SchemeUtil;
import com.garronix.im.btalk.view.dialog.NewCustomDialog;
import com.garronix.im.common.CommonConfig;
import com.facebook.react.common.MapBuilder;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.evsafen.sdk.videolib.utils.DialogHelper;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;
import android.content.ActivityNotFoundException;
import android.view.LayoutInflater;
import com.garronix.im.base.common.image.ListenImageBean;
import com.garronix.im.base.presenter.IShakeMessagePresenter;
import com.garronix.im.btalk.animation.CustomAnimation;
import com.garronix.im.btalk.util.BeeswaxPhotoHelper;
import com.garronix.im.btalk.util.ImageListenManager;
import com.obdetro.react.modules.photo.ImageMarkerManager;
import com.obdetro.watermark.utils.SizeUtil;
import com.evsafen.sdk.videolib.activity.VideoRecorderActivity;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.UUID;
import android.graphics.Color;
import android.hardware.SensorEvent;
import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.jsonbean.ExtendMessageEntity;
import com.garronix.im.base.module.ExtendInfo;
import com.garronix.im.base.util.ListUtil;
import com.garronix.im.base.util.MediaUtils;
import com.garronix.im.btalk.util.RxUtil;
import com.garronix.im.btalk.util.StringUtil;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.bumptech.glide.Glide;
import com.facebook.react.bridge.UiThreadUtil;
import java.util.concurrent.TimeUnit;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.MenuItem;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.btalk.modules.BTalkSDKModule;
import com.garronix.im.btalk.util.IMMessageUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.WritableNativeMap;
import com.obdetro.react.init.ReactHostManager;
import com.evsafen.sdk.utils.JsonUtil;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import com.garronix.im.base.common.TransMsgHelper;
import com.garronix.im.base.util.MessageUtils;
import com.obdetro.react.activity.RNXActivity;
import java.io.Serializable;

/**
 * Acts as the presenter's IChatView and as the click, focus, long-click, permission and
 * proximity-sensor listener for its own views, so one instance routes almost every user action and
 * presenter callback on this screen.
 */
public class ChatActivity extends IMBaseActivity implements View.OnClickListener, IVChatTopHintListener, View.OnFocusChangeListener,
        PermissionCallback, IChatView, SensorEventListener, IShowNickView, View.OnLongClickListener, PageRecorder.PageStateChangeConfiger {
    /**
     * Used as the log tag throughout the class and by the inner listeners, which cannot define
     * their own.
     */
    public static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * The same "jid" key is used as a literal in injectExtras, onSaveInstanceState,
     * handleExtraData and gotoChatAcitvity, so all of these must agree when the key changes.
     */
    public static final String KEY_JID = "jid";
    /**
     * Read by injectExtras; true selects the group presenter, the @ member picker and the
     * group-only menu items, false the single-chat behaviour.
     */
    public static final String KEY_IS_CHATROOM = "isFromChatRoom";
    /**
     * When true, initChatRegion hides the whole input toolbar so the conversation can only be
     * read.
     */
    public static final String KEY_IS_PREVIEW = "isPreview";
    /**
     * Single preview is a narrower preview: initActionBar hides the detail icon and initChatRegion
     * skips the preview notice and the onlooker button.
     */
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

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so each must
     * stay distinct from the others and from the permission codes below.
     */
    public static final int ACTIVITY_SELECT_PHOTO = 0x02;
    public static final int ACTIVITY_GET_CAMERA_IMAGE = 0x01;
    public static final int ADD_EMOTICON = 0x32;
    /**
     * Declared as 1000 ms but not read anywhere in this class.
     */
    private static final int DELAY = 1000;
    /**
     * Result code for the system file chooser started by sendFile; its result goes to
     * selectFileResult.
     */
    public static final int FILE_SELECT_CODE = 18;
    /**
     * Result code for AtListActivity, opened when "@" is typed in a group chat; the result inserts
     * the chosen member into the input.
     */
    public static final int AT_MEMBER = 19;
    public static final int RECORD_VIDEO = 20;
    public static final int ACTIVITY_SELECT_VIDEO = 100;

    /**
     * Each permission request code comes from its own PermissionDispatcher.getRequestCode() call
     * when the activity is constructed; responsePermission compares the incoming code against
     * these fields to decide which action to resume after the user answers.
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
    /**
     * Permission code for an audio call; responsePermission maps it to jumpToVChatSearch with the
     * audio media type.
     */
    private final int VCHAT_VOIDE = PermissionDispatcher
            .getRequestCode();

    private PullToRefreshListView mRefreshListView;
    /**
     * Created lazily by initChatRegion; onNewIntent sets it back to null so a new adapter is built
     * for the new conversation.
     */
    protected ExtendChatViewAdapter adapter = null;
    /**
     * Conversation id; injectExtras or saved state fill it, and handleExtraData reduces it to its
     * bare form before any view or presenter uses it.
     */
    private String jid;
    boolean isFromChatRoom;
    private boolean isPreview;
    private boolean singlePreview;
    private String transferId;

    /**
     * Assigned in handleExtraData, so every path that touches it must run after onCreate or
     * onNewIntent has called that method.
     */
    private IChatingPresenter chatingPresenter;
    private ChatAboveListView mChatAboveListView;
    /**
     * Receives conversation-wide events; registered in handleExtraData and unregistered in
     * releaseResource, which onNewIntent calls first so registration stays paired.
     */
    private HandleChatEvent handleChatEvent = new HandleChatEvent();
    /**
     * Registered in onResume and unregistered in onPause, so re-edit requests only reach the input
     * box while the screen is in front.
     */
    private HandlerChatShowEvent mHandlerChatShowEvent = new HandlerChatShowEvent();
    /**
     * Follows the same onResume and onPause pairing; it mutes message sounds while a recording
     * started elsewhere is running.
     */
    private HandleRecordEvent mHandlerRecordEvent = new HandleRecordEvent();

    // 检测是否需要弹出提醒用户被@
    private boolean canShowAtActivity = true;
    /**
     * The same key string is written out literally in initViews for both the first read and the
     * watcher, so a change here must be made there too.
     */
    public static final String NOTICE_KEY = "REMIND_TIP_DATA_SHARE_KEY_SHARP_IM_CHAT_VC";
    /**
     * onResume runs initHistoryMsg only while this is true and sets it false afterwards;
     * onNewIntent sets it back to true so the new conversation loads its history on the next
     * resume.
     */
    private boolean isFirstInit = true;

    /**
     * Holds the path of the image being sent; it is set just before each
     * chatingPresenter.sendImage call because getUploadImg returns this field.
     */
    private String imageUrl = null;

    private VoiceButton mVoiceButton;
    private RecordView mRecordView;// 语音录制
    /**
     * Timestamp of the message to jump to, taken from the intent or the jump hint; getScrollToTime
     * exposes it, and setHistoryMessage treats a value above zero as a positioned load and then
     * resets it to 0.
     */
    private long mRecordTime;
    /**
     * Id of the message to highlight; passed with mRecordTime to adapter.setLightMessage.
     */
    private String mRecordMessageId;
    /**
     * Saves the title that was on screen when the typing prompt replaced it, so the typingShow
     * runnable can put it back.
     */
    private String titleTempVar;
    /**
     * Shown as the title while the peer is typing; the TypingEvent handler compares the current
     * title with this text to avoid saving the prompt itself as the title.
     */
    private String typingPrompt = "对方正在输入...";
    /**
     * Counts messages that arrived while the list was not scrolled to the end; the new-message
     * prompt shows it and every path that hides the prompt resets it to 0.
     */
    private int newMsgCount = 0; //新增消息数量
    private TextView mPreviewPrompt; //预览提示
    /**
     * Only the first setHistoryMessage after creation or after resetMessage scrolls to the last
     * row; later history updates keep the user's scroll position.
     */
    private boolean isFirstShowHistory = true;
    /**
     * Scratch list the presenter reads through getSelMessages; each caller clears it, adds the
     * messages, calls the presenter and clears it again.
     */
    private List<IMMessage> selectedMessages = new ArrayList<>();

    private TextView mJumpTextView;//跳转提示textview
    private CardView mJumpMsgView;//跳转提示view
    /**
     * Time in ms of the last accepted shake; shake() compares the current time against it to allow
     * at most one shake every five minutes.
     */
    private long lastShakeTime; //最后一次摇一摇的时间
    /**
     * Handle returned by Settings.watchKey in initViews; releaseResource passes it to clearWatch
     * so the notice watcher stops calling back into a finished screen.
     */
    private int mWatchKey; //监听的key

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Vibrator vibrator;
    /**
     * Read-marking timer; startScanMessagesTimer cancels and replaces it on every layout change,
     * and onDestroy cancels the last one.
     */
    private Timer timer;
    /**
     * Kept so initViews can remove the previous listener before adding a new one when onNewIntent
     * re-runs it; otherwise listeners would pile up on the same view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Same reason as the global layout listener: initChatRegion removes the old instance before
     * adding the new one.
     */
    private View.OnLayoutChangeListener mLayoutChangeListener;

    private static final String RIPPLE = "ripple";
    //权限
    public static final int PERMISSION_CODE_COPY_FILE = 1001;
    /**
     * Maps a runtime-permission request code to the content Uri waiting to be copied;
     * selectFileResult fills it and onRequestPermissionsResult looks the Uri up again by code.
     */
    private SparseArray<Uri> copyPermissionMap = new SparseArray<>();
    /**
     * Starts true and is set true again on every resume; opening the group info page sets it false
     * so a presence change seen while that page is on top does not close this chat.
     */
    private AtomicBoolean mQuitRoom = new AtomicBoolean(true);
    /**
     * Filled once by initPopup with one bean per MENU_ id; the long-press code builds each menu by
     * picking beans from here.
     */
    private Map<Integer, MenuPopupBean> mMenuPopupBeanMap = new HashMap<>(7);
    private MenuPopupWindow mMenuPopupWindow;
    /**
     * Menu ids are keys into mMenuPopupBeanMap and are also passed to the builder's withId; their
     * numeric values only need to be distinct.
     */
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
     * Quote text added in front of the outgoing message by getInputMsg; each reply action appends
     * one more quote block, and sending, closing the reply bar or switching back from voice clears
     * it.
     */
    private String mReplyMsg = "";

    /**
     * Same quote blocks, but built with image URLs removed; only shown in the reply bar, never
     * sent.
     */
    private String mDisplayReplyMsg = "";
    private TextView mReplyTextView;
    private LinearLayout mReplyBar;
    private View mReplyLine;
    private BtalkIconFontView mReplyCloseBtn;

    /**
     * Messages already reported as read by startScanMessagesTimer; the layout listener skips them
     * so each message is reported once per screen life, and onDestroy empties it.
     */
    private ArrayList mAllReadMessages = new ArrayList();
    /**
     * Default revoke window of 2 * 60 * 1000 = 120000 ms; onCreate replaces it with the
     * application-wide value, which is then passed to the presenter and used by onLongClick to
     * decide whether to offer revoke.
     */
    private long mRevokeDelayTime = 2 * 60 * 1000L;

    // Restores the title after the typing prompt was shown
    private Runnable typingShow = new Runnable() {
        @Override
        public void run() {
            myActionBar.getTitleTextview().setText(titleTempVar);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the setup calls matters: views must exist before injectExtras and
        // handleExtraData run, handleExtraData creates the presenter that initViews hands to the
        // views, and moveToBottom needs the adapter that initViews creates.
        LogUtil.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        mRevokeDelayTime = BtalkApplication.mRevokeDelayTime;
        // Registers this activity's stack key with the multitask manager under type 2; the meaning
        // of that type is not defined here.
        MultiTaskManager.getInstance().updateVCMultiTaskType(ActivityStackUtil.getHolder(this).uniqueKey, 2);
        setContentView(R.layout.atom_ui_activity_chat);
        // Locks the chat to portrait, so rotation never recreates the activity while it is in use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();
        injectExtras(getIntent());
        handleExtraData(savedInstanceState);
        initViews();
        moveToBottom();
        // loadUelog is paired with unloadUelog in onDestroy; the presenter must already exist
        // here.
        chatingPresenter.loadUelog();
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "onStart()");
        super.onStart();
        chatingPresenter.sendTalkUelog("enter");
        // The proximity sensor is registered each time the screen becomes visible and unregistered
        // in onStop; onSensorChanged reads the same mSensor field for its maximum range.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume() chatActivity isFirstInit:" + isFirstInit);
        // Resets the flag that opening the group info page clears, so presence events handled
        // after returning can close the chat again.
        mQuitRoom.set(true);
        // These two subscribers must be registered exactly once per resume because onPause
        // unregisters them; EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(mHandlerChatShowEvent);
        EventBus.getDefault().register(mHandlerRecordEvent);
        // The first resume loads the history through initHistoryMsg; later resumes only reload so
        // messages that arrived while the screen was hidden appear.
        if (isFirstInit) {
            initHistoryMsg();
            isFirstInit = false;
        } else {
            chatingPresenter.reloadMessages();
        }

        // Asks the presenter whether a group pending item should be shown; its answer comes back
        // through setGroupInfoPendingView and setGroupInfoPendingAction.
        chatingPresenter.checkGroupInfoPending();
    }

    @Override
    protected void onPause() {
        // Reports how long the page stayed in front before any cleanup runs.
        sendActivityStayTimeStatistics();
        LogUtil.d(TAG, "onPause() isFinishing:" + isFinishing());
        EventBus.getDefault().unregister(mHandlerChatShowEvent);
        EventBus.getDefault().unregister(mHandlerRecordEvent);
        // When finishing, resources are released here already so the draft is saved and the
        // presenter is closed before the next screen takes over; onDestroy calls releaseResource
        // again.
        if(isFinishing()){
            releaseResource();
        }
        if (isSoftinputShow()) hideSoftInput();
        super.onPause();
    }



    @Override
    protected void onDestroy() {
        // Clears the set of messages reported as read so a later screen starts its read tracking
        // empty.
        mAllReadMessages.clear();
        releaseResource();
        chatingPresenter.unloadUelog();
        chatingPresenter.sendTalkUelog("dealloc");

        // Drops the cached calendar card views that aboveUpdate can mark for update.
        CacheView.clearCache(CalendarCardView.class);

        // Cancels any pending read-marking task so it cannot run against a destroyed screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onStop() {
        // Recording, the proximity sensor and voice playback are all stopped once the screen is no
        // longer visible, so audio does not keep playing or recording in the background.
        LogUtil.d(TAG, "onStop() isPlayVoice:" + MediaPlayerImpl.getInstance().isPlaying());
        chatingPresenter.sendTalkUelog("leave");
        super.onStop();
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
        // jid is the only value saved; handleExtraData reads it back under the same key and
        // prefers it over the intent.
        outState.putString(KEY_JID, jid);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);

        // Reuses this activity for another conversation: releaseResource runs before injectExtras
        // so the draft is saved under the old jid and the old presenter is closed.
        releaseResource();

        injectExtras(intent);
        // Setting isFirstInit and clearing adapter makes the next resume load history and makes
        // initChatRegion build a fresh adapter for the new jid.
        isFirstInit = true;
        adapter = null;
        handleExtraData(null);
        initViews();
        // Empties the list right away so no message of the previous conversation stays visible
        // until the new history arrives.
        adapter.setMessages(null);
        resetNewMsgCount();
    }

    /**
     * Mutes message sounds while a recording started elsewhere runs and restores the saved setting
     * when it ends. The duration arrives in ms and is sent in whole seconds, for example 3500 ms
     * becomes 3.
     */
    public class HandleRecordEvent {
        boolean originalVal;

        public void onEventMainThread(EventBusEvent.RecordStartEvent recordStartEvent) {
            // Saves the value before muting; a second start before an end would overwrite it with
            // the muted value.
            originalVal = CurrentPreference.getInstance().isTurnOnMsgSound();
            CurrentPreference.getInstance().setTurnOnMsgSound(false);
        }

        public void onEventMainThread(EventBusEvent.RecordEndEvent event) {
            LogUtil.d(TAG, "recordFinish");
            CurrentPreference.getInstance().setTurnOnMsgSound(originalVal);
            chatingPresenter.sendVoiceMessage(event.recradPath, (int) (event.duration / 1000L));
        }
    }

    /**
     * Re-edit events append the given text to what is already typed and put the cursor at the end;
     * for example "ab" plus "cd" gives "abcd" with the cursor at 4.
     */
    public class HandlerChatShowEvent {

        public void onEventMainThread(EventBusEvent.ReeditMessageEvent reeditMessageEvent) {
            String body = reeditMessageEvent.body;
            if (!TextUtils.isEmpty(body)) {
                String str = String.format("%s%s", mInputEditTv.getText().toString(), body);
                mInputEditTv.setText(str);
                mInputEditTv.setSelection(str.length());
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
        LogUtil.d(TAG, "onCreateContextMenu()");
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                onLongClick(v);
            }
        });

    }


    /**
     * Builds the long-press menu for type 10002 messages. The Rx chain has no scheduler, so it
     * runs synchronously and the beans are added before onLongClick shows the popup. The message
     * is cloned, its ext is parsed as NewCustomMsgExt, and null clones or failed parses are
     * filtered out, leaving the list empty.
     */
    private void newCustomMsgMenu(final IMMessage message, final List<MenuPopupBean> menuPopupBeans) {
        Observable
                .just(message)
                .map(new Func1<IMMessage, IMMessage>() {
                    @Override
                    public IMMessage call(IMMessage message) {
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
                            if (newCustomMsgExt != null) {
                                newCustomMsgExt.setShowHeadIcon(true);
                                pair = new Pair<>(message, newCustomMsgExt);
                            }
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
                        // The updated ext is written only to the clone, so the message shown in
                        // the list keeps its original ext.
                        message.setExt(JsonUtils.getGson().toJson(ext));
                        intent.putExtra("message", message);
                        // Forward and multi-select are offered only when the ext allows
                        // transmission; later-deal is always added, giving the order forward,
                        // later-deal, multi-select.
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
     * Builds the long-press menu for type 9999 messages. It returns early and leaves the list
     * empty when the clone, the parsed ext or its newInfo is null; otherwise it adds forward and
     * multi-select only when forwarding is allowed, with later-deal always between them.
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
        // Changes are made on the copy, so the displayed message keeps its options and head-icon
        // setting.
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
            // The forbid overlay covers the input when posting is blocked, so clicking it only
            // explains why.
            showToast("您被禁止发言", Toast.LENGTH_LONG);
        } else if (id == R.id.atom_left_keyboard_btn)
            onLeftKeyboardBtnClick();
        else if (id == R.id.atom_voice_switch_btn)
            onVoiceSwitchBtnClick();
        else if (id == R.id.atom_emoji_switch_btn) {
            // moveOrResetMessages runs before the panel opens; its 50 ms delay lets the layout
            // resize first, then it either reloads the newest messages or scrolls to the bottom.
            moveOrResetMessages();
            onEmoticonBtnClick();
        } else if (id == R.id.atom_right_keyboard_btn) {
            moveOrResetMessages();
            // Switching from the emoji panel back to the keyboard: the input is made visible and
            // focused before showSoftInput, which would otherwise have no focused view to attach
            // to.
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
            // When image sending is forbidden, the one-by-one forward action falls back to a merge
            // forward; initViews also hides this button in that case.
            if(ForbidSendImage.isForbid()) {
                sendMergeMessage(null);
            } else {
                sendForwardMessage(null);
            }
        } else if (id == R.id.atom_forward_more_tv) {
            sendMergeMessage(null);
        } else if (id == R.id.atom_meeting_btn) {
            // Makes a meeting-minutes request from the selected messages. The presenter must
            // accept the selection first, and an empty selection stops here.
            if (!chatingPresenter.checkSharingMsg(adapter.getSharingMsg())) {
                return;
            }
            selectedMessages.clear();
            selectedMessages.addAll(adapter.getSharingMsg());
            if (selectedMessages == null || selectedMessages.size() == 0) {
                return;
            }

            String convId = "";
            int chatType = 1;
            JSONArray messageIds = new JSONArray();
            JSONArray ownerJids = new JSONArray();
            // convId comes from the last selected message, and so does chatType: 2 for "chat", 1
            // for "groupchat". Two group messages give chatType 1; any other chat type keeps the
            // value set by an earlier message.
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
            // The bridge callbacks and the line after this request all call cancelMore, so the
            // selection bar closes right away and again when the answer arrives.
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
            cancelMore();
            selectedMessages.clear();
        } else if (id == R.id.atom_ui_im_jump_layout) {
            // Clicking the jump hint hides it, highlights the tagged message, and scrolls to it
            // when it is already loaded. If the adapter does not hold it (position below 0),
            // resetMessage reloads, and the presenter reads the target time through
            // getScrollToTime.
            mJumpMsgView.setVisibility(View.GONE);
            Object tag = v.getTag();
            if (tag instanceof IMMessage) {
                IMMessage message = (IMMessage) tag;
                Log.i(TAG, "点击跳转:" + message.toString());
                int position = adapter.getMessagePosition(message.getId());
                mRecordTime = message.getTime().getTime();
                mRecordMessageId = message.getId();
                adapter.setLightMessage(mRecordMessageId, mRecordTime);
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
            // Closing the reply bar drops both quote strings so the next send goes out without a
            // quote.
            mReplyMsg = "";
            mDisplayReplyMsg = "";
            mReplyLine.setVisibility(View.GONE);
            mReplyBar.setVisibility(View.GONE);
        }
    }
	/**
	 * find the id view and set init value
	 */


	private void bindViews() {
		// Looks up every view this screen uses and wires the shared click and focus listeners. It
		// must run before anything reads the view fields.
		setActionBar((BtActionBar)findViewById(R.id.atom_chat_action_bar));
        mBottomMoreLl = (LinearLayout) findViewById(R.id.atom_bottom_more_ll);
		mBottomMeetingLl=(RelativeLayout) findViewById(R.id.atom_bottom_meeting_ll);
        mLeftKeyboardTv = (TextView) findViewById(R.id.atom_left_keyboard_btn);
        mVoiceSwitchTv = (TextView) findViewById(R.id.atom_voice_switch_btn);
        mVoicePromptTv = (TextView) findViewById(R.id.atom_voice_prompt);

		mRootLayout = (RelativeLayout) findViewById(R.id.atom_root_resizelayout);
		mToobarLayout = (LinearLayout) findViewById(R.id.atom_chat_view);
		mInputContainerRl = (LinearLayout)findViewById(R.id.atom_input_container);
		mChatingLayout = (RelativeLayout) findViewById(R.id.atom_chating_view);
		mForbidLayout = (RelativeLayout) findViewById(R.id.atom_forbid);

		mInputEditTv = (NewEmojiAtEditText) findViewById(R.id.atom_input_edit_region);

        mEmojiSwitchTv = (TextView) findViewById(R.id.atom_emoji_switch_btn);

        mRightKeyboardTv = (TextView) findViewById(R.id.atom_right_keyboard_btn);

		mAddOptionsTv = (TextView) findViewById(R.id.atom_add_optins_btn);
		mSendTv = (TextView) findViewById(R.id.atom_send_btn);
		mOperationView = (OperationView) findViewById(R.id.atom_operation_view);

		mEmotionLayout = (EmotionLayout) findViewById(R.id.atom_emotion_layout);

		mRecordView = (RecordView) findViewById(R.id.atom_voice_record_view);
        mVoiceButton = (VoiceButton) findViewById(R.id.atom_record_view);


		mBottomLine = findViewById(R.id.atom_bottom_line);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.atom_chat_region_refresh_lv);
		mNewMsgPrompt = (TextView) findViewById(R.id.atom_new_msg_prompt);
		mBottomLayout = (RelativeLayout) findViewById(R.id.atom_bottom_frame);

		mForwardByOneTv = (TextView) findViewById(R.id.atom_forward_one_tv);

		mRevertMeeting = (ImageView) findViewById(R.id.atom_meeting_btn);
        mRevertMeetingText = (TextView) findViewById(R.id.atom_meeting_text);

        mForwardByMoreTv = (TextView) findViewById(R.id.atom_forward_more_tv);

		mVChatTopHintView = (VChatTopHintView) findViewById(R.id.atom_vchat_hint_view);

		mJumpMsgView = (CardView) findViewById(R.id.atom_ui_im_jump_layout);
		mJumpTextView = (TextView) findViewById(R.id.atom_ui_im_jump_text);

		mChatAboveListView =  (ChatAboveListView) findViewById(R.id.atom_chat_above_list);

		mOnLookerBtn = (OnLookerButton) findViewById(R.id.atom_chat_add_looker);

		mPersonalStatusRoot = (ViewGroup) findViewById(R.id.atom_chat_personal_status_root);
		mPersonalStatusIcon =(ImageView)findViewById(R.id.atom_chat_personal_status_icon);
		mPersonalStatusTextView =(TextView)findViewById(R.id.atom_chat_personal_status_text);
		mGroupInfoPendingView = (LinearLayout) findViewById(R.id.atom_chat_view_above);
		mGroupPendingImage = (ImageView) findViewById(R.id.atom_pending_image);
		mGroupPendingText = (TextView) findViewById(R.id.atom_pending_text);
		mGroupPendingAction = (TextView) findViewById(R.id.atom_pending_action);

		mReplyLine = findViewById(R.id.atom_bottom_reply_line);
		mReplyBar = (LinearLayout) findViewById(R.id.atom_bottom_reply_bar);
		mReplyCloseBtn = (BtalkIconFontView) findViewById(R.id.atom_bottom_reply_close);
		mReplyTextView = (TextView) findViewById(R.id.atom_bottom_reply_text);

		// The reply bar starts hidden; the reply menu action shows it and sendMessage hides it
		// again.
		mReplyLine.setVisibility(View.GONE);
		mReplyBar.setVisibility(View.GONE);

		// set listener
		mLeftKeyboardTv.setOnClickListener(this);
        mVoiceSwitchTv.setOnClickListener(this);

        mEmojiSwitchTv.setOnClickListener(this);
        mRightKeyboardTv.setOnClickListener(this);
        mAddOptionsTv.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
        mNewMsgPrompt.setOnClickListener(this);

		mForwardByMoreTv.setOnClickListener(this);
        mForwardByOneTv.setOnClickListener(this);

        mRevertMeeting.setOnClickListener(this);

		mJumpMsgView.setOnClickListener(this);

		mReplyCloseBtn.setOnClickListener(this);

		mInputEditTv.setOnFocusChangeListener(this);
		mVChatTopHintView.setIVChatTopHintListener(this);

		// Dismisses the message popup whenever the keyboard hides. mMenuPopupWindow is read only
		// when the callback fires, after initPopup has created it.
		KeyboardStatusDetector keyboardStatusDetector = new KeyboardStatusDetector();
		keyboardStatusDetector.registerView(mInputEditTv).setmVisibilityListener(new KeyboardStatusDetector.KeyboardVisibilityListener() {
			@Override
			public void onVisibilityChanged(boolean keyboardVisible) {
				if(!keyboardVisible){
					mMenuPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 退出此次会话
	 */
	@Override
	public void onBackPressed() {
		// Back closes the top-most open panel in this order: multi-select bar, meeting bar,
		// operation panel, emoji panel. The activity finishes only when none of them is open.
		if (mBottomMoreLl.getVisibility() == View.VISIBLE) {
			cancelMore();
		}else if(mBottomMeetingLl.getVisibility()==View.VISIBLE){
            cancelMore();
        } else if (mOperationView.getVisibility() == View.VISIBLE) {
			mOperationView.setVisibility(View.GONE);
			mAddOptionsTv.setTextColor(getResources().getColor(R.color.atom_ui_im_tool_unlight_color));
			dismissImageListenView();
		} else if (mEmotionLayout.getVisibility() == View.VISIBLE) {
            mEmotionLayout.setVisibility(View.GONE);
            mRightKeyboardTv.setVisibility(View.GONE);
            mEmojiSwitchTv.setVisibility(View.VISIBLE);
        } else {

			finish();
		}
	}


	@Override
	public void responsePermission(int requestCode, boolean authorize) {
		if (authorize) {
			// 授权处理
			if (requestCode == SHOW_CAMERA) {
				showCamera();

			}else if (requestCode == SELECT_PIC) {
				selectPic();
			}else if (requestCode == SEND_VIDEO) {
				sendVideo();
			}else if (requestCode == RECORD) {
				showRecordView();
			}else if (requestCode == READ_FILE) {
				sendFile();
			}else if (requestCode == SELECT_VIDEO) {
				selectVideo();
			}else if (requestCode == VCHAT_VOIDE) {
				jumpToVChatSearch(AVMediaType.AVMediaType_Audio.getType());
			}else if (requestCode == VCHAT_VIDEO) {
				jumpToVChatSearch(AVMediaType.AVMediaType_Video.getType());
			}
		} else {
			if (requestCode == SHOW_CAMERA) {
				ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限和相机权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
			}else if (requestCode == SELECT_PIC) {
				ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
			}else if (requestCode == SEND_VIDEO) {
				ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限，相机权限和麦克风权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
			}else if (requestCode == RECORD) {
				ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限和麦克风权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
			}else if (requestCode == READ_FILE) {
				ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
			}else if (requestCode == SELECT_VIDEO) {
				ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
			}else if (requestCode == VCHAT_VIDEO) {
				ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限，相机权限和麦克风权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
			}else if (requestCode == VCHAT_VOIDE) {
				ShadowToast.show(Toast.makeText(this, "请在设置中打开存储权限，相机权限和麦克风权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
			}
		}
	}


	/**
	 * Forwards one message (from the menu) or the adapter's current selection (from the bottom
	 * bar). The presenter reads the list through getSelMessages inside getForwardMessage, so
	 * selectedMessages is filled just for that call. The type sent on is 1 for a single message
	 * and 3 for one-by-one forwarding.
	 */
	private void sendForwardMessage(IMMessage message) {
		List<IMMessage> messages;
		if (message != null) {
			messages = new ArrayList<>();
			messages.add(message);
		} else {
			messages = adapter.getSharingMsg();
		}
		if (!chatingPresenter.checkSharingMsg(messages)) {
			return;
		}
		selectedMessages.clear();
		selectedMessages.addAll(messages);
		List<IMMessage> forwardMessage = chatingPresenter.getForwardMessage();
		selectedMessages.clear();
		if (forwardMessage == null || forwardMessage.size() == 0) {
			return;
		}
		// 单条转发为1，多条逐条转发为3
		gotoJSSearch(forwardMessage, message != null ? 1 : 3);

	}

	/**
	 * Merge forward: the selection must pass both checkSharingMsg and the size check, then the
	 * presenter builds one merged message from selectedMessages, and it is sent on with forward
	 * type 2.
	 */
	private void sendMergeMessage(IMMessage message) {
		List<IMMessage> messages;
		if (message != null) {
			messages = new ArrayList<>();
			messages.add(message);
		} else {
			messages = adapter.getSharingMsg();
		}
		if (!chatingPresenter.checkSharingMsg(messages)) {
			return;
		}
		if(chatingPresenter.isMessagesOverSize(messages)){
			return;
		}

		selectedMessages.clear();
		selectedMessages.addAll(messages);
		IMMessage megerMessage = chatingPresenter.getMergeMessage();
		selectedMessages.clear();
		if (megerMessage == null) {
			return;
		}
		List<IMMessage> merger = Lists.newArrayList(megerMessage);
		// 合并转发为2
		gotoJSSearch(merger, 2);
	}

	/**
	 * Only keys present in the extras overwrite fields, so a new intent without, for example,
	 * "isPreview" keeps the earlier value.
	 */
	private void injectExtras(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("jid")) {
				jid = extras.getString("jid");
			}
			if (extras.containsKey("isFromChatRoom")) {
				isFromChatRoom = extras.getBoolean("isFromChatRoom");
			}
            if (extras.containsKey("chat_scroll_to_time")) {
                mRecordTime = extras.getLong("chat_scroll_to_time");
            }
            if (extras.containsKey("chat_message_id")) {
                mRecordMessageId = extras.getString("chat_message_id");
            }

			if (extras.containsKey("isPreview")) {
				isPreview = extras.getBoolean("isPreview");
			}

			if (extras.containsKey("singlePreview")) {
				singlePreview = extras.getBoolean("singlePreview");
			}
		}
		// Logs an enter event named for group or single chat; it runs even when the intent has no
		// extras.
		Log.u(isFromChatRoom ?
				"com.garronix.sharp.chatview.group.enter" :
				"com.garronix.sharp.chatview.single.enter",
				"{}");

	}

	/**
	 * A saved jid wins over the intent's, and both are reduced to bare form before use. The
	 * presenter type is fixed by isFromChatRoom here, and only the group presenter receives this
	 * activity as its nickname view.
	 */
	protected void handleExtraData(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			jid = savedInstanceState.getString("jid");
		}
		if (jid != null) {
			jid = BtalkStringUtils.parseBareJid(jid);
		}
		if (isFromChatRoom) {
			chatingPresenter = new MultipleSessionPresenter();
			((IShowNickPresenter) chatingPresenter).setShowNickView(this);
		} else {
			chatingPresenter = new SingleSessionPresenter();
		}
		// Registers the long-lived event subscriber; releaseResource unregisters it, and
		// onNewIntent calls releaseResource before this runs again.
		EventBus.getDefault().register(handleChatEvent);
		chatingPresenter.setView(this);
		chatingPresenter.setRevokeTime(mRevokeDelayTime);
	}

    /**
     * Builds the screen in order: notice list, popup menu, action bar, input area, message list,
     * then voice mode on PDA devices. The steps after that depend on the presenter and jid already
     * being set.
     */
    private void initViews() {

        mChatAboveListView.init(chatingPresenter);
        this.initPopup();
        initActionBar();
        initInputRegion();
        initChatRegion();
        initRecord();

        mJumpMsgView.setBackground(getResources().getDrawable(R.drawable.atom_ui_background_im_hint));
        mRefreshListView.setBackgroundColor(getResources().getColor(R.color.atom_ui_im_bg_color));

        if (mGlobalLayoutListener != null) {
            mChatingLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        // On any layout pass while the input is focused or a bottom panel is open, for example
        // when the keyboard opens, the list scrolls to the last message and the new-message prompt
        // is cleared.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mInputEditTv.isFocused() || mOperationView.getVisibility() == View.VISIBLE || mEmotionLayout.getVisibility() == View.VISIBLE) {
                    resetNewMsgCount();
                }
            }
        };
        mChatingLayout.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // Both calls load the emoji maps ahead of time; initInputRegion later builds the emoji
        // grid from the same maps.
        EmotionUtils.getDefaultEmotion(getApplicationContext());
        EmotionUtils.getExtEmotionsMap(getApplicationContext());

        //后台加载聊天室成员信息
        if (isFromChatRoom && InternDatas.cache.get(jid) == null) {
            // The "flag" entry marks this room as loaded, so members are fetched once per jid for
            // as long as the cache holds it. The view passed to the presenter discards every
            // result, so only the presenter's own loading has an effect.
            InternDatas.cache.put(jid, "flag");
            BackgroundExecutor.execute(new Runnable() {
                public void run() {
                    ChatroomInfoPresenter chatroomInfoPresenter = new ChatroomInfoPresenter();
                    chatroomInfoPresenter.setView(new IChatRoomInfoView() {
                        @Override
                        public String getRoomId() {
                            return jid;
                        }

                        @Override
                        public Context getContext() {
                            return ChatActivity.this;
                        }

                        @Override
                        public ChatRoom getChatroomInfo() {
                            return null;
                        }

                        @Override
                        public void setChatroomInfo(ChatRoom info) {

                        }

                        @Override
                        public void setJoinResult(boolean success, String errMsg) {

                        }

                        @Override
                        public void setExitResult(boolean success) {

                        }

                        @Override
                        public void setMemberList(List<ChatRoomMember> members, int myPowerLevel, int addMembersScope) {

                        }

                        @Override
                        public void setMemberCount(int count) {

                        }

                        @Override
                        public void setUpdateResult(boolean success, String errMsg) {

                        }
                    });
                    chatroomInfoPresenter.showMembers(false);
                }
            });
        }

        initAVRoomInfoView();
        // Shows the stored notice bar now and then again whenever the setting changes to a
        // different value, comparing case-insensitively. The watcher may fire on any thread, so
        // the update is posted to the UI thread.
        showMessageBar(Settings.getInstance().get("REMIND_TIP_DATA_SHARE_KEY_SHARP_IM_CHAT_VC"));
        mWatchKey = Settings.getInstance().watchKey("REMIND_TIP_DATA_SHARE_KEY_SHARP_IM_CHAT_VC", new Settings.Watcher() {
            @Override
            public void onChange(final String oldStr, final String newStr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(newStr!=null&&!newStr.equalsIgnoreCase(oldStr))
                        showMessageBar(newStr);
                    }
                });
            }
        });

        if(ForbidSendImage.isForbid()){//不显示
            mForwardByOneTv.setVisibility(View.GONE);
        }
    }

    /**
     * 解析并显示提示条
     */
    private void showMessageBar(String messageBarInfo){
        if(!TextUtils.isEmpty(messageBarInfo)){
            try {
                List<AboveMessageBean> list = new Gson().fromJson(messageBarInfo
                        , new TypeToken<List<AboveMessageBean>>(){}.getType());
                if(list!=null&&list.size()>0){
                    AboveMessageBean messageBean = list.get(0);
                    messageBean.setType(AboveType.NOTICE);
                    chatingPresenter.submitNoticeInfo(messageBean);
                }
            }catch (Exception e){
                LogDog.u(TAG,"解析NOTICE_KEY失败"+messageBarInfo);
                e.printStackTrace();
            }
        }
    }



    /**
     * Creates the popup and one bean per menu action. Each action first checks ForbidManager and
     * does nothing when the user is blocked; onLongClick then chooses which beans a message gets.
     */
    private void initPopup() {
        mMenuPopupWindow = new MenuPopupWindow(this);
        MenuPopupBean forwardMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(MENU_TRANSFER)
                .withIconText(R.string.atom_ui_ic_forward_im).withText("转发").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage iMmsg) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (iMmsg != null) {
                            WmonitorUtils.counter("imchat.message.menu.forward", 1.0d, null, null);
                            //禁用图片,使用合并转发
                            if(ForbidSendImage.isForbid()&&iMmsg.getMsgType() != 9998){
                                sendMergeMessage(iMmsg);
                            }else{
                                sendForwardMessage(iMmsg);
                            }

                        }
                    }
                }).build();
        MenuPopupBean repeatSendMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(MENU_RESEND)
                .withIconText(R.string.atom_ui_ic_forward_im).withText("重发").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            // Resend passes the single message to the presenter through
                            // selectedMessages, which is emptied again right after the call.
                            selectedMessages.clear();
                            selectedMessages.add(message);
                            chatingPresenter.resendMessage();
                            selectedMessages.clear();
                        }
                    }
                }).build();
        MenuPopupBean copyMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(MENU_COPY)
                .withIconText(R.string.atom_ui_ic_copy).withText("复制").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null && !TextUtils.isEmpty(message.getBody())) {
                            WmonitorUtils.counter("imchat.message.menu.copy", 1.0d, null, null);
                            // Copies the body as converted by ChatTextHelper with its image flag
                            // false; an empty body only shows the "nothing to copy" toast.
                            Utils.dropIntoClipboard(ChatTextHelper.showContentType(message.getBody(), message.getMsgType(), false), ChatActivity.this);
                            ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "已复制到剪切板", Toast.LENGTH_SHORT));
                        } else {
                            ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "没有可复制内容", Toast.LENGTH_SHORT));
                        }
                    }
                }).build();
        MenuPopupBean moreMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(MENU_MORE)
                .withIconText(R.string.atom_ui_ic_choose_more).withText("多选").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage iMMessage) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        WmonitorUtils.counter("imcaht.message.menu.multiple", 1.0d, null, null);
                        // Enters multi-select: the input bar gives way to the forward bar, the
                        // divider is re-anchored above that bar, and the adapter shows selection
                        // boxes until cancelMore reverses all three.
                        mBottomLayout.setVisibility(View.GONE);
                        mBottomMoreLl.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomLine.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ABOVE, R.id.atom_bottom_more_ll);
                        mBottomLine.setLayoutParams(layoutParams);
                        adapter.changeShareStatus(true);
                        adapter.notifyDataSetChanged();

                    }
                }).build();
        MenuPopupBean retrieveMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(MENU_REVOKE)
                .withIconText(R.string.atom_ui_ic_msg_recall).withText("撤回").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            WmonitorUtils.counter("imchat.message.menu.revoke", 1.0d, null, null);
                            selectedMessages.clear();
                            selectedMessages.add(message);
                            // Revoke also passes the message through selectedMessages; onLongClick
                            // offers this item only for the user's own delivered messages inside
                            // the revoke window.
                            chatingPresenter.revoke();
                            selectedMessages.clear();
                        }
                    }
                }).build();
        MenuPopupBean replayMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(MENU_QUOTE)
                .withIconText(R.string.atom_ui_ic_msg_quote).withText("回复").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            WmonitorUtils.counter("imchat.message.menu.replay", 1.0d, null, null);

                            String replyMessageBody = ChatTextHelper.showContentType(message.getBody(), message.getMsgType(), false);
                            String replyMessageBodyWithoutImgUrl = ChatTextHelper.showContentType(message.getBody(), message.getMsgType(), true);
                            String fromName = message.getFromName();

                            // When the message has no sender name, the user's full name is used
                            // for their own messages and the chat title for single chats. In a
                            // group, a missing name stays as it is.
                            if (fromName == null || fromName.isEmpty()) {
                                if (message.getFromID().equals(CurrentPreference.getInstance().getUserId())) {
                                    //自己发的消息，使用自己的全名
                                    fromName = CurrentPreference.getInstance().getFullName();
                                } else if (message.getChatType().equals("chat")) {
                                    fromName = title;
                                }
                            }

                            //群聊中@被回复的人
                            if (message.getChatType().equals("groupchat")) {
                                mInputEditTv.addAtContent(message.getFromID(), fromName);
                            }

                            // Quotes accumulate: each reply appends a bracketed "name：body" line
                            // plus a dashed separator. Replying to sender A's "ok" adds "「 A：ok 」"
                            // and the separator; a second reply adds a second block under it.
                            mReplyMsg += "「 " + fromName + "：" + replyMessageBody + " 」\n- - - - - - - - - - - - - - -\n";
                            mDisplayReplyMsg += "「 " + fromName + "：" + replyMessageBodyWithoutImgUrl + " 」\n- - - - - - - - - - - - - - -\n";
                            mReplyLine.setVisibility(View.VISIBLE);
                            mReplyBar.setVisibility(View.VISIBLE);
                            mReplyTextView.setText(mDisplayReplyMsg);
                            mInputEditTv.setVisibility(View.VISIBLE);
                            mInputEditTv.setFocusable(true);
                            mInputEditTv.requestFocus();
                            // 输入框自动拉起
                            getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    im.showSoftInput(mInputEditTv, InputMethodManager.SHOW_FORCED);
                                }
                            }, 500);
                        }
                    }
                }).build();
        MenuPopupBean laterDealMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(MENU_LATER_DEAL)
                .withIconText(R.string.atom_ui_ic_msg_later_deal).withText("稍后处理").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            WmonitorUtils.counter("imchat.message.menu.processLater", 1.0d, null, null);
                            // Hands the message to the presenter's process-later list; this item
                            // appears in every menu onLongClick builds, including the custom
                            // message types.
                            chatingPresenter.addProcessLater(message);
                        }
                    }
                }).build();
        MenuPopupBean newScheduleMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(MENU_NEW_SCHEDULE)
                .withIconText(R.string.atom_ui_ic_msg_new_schedule).withText("新建日程").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            WmonitorUtils.counter("imchat.message.menu.create.schedule", 1.0d, null, null);
                            // Sends the message text to the React Native "ParseAndCreateSchedule"
                            // request. onLongClick offers this item only for text messages whose
                            // parse returns status 1.
                            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId
                                    , "ParseAndCreateSchedule"
                                    , put(new JSONObject(),"content",message.getBody())
                                    , new RnxBridgeManager.RequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject object) throws JSONException {
                                            Log.i("ParseAndCreateSchedule", "success => " + object.toString());
                                        }

                                        @Override
                                        public void onFail(int errorCode, String msg) {
                                            Log.e("ParseAndCreateSchedule", "fail => " + errorCode + " " + msg);
                                        }
                                    });

                        }
                    }
                }).build();
        MenuPopupBean newMeetingMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(MENU_REPORT)
                .withIconText(R.string.atom_ui_ic_msg_new_meetinge).withText("生成纪要").withMConsumer(new Consumer<IMMessage>() {
                @Override
                public void accept(IMMessage message) throws Exception {
                if (ForbidManager.getInstance().checkForbid()) {
                return;
                }

                if (message != null) {
                WmonitorUtils.counter("imchat.message.menu.create.meeting", 1.0d, null, null);
                // Enters the meeting-minutes selection mode. A group chat shows the "next step"
                // label and its icon, a single chat the "minutes" label; the bottom-line anchoring
                // mirrors multi-select.
                mBottomLayout.setVisibility(View.GONE);
                mBottomMeetingLl.setVisibility(View.VISIBLE);

                if (message.getChatType().equalsIgnoreCase("groupchat")) {
                mRevertMeetingText.setText("下一步");
                mRevertMeeting.setImageDrawable(getResources().getDrawable(R.drawable.jiyao2));
                } else {
                mRevertMeetingText.setText("会议纪要");
                mRevertMeeting.setImageDrawable(getResources().getDrawable(R.drawable.jiyao));
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomLine.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ABOVE, R.id.atom_bottom_meeting_ll);
                mBottomLine.setLayoutParams(layoutParams);
                adapter.changeShareStatus(true);
                adapter.notifyDataSetChanged();

                }
                }
                }).build();
        // Every bean is keyed by its own MENU_ id, and onLongClick and the custom-menu builders
        // look them up by these keys.
        mMenuPopupBeanMap.put(MENU_TRANSFER, forwardMenuBean);
        mMenuPopupBeanMap.put(MENU_RESEND, repeatSendMenuBean);
        mMenuPopupBeanMap.put(MENU_COPY, copyMenuBean);
        mMenuPopupBeanMap.put(MENU_QUOTE, replayMenuBean);
        mMenuPopupBeanMap.put(MENU_MORE, moreMenuBean);
        mMenuPopupBeanMap.put(MENU_REVOKE, retrieveMenuBean);
        mMenuPopupBeanMap.put(MENU_LATER_DEAL, laterDealMenuBean);
        mMenuPopupBeanMap.put(MENU_NEW_SCHEDULE, newScheduleMenuBean);
        mMenuPopupBeanMap.put(MENU_REPORT, newMeetingMenuBean);
    }


    private void initAVRoomInfoView() {
        // The presenter answers through showAVRoomInfo or dismissAVRoomInfo.
        chatingPresenter.queryAVRoomInfo();
    }


    private void initRecord(){
        // On shop PDA devices the screen starts in voice mode: the permission request ends in
        // showRecordView once granted.
        if(ShopDeviceUtil.isShopPDADevice()){ //门店pda设备上触发语音切换
            onVoiceSwitchBtnClick();
        }
    }


    /**
     * Sets up the action bar buttons. The call button appears only in single chat and sends the
     * peer jid to React Native as userId. The title starts empty until the presenter calls
     * setTitle.
     */
    protected void initActionBar() {
        IconFontView leftImageBtn = myActionBar.getLeftImageBtn();
        MenuIconFontView rightImageBtn = myActionBar.getPhoneRightImageBtn();
        MenuIconFontView myRightImageBtn = myActionBar.getNewRightImageBtn();
        MenuIconFontView myLeftImageBtn = myActionBar.getNewLeftImageBtn();
        myLeftImageBtn.setVisibility(View.VISIBLE);

        leftImageBtn.setVisibility(View.GONE);
        int actionBarIconColor = this.getResources().getColor(R.color.atom_ui_im_action_bar_icon_color);
        myLeftImageBtn.setTextColor(actionBarIconColor);
        rightImageBtn.setVisibility(isFromChatRoom ? View.GONE : View.VISIBLE);
        rightImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId
                        , "native_chat_view_call"
                        , put(new JSONObject(),"userId",getToId())
                        , new RnxBridgeManager.RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject object) throws JSONException {
                                Log.i("native_chat_view_call", "success => " + object.toString());
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                Log.e("native_chat_view_call", "fail => " + errorCode + " " + msg);
                            }
                        });
            }
        });
        rightImageBtn.setTextColor(actionBarIconColor);
        //单条预览时不显示详情icon
        if (!singlePreview) {
            myRightImageBtn.setVisibility(View.VISIBLE);
            myRightImageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFromChatRoom) {
                        NativeToRNTool.callRNConversationChatInfo(jid);
                    } else {
                        mQuitRoom.set(false);
                        NativeToRNTool.callRNConversationGroupInfo(jid);
                    }
                }
            });
            myRightImageBtn.setTextColor(actionBarIconColor);
        }
        myActionBar.getTitleTextview().setText("");
    }

    /**
     * Wires the input box and voice views and restores the saved draft. It runs again from
     * onNewIntent, so the emoji grid is set up only the first time.
     */
    protected void initInputRegion() {
        //Hide cursor has displayed on the screen
        mInputEditTv.clearFocus();
        mInputEditTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                // The keyboard's send action goes through the same sendMessage path as the send
                // button; other editor actions fall through to default handling.
                if (action == EditorInfo.IME_ACTION_SEND) {
                    LogUtil.d(TAG, "onEditorAction IME_ACTION_SEND");
                    sendMessage();
                    return true;
                }
                return false;
            }
        });

        mInputEditTv.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.d(TAG, "---beforeTextChanged s:" + s + ", start:" + start + ", count:" + count + ", after:" + after);
                // A deletion (count > 0, after == 0) clears the flag so removing text next to an
                // "@" does not reopen the member list.
                if (count > 0 && after == 0) {// a deletion must not open the @ list
                    canShowAtActivity = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d(TAG, "---onTextChanged s:" + s + ", start:" + start + ", count:" + count + ", before:" + before);
                // The send button and the "+" button share one slot: empty text shows "+", any
                // text shows send.
                if (s == null || s.length() == 0) {
                    mSendTv.setVisibility(View.GONE);
                    mAddOptionsTv.setVisibility(View.VISIBLE);
                } else {
                    mAddOptionsTv.setVisibility(View.GONE);
                    mSendTv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d(TAG, "---afterTextChanged s:" + s + ", canShowAtActivity:" + canShowAtActivity);
                // In groups the flag is consumed here: after one skipped change it is set back to
                // true. Otherwise, if the character just before the cursor is "@" the member
                // picker opens; with "hi @" and the cursor at 4, the character at index 3 is "@".
                if (isFromChatRoom) {
                    if (!canShowAtActivity) {
                        canShowAtActivity = true;
                        return;
                    }
                    int atIndex = mInputEditTv.getSelectionStart();
                    LogUtil.d(TAG, "atIndex:" + atIndex);
                    if (atIndex > 0 && "@".equals(s.subSequence(atIndex - 1, atIndex).toString())) {
                        Intent intent = new Intent(ChatActivity.this, AtListActivity.class);
                        intent.putExtra("jid", jid);
                        startActivityForResult(intent, AT_MEMBER);
                    }
                } else {
                    // Single chats report typing on every text change instead of handling @.
                    chatingPresenter.sendTypingStatus();
                }
            }
        });
        mRecordView.setVisibility(View.GONE);
        mLeftKeyboardTv.setVisibility(View.GONE);
        mVoiceSwitchTv.setVisibility(View.VISIBLE);

        mInputContainerRl.setVisibility(View.VISIBLE);
        mInputEditTv.setVisibility(View.VISIBLE);

        initGridView(initGridData());

        // The voice button and the record view both record into this temporary file, and
        // recordFinish sends that same path with the duration cut to whole seconds.
        final File file = MyDiskCache.getVoiceFile("bvoice.tmp");

        mVoiceButton.initView(file.getAbsolutePath());
        mRecordView.initView(file.getAbsolutePath());
        mRecordView.setCallBack(new RecordView.IRecordCallBack() {
            boolean originalVal = true;

            @Override
            public void recordStart() {
                if (isFromChatRoom) {
                    Log.u("com.garronix.sharp.chatview.group.inputbox.recordaudio.begin", "{}");
                } else {
                    Log.u("com.garronix.sharp.chatview.single.inputbox.recordaudio.begin", "{}");
                }
                // Message sounds are muted for the length of a recording; finish and cancel both
                // restore the saved setting.
                originalVal = CurrentPreference.getInstance().isTurnOnMsgSound();
                CurrentPreference.getInstance().setTurnOnMsgSound(false);
            }

            @Override
            public void recordFinish(long time) {
                LogUtil.d(TAG, "recordFinish");
                CurrentPreference.getInstance().setTurnOnMsgSound(originalVal);
                chatingPresenter.sendVoiceMessage(file.getAbsolutePath(), (int) (time / 1000));
            }

            @Override
            public void recordCancel() {
                CurrentPreference.getInstance().setTurnOnMsgSound(originalVal);
            }
        });
        mRecordView.setStatusView(mVoicePromptTv, getHandler());

        // Drafts are keyed by the bare jid; releaseResource writes them back, so leaving and
        // re-entering a chat restores both the text and its @ list.
        String chatDraftStr = InternDatas.getDraft(BtalkStringUtils.parseBareJid(jid));
        LogUtil.d(TAG, "chatDraftStr:" + chatDraftStr);
        if (!TextUtils.isEmpty(chatDraftStr)) {
            ChatDraftBean chatDraftBean = JsonUtils.getGson().fromJson(chatDraftStr, ChatDraftBean.class);
            if (chatDraftBean != null && !TextUtils.isEmpty(chatDraftBean.draft)) {
                mInputEditTv.setDraftText(chatDraftBean.draft, chatDraftBean.atList);
            }
        }

        // Listeners and the grid are attached only once per emotion layout, since initInputRegion
        // runs again on every new intent.
        if (!mEmotionLayout.isInitialize()) {
            mEmotionLayout.setDefaultOnEmoticionsClickListener(new DefaultOnEmoticionsClickListener());
            mEmotionLayout.setOthersOnEmoricionsClickListener(new ExtentionEmoticionsClickListener());
            mEmotionLayout.setAddFavoriteEmoticonClickListener(new OnAddFavoriteEmoticonClickListener());
            mEmotionLayout.setFavoriteEmojiconOnClickListener(new FavoriteEmoticonOnClickListener());
            mEmotionLayout.setDeleteImageViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A synthetic key-down and key-up of DEL lets the edit text delete the
                    // character or emoji before the cursor the same way the keyboard would.
                    KeyEvent downKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    KeyEvent upKeyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                    mInputEditTv.onKeyDown(KeyEvent.KEYCODE_DEL, downKeyEvent);
                    mInputEditTv.onKeyUp(KeyEvent.KEYCODE_DEL, upKeyEvent);
                }
            });
            mEmotionLayout.initFaceGridView(EmotionUtils.getExtEmotionsMap(this), EmotionUtils.getDefaultEmotion
                    (this), EmotionUtils.getFavoriteMap(this));

        }

    }

    /**
     * Creates the adapter only when none exists and connects its callbacks. The rest of the method
     * reattaches list listeners each time, replacing the previous layout listener.
     */
    private void initChatRegion() {
        if (adapter == null) {
            adapter = new ExtendChatViewAdapter(this, jid, getHandler(), isFromChatRoom
                    , getChatJid());
            adapter.setLightMessage(mRecordMessageId, mRecordTime);
            adapter.setAvatarImageClickHandler(new ChatViewAdapter.AvatarImageClickHandler() {
                @Override
                public void onAvatarImageClickEvent(String userId) {
                    NativeToRNTool.callRNPersonalInfo(userId);
                }
            });

            adapter.setContextMenuRegister(new ChatViewAdapter.ContextMenuRegister() {
                @Override
                public void registerContextMenu(View view) {
                    registerForContextMenu(view);
                }
            });

            adapter.setUserProfileHandler(new ChatViewAdapter.UserProfileHandler() {
                @Override
                public void requestAvatarAndName(String userId, SimpleDraweeView avatarView,
                                                 TextView userNameView) {

                    avatarView.setColorFilter(null);
                    ProfileUtils.displayAvatarByUserId(userId, avatarView);

                    if (userNameView != null) {
                        ProfileUtils.loadNickName(userId, userNameView, true);
                    }
                }

                @Override
                public void requestDepartment(String userId, TextView departmentView) {
                    if (departmentView != null) {
                        ProfileUtils.loadShortDepartment(userId, departmentView);
                    }
                }
            });
            adapter.setRightErrorImageClickHandler(new ChatViewAdapter.RightErrorImageClickHandler() {
                @Override
                public void onRightErrorImageClickEvent(IMMessage imMessage) {
                    selectedMessages.clear();
                    selectedMessages.add(imMessage);
                    chatingPresenter.resendMessage();
                    selectedMessages.clear();
                }
            });

            adapter.setCancelImageClickHandler(new ChatViewAdapter.CancelImageClickHandler() {
                @Override
                public void onCancelImageClickEvent(String cancelUrl) {
                    LogUtil.d(TAG, "-----onCancelImageClickEvent cancelUrl:" + cancelUrl);
                    cancelUrl = BtalkStringUtils.addFilePathDomain(cancelUrl);
                    HttpUtils.cancelRequestCall(cancelUrl);
                }
            });

            if (isFromChatRoom) {
                adapter.setLeftImageLongClickHandler(new ChatViewAdapter.LeftImageLongClickHandler() {
                    @Override
                    public void onLeftImageLongClickEvent(String fromId, String fromName) {
                        LogUtil.d(TAG, "onLeftImageLongClick fromId:" + fromId + ", fromName:" + fromName);
                        // Long-pressing a group member's avatar inserts an @ for that member
                        // unless one exists already; clearing the flag first stops the inserted
                        // "@" from opening the picker.
                        if (TextUtils.isEmpty(fromId) || TextUtils.isEmpty(fromName)) return;
                        canShowAtActivity = false;
                        if (mInputEditTv.existEntity(fromId)) return;
                        mInputEditTv.addAtContent(fromId, fromName);
                    }
                });
            }

            adapter.setAfterListener(new ExtendChatViewAdapter.AfterListener() {
                @Override
                public void afterListener(View view, IMMessage imMessage) {
                    // When the row for the message tagged on the jump hint is rendered, the hint
                    // is no longer needed and is cleared.
                    if (mJumpMsgView.getTag() instanceof IMMessage && ((IMMessage) mJumpMsgView.getTag()).getId().equals(imMessage.getId())) {
                        clearUnread();
                    }
                }
            });
        }
        mVoicePromptTv.setVisibility(View.GONE);
        mOperationView.setVisibility(View.GONE);
        mEmotionLayout.setVisibility(View.GONE);

        // Preview hides the input toolbar. A full preview also shows the preview notice and the
        // onlooker button, which closes the screen through its callback.
        if (isPreview) {
            mToobarLayout.setVisibility(View.GONE);
            if (!singlePreview) {
                chatingPresenter.submitNoticeInfo(AboveMessageBean.getBean(AboveType.PREVIEW));
                mOnLookerBtn.setVisibility(View.VISIBLE);
                mOnLookerBtn.init(getToId(), new OnLookerButton.Callback() {
                    @Override
                    public void onLookerCallback() {
                        finish();
                    }
                });
            }
        }

        mRefreshListView.setAdapter(adapter);
        mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Coming to rest on the last row means the user has seen everything new, so the
                // prompt and counter are cleared.
                if (scrollState == SCROLL_STATE_IDLE && mRefreshListView.getRefreshableView().getLastVisiblePosition() == mRefreshListView.getRefreshableView().getCount() - 1) {
                    mNewMsgPrompt.setVisibility(View.GONE);
                    newMsgCount = 0;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mRefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list closes the keyboard focus and any bottom panel. It returns
                // false so the list still receives the touch and scrolls.
                mInputEditTv.clearFocus();
                if (mEmotionLayout.getVisibility() == View.VISIBLE) {
                    mEmotionLayout.setVisibility(View.GONE);
                }
                if (mOperationView.getVisibility() == View.VISIBLE) {
                    mOperationView.setVisibility(View.GONE);
                    mAddOptionsTv.setTextColor(getResources().getColor(R.color.atom_ui_im_tool_unlight_color));
                    dismissImageListenView();
                }

                if (mRightKeyboardTv.getVisibility() == View.VISIBLE) {
                    mEmojiSwitchTv.setVisibility(View.VISIBLE);
                    mRightKeyboardTv.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Pulling down loads older messages with normal transcript mode; pulling up loads newer
        // ones with transcript mode off, so arriving rows do not force the list to the bottom.
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreHistory();
                mRefreshListView.getRefreshableView().setTranscriptMode(
                        ListView.TRANSCRIPT_MODE_NORMAL);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreNewHistory();
                mRefreshListView.getRefreshableView().setTranscriptMode(
                        ListView.TRANSCRIPT_MODE_DISABLED);
            }
        });

        if (mLayoutChangeListener != null) {
            mRefreshListView.removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // After each layout, the visible messages not yet reported as read are gathered
                // and handed to the debounced read timer; nothing is scheduled when all of them
                // were reported.
                int firstVisibleItem = mRefreshListView.getRefreshableView().getFirstVisiblePosition();
                int lastVisibleItem = mRefreshListView.getRefreshableView().getLastVisiblePosition();

                ArrayList<IMMessage> allMessages = new ArrayList<>();
                while (firstVisibleItem <= lastVisibleItem && firstVisibleItem < adapter.getCount()) {
                    IMMessage nextMessage = adapter.getItem(firstVisibleItem);
                    if (!mAllReadMessages.contains(nextMessage)) {
                        allMessages.add(nextMessage);
                    }
                    firstVisibleItem++;
                }
                if (allMessages.size() > 0) {
                    startScanMessagesTimer(allMessages);
                }
            }
        };
        mRefreshListView.addOnLayoutChangeListener(mLayoutChangeListener);

        mNewMsgPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the presenter's getEndTouch is false, the newest messages are not loaded, so
                // the list is reloaded; otherwise it simply scrolls to the end.
                if (!chatingPresenter.getEndTouch()) {
                    resetMessage();
                    mNewMsgPrompt.setVisibility(View.GONE);
                    newMsgCount = 0;
                } else {
                    resetNewMsgCount();
                }
            }
        });
    }

    /**
     * Debounces read receipts: each call cancels the previous timer and, 1 s later on the UI
     * thread, reports only the messages that are still visible, were among the candidates and were
     * not reported before. If rows 10-14 were candidates and rows 12-16 are visible after the
     * second, only 12-14 are reported, and each is added to mAllReadMessages.
     */
    private void startScanMessagesTimer(final ArrayList<IMMessage> allMesssages) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                int firstVisibleItem = mRefreshListView.getRefreshableView().getFirstVisiblePosition();
                int lastVisibleItem = mRefreshListView.getRefreshableView().getLastVisiblePosition();
                JSONArray messageIdList = new JSONArray();
                while (firstVisibleItem <= lastVisibleItem && firstVisibleItem < adapter.getCount()) {
                    IMMessage nextMessage = adapter.getItem(firstVisibleItem);
                    if (allMesssages.contains(nextMessage)) {
                        if (!mAllReadMessages.contains(nextMessage)) {
                            messageIdList.put(nextMessage.getId());
                            mAllReadMessages.add(nextMessage);
                        }
                    }
                    firstVisibleItem++;
                }
                if (messageIdList.length() > 0) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("convId", getChatJid());
                        // chatType is 1 for a group and 0 for a single chat in this request; the
                        // callback ignores the reply.
                        jsonObject.put("chatType", isFromChatRoom ? 1 : 0);
                        jsonObject.put("msgIdList", messageIdList);
                        BJniUtil.BTSdkRequest(0L, "markMsgUserRead", jsonObject.toString()
                                , new IRequestCallback() {
                                    @Override
                                    public void handleCallback(String rspActionId, int requestHandle, String userData) {

                                    }
                                });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                    }
                });
            }
        }, 1000L);
    }

    /**
     * Starts a React Native APM record with a start marker; handlerReceivedData sends the matching
     * end marker after the history is shown. propose runs on a background thread, and its result
     * comes back through setHistoryMessage.
     */
    private void initHistoryMsg() {
        LogUtil.d(TAG, "initHistoryMsg()");

        try {
            JSONObject initJson = new JSONObject();
            initJson.put("startAction", "NativeInitHistoryMsg");
            initJson.put("param", put(new JSONObject(), "id", jid));
            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", initJson,
                    new RnxBridgeManager.RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject json) throws JSONException {
                            Log.i("RNXRecordApmLog", "success => " + json.toString());
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            Log.e("RNXRecordApmLog", "fail => " + code + " " + msg);
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                chatingPresenter.propose();
            }
        });
    }

    private final class OnAddFavoriteEmoticonClickListener implements FaceGridView.AddFavoriteEmojiconClickListener {

        @Override
        public void onAddFavoriteEmojiconClick() {
        }
    }

    private final class FavoriteEmoticonOnClickListener implements FaceGridView.OnEmoticionsClickListener {

        @Override
        public void onEmoticonClick(EmoticonEntity emoticonEntity, String faceManagerName) {
            // Favourites are sent as images: the fixed file is preferred and the original is used
            // when it is null. imageUrl is set first because getUploadImg returns it to the
            // presenter.
            imageUrl = emoticonEntity.fileFiexd;
            if (imageUrl == null) {
                imageUrl = emoticonEntity.fileOrg;
            }
            if (imageUrl != null) {
                chatingPresenter.sendImage(imageUrl);
            }
        }
    }

    private final class ExtentionEmoticionsClickListener implements FaceGridView.OnEmoticionsClickListener {

        @Override
        public void onEmoticonClick(EmoticonEntity bean, String groupTag) {
            String sOldString = mInputEditTv.getText().toString();
            String sBuffer = new StringBuilder().append('\0').append(groupTag).append(
                    '\1').append(bean.shortCut).append("\u00ff").toString();
            mInputEditTv.setText(sBuffer);
            chatingPresenter.sendMsg();
            mInputEditTv.setText(sOldString);
        }
    }

    @Override
    public void cancelMore() {
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomMoreLl.setVisibility(View.GONE);
        mBottomMeetingLl.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomLine.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.atom_bottom_frame);
        mBottomLine.setLayoutParams(params);
        adapter.changeShareStatus(false);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void showOneBtnAlert(String title, CharSequence msg, boolean cancelable, DialogInterface.OnClickListener buttonClickListener) {
        DialogHelper.showOneButtonDialog(this, title, msg, cancelable, buttonClickListener);
    }


    @Override
    public void showAVRoomInfo(AVRoomInfo avRoomInfo) {
        // While a call room is shown, its hint takes the place of the notice list above the
        // messages.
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
        String sendEventName = "com.garronix.sharp.chatview.group.inputBox.audiocall.click";
        if (AVMediaType.AVMediaType_Video.getType() == chatType) {
            sendEventName = "com.garronix.sharp.chatview.group.inputBox.videocall.click";
        }
        Log.u(sendEventName, "{}");
        Intent intent = new Intent(this, VChatSearchActivity.class);
        intent.putExtra("chat_type", chatType);
        intent.putExtra("group_id", jid);
        intent.putExtra("vchat_search_type", 1);
        startActivity(intent);

    }

    @Override
    public void gotoAVChat(String roomID, int chatType) {
        JumpVChatActivityImpl.getInstance().createSingleAVRoom(chatType, roomID, this);

    }


    @Override
    public long getCurrentNewTime() {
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
                // The pull-up spinner is stopped even when nothing new arrived, so an empty answer
                // still ends the refresh.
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
                // Maps the presenter's integer to a pull-to-refresh mode; resetMessage passes 1.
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
                    int start = mRefreshListView.getRefreshableView().getFirstVisiblePosition();
                    int end = mRefreshListView.getRefreshableView().getLastVisiblePosition();
                    // Only the rows currently on screen are checked; a match means the user
                    // already sees the target message.
                    for (int i = start; i <= end && i < adapter.getCount(); i++) {
                        IMMessage iteMessage = adapter.getItem(i);
                        if (msg.getId().equals(iteMessage.getId())) {
                            // The message is already visible, so no jump hint is needed
                            clearUnread();
                            return;
                        }
                    }
                }

                // Type 1 shows the "someone @ me" text and type 2 the count of new messages; any
                // other type keeps the previous text. The message is stored as the tag for the
                // click handler.
                if (type == 1) {
                    mJumpTextView.setText("有人@我");
                }
                if (type == 2) {
                    mJumpTextView.setText(String.format("%d条新消息", count));
                }
                mJumpMsgView.setVisibility(View.VISIBLE);
                mJumpMsgView.setTag(msg);
            }
        });
    }

    @Override
    public void setForbid(boolean status) {
        // Only a forbidden status changes the layout: the overlay appears, the input gets the
        // forbid background and hint. A false status only updates ForbidManager.
        ForbidManager.getInstance().setForbid(status);
        if (ForbidManager.getInstance().getForbid()) {
            mForbidLayout.setVisibility(View.VISIBLE);
            mForbidLayout.setOnClickListener(this);
            mInputContainerRl.setBackground(getResources().getDrawable(R.drawable.atom_ui_editor_forbid));
            mInputEditTv.setHint("禁止输入");
        }
    }

    @Override
    public void aboveUpdate(final AboveMessageBean aboveMessageBean) {
        if (aboveMessageBean != null) {
            // For a schedule bean its cached calendar card is marked stale on the calling
            // thread, before the UI-thread show.
            if (aboveMessageBean.getType() == AboveType.SCHEDULE) {
                CacheView.dataNeedUpdated(CalendarCardView.class, aboveMessageBean
                        .getScheduleId());
            }
            // The notice list is updated on the UI thread because the presenter may call from any
            // thread.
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
        // The PERSOEN bean is removed only when both the state and the icon are empty. If either
        // has a value, it is submitted with both.
        if (TextUtils.isEmpty(state) && TextUtils.isEmpty(iconUri)) {
            // The personal-status row is hidden whenever the notice is removed.
            mPersonalStatusRoot.setVisibility(View.GONE);
            chatingPresenter.removeNoticeInfo(AboveMessageBean.getBean(AboveType.PERSOEN));
        } else {
            AboveMessageBean bean = AboveMessageBean.getBean(AboveType.PERSOEN);
            bean.setText(state);
            bean.setIconUri(iconUri);
            chatingPresenter.submitNoticeInfo(bean);
        }

    }

    ///---------------------------------------private---------------------------------------

    private void loadMoreHistory() {
        LogUtil.d(TAG, "loadMoreHistory()");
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

    /**
     * Ignores text that is empty after trimming. The presenter reads the text, with any quote in
     * front, through getInputMsg inside sendMsg, so the quote, @ list and input are cleared only
     * after that call.
     */
    private void sendMessage() {
        LogUtil.d(TAG, "sendMessage()");
        if (mInputEditTv.getText() == null || mInputEditTv.getText().toString().trim().length() < 1) {
            return;
        }
        //普通文字消息
        chatingPresenter.sendMsg();
        mReplyMsg = "";
        mDisplayReplyMsg = "";
        mReplyTextView.setText("");
        mReplyLine.setVisibility(View.GONE);
        mReplyBar.setVisibility(View.GONE);
        mInputEditTv.clearAtList();
        mInputEditTv.setText("");
    }


    /**
     * Builds the "+" panel items. Photo, file, video, calls and schedule use fixed ids, while
     * shake and group note take the next id from the map. With image sending forbidden the file
     * item is left out, and photo and video skip their source dialogs and ask for the needed
     * permissions directly.
     */
    private FuncMap initGridData() {
        FuncMap funcMap = new FuncMap();
        FuncItem item = new FuncItem();
        item.id = 1;
        item.icon = "res:///2131231950";
        item.textId = getString(R.string.atom_ui_photo);
        item.hanlder = new FuncHanlder() {
            @Override
            public void handelClick() {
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
        funcMap.regisger(item);

        if (!ForbidSendImage.isForbid()) {
            item = new FuncItem();
            item.id = 2;
            item.icon = "res:///2131231948";
            item.textId = getString(R.string.atom_ui_file);
            item.hanlder = new FuncHanlder() {
                @Override
                public void handelClick() {
                    // File sending asks React Native for access under the "file" key first and
                    // requests permissions only when allowed.
                    accessIntercept("file", view -> {
                        PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                                new int[]{32 * 2, 32 * 1},
                                ChatActivity.this,
                                READ_FILE);
                        WmonitorUtils.counter("sharp.detail.addmore.sendFile", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
                    }).onClick(null);

                }
            };
            funcMap.regisger(item);
        }

        item = new FuncItem();
        item.id = 4;
        item.icon = "res:///2131231951";
        item.textId = getString(R.string.atom_ui_video);
        item.hanlder = new FuncHanlder() {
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
        funcMap.regisger(item);

        //发送抖动
        if (!isFromChatRoom) {
            item = new FuncItem();
            item.id = funcMap.genNewId();
            item.icon = "res:///2131231953";
            item.textId = getString(R.string.atom_ui_shake);
            item.hanlder = new FuncHanlder() {
                @Override
                public void handelClick() {
                    shake();
                    WmonitorUtils.counter("sharp.detail.addmore.windowViborate", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
                }
            };
            funcMap.regisger(item);
        }

        item = new FuncItem();
        item.id = 9;
        item.icon = "res:///2131231949";
        item.textId = getString(R.string.atom_ui_vchat_voice);
        item.hanlder = new FuncHanlder() {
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
        funcMap.regisger(item);

        item = new FuncItem();
        item.id = 10;
        item.icon = "res:///2131231954";
        item.textId = getString(R.string.atom_ui_vchat_video);
        item.hanlder = new FuncHanlder() {
            @Override
            public void handelClick() {
                PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                        new int[]{1, 2 * 8, 32 * 2, 32 * 1},
                        ChatActivity.this,
                        VCHAT_VIDEO);
                WmonitorUtils.counter("sharp.detail.addmore.videoCall", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
            }
        };
        funcMap.regisger(item);

        item = new FuncItem();
        item.id = 11;
        item.icon = "res:///2131231952";
        item.textId = "新建日程";
        item.hanlder = new FuncHanlder() {
            @Override
            public void handelClick() {
                jumpToCreateSchedule();
                WmonitorUtils.counter("sharp.detail.addmore.newEvent", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
            }
        };
        funcMap.regisger(item);

        if (isFromChatRoom) {
            item = new FuncItem();
            item.id = funcMap.genNewId();
            item.icon = "res:///2131231738";
            item.textId = "接龙";
            item.hanlder = new FuncHanlder() {
                @Override
                public void handelClick() {
                    // The group id is embedded in a JSON options string, which is URL-encoded into
                    // the scheme that opens the group-note page; the panel closes right after.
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
                    mOperationView.setVisibility(View.GONE);
                    WmonitorUtils.counter("sharp.detail.addmore.createJielong", 1.0, new JSONObject(MapBuilder.of("isGroup", isFromChatRoom ? "1" : "0")), null);
                }
            };
            funcMap.regisger(item);
        }

        return funcMap;
    }

    /**
     * 跳到新建日程
     */
    private void jumpToCreateSchedule() {
        // A group schedule is created for the group id; a single-chat schedule lists both
        // participants, the current user and the peer.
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
     * Lets a JSONObject be built inside an expression: any exception is logged and swallowed, and
     * the same object is returned either way.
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
        // Only called after the call permissions were granted; the presenter decides how the call
        // starts.
        chatingPresenter.startAVChat(chatType);
    }

    /**
     * Adds server-configured buttons after the fixed items. A button is kept only when bit 2 of
     * client is set and support and scope contain the bits for this chat. In a group chat support
     * is 2, so a value of 3 passes (3 & 2 == 2) while 1 fails.
     */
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
                        // The parameters are joined with "&" when the link already has a query and
                        // with "?" otherwise, so "path?a=1" continues with "&username=".
                        if (uri.indexOf("?") > -1) {
                            uri.append("&");
                        } else {
                            uri.append("?");
                        }

                        uri.append("username=")
                                .append(URLEncoder.encode(CurrentPreference.getInstance().getUserId()))
                                .append("&rk=");
                        uri.append(URLEncoder.encode(CommonConfig.verifyKey)).append("&");
                        // The peer is sent as group_id in groups and as user_id in single chats,
                        // URL-encoded like the other values.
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

        // The operation view is initialised with the finished map, so fixed and configured items
        // appear together.
        mOperationView.init(this, funcMap);
    }

    void sendFile() {
        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.file.click" : "com.garronix.sharp.chatview.single.inputbox.file.click";
        Log.u(path, "{}");
        // Opens any openable file type through the system chooser; the result arrives as
        // FILE_SELECT_CODE and goes to selectFileResult, and a missing file manager only shows a
        // toast.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(
                    Intent.createChooser(i, "请选择一个要上传的文件"),
                    FILE_SELECT_CODE);

        } catch (ActivityNotFoundException ex) {
            ShadowToast.show(Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT));
        }
    }

    void sendVideo() {
        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.video.click" : "com.garronix.sharp.chatview.single.inputbox.video.click";
        Log.u(path, "{}");

        // A random tag ties the image-marker binding to this recording; the recorder returns JSON
        // containing videoPath under RECORD_VIDEO.
        String tag = UUID.randomUUID().toString();
        ImageMarkerManager.getInstance().bind(RnxInitHelper.mainProjectId, true, tag, "photo", null);
        VideoRecorderActivity.actionLaunchForResult(this, RECORD_VIDEO, tag);

    }

    void selectPic() {

        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.photoalbum.click" : "com.garronix.sharp.chatview.single.inputbox.photoalbum.click";
        Log.u(path, "{}");
        // Multi-select picker with an editor; the chosen paths come back in "sel_pics" under
        // ACTIVITY_SELECT_PHOTO.
        Intent intent = new Intent(this, PictureSelectorActivity.class);
        // 是否多选
        intent.putExtra("isMultiSel", true);
        intent.putExtra("showEditor", true);
        startActivityForResult(intent, ACTIVITY_SELECT_PHOTO);
    }

    void selectVideo() {
        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.video.click" : "com.garronix.sharp.chatview.single.inputbox.video.click";
        Log.u(path, "{}");
        // Single-select video picker; the chosen path comes back in "filepath" under
        // ACTIVITY_SELECT_VIDEO.
        Intent intent = new Intent(this, VideoSelectorActivity.class);
        intent.putExtra("isMultiSel", false);
        startActivityForResult(intent, ACTIVITY_SELECT_VIDEO);
    }

    private void showCamera() {
        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.takephoto.click" : "com.garronix.sharp.chatview.single.inputbox.takephoto.click";
        Log.u(path, "{}");
        // The camera result is processed by BeeswaxPhotoHelper.cameraBack in onActivityResult.
        BeeswaxPhotoHelper.openCamera(this);
    }

    /**
     * Shows an album-or-camera dialog. The album choice first passes the "album" access check; the
     * camera choice goes straight to its permission request. mDialog holds the dialog so both
     * handlers can close it.
     */
    public void choosePictrueSource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.atom_ui_dialog_choose_picture, (ViewGroup) getWindow()
                        .getDecorView(), false);
        TextView photos = (TextView) dialogView
                .findViewById(R.id.tv_change_gravtar_photos);
        TextView camera = (TextView) dialogView
                .findViewById(R.id.tv_change_gravtar_camera);

        photos.setOnClickListener(accessIntercept("album", (v) -> {
            PermissionDispatcher.requestPermissionWithCheck(this,
                    new int[]{PermissionDispatcher.READ_STORAGE, PermissionDispatcher.WRITE_STORAGE},
                    ChatActivity.this, SELECT_PIC);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }));

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                        new int[]{PermissionDispatcher.CAMERA, PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.READ_STORAGE},
                        ChatActivity.this, SHOW_CAMERA);

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        builder.setView(dialogView);
        mDialog = builder.show();
        mDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Reuses the picture dialog layout relabelled for video: file selection is access-checked
     * under "file" and asks for storage permissions, while camera recording also asks for camera
     * and microphone.
     */
    public void chooseVideoSource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.atom_ui_dialog_choose_picture, (ViewGroup) getWindow()
                        .getDecorView(), false);
        TextView photos = (TextView) dialogView
                .findViewById(R.id.tv_change_gravtar_photos);
        TextView camera = (TextView) dialogView
                .findViewById(R.id.tv_change_gravtar_camera);
        photos.setText("从文件中选择");
        camera.setText("使用相机录制");
        photos.setOnClickListener(accessIntercept("file", (v) -> {
            PermissionDispatcher.requestPermissionWithCheck(this,
                    new int[]{PermissionDispatcher.READ_STORAGE, PermissionDispatcher.WRITE_STORAGE},
                    ChatActivity.this, SELECT_VIDEO);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }));

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                        new int[]{PermissionDispatcher.CAMERA, PermissionDispatcher.RECORD_AUDIO, PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.READ_STORAGE},
                        ChatActivity.this, SEND_VIDEO);

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        builder.setView(dialogView);
        mDialog = builder.show();
        mDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public String getInputMsg() {
        String msg = mInputEditTv.getText().toString();
        if (!mReplyMsg.isEmpty()) {
            msg = mReplyMsg + mInputEditTv.getText().toString();
        }
        return msg;
    }

    /**
     * 展示一条消息
     */
    @Override
    public void setNewMsg2DialogueRegion(IMMessage msg) {

        //不是当前聊天接收到的消息拦截不处理
        if (!jid.equals(msg.getConversationID())) {
            return;
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Both received and sent messages raise the counter shown in the prompt.
                if (msg.getDirection() == IMMessage.DIRECTION_RECV ||
                        msg.getDirection() == IMMessage.DIRECTION_SEND) {
                    newMsgCount++;
                }
                // When the presenter's getEndTouch is false, the newest messages are not loaded,
                // so the message is not added; a received message only updates the prompt.
                if (!chatingPresenter.getEndTouch()) {
                    if (msg.getDirection() == IMMessage.DIRECTION_RECV) {
                        String prompt = MessageFormat.format(getString(R.string.atom_ui_new_msg_prompt), newMsgCount);
                        mNewMsgPrompt.setText(prompt);
                        mNewMsgPrompt.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                LogUtil.d(TAG, "adapter.addNewMsg() msg:" + String.valueOf(msg));
                adapter.addNewMsg(msg);
                if (mRefreshListView.getRefreshableView().getCount() > 0) {
                    // The prompt is shown instead of scrolling only for messages not sent by the
                    // user, with the input unfocused, the panel closed and the last visible row
                    // more than 5 rows from the end. With 50 rows and row 40 last visible (40 <
                    // 45) the prompt shows; otherwise the list jumps to the end and the counter
                    // resets.
                    if (msg.getDirection() != IMMessage.DIRECTION_SEND && !mInputEditTv.isFocused() && mOperationView.getVisibility() != View.VISIBLE && mRefreshListView.getRefreshableView().getLastVisiblePosition() < mRefreshListView.getRefreshableView().getCount() - 5) {
                        if (msg.getDirection() == IMMessage.DIRECTION_RECV ||
                                msg.getDirection() == IMMessage.DIRECTION_SEND) {
                            String prompt = MessageFormat.format(getString(R.string.atom_ui_new_msg_prompt), newMsgCount);
                            mNewMsgPrompt.setText(prompt);
                            mNewMsgPrompt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRefreshListView.getRefreshableView().setSelection(mRefreshListView.getRefreshableView().getCount() - 1);
                        mNewMsgPrompt.setVisibility(View.GONE);
                        newMsgCount = 0;
                    }
                }
            }
        });
    }

    /**
     * 窗口震动
     */
    protected void shake() {
        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.shake.click" : "com.garronix.sharp.chatview.single.inputbox.shake.click";
        Log.u(path, "{}");
        // One shake is allowed per 5 minutes (300000 ms). A repeat within 10 s shows a toast;
        // between 10 s and 5 minutes the click is silently ignored.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastShakeTime >= 5 * 60 * 1000) {
            lastShakeTime = currentTime;
            ((IShakeMessagePresenter) chatingPresenter).setShakeMessage();

            CustomAnimation animation = new CustomAnimation();
            animation.setDuration(2000);
            mRootLayout.startAnimation(animation);
            long[] pattern = {100, 400, 100, 400, 100, 400};   // 停止 开启 停止 开启
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
            vibrator.vibrate(pattern, -1);           // index为-1表示不重复
        } else if (currentTime - lastShakeTime < 10 * 1000) {
            ShadowToast.show(Toast.makeText(this, "歇一会再发窗口抖动吧!", Toast.LENGTH_LONG));
        }
    }


    /**
     * Focusing the input closes both panels and the image hint and highlights the input; losing
     * focus hides the keyboard and grey-borders the input.
     */
    private void onMsgInputFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {
            moveOrResetMessages();
            mEmotionLayout.setVisibility(View.GONE);
            mOperationView.setVisibility(View.GONE);
            mAddOptionsTv.setTextColor(getResources().getColor(
                    R.color.atom_ui_im_tool_unlight_color));
            mRightKeyboardTv.setVisibility(View.GONE);
            mEmojiSwitchTv.setVisibility(View.VISIBLE);
            dismissImageListenView();
            {
                // setBackgroundResource replaces the view's padding with the drawable's, so the
                // padding is saved first and put back after the swap.
                int padding_left = mInputContainerRl.getPaddingLeft();
                int padding_right = mInputContainerRl.getPaddingRight();
                int padding_top = mInputContainerRl.getPaddingTop();
                int padding_bottom = mInputContainerRl.getPaddingBottom();
                mInputContainerRl.setBackgroundResource(R.drawable.atom_ui_bottom_border_primary_color);
                mInputContainerRl.setPadding(padding_left, padding_top, padding_right, padding_bottom);
            }
        } else {
            hideSoftInput();
            if (mEmotionLayout.getVisibility() != View.VISIBLE) {
                mEmojiSwitchTv.setVisibility(View.VISIBLE);
                mRightKeyboardTv.setVisibility(View.GONE);
                dismissImageListenView();
            }
            {
                int padding_left = mInputContainerRl.getPaddingLeft();
                int padding_right = mInputContainerRl.getPaddingRight();
                int padding_top = mInputContainerRl.getPaddingTop();
                int padding_bottom = mInputContainerRl.getPaddingBottom();
                mInputContainerRl.setBackgroundResource(R.drawable.atom_ui_bottom_border_gray_color);
                mInputContainerRl.setPadding(padding_left, padding_top, padding_right, padding_bottom);
            }
        }
    }


    /**
     * Returns from voice to text mode: the panels and reply quote are cleared, send or "+" is
     * chosen from the trimmed text, and the keyboard is shown on the focused input.
     */
    private void onLeftKeyboardBtnClick() {
        mEmotionLayout.setVisibility(View.GONE);
        mOperationView.setVisibility(View.GONE);
        mAddOptionsTv.setTextColor(getResources().getColor(
                R.color.atom_ui_im_tool_unlight_color));
        dismissImageListenView();
        mRecordView.setVisibility(View.GONE);
        mLeftKeyboardTv.setVisibility(View.GONE);
        mVoiceSwitchTv.setVisibility(View.VISIBLE);
        mVoicePromptTv.setVisibility(View.GONE);
        mInputContainerRl.setVisibility(View.VISIBLE);
        mEmojiSwitchTv.setVisibility(View.VISIBLE);
        mRightKeyboardTv.setVisibility(View.GONE);
        mInputEditTv.setVisibility(View.VISIBLE);
        mReplyMsg = "";
        mDisplayReplyMsg = "";
        mReplyLine.setVisibility(View.GONE);
        mReplyBar.setVisibility(View.GONE);

        if (mInputEditTv.getText() != null && mInputEditTv.getText().toString().trim().length() >= 1) {
            mSendTv.setVisibility(View.VISIBLE);
            mAddOptionsTv.setVisibility(View.GONE);
        } else {
            mSendTv.setVisibility(View.GONE);
            mAddOptionsTv.setVisibility(View.VISIBLE);
        }
        mInputEditTv.setFocusable(true);
        mInputEditTv.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEditTv, 0);
    }

    /**
     * Toggles the emoji panel; opening it also leaves voice mode, closes the operation panel and
     * swaps the emoji button for the keyboard button.
     */
    private void onEmoticonBtnClick() {
        if (mEmotionLayout.getVisibility() == View.VISIBLE) {
            mEmotionLayout.setVisibility(View.GONE);
        } else {
            // 记录代码日志
            String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.emoji.click" : "com.garronix.sharp.chatview.single.inputbox.emoji.click";
            Log.u(path, "{}");
            mVoiceSwitchTv.setVisibility(View.VISIBLE);
            mLeftKeyboardTv.setVisibility(View.GONE);
            mVoiceButton.setVisibility(View.GONE);
            mInputEditTv.setVisibility(View.VISIBLE);
            mInputEditTv.clearFocus();
            mRightKeyboardTv.setVisibility(View.VISIBLE);
            mEmojiSwitchTv.setVisibility(View.GONE);
            mEmotionLayout.setVisibility(View.VISIBLE);
            mOperationView.setVisibility(View.GONE);
            mAddOptionsTv.setTextColor(getResources().getColor(
                    R.color.atom_ui_im_tool_unlight_color));
            dismissImageListenView();
        }
    }

    private void onVoiceSwitchBtnClick() {
        // Voice mode opens only after storage and microphone permissions are granted, through
        // responsePermission and showRecordView.
        PermissionDispatcher.requestPermissionWithCheck(this,
                new int[]{PermissionDispatcher.READ_STORAGE, PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.RECORD_AUDIO},
                ChatActivity.this, RECORD);
    }

    /**
     * Toggles the operation panel; opening it lights the "+" button, closes the emoji panel and
     * offers a recent image through showIamgeListenView.
     */
    private void onOptionBtnClick() {
        if (mOperationView.getVisibility() == View.VISIBLE) {
            mAddOptionsTv.setTextColor(getResources().getColor(
                    R.color.atom_ui_im_tool_unlight_color));
            mOperationView.setVisibility(View.GONE);
            dismissImageListenView();
        } else {
            // 记录代码日志
            String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.more.click" : "com.garronix.sharp.chatview.single.inputbox.more.click";
            Log.u(path, "{}");
            mAddOptionsTv.setTextColor(getResources().getColor(
                    R.color.atom_ui_im_tool_light_color));
            mEmotionLayout.setVisibility(View.GONE);
            mRightKeyboardTv.setVisibility(View.GONE);
            mEmojiSwitchTv.setVisibility(View.VISIBLE);
            mOperationView.setVisibility(View.VISIBLE);
            mInputEditTv.clearFocus();
            showIamgeListenView();
        }
    }

    private void onImageListenClick(View v) {
        // The tag pairs a status with the image data; only STATUS_SUCC images are opened. The file
        // is fetched asynchronously and the editor is opened on the main thread; a null file or
        // another status shows an error toast.
        if (v.getTag() instanceof android.util.Pair) {
            Log.u("com.garronix.sharp.chatview.choose.latestimage", "{}");
            final android.util.Pair<Integer, ListenImageBean> tag = (android.util.Pair<Integer, ListenImageBean>) v.getTag();
            if (tag.first == ImageListenView.STATUS_SUCC) {
                Log.u("com.image.listen.onclick", tag.second.toString());
                dismissImageListenView();
                ImageListenManager.getInstance().getUseImageFile(tag.second, new Consumer<File>() {
                    @Override
                    public void accept(final File file) throws Exception {
                        if (file != null) {
                            HandlerProvider.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    BeeswaxPhotoHelper.toEdit(ChatActivity.this, file.getAbsolutePath(), "screenshot");
                                }
                            });
                        } else {
                            showToast("图片异常", Toast.LENGTH_LONG);
                        }

                    }
                });
            } else {
                showToast("图片异常", Toast.LENGTH_LONG);
            }
        }

    }

    private void showIamgeListenView() {
        dismissImageListenView();
        // Looks for an image taken in the last 10 minutes (600000 ms) and shows nothing when there
        // is none. Any earlier hint is removed first so only one exists.
        ListenImageBean imageData = ImageListenManager.getInstance().getImageDataByTime(System.currentTimeMillis() - 10 * 60 * 1000);

        if (imageData == null) {
            return;
        }
        mImageListenView = new ImageListenView(this);
        // The hint floats at the bottom right of the chat area with a 5 dp right margin; onClick
        // recognises it by reference.
        mChatingLayout.addView(mImageListenView);
        mImageListenView.setImageDate(imageData);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = SizeUtil.dp2px(this, 5.0F);
        mImageListenView.setLayoutParams(params);
        mImageListenView.setOnClickListener(this);
    }

    private void dismissImageListenView() {
        if (mImageListenView != null) {
            mChatingLayout.removeView(mImageListenView);
            mImageListenView = null;
        }
    }

    /**
     * 收起软键盘
     */
    void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports itself active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mInputEditTv.getWindowToken(), 0);
        }
    }

    /**
     * 展示语音输入界面
     */
    private void showRecordView() {
        mEmotionLayout.setVisibility(View.GONE);
        mOperationView.setVisibility(View.GONE);
        mAddOptionsTv.setTextColor(getResources().getColor(
                R.color.atom_ui_im_tool_unlight_color));
        dismissImageListenView();

        mVoiceSwitchTv.setVisibility(View.GONE);
        mLeftKeyboardTv.setVisibility(View.VISIBLE);
        mVoiceButton.setVisibility(View.VISIBLE);
        mInputEditTv.setVisibility(View.GONE);
        mSendTv.setVisibility(View.GONE);
        mEmojiSwitchTv.setVisibility(View.GONE);
        mRightKeyboardTv.setVisibility(View.GONE);
        mInputEditTv.clearFocus();

    }

    private void moveOrResetMessages() {
        // The 50 ms delay lets the panel or keyboard resize the layout first. If the presenter's
        // getEndTouch is false the newest messages are reloaded, otherwise the list moves to the
        // last row.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!chatingPresenter.getEndTouch()) {
                    resetMessage();
                } else {
                    moveToBottom();
                }
            }
        }, 50);
    }

    private void moveToBottom() {
        // Selects the last adapter position, which for an empty adapter is -1.
        mRefreshListView.getRefreshableView().setSelection(adapter.getCount() - 1);
    }

    boolean isSoftinputShow() {
        InputMethodManager imm = (InputMethodManager) ChatActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        // Relies only on InputMethodManager.isActive(); onPause uses it to decide whether to hide
        // the keyboard.
        boolean result = imm.isActive();
        return result;
    }

    @Override
    public String getFromId() {
        // Same value as getUserId_2: the current user's id from CurrentPreference.
        return CurrentPreference.getInstance().getUserId();
    }

    @Override
    public String getToId() {
        // getToId, getChatJid and getJid all return the same bare jid.
        return jid;
    }

    @Override
    public int getPreview() {
        // The presenter receives 1 for a preview and 0 otherwise.
        return isPreview ? 1 : 0;
    }

    @Override
    public int getChatType() {
        // 1 for a group and 0 for a single chat, the same encoding the read-marking request uses.
        return isFromChatRoom ? 1 : 0;
    }

    @Override
    public boolean singlePreview() {
        return singlePreview;
    }

    /**
     * Shows the group pending bar from a JSON object with text, color, scheme and icon keys; color
     * must be a string Color.parseColor accepts, such as #RRGGBB. Clicking the bar opens the
     * scheme.
     */
    @Override
    public void setGroupInfoPendingView(final JSONObject content) {
        mGroupInfoPendingView.setVisibility(View.VISIBLE);
        mGroupPendingText.setText(content.optString("text"));
        mGroupPendingText.setTextColor(Color.parseColor(content.optString("color")));
        mGroupInfoPendingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchemeManager.inst().sendScheme(content.optString("scheme"), null);
            }
        });
        Glide.with(this).load(content.optString("icon")).asBitmap().into(mGroupPendingImage);
    }

    @Override
    public void setGroupInfoPendingAction(JSONObject content, final String id) {
        mGroupPendingAction.setVisibility(View.VISIBLE);
        mGroupPendingAction.setText(content.optString("text"));
        mGroupPendingAction.setTextColor(Color.parseColor(content.optString("color")));
        mGroupPendingAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject content = new JSONObject();
                    content.put("todoId", id);
                    content.put("state", 2);
                    RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "com.sharp.group.desc.todo." +
                                    "updateState",
                            content, new RnxBridgeManager.RequestCallback() {

                                @Override
                                public void onSuccess(JSONObject result) throws JSONException {
                                    if (result.has("state")) {
                                        if (result.optInt("state") == 0) {
                                            UiThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mGroupInfoPendingView.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onFail(int errorCode, String reason) {
                                    Log.e("com.sharp.group.desc.todo.updateState", "fail => " + errorCode + " " +
                                            reason);
                                }
                            });
                } catch (Exception e) {
                    LogUtil.e(TAG, "com.sharp.group.desc.todo.updateState failed", e);
                }
            }
        });
    }

    @Override
    public String getUserId_2() {
        return CurrentPreference.getInstance().getUserId();
    }

    @Override
    public String getUploadImg() {
        // Presenter-facing: every image send path sets imageUrl right before calling sendImage so
        // this returns the matching path.
        return imageUrl;
    }

    @Override
    public String getTransferId() {
        // Non-null only while a forward runnable in the SendTransMsg handler or a share is
        // running.
        return transferId;
    }

    @Override
    public String getTitleName() {
        return title;
    }

    @Override
    public long getScrollToTime() {
        return mRecordTime;
    }

    @Override
    public List<IMMessage> getSelMessages() {
        // Returns the live list, not a copy, so the presenter sees exactly what the caller put
        // there before its call.
        return selectedMessages;
    }

    @Override
    public void refreshDataSet() {
        // Posted because the presenter calls from background threads and the adapter may only be
        // refreshed on the UI thread.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void refreshDataSetNormal() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Normal transcript mode lets the list follow new rows at the bottom again after a
                // pull-up had turned it off.
                mRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setHistoryMessage(final List<IMMessage> historyMessage, int flag, final boolean full) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mRefreshListView.onRefreshComplete();
                ListView listView = mRefreshListView.getRefreshableView();
                // A positioned load: mRecordTime is reset to 0 so this branch runs once, the
                // loaded page is shown scrolled to its last row, and if the page was not full the
                // newer messages are loaded next.
                if (mRecordTime > 0) {
                    // 定位到指定时间的消息后，继续加载之后的消息
                    mRecordTime = 0;
                    if (historyMessage != null && historyMessage.size() > 0) {
                        adapter.setMessages(historyMessage);
                        if (listView.getCount() > 0) {
                            listView.setSelection(listView.getCount() - 1);
                        }
                    }
                    if (!full) {
                        loadMoreNewHistory();
                    }
                } else {
                    if (historyMessage != null && historyMessage.size() > 0) {
                        adapter.setMessages(historyMessage);
                        // An ordinary load scrolls to the end only the first time; later reloads
                        // keep the current position.
                        if (listView.getCount() > 0 && isFirstShowHistory) {
                            listView.setSelection(listView.getCount() - 1);
                        }
                    }
                }
                isFirstShowHistory = false;
                // Runs after every history display; the share data is handled once, because
                // handlerReceivedData clears the intent.
                handlerReceivedData();
            }
        });
    }

    @Override
    public void addHistoryMessage(final List<IMMessage> historyMessage) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                mRefreshListView.onRefreshComplete();
                if (historyMessage != null && historyMessage.size() != 0) {
                    // A single message with an empty body is turned into the cloud-record prompt
                    // text and added without changing the scroll position.
                    if (historyMessage.size() == 1 && TextUtils.isEmpty(historyMessage.get(0).getBody())) {
                        historyMessage.get(0)
                                .setBody(getString(com.garronix.im.btalk.R.string.atom_ui_cloud_record_prompt));
                        adapter.addOldMsg(historyMessage);
                        return;
                    }
                    adapter.addOldMsg(historyMessage);
                    // Selecting the count of prepended rows keeps the row the user was looking at
                    // in place; after 20 older messages, row 20 is the former first row.
                    mRefreshListView.getRefreshableView().setSelection(historyMessage.size());
                }
            }
        });
    }

    @Override
    public void setTitle(final String currentTitle) {
        if (currentTitle != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The title field is updated every time, but the visible title is left alone
                    // while it shows a connection-state text.
                    title = currentTitle;
                    // 连接状态提示显示时不覆盖标题
                    if (!myActionBar.getTitleTextview().getText().toString().equals("连接中断")
                            && !myActionBar.getTitleTextview().getText().toString().equals("连接中...")) {
                        myActionBar.getTitleTextview().setText(currentTitle);
                    }
                }
            });
        }
    }

    @Override
    public void showToast(final CharSequence text, final int type) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The application context lets the toast appear even when the activity is
                // finishing.
                ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), text, type));
            }
        });
    }

    @Override
    public List<String> getAtUserIds() {
        return mInputEditTv.getAtUserIds();
    }

    @Override
    public List<NewEmojiAtEditText.AtLocationInfo> getAtLocations() {
        return mInputEditTv.getAtLocationInfos();
    }

    /**
     * The toast is posted to the UI thread, while the delete goes through the presenter directly
     * with the message placed in selectedMessages.
     */
    public void cancelUpload(final IMMessage message) {
        LogUtil.d(TAG, "cancelUpload msg:" + message);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ShadowToast.show(Toast.makeText(ChatActivity.this, "已取消发送", Toast
                        .LENGTH_SHORT));
            }

        });

        selectedMessages.clear();
        selectedMessages.add(message);
        chatingPresenter.deleteMessage();
        selectedMessages.clear();
    }

    @Override
    public void removeMsg(final IMMessage msg) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Posted because the presenter may call from a background thread.
                adapter.removeItem(msg);
            }
        });
    }

    /**
     * 设置工具扩展
     */
    @Override
    public void setToolbarSetting(final ExtendInfo.SettingBean settingBean) {
        // A schedule icon takes priority over a header icon; the looker setting is applied in
        // either case, and a null bean changes nothing.
        if (settingBean == null) {
            return;
        }
        if (settingBean.getScheduleIcon() != null && settingBean.getScheduleIcon().getObjectId() != null) {
            // 日程配置
            try {
                // The object id must parse as a long; a non-numeric id only prints a stack trace
                // and shows no schedule button.
                final long scheduleId = Long.parseLong(settingBean.getScheduleIcon().getObjectId());
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        chatingPresenter.initScheudleInfo(getToId(), scheduleId);
                        myActionBar.getGroupTaskBtn().setVisibility(View.VISIBLE);
                        myActionBar.getGroupTaskBtn()
                                .setImageResource(com.garronix.im.btalk.R.drawable.atom_ui_chat_action_bar_calendar);
                        // throttleFirst lets one click through per 1000 ms, so a double tap opens
                        // the schedule page only once.
                        RxUtil.clickView(myActionBar.getGroupTaskBtn()).throttleFirst(1000, TimeUnit.MILLISECONDS)
                                .subscribe(new Action1<Void>() {
                                    @Override
                                    public void call(Void aVoid) {
                                        // The schedule id goes into a JSON options string,
                                        // URL-encoded into the scheme that opens the schedule
                                        // detail page.
                                        String param = Uri.encode("{\"param\":{\"id\":" + scheduleId + "}}\n");
                                        SchemeManager.inst().sendScheme(RnxInitHelper.scheme + "://" + RnxInitHelper
                                                .mainProjectId
                                                + "/open?moduleName=naive&loading=enable&view=ScheduleDetail&viewOpts" +
                                                "=" + param, null);
                                    }
                                });
                    }
                });
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (settingBean.getHeaderIcon() != null) {// 图标+scheme
            doSettingRipple(settingBean.getHeaderIcon());
        }
        // A looker value of 1 hides the input toolbar so the user can only read.
        if (settingBean.getLooker() == 1) { // 只是观察者角色
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mToobarLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public String getChatJid() {
        return jid;
    }

    private void doSettingRipple(final ExtendInfo.SettingBean.HeaderIconBean headerIconBean) {
        // With no scheme the button is never shown; an icon is loaded only when non-blank, and a
        // blank scheme at click time does nothing.
        if (headerIconBean.getScheme() == null) {
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isNotBlank(headerIconBean.getIcon())) {
                    FacebookImageUtil.loadWithCache(headerIconBean.getIcon(), myActionBar.getGroupTaskBtn(), false,
                            null);
                }
                myActionBar.getGroupTaskBtn().setVisibility(View.VISIBLE);
                RxUtil.clickView(myActionBar.getGroupTaskBtn()).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe
                        (new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                if (StringUtil.isBlank(headerIconBean.getScheme())) {
                                    return;
                                }
                                SchemeManager.inst().sendScheme(headerIconBean.getScheme(), new SchemeManager
                                        .Callback() {
                                    @Override
                                    public void onSchemeResult(int resultCode, JSONObject result) {

                                    }
                                });
                            }
                        });
            }
        });
    }

    // 处理图片等返回事件
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult");
        // The camera and edit helpers get every result before the RESULT_OK check, so they also
        // see cancelled results; the switch below handles only successful ones.
        BeeswaxPhotoHelper.cameraBack(this, requestCode, resultCode, data);
        BeeswaxPhotoHelper.editBack(this, requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ACTIVITY_GET_CAMERA_IMAGE: {
                getCameraImageResult(data);
                break;
            }
            case ACTIVITY_SELECT_PHOTO: {
                selectPhotoResult(data);
                break;
            }
            case ACTIVITY_SELECT_VIDEO:
                Log.u(isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.video.selected"
                        : "com.garronix.sharp.chatview.single.inputbox.video.selected", "{}");
                // An empty path is ignored silently; a path to a missing file shows the
                // file-not-exist toast.
                String filepath = data.getStringExtra("filepath");
                if (!TextUtils.isEmpty(filepath)) {
                    if (new File(filepath).exists()) {
                        chatingPresenter.sendVideo(filepath);
                    } else {
                        ShadowToast.show(Toast.makeText(this, com.garronix.im.btalk.R.string.atom_ui_file_not_exist,
                                Toast.LENGTH_SHORT));
                    }
                }
                break;
            case RECORD_VIDEO:
                // The recorder returns a JSON string whose videoPath is sent if the file exists;
                // parse failures and a missing extra are caught and logged.
                try {
                    String message = data.getStringExtra("message");
                    JSONObject json = new JSONObject(message);
                    String videoPath = json.getString("videoPath");
                    if (new File(videoPath).exists()) {
                        chatingPresenter.sendVideo(videoPath);
                    } else {
                        ShadowToast.show(Toast.makeText(this, com.garronix.im.btalk.R.string.atom_ui_file_not_exist,
                                Toast.LENGTH_SHORT));
                    }
                } catch (Throwable throwable) {
                    Log.u(TAG, "RECORD_VIDEO_ERROR", throwable);
                }
                break;
            case ADD_EMOTICON: {
                handleEmojiconResult(data);
                break;
            }
            case AT_MEMBER: {
                String atName = data.getStringExtra("atName");
                String atUserId = data.getStringExtra("atUserId");
                LogUtil.d(TAG, "back from AtListActivity atName:" + atName + ", atUserId:" + atUserId);
                // The mention is inserted only when both name and id came back.
                if (!TextUtils.isEmpty(atName) && !TextUtils.isEmpty(atUserId)) {
                    mInputEditTv.addAtContent(atUserId, atName);
                }
                break;
            }
            case FILE_SELECT_CODE: {
                selectFileResult(data);
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void clearUnread() {
        // Clearing the tag as well makes later afterListener calls stop matching the old message.
        if (mJumpMsgView.getVisibility() == View.VISIBLE) {
            mJumpMsgView.setVisibility(View.GONE);
            mJumpMsgView.setTag(null);
        }
    }

    /**
     * Sends content shared into this chat once the history is shown. setIntent(null) consumes the
     * share, so a later call finds no intent and returns at once.
     */
    public void handlerReceivedData() {
        LogUtil.d(TAG, "handlerReceivedData()");

        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        final boolean fromShare = intent.getBooleanExtra("isFromShare", false);
        LogUtil.d(TAG, "handlerReceivedData - fromShare:" + fromShare);

        if (fromShare) {

            final Bundle extras = intent.getExtras();
            setIntent(null);

            // 1.分享文字 2.分享图片 3.分享视频
            if (extras != null && extras.getBoolean("share_data", false)) {

                String sharedTxt = extras.getString("share_txt");

                ArrayList<String> sharedImgs = extras.getStringArrayList("share_img");
                ArrayList<String> sharedVideos = extras.getStringArrayList("share_video");

                // Shared text goes through the normal send path by placing it in the input; the @
                // list and input are cleared afterwards.
                if (!TextUtils.isEmpty(sharedTxt)) {
                    mInputEditTv.setText(sharedTxt);
                    chatingPresenter.sendMsg();
                    mInputEditTv.clearAtList();
                    mInputEditTv.setText("");
                }

                if (!ListUtil.isEmpty(sharedImgs)) {
                    // Each shared image is sent separately, with imageUrl set to its path for the
                    // presenter's getUploadImg and emptied afterwards.
                    for (String imgPath : sharedImgs) {
                        imageUrl = imgPath;
                        chatingPresenter.sendImage(imageUrl);
                        imageUrl = "";
                    }
                }

                if (!ListUtil.isEmpty(sharedVideos)) {
                    for (String videoPath : sharedVideos) {
                        chatingPresenter.sendVideo(videoPath);
                    }
                }
            } else if (extras != null && extras.containsKey("ShareData")) {
                try {
                    String share_json = extras.getString("ShareData");
                    ExtendMessageEntity messageEntity = JsonUtils.getGson().fromJson(share_json, ExtendMessageEntity
                            .class);
                    chatingPresenter.sendExtendMessage(messageEntity);
                } catch (Exception e) {
                    LogUtil.e(TAG, "ERROR", e);
                }
            }
        }
        // Closes the APM record that initHistoryMsg opened with the matching start marker.
        JSONObject jsonObject = put(new JSONObject(), "endAction", "NativeInitHistoryMsg");
        RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", jsonObject, new
                RnxBridgeManager.RequestCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                Log.i("RNXRecordApmLog", "success => " + result.toString());
            }

            @Override
            public void onFail(int errorCode, String reason) {
                Log.e("RNXRecordApmLog", "fail => " + errorCode + " " + reason);
            }
        });
    }

    private void scrollToBottom() {
        // Only hides the prompt and resets the counter; the list itself is not scrolled here.
        mNewMsgPrompt.setVisibility(View.GONE);
        newMsgCount = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        LogUtil.d(TAG, "onSensorChanged() isPlayVoice:" + CommonConfig.isPlayVoice);
        // The sensor is only acted on while a voice message plays. A reading at or above the
        // sensor's maximum range with the speaker off calls changeNormalCall; a lower reading with
        // the speaker on calls changeVoiceCall. With a maximum of 5.0, a reading of 0.0 takes the
        // second branch.
        if (CommonConfig.isPlayVoice) {
            float range = event.values[0];
            LogUtil.d(TAG, "range:" + range + ", mSensor.getMaximumRange():" + mSensor.getMaximumRange());
            if (range >= mSensor.getMaximumRange() && !MediaUtils.getSpeakerhoneOn(this)) {
                LogUtil.d("onSensorChanged", "Normal");
                MediaPlayerImpl.getInstance().changeNormalCall(this);
            }
            if (range < mSensor.getMaximumRange() && MediaUtils.getSpeakerhoneOn(this)) {
                LogUtil.d("onSensorChanged", "Voice");
                MediaPlayerImpl.getInstance().changeVoiceCall(this);
            }
        }
    }

    @Override
    public String getJid() {
        return jid;
    }

    @Override
    public String getTalkType() {
        // "group" or "chat", matching isFromChatRoom.
        return isFromChatRoom ? "group" : "chat";
    }

    /**
     * Releases resources tied to the current conversation. It runs from onPause when finishing,
     * from onDestroy and from onNewIntent before the jid changes, so the draft is always saved
     * under the conversation it belongs to.
     */
    private void releaseResource() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        EventBus.getDefault().unregister(handleChatEvent);
        mRecordView.destroy();
        ViewPool.clear();
        getHandler().removeCallbacks(typingShow);
        chatingPresenter.close();
        CommonConfig.isPlayVoice = false;
        MediaPlayerImpl.getInstance().release();
        String content = mInputEditTv.getText().toString();
        // An empty input removes the draft; otherwise the text and its @ list are stored as JSON
        // under the bare jid, where initInputRegion reads them back.
        if (TextUtils.isEmpty(content)) {
            InternDatas.removeDraft(BtalkStringUtils.parseBareJid(jid));
        } else {
            ChatDraftBean draftBean = new ChatDraftBean(content, mInputEditTv.getAtList());
            InternDatas.putDraft(BtalkStringUtils.parseBareJid(jid), JsonUtils.getGson().toJson(draftBean));
        }
        // Stops the notice watcher registered in initViews so it cannot update this screen after
        // it is gone.
        Settings.getInstance().clearWatch(mWatchKey);
    }

	@Override
	public boolean onLongClick(View v) {
		List<MenuPopupBean> menuPopupBeans = new ArrayList<>();

		// The view's keyed tag is marked as a long click, while the plain tag holds the message; a
		// view without one consumes the event and shows nothing.
		v.setTag(com.garronix.im.btalk.R.id.atom_ui_long_click_event, "longclick");
		Object object = v.getTag();

		if (object == null)
			return true;

		final IMMessage chatMessage = (IMMessage) object;
		LogUtil.d(TAG, "message:" + chatMessage);

		// Types 66 and 10 get no menu; 9999 and 10002 use the custom-message builders and are
		// shown right away.
		if (chatMessage.getMsgType() == 66 || chatMessage.getMsgType() == 10) {
			return true;
		}
		final Intent intent = new Intent();

		if (chatMessage.getMsgType() == 9999) {// 特殊自定义消息类型
			customMsgMenu(chatMessage, menuPopupBeans);
			mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
			return true;
		}

		if (chatMessage.getMsgType() == 10002) {// 特殊自定义消息类型
			newCustomMsgMenu(chatMessage, menuPopupBeans);
			mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
			return true;
		}

		intent.putExtra("message", chatMessage);

		// Revoke is offered only for the user's own message with success status 2 inside the
		// revoke window: with a 120000 ms window, a 90 s old message qualifies and a 3 minute old
		// one does not.
		long timeDiff = System.currentTimeMillis() - chatMessage.getTime().getTime();
		// 失败的消息，不展示撤销、分享
		if ((chatMessage.getDirection() == IMMessage.DIRECTION_SEND) && (chatMessage.getIsSuccess() == 2) &&
				timeDiff < mRevokeDelayTime) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_REVOKE));// 撤销
		}

		// The user's own message with status 3 gets resend; otherwise a message with status 2 that
		// IMMessageUtil allows to share gets forward.
		if ((chatMessage.getDirection() == IMMessage.DIRECTION_SEND) && chatMessage.getIsSuccess() == 3) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_RESEND));// 删除
		} else if (chatMessage.getIsSuccess() == 2 && IMMessageUtil.getInstance().canShare(chatMessage)) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_TRANSFER));// 分享
		}

		// Text containing both images and text gets copy only; pure text gets copy and reply; text
		// made only of images gets neither.
		if (chatMessage.getMsgType() == 1) {
			if (ChatTextHelper.isTextMsgContainImage(chatMessage) && ChatTextHelper
					.isTextMsgContainText(chatMessage)) {// 混合类型消息
				menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_COPY));
			} else if (!ChatTextHelper.isTextMsgContainImage(chatMessage)) {// 彻底解析后的纯文本消息
				menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_COPY));// 复制
				menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_QUOTE));
			}

		}

		// Later-deal is added for every message that reaches this point; multi-select for every
		// type except 2, and minutes for types 1, 3, 5 and 32.
		menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_LATER_DEAL));

		if (chatMessage.getMsgType() != 2) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_MORE));
		}

		if (HasPermissonTransferMeetingRecord(chatMessage)) {
			menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_REPORT));
		}

		//解析文本消息是否是graph类型消息
		if (chatMessage.getMsgType() == 1) {
			RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "ParseTextMessage", put(new JSONObject(), "content", chatMessage.getBody()), new RnxBridgeManager.RequestCallback() {
				@Override
				public void onSuccess(JSONObject data) throws JSONException {
					Log.i("ParseTextMessage", "success => " + data.toString());
					HandlerProvider.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							try {
								boolean isGraph = data.getInt("status") == 1;
								if (isGraph) {
									menuPopupBeans.add(mMenuPopupBeanMap.get(MENU_NEW_SCHEDULE));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
						}
					});
				}

				@Override
				public void onFail(int code, String message) {
					Log.e("ParseTextMessage", "fail => " + code + " " + message);
					HandlerProvider.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
						}
					});
				}
			});
		} else {
			mMenuPopupWindow.show(menuPopupBeans, chatMessage, v);
		}
		return true;
	}

	/**
	 * 是否有权限转播会议记录
	 *
	 * @param chatMessage
	 * @return
	 */
	private boolean HasPermissonTransferMeetingRecord(IMMessage chatMessage) {
		int msgType = chatMessage.getMsgType();
		// onLongClick adds the minutes item only when this returns true.
		return msgType == 1 || msgType == 3 || msgType == 5 || msgType == 32;
	}


	private boolean notShowMenu(int msgType) {
		return msgType == 10;
	}

	/**
	 * 滚动到最后一条消息并隐藏新消息提示
	 */
	private void resetNewMsgCount() {
		// Smooth-scrolls only when the list has rows, but always hides the prompt and resets the
		// counter.
		if (mRefreshListView.getRefreshableView().getCount() > 0) {
			mRefreshListView.getRefreshableView().smoothScrollToPosition(mRefreshListView.getRefreshableView().getCount() - 1);
		}
		mNewMsgPrompt.setVisibility(View.GONE);
		newMsgCount = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returning true marks every context item as handled; the popup menu is used instead of
		// context items.
		return true;
	}

	// 重新初始化表情栏的信息
	void handleEmojiconResult(Intent data) {
		// The intent data is not read; the favourites are reloaded from storage and the favourite
		// tab rebuilt.
		mEmotionLayout.resetFavoriteEmotion(EmotionUtils.getFavoriteMap(this));
		mEmotionLayout.resetFavoriteTab();
	}

	public void getCameraImageResult(Intent data) {
		if (data != null) {
			if (isFromChatRoom) {
				Log.u("com.garronix.sharp.chatview.group.inputbox.camera.selected.send.click", "{}");
			} else {
				Log.u("com.garronix.sharp.chatview.single.inputbox.camera.selected.send.click", "{}");
			}
			// The captured file's path arrives in "camera_path" and is stored in imageUrl before
			// sending, as getUploadImg requires.
			imageUrl = data.getStringExtra("camera_path");
			chatingPresenter.sendImage(imageUrl);
		}
	}

	public void selectPhotoResult(Intent data) {
		if (data != null) {
			try {
				// Each selected path is sent in order, so imageUrl ends at the last one; a missing
				// "sel_pics" extra throws inside the try and is only logged.
				List<String> temp = data.getStringArrayListExtra("sel_pics");
				if (isFromChatRoom) {
					Log.u("com.garronix.sharp.chatview.group.inputbox.photoalbum.selected", JsonUtils.getGson().toJson(MapBuilder.of("type", "image")));
				} else {
					Log.u("com.garronix.sharp.chatview.single.inputbox.photoalbum.selected", JsonUtils.getGson().toJson(MapBuilder.of("type", "image")));
				}
				if (temp.size() > 0) {
					for (String string : temp) {
						imageUrl = string;
						chatingPresenter.sendImage(imageUrl);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "ERROR", e);
			}
		}
	}

	public void selectFileResult(Intent data) {
		if (isFromChatRoom) {
			Log.u("com.garronix.sharp.chatview.group.inputbox.file.send.click", "{}");
		} else {
			Log.u("com.garronix.sharp.chatview.single.inputbox.file.send.click", "{}");
		}
		LogUtil.d(TAG, "selectFileResult()");
		final Uri uri = data.getData();
		String mFileSelectedPath = FileUtils.getPath(this, uri);
		LogUtil.d(TAG, "selectFileResult path:" + mFileSelectedPath);
		// 无法直接获取路径的content类型文件，需先复制到本地缓存再发送
		if (TextUtils.isEmpty(mFileSelectedPath) && "content".equalsIgnoreCase(uri.getScheme())) {
			int i = copyPermissionMap.size() + PERMISSION_CODE_COPY_FILE;
			copyPermissionMap.put(i, uri);
			String[] perssions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				copyContentToLocalAndSend(uri);
			} else {
				List<String> needReqPermissions = new ArrayList<>();
				for (int j = 0; j < perssions.length; j++) {
					if (checkSelfPermission(perssions[j]) != PackageManager.PERMISSION_GRANTED) {
						needReqPermissions.add(perssions[j]);
					}
				}
				if (needReqPermissions.isEmpty()) {
					copyContentToLocalAndSend(uri);
				} else {
					requestPermissions(needReqPermissions.toArray(new String[0]), i);
				}
			}
		} else {
			send(mFileSelectedPath);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only codes created by selectFileResult are handled here; the copy starts only when every
		// requested permission was granted, and each result shows its own toast.
		Uri uri = copyPermissionMap.get(requestCode);
		if (uri != null) {
			boolean isOK = true;
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					// Permission Denied
					ShadowToast.show(Toast.makeText(this, "权限获取失败！", Toast.LENGTH_SHORT));
					isOK = false;
				} else {
					// Permission Granted
					ShadowToast.show(Toast.makeText(this, "权限获取成功！", Toast.LENGTH_SHORT));
				}
			}
			if (isOK) {
				copyContentToLocalAndSend(uri);
			}
		}
	}

	private void copyContentToLocalAndSend(Uri uri) {
		ShadowToast.show(Toast.makeText(this, "准备中...", Toast.LENGTH_SHORT));
		// Copies the content into the external cache directory, then sends the copy's path; a
		// failed copy is logged and shows a toast.
		FileUtils.copyContent(this, uri, getExternalCacheDir(), new FileUtils.FinishListener() {
			@Override
			public void onFinish(File file, boolean successful, String message) {
				if (successful) {
					send(file.getPath());
				} else {
					Log.u("CopyFileError", message);
					ShadowToast.show(Toast.makeText(ChatActivity.this, "文件路径获取失败!", Toast.LENGTH_SHORT));
				}
			}
		});
	}

	private void send(String selectedFilePath) {
		File selectedFile = new File(selectedFilePath);
		// FileInputStream.available() gives the readable byte count, compared with 100 * 1024 *
		// 1024 = 104857600 bytes; at or above that the file is refused. A file that cannot be
		// opened or read shows the "missing or damaged" toast.
		try (FileInputStream selectedFileInputStream = new FileInputStream(selectedFile)) {
			// if selected file's size large than 100M will alert user that file can't send
			if (selectedFileInputStream.available() >= 100 * 1024 * 1024) {
				ShadowToast.show(Toast.makeText(this, "发送失败：无法发送大于100MB的文件", Toast.LENGTH_SHORT));
			} else {
				chatingPresenter.sendFile(selectedFilePath);
			}
		} catch (FileNotFoundException e) {
			ShadowToast.show(Toast.makeText(this, "文件不存在或已损坏!", Toast.LENGTH_SHORT));
			LogUtil.e(TAG, "FileNotFoundException e:" + e);
		} catch (IOException e) {
			ShadowToast.show(Toast.makeText(this, "文件不存在或已损坏!", Toast.LENGTH_SHORT));
			LogUtil.e(TAG, "IOException e:" + e);
		}
	}

	private void gotoJSSearch(List<IMMessage> list, int forwardType) {
		// Forwarding is handed to the React Native SDK module with the forward type; the
		// SendTransMsg handler below uses the same numbers (1 single, 2 merge, 3 one by one).
		BTalkSDKModule module = ReactHostManager.getInstance().getReactInstanceManager(RnxInitHelper.mainProjectId)
				.getCurrentReactContext().getNativeModule(BTalkSDKModule.class);
		try {
			module.forwardMessage(list, forwardType, true, new PromiseImpl(new Callback() {
				@Override
				public void invoke(Object... args) {
					Log.d(TAG, "forwardMessage:succ");
					HandlerProvider.getMainHandler().post(new Runnable() {
						@Override
						public void run() {
							// On API 17 and later the success toast and cancelMore are skipped
							// once the activity is destroyed, since the callback can arrive late.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								if (isDestroyed())
									return;
							}
							ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), "转发成功", Toast.LENGTH_LONG));
							cancelMore();
						}
					});
				}
			}, new Callback() {
				@Override
				public void invoke(Object... args) {
					Log.d(TAG, "forwardMessage:fail");
					// Failure shows the "message" text from the rejection map when present and
					// non-empty; other rejection shapes are only logged.
					if (args[0] instanceof WritableNativeMap) {
						WritableNativeMap promisMap = (WritableNativeMap) args[0];
						if (promisMap.hasKey("message")) {
							String message = promisMap.getString("message");
							if (!TextUtils.isEmpty(message)) {
								ShadowToast.show(Toast.makeText(ApplicationUtil.getApplication(), message, Toast.LENGTH_LONG));
							}
						}
					}
				}
			}));
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
		}
	}

	private void resetMessage() {
		// Setting the end-touch flag and isFirstShowHistory means the reload replaces the list and
		// scrolls to its newest row.
		isFirstShowHistory = true;
		chatingPresenter.setEndTouch(true);

		// Mode 1 is the pull-to-refresh mode the presenter expects after a reset; the presenter
		// later sets its own through setViewMode.
		setViewMode(1);
		chatingPresenter.reset();
		chatingPresenter.reloadMessages();
	}

	public static void gotoChatAcitvity(Context context, String jid, String jidGroupType) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("jid", jid);
		// Only a type of exactly "groupchat" opens a group chat; any other value opens a single
		// chat, and the type must not be null.
		intent.putExtra("isFromChatRoom", jidGroupType.equals("groupchat"));
		context.startActivity(intent);
	}

	/**
	 * 点击时先向RN端校验权限，有权限才执行原点击事件
	 */
	private View.OnClickListener accessIntercept(String key, View.OnClickListener listener) {
		// The wrapped listener runs only if React Native grants access for the key. A denial shows
		// the returned message if there is one; a failed request does nothing.
		return v -> {

			JSONObject jsonObject = new JSONObject();
			JsonUtil.putKVsIgnoreNull(jsonObject, "key", key, "needAlert", true);

			RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "sharp.im.check.permission", jsonObject, new RnxBridgeManager.RequestCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					boolean access = JsonUtil.getBooleanWithKeys(data, "access", false);
					LogUtil.d(TAG, "[" + key + "] access: " + access);
					if (access) {
						listener.onClick(v);
					} else {
						String message = JsonUtil.getStringWithKeys(data, "message", "");
						if (!TextUtils.isEmpty(message)) {
							ShadowToast.show(Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT));
						}
					}
				}

				@Override
				public void onFail(int code, String message) {

				}
			});

		};
	}

	@Override
	public boolean configPageStateChangeInfo(JSONObject params, boolean isActive) throws JSONException {
		// Adds the page description used when page state changes are recorded; returning true
		// accepts the change.
		params.put("pageDesc", "聊天页");
		return true;
	}


    private final class DefaultOnEmoticionsClickListener implements FaceGridView.OnEmoticionsClickListener {
        @Override
        public void onEmoticonClick(EmoticonEntity emoticonBean, String group) {
            Log.u(isFromChatRoom ?
                    "com.garronix.sharp.chatview.group.inputbox.emoji.selected" : "com.garronix.sharp.chatview.single.inputbox.emoji.selected", JsonUtils.getGson().toJson(MapBuilder.of("emoji", emoticonBean.shortCut)));
            StringBuilder sb = new StringBuilder();
            sb.append('\0');
            sb.append(group);
            sb.append('\1');
            sb.append(emoticonBean.shortCut);
            sb.append('\u00ff');

            int iCursorStart = mInputEditTv.getSelectionStart();
            Editable editable = mInputEditTv.getEditableText();
            if (iCursorStart < 0 || iCursorStart > editable.length()) {
                editable.append(sb);
            } else {
                editable.insert(iCursorStart, sb);
            }
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread and onEvent methods on the
     * thread that posted the event, so the onEvent handlers here hand UI work to the presenter or
     * the handler.
     */
    public class HandleChatEvent {

        public void onEventMainThread(EventBusEvent.UpdateVoiceMessage event) {
            LogUtil.d(TAG, "on event UpdateVoiceMessage:" + event);
            if (event != null && event.message != null) {
                // A voice message update replaces its row and refreshes with normal transcript
                // mode so the list can follow the bottom.
                mRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                adapter.replaceItem(event.message);
                adapter.notifyDataSetChanged();
            }
        }

        public void onEvent(EventBusEvent.ReceiveOfflineMessage event) {
            // Offline messages trigger a reload only when the event's group flag matches this
            // chat's kind; the jid is not compared.
            if (isFromChatRoom == event.isGroup()) {
                chatingPresenter.reloadMessages();
            }
        }

        public void onEvent(EventBusEvent.OfflineMsgReceivedEvent event) {
            LogUtil.d(TAG, "onEvent OfflineMsgReceivedEvent event type:" + event.chatType);
            // chatType 1 matches group screens and 0 single screens; the reload is not limited to
            // this jid.
            if ((isFromChatRoom && event.chatType == 1) || (!isFromChatRoom && event.chatType == 0)) {
                chatingPresenter.reloadMessages();
            }
        }

        public void onEvent(EventBusEvent.HasNewMessageEvent event) {
            final IMMessage msg = event.mMessage;
            LogUtil.d(TAG, "EventBusEvent.HasNewMessageEvent msg:" + msg + "jid:" + jid);
            // Only messages of this conversation are processed.
            if (msg != null && msg.getConversationID().equals(jid)) {
                // Type -1 first posts the replacement of the item already shown to the main
                // thread, then passes it to the presenter.
                if (msg.getMsgType() == -1) {
                    LogUtil.d(TAG, "receive a revoke msg");
                    ChatActivity.this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.replaceItem(msg);
                        }
                    });
                    chatingPresenter.receiveMsg(msg);
                } else if (msg.getMsgType() == 10) {
                    // Shake messages are first passed to the presenter, then the screen shakes for
                    // 2000 ms and the device vibrates on the main thread.
                    chatingPresenter.receiveMsg(msg);
                    ChatActivity.this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            CustomAnimation shakeAnmation = new CustomAnimation();
                            shakeAnmation.setDuration(2000);
                            mRootLayout.startAnimation(shakeAnmation);

                            if (vibrator == null) {
                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            }
                            long[] pattern = {100, 400, 100, 400, 100, 400};   // 停止 开启 停止 开启
                            vibrator.vibrate(pattern, -1);
                        }
                    });
                } else {
                    chatingPresenter.receiveMsg(msg);
                }
            }
        }

        public void onEventMainThread(EventBusEvent.TypingEvent event) {
            // Shows the typing prompt for this peer and schedules typingShow to restore the title
            // after 4000 ms. If the prompt is already shown, the saved title is kept as it is.
            if (event.jid != null && event.jid.equals(jid)) {
                String title = myActionBar.getTitleTextview().getText().toString();
                if (title.equals(typingPrompt)) {
                    return;
                } else {
                    titleTempVar = title;
                    myActionBar.getTitleTextview().setText(typingPrompt);
                    getHandler().postDelayed(typingShow, 4000);
                }
            }
        }

        public void onEventMainThread(EventBusEvent.KinckoffChatroom kickoff) {
            // Being removed from this room closes the presenter and the screen.
            if (jid.equals(kickoff.roomId)) {
                chatingPresenter.close();
                finish();
            }
        }

        public void onEventMainThread(EventBusEvent.DownEmojComplete event) {
            mEmotionLayout.resetTabLayout();
        }

        public void onEventMainThread(EventBusEvent.RefreshMessageStatusEvent event) {
            IMMessage message = event.message;
            LogUtil.d(TAG, "RefreshMessageStatusEvent - isCurrentConv:"
                    + jid.equals(message.getConversationID()));
            if (jid.equals(message.getConversationID())) {
                // Image messages reload the whole list; other messages are only marked successful
                // in place.
                if (MessageUtils.isImageMsg(message.getMsgType(), message.getBody())) {
                    chatingPresenter.reloadMessages();
                } else {
                    Log.d("RefreshMessageStatus", message.getId());
                    adapter.setMessageSuccess(message);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        public void onEventMainThread(EventBusEvent.RefreshChatroom event) {
            if (isFromChatRoom) {
                // Only events for this room rename the title, and only when the new name is
                // non-empty.
                if (TextUtils.isEmpty(event.roomId) || !event.roomId.equals(jid)) {
                    return;
                }
                if (!TextUtils.isEmpty(event.roomName) && myActionBar != null) {
                    LogUtil.d(TAG,"eventBus refreshChatroom: "+event.roomName);
                    myActionBar.getTitleTextview().setText(event.roomName);
                }
            }
        }

        public void onEventMainThread(EventBusEvent.NewPictureEdit event) {
            // An edited picture is sent as an image, with imageUrl set first for getUploadImg.
            if (!TextUtils.isEmpty(event.mPicturePath)) {
                Log.u(isFromChatRoom ?
                        "com.garronix.sharp.chatview.group.inputbox.photoalbum.selected.send.click"
                        : "com.garronix.sharp.chatview.single.inputbox.photoalbum.selected.send.click", "{}");
                imageUrl = event.mPicturePath;
                chatingPresenter.sendImage(imageUrl);
            }
        }

        public void onEventMainThread(EventBusEvent.ReceivedHistory event) {
            // Fresh history for this conversation triggers a reload.
            if (!TextUtils.isEmpty(event.id) && event.id.equals(jid)) {
                chatingPresenter.reloadMessages();
            }
        }

        public void onEventMainThread(EventBusEvent.SendTransMsg event) {
            // The event is handled only if its session was registered with TransMsgHelper and is
            // removed now, so each forward session is processed once.
            if (!TransMsgHelper.getInstance().remove(event.session)) {
                return;
            }
            LogUtil.d(TAG, "onEvent SendTransMsg transId:" + event.transId + ", msg:" + event.msg);
            final Serializable msg = event.msg;
            final String transJid = event.transId;
            final boolean isMuc = event.isMuc;
            if (msg == null) {
                return;
            }

            // Types match gotoJSSearch: 2 is a merge forward, 1 and 3 forward one by one. Both run
            // on a background thread with transferId and selectedMessages set just for the
            // presenter call, and whether the target is this same chat is passed along.
            switch (event.type) {
                case 2:
                    WmonitorUtils.counter("imchat.message.forward.merge", 1, null, null);
                    BackgroundExecutor.execute(new Runnable() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            transferId = transJid;
                            selectedMessages.clear();
                            selectedMessages.addAll((ArrayList<IMMessage>) msg);
                            chatingPresenter.mergeTransferMessage(isMuc, isFromChatRoom, jid.equals(transJid));
                            transferId = null;
                            selectedMessages.clear();
                        }
                    });
                    break;

                case 1:
                case 3:
                    WmonitorUtils.counter("imchat.message.forward.onebyone", 1, null, null);
                    BackgroundExecutor.execute(new Runnable() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            transferId = transJid;
                            selectedMessages.clear();
                            selectedMessages.addAll((ArrayList<IMMessage>) msg);
                            chatingPresenter.transferMessage(isMuc, jid.equals(transJid));
                            transferId = null;
                            selectedMessages.clear();
                        }
                    });

                    // 退出转发
                    cancelMore();
                    break;

                default:
                    break;
            }

            // A plain "share" string shares the adapter's current selection to the target instead.
            if (!ArrayList.class.isInstance(msg) && String.class.isInstance(msg) && msg.equals
                    ("share")) {
                transferId = transJid;
                chatingPresenter.shareMessage(adapter.getSharingMsg());
                transferId = null;
                // 退出转发
                cancelMore();
            }
        }

        public void onEventMainThread(EventBusEvent.CleanHistory event) {
            if (jid.equals(event.jid)) {
                // Clearing history empties the list and resets the presenter for this conversation
                // only.
                adapter.setMessages(new ArrayList<IMMessage>());
                chatingPresenter.reset();
            }

        }

        public void onEvent(EventBusEvent.RefreshChatListEvent event) {
            LogUtil.d(TAG, "onEvent:EventBusEvent.RefreshChatListEvent");
            // The event may come from any thread; refreshDataSetNormal posts the refresh to the UI
            // thread.
            refreshDataSetNormal();
        }

        public void onEvent(EventBusEvent.CancelUploadEvent event) {
            LogUtil.d(TAG, "onEvent:EventBusEvent.CancelUploadEvent");
            cancelUpload(event.message);
        }

        public void onEventMainThread(EventBusEvent.onGroupPresenceChangeEvent event) {
            // While a React Native page opened from this chat's group-info button is on top,
            // presence changes are ignored; otherwise a change for this group shows its message
            // and closes the chat.
            if (ActivityStackUtil.getCurrentTopActivity() instanceof RNXActivity) {
                if (!mQuitRoom.get()) {
                    return;
                }
            }

            String groupId = event.groupId;
            if(TextUtils.isEmpty(groupId)){
                return;
            }

            if (!groupId.equals(jid)) {
                return;
            }

            Toast toast = Toast.makeText(ApplicationUtil.getContext(), event.notifyMsg, Toast.LENGTH_LONG);
            ShadowToast.show(toast);
            finish();
        }

        public void onEventMainThread(EventBusEvent.CloseChatRoomEvent event) {
            // Closes when all chats are closed or this jid is named, shutting the presenter down
            // first.
            if (event.isAll || jid.equals(event.jid)) {
                chatingPresenter.close();
                finish();
            }
        }

        public void onEvent(EventBusEvent.AVChatChangeAVRoomInfoEvent event) {
            // Call room changes go to the presenter, which answers through showAVRoomInfo or
            // dismissAVRoomInfo.
            chatingPresenter.receiveChangeAVRoomInfo(event.avRoomInfos);
        }
    }



}
