package com.garronix.im.btalk.activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.jsonbean.ChatDraftBean;
import com.garronix.im.base.jsonbean.ExtendMessageEntity;
import com.garronix.im.base.module.ExtendInfo;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.ListUtil;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MediaUtils;
import com.garronix.im.btalk.adapter.ExtendChatViewAdapter;
import com.garronix.im.btalk.util.BeeswaxPhotoHelper;
import com.garronix.im.btalk.util.RxUtil;
import com.garronix.im.btalk.util.StringUtil;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.medias.play.MediaPlayerImpl;
import com.garronix.im.btalk.view.medias.record.RecordView;
import com.garronix.im.common.CommonConfig;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;
import com.bumptech.glide.Glide;
import com.facebook.react.bridge.UiThreadUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.obdetro.react.utils.Settings;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;
import rx.functions.Action1;

/**
 * Chat screen for one conversation, either a single chat or a group chat depending on
 * isFromChatRoom. As the IChatView of the presenter, every view update below that touches widgets
 * is posted to getHandler() rather than run in place.
 */
public class ChatActivity extends IMBaseActivity implements View.OnClickListener, IVChatTopHintListener,
        View.OnFocusChangeListener, PermissionCallback, IChatView, SensorEventListener, IShowNickView, View
                .OnLongClickListener, PageRecorder.PageStateChangeConfiger {

    public static final String TAG = ChatActivity.class.getSimpleName();
    boolean isFromChatRoom = false;
    protected ExtendChatViewAdapter adapter = null;
    private NewEmojiAtEditText mInputEditTv;

    // 新消息流程
    private TextView mNewMsgPrompt;
    private CardView mJumpMsgView;
    private int newMsgCount = 0;

    private String jid;
    private boolean isFirstShowHistory = true;
    private PullToRefreshListView mRefreshListView;

    private List<IMMessage> selectedMessages = new ArrayList<>();

    private LinearLayout mToobarLayout;
    private int mWatchKey;
    private HandleChatEvent handleChatEvent = new HandleChatEvent();
    private String transferId; // 转发id
    private RecordView mRecordView;
    private long mRecordTime;
    private IChatingPresenter chatingPresenter;
    private Sensor mSensor;
    private boolean singlePreview;

    @Override
    public int getChatType() {
        // 1 for a group chat, 0 for a single chat; getTalkType() gives the same choice as "group"
        // or "chat".
        return isFromChatRoom ? 1 : 0;
    }

    @Override
    public boolean singlePreview() {
        return singlePreview;
    }

    private Vibrator vibrator;
    private LinearLayout mGroupInfoPendingView;
    private ImageView mGroupPendingImage;
    private TextView mGroupPendingText;
    private TextView mGroupPendingAction;

    @Override
    public void setGroupInfoPendingView(final JSONObject content) {
        mGroupInfoPendingView.setVisibility(View.VISIBLE);
        mGroupPendingText.setText(content.optString("text"));
        // content must carry a parsable "color"; optString gives "" when the key is absent, and
        // Color.parseColor throws on an empty or malformed string.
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
                                    // The pending bar is hidden only when the reply has "state"
                                    // equal to 0. The reply callback is not assumed to be on the
                                    // UI thread, so the hide goes through runOnUiThread.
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

    // 发送图片地址
    private String imageUrl = null;

    @Override
    public String getUploadImg() {
        return imageUrl;
    }

    @Override
    public String getTransferId() {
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
        return selectedMessages;
    }

    @Override
    public void refreshDataSet() {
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
                // With TRANSCRIPT_MODE_NORMAL the list follows new rows only when the last row is
                // already visible, so a user reading older messages is not pulled down.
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
                // A positive mRecordTime means the list was opened at a chosen time (see
                // getScrollToTime). It is reset to 0 first, so the follow-up load of newer
                // messages comes back through the else branch.
                if (mRecordTime > 0) {
                    // 定位到指定时间的消息后，继续加载之后的消息
                    mRecordTime = 0;
                    if (historyMessage != null && historyMessage.size() > 0) {
                        adapter.setMessages(historyMessage);
                        if (listView.getCount() > 0) {
                            listView.setSelection(listView.getCount() - 1);
                        }
                    }
                    // full means the loaded page already reaches the newest message; otherwise
                    // newer history is requested.
                    if (!full) {
                        loadMoreNewHistory();
                    }
                } else {
                    if (historyMessage != null && historyMessage.size() > 0) {
                        adapter.setMessages(historyMessage);
                        // Jump to the last row only on the first history load, so later reloads
                        // keep the user's scroll position.
                        if (listView.getCount() > 0 && isFirstShowHistory) {
                            listView.setSelection(listView.getCount() - 1);
                        }
                    }
                }
                isFirstShowHistory = false;
                // Runs after every history load, but the share extras are handled only once
                // because handlerReceivedData clears the intent.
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
                    // A page holding one message with an empty body gets the cloud-record prompt
                    // text and is added without moving the selection.
                    if (historyMessage.size() == 1 && TextUtils.isEmpty(historyMessage.get(0).getBody())) {
                        historyMessage.get(0)
                                .setBody(getString(com.garronix.im.btalk.R.string.atom_ui_cloud_record_prompt));
                        adapter.addOldMsg(historyMessage);
                        return;
                    }
                    adapter.addOldMsg(historyMessage);
                    // After prepending n older messages, selecting position n keeps the message
                    // that was at the top before in view; with 20 prepended, row 20 is the old
                    // first row.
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

    public void cancelUpload(final IMMessage message) {
        LogUtil.d(TAG, "cancelUpload msg:" + message);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                ShadowToast.show(Toast.makeText(ChatActivity.this, "已取消发送", Toast
                        .LENGTH_SHORT));
            }

        });

        // deleteMessage() takes no argument, so the message is passed through the list that
        // getSelMessages() returns. The list is cleared before and after, so any earlier selection
        // is dropped.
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
                adapter.removeItem(msg);
            }
        });
    }

    /**
     * 设置工具扩展
     */
    @Override
    public void setToolbarSetting(final ExtendInfo.SettingBean settingBean) {
        if (settingBean == null) {
            return;
        }
        // The schedule icon takes precedence. A header icon is used only when there is no schedule
        // objectId, and not as a fallback if the id fails to parse.
        if (settingBean.getScheduleIcon() != null && settingBean.getScheduleIcon().getObjectId() != null) {
            // 日程配置
            try {
                final long scheduleId = Long.parseLong(settingBean.getScheduleIcon().getObjectId());
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        chatingPresenter.initScheudleInfo(getToId(), scheduleId);
                        myActionBar.getGroupTaskBtn().setVisibility(View.VISIBLE);
                        myActionBar.getGroupTaskBtn()
                                .setImageResource(com.garronix.im.btalk.R.drawable.atom_ui_chat_action_bar_calendar);
                        // throttleFirst ignores further taps within 1000 ms of the first one, so a
                        // double tap opens one page.
                        RxUtil.clickView(myActionBar.getGroupTaskBtn()).throttleFirst(1000, TimeUnit.MILLISECONDS)
                                .subscribe(new Action1<Void>() {
                                    @Override
                                    public void call(Void aVoid) {
                                        // With scheduleId 42 the encoded value is
                                        // {"param":{"id":42}} followed by a newline, passed as
                                        // viewOpts.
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
        // Applies whichever icon branch ran above.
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
        // A null scheme shows no button. A blank scheme still shows the button, but the check at
        // tap time makes the tap do nothing.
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
        // Both photo helpers get every result, including cancelled ones, before the RESULT_OK
        // check.
        BeeswaxPhotoHelper.cameraBack(this, requestCode, resultCode, data);
        BeeswaxPhotoHelper.editBack(this, requestCode, resultCode, data);
        // Any result other than RESULT_OK returns here, so super.onActivityResult is reached only
        // for successful results.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                getCameraImageResult(data);
                break;
            }
            case 2: {
                selectPhotoResult(data);
                break;
            }
            case 100:
                Log.u(isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.video.selected"
                        : "com.garronix.sharp.chatview.single.inputbox.video.selected", "{}");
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
            // The "message" extra is a JSON string holding videoPath. A missing extra, bad JSON or
            // a missing key is caught and only logged.
            case 20:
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
            case 50: {
                handleEmojiconResult(data);
                break;
            }
            case 19: {
                String atName = data.getStringExtra("atName");
                String atUserId = data.getStringExtra("atUserId");
                LogUtil.d(TAG, "back from AtListActivity atName:" + atName + ", atUserId:" + atUserId);
                if (!TextUtils.isEmpty(atName) && !TextUtils.isEmpty(atUserId)) {
                    mInputEditTv.addAtContent(atUserId, atName);
                }
                break;
            }
            case 18: {
                selectFileResult(data);
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void clearUnread() {
        if (mJumpMsgView.getVisibility() == View.VISIBLE) {
            mJumpMsgView.setVisibility(View.GONE);
            mJumpMsgView.setTag(null);
        }
    }

    /**
     * Sends content shared into this chat once. Clearing the intent makes later calls return at
     * the null check, which also skips the APM log request at the end.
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

                // sendMsg() takes no argument, so shared text is sent by placing it in the input
                // box. The box and its @ list are emptied afterwards so the text is not left as a
                // draft.
                if (!TextUtils.isEmpty(sharedTxt)) {
                    mInputEditTv.setText(sharedTxt);
                    chatingPresenter.sendMsg();
                    mInputEditTv.clearAtList();
                    mInputEditTv.setText("");
                }

                if (!ListUtil.isEmpty(sharedImgs)) {
                    for (String imgPath : sharedImgs) {
                        // imageUrl is what getUploadImg() returns. It holds each path only for the
                        // duration of its sendImage call.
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

    /**
     * Only hides the new-message prompt and resets the count; it does not move the list.
     */
    private void scrollToBottom() {
        mNewMsgPrompt.setVisibility(View.GONE);
        newMsgCount = 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        LogUtil.d(TAG, "onSensorChanged() isPlayVoice:" + CommonConfig.isPlayVoice);
        if (CommonConfig.isPlayVoice) {
            // Acts only while a voice message plays. A reading at or above the sensor's maximum
            // range switches to normal mode if the speaker is off; a reading below it switches to
            // voice-call mode if the speaker is on.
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
        return isFromChatRoom ? "group" : "chat";
    }

    private void releaseResource() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        EventBus.getDefault().unregister(handleChatEvent);
        mRecordView.destroy();
        ViewPool.clear();
        // Drops a pending typingShow so it cannot write to the action bar after release.
        getHandler().removeCallbacks(typingShow);
        chatingPresenter.close();
        // Stops onSensorChanged from switching audio modes once the screen is gone.
        CommonConfig.isPlayVoice = false;
        MediaPlayerImpl.getInstance().release();
        String content = mInputEditTv.getText().toString();
        // Drafts are keyed by the bare jid. Empty input removes any saved draft; otherwise the
        // text is stored with its @ list as JSON.
        if (TextUtils.isEmpty(content)) {
            InternDatas.removeDraft(BtalkStringUtils.parseBareJid(jid));
        } else {
            ChatDraftBean draftBean = new ChatDraftBean(content, mInputEditTv.getAtList());
            InternDatas.putDraft(BtalkStringUtils.parseBareJid(jid), JsonUtils.getGson().toJson(draftBean));
        }
        Settings.getInstance().clearWatch(mWatchKey);
    }

    /**
     * Puts back the title held in titleTempVar when posted through getHandler().
     */
    private Runnable typingShow = new Runnable() {
        @Override
        public void run() {
            myActionBar.getTitleTextview().setText(titleTempVar);
        }
    };
}
