package com.garronix.im.btalk.activity;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.ChatDraftBean;
import com.garronix.im.base.module.AboveMessageBean;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EmotionUtils;
import com.garronix.im.base.util.HttpUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.base.view.faceGridView.EmoticonEntity;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ChatViewAdapter;
import com.garronix.im.btalk.adapter.ExtendChatViewAdapter;
import com.garronix.im.btalk.util.NativeToRNTool;
import com.garronix.im.btalk.view.OnLookerButton;
import com.garronix.im.btalk.view.chatextfunc.OperationView;
import com.garronix.im.btalk.view.facegridview.EmotionLayout;
import com.garronix.im.btalk.view.facegridview.FaceGridView;
import com.garronix.im.btalk.view.medias.record.RecordView;
import com.garronix.im.btalk.view.medias.record.VoiceButton;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends IMBaseActivity
        implements View.OnClickListener, IVChatTopHintListener, View.OnFocusChangeListener
        , PermissionCallback, IChatView, SensorEventListener, IShowNickView
        , View.OnLongClickListener, PageRecorder.PageStateChangeConfiger {

    public final static String TAG = ChatActivity.class.getSimpleName();

    private String jid;
    private NewEmojiAtEditText mInputEditTv;
    private TextView mVoicePromptTv, mAddOptionsTv, mSendTv;
    private TextView mEmojiSwitchTv, mLeftKeyboardTv, mVoiceSwitchTv, mRightKeyboardTv;
    private TextView mNewMsgPrompt;

    private VoiceButton mVoiceButton;
    private LinearLayout mInputContainerRl;
    private OperationView mOperationView;
    private CardView mJumpMsgView;

    private RecordView mRecordView;
    private EmotionLayout mEmotionLayout;
    private LinearLayout mToobarLayout;
    protected ExtendChatViewAdapter adapter = null;
    private PullToRefreshListView mRefreshListView;
    private boolean singlePreview;
    private boolean isPreview;
    private OnLookerButton mOnLookerBtn;

    private IChatingPresenter chatingPresenter;

    private String mRecordMessageId;
    private long mRecordTime;
    boolean isFromChatRoom;

    private boolean canShowAtActivity = true;
    private Timer timer;
    private int newMsgCount = 0;

    private List<IMMessage> selectedMessages = new ArrayList<IMMessage>();
    private ArrayList mAllReadMessages = new ArrayList();

    protected void initInputRegion() {
        //Hide cursor has displayed on the screen
        mInputEditTv.clearFocus();
        mInputEditTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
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
                if (count > 0 && after == 0) {// a deletion must not open the @ list
                    canShowAtActivity = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.d(TAG, "---onTextChanged s:" + s + ", start:" + start + ", count:" + count + ", before:" + before);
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
                        startActivityForResult(intent, 19);
                    }
                } else {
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
            }
        });
        mRecordView.setStatusView(mVoicePromptTv, getHandler());

        String chatDraftStr = InternDatas.getDraft(BtalkStringUtils.parseBareJid(jid));
        LogUtil.d(TAG, "chatDraftStr:" + chatDraftStr);
        if (!TextUtils.isEmpty(chatDraftStr)) {
            ChatDraftBean chatDraftBean = JsonUtils.getGson().fromJson(chatDraftStr, ChatDraftBean.class);
            if (chatDraftBean != null && !TextUtils.isEmpty(chatDraftBean.draft)) {
                mInputEditTv.setDraftText(chatDraftBean.draft, chatDraftBean.atList);
            }
        }

        if (!mEmotionLayout.isInitialize()) {
            mEmotionLayout.setDefaultOnEmoticionsClickListener(new DefaultOnEmoticionsClickListener());
            mEmotionLayout.setOthersOnEmoricionsClickListener(new ExtentionEmoticionsClickListener());
            mEmotionLayout.setAddFavoriteEmoticonClickListener(new OnAddFavoriteEmoticonClickListener());
            mEmotionLayout.setFavoriteEmojiconOnClickListener(new FavoriteEmoticonOnClickListener());
            mEmotionLayout.setDeleteImageViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    if (mJumpMsgView.getTag() instanceof IMMessage && ((IMMessage) mJumpMsgView.getTag()).getId().equals(imMessage.getId())) {
                        clearUnread();
                    }
                }
            });
        }
        mVoicePromptTv.setVisibility(View.GONE);
        mOperationView.setVisibility(View.GONE);
        mEmotionLayout.setVisibility(View.GONE);

        if (isPreview) {
            mToobarLayout.setVisibility(View.GONE);
            if (!singlePreview) {
                chatingPresenter.submitNoticeInfo(AboveMessageBean.getBean(2));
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
                if (scrollState == SCROLL_STATE_IDLE && ((ListView) mRefreshListView.getRefreshableView()).getLastVisiblePosition() == ((ListView) mRefreshListView.getRefreshableView()).getCount() - 1) {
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

        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreHistory();
                ((ListView) mRefreshListView.getRefreshableView()).setTranscriptMode(
                        ListView.TRANSCRIPT_MODE_NORMAL);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreNewHistory();
                ((ListView) mRefreshListView.getRefreshableView()).setTranscriptMode(
                        ListView.TRANSCRIPT_MODE_DISABLED);
            }
        });

        mRefreshListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int firstVisibleItem = ((ListView) mRefreshListView.getRefreshableView()).getFirstVisiblePosition();
                int lastVisibleItem = ((ListView) mRefreshListView.getRefreshableView()).getLastVisiblePosition();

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
        });

        mNewMsgPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    private void startScanMessagesTimer(final ArrayList<IMMessage> allMesssages) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                int firstVisibleItem = ((ListView) mRefreshListView.getRefreshableView()).getFirstVisiblePosition();
                int lastVisibleItem = ((ListView) mRefreshListView.getRefreshableView()).getLastVisiblePosition();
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
        }, 1000L);
    }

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
        public void onEmoticonClick(EmoticonEntity emoticonEntity, String faceManagerName) {
            String oldText = mInputEditTv.getText().toString();
            // the emoticon is sent as a control-character delimited token, then the typed text is restored
            String emAtString = '\0' + faceManagerName + '\u0001' + emoticonEntity.shortCut + "\u00ff";
            mInputEditTv.setText(emAtString);
            chatingPresenter.sendMsg();
            mInputEditTv.setText(oldText);
        }
    }


}
