package com.garronix.im.btalk.activity;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.AboveMessageBean;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.impl.ChatroomInfoPresenter;
import com.garronix.im.base.presenter.views.IChatRoomInfoView;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EmotionUtils;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.ShopDeviceUtil;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ExtendChatViewAdapter;
import com.garronix.im.btalk.util.ForbidManager;
import com.garronix.im.btalk.util.NativeToRNTool;
import com.garronix.im.btalk.view.ChatAboveListView;
import com.garronix.im.btalk.view.IconFontView;
import com.garronix.im.btalk.view.chatextfunc.OperationView;
import com.garronix.im.btalk.view.facegridview.EmotionLayout;
import com.garronix.im.btalk.view.menupopup.MenuIconFontView;
import com.garronix.im.btalk.view.menupopup.MenuPopupBean;
import com.garronix.im.btalk.view.menupopup.MenuPopupWindow;
import com.garronix.im.common.ForbidSendImage;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.obdetro.react.utils.Settings;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends IMBaseActivity implements View.OnClickListener, IVChatTopHintListener, View.OnFocusChangeListener, PermissionCallback, IChatView, SensorEventListener, IShowNickView, View.OnLongClickListener, PageRecorder.PageStateChangeConfiger {
    public static final String TAG = ChatActivity.class.getSimpleName();

    private MenuPopupWindow mMenuPopupWindow;
    private List<IMMessage> selectedMessages = new ArrayList<>();

    private IChatingPresenter chatingPresenter;

    private boolean singlePreview;

    private String jid;

    private AtomicBoolean mQuitRoom = new AtomicBoolean(true);

    private int mWatchKey;
    private OperationView mOperationView;
    boolean isFromChatRoom;
    private TextView mReplyTextView;
    private RelativeLayout mBottomLayout;
    private View mBottomLine;
    private LinearLayout mBottomMoreLl;
    private RelativeLayout mBottomMeetingLl;
    private LinearLayout mReplyBar;
    private View mReplyLine;
    private ImageView mRevertMeeting;
    private ChatAboveListView mChatAboveListView;
    private TextView mRevertMeetingText;
    private Map<Integer, MenuPopupBean> mMenuPopupBeanMap = new HashMap<>(7);

    private CardView mJumpMsgView;
    private String mReplyMsg = "";
    private String mDisplayReplyMsg = "";
    private RelativeLayout mChatingLayout;
    private EmotionLayout mEmotionLayout;
    private TextView mForwardByOneTv;
    private NewEmojiAtEditText mInputEditTv;
    private PullToRefreshListView mRefreshListView;
    protected ExtendChatViewAdapter adapter = null;

    /**
     * Expects chatingPresenter, adapter and every view field to be set before this runs; each is
     * dereferenced directly, and initPopup builds menu actions that use the adapter and the bottom
     * bars later.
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

        // Fires on every layout pass, including when the soft keyboard resizes the window. The
        // unread count is reset whenever the input has focus or the operation or emotion panel is
        // open.
        mChatingLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mInputEditTv.isFocused() || mOperationView.getVisibility() == View.VISIBLE || mEmotionLayout.getVisibility() == View.VISIBLE) {
                    resetNewMsgCount();
                }
            }
        });

        // Both emotion tables are loaded while the views are built.
        EmotionUtils.getDefaultEmotion(getApplicationContext());
        EmotionUtils.getExtEmotionsMap(getApplicationContext());

        //后台加载聊天室成员信息
        if (isFromChatRoom && InternDatas.cache.get(jid) != null) {
            InternDatas.cache.put(jid, "flag");
            // Member loading runs off the UI thread. Every callback of the view below is empty, so
            // this screen ignores the results.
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
                        public void setMemberList(List<ChatRoomMember> members, int pageIndex, int totalPage) {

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
        // Shows the current notice once, then watches the same key for changes. The returned key
        // is kept in mWatchKey.
        showMessageBar(Settings.getInstance().get("REMIND_TIP_DATA_SHARE_KEY_SHARP_IM_CHAT_VC"));
        mWatchKey = Settings.getInstance().watchKey("REMIND_TIP_DATA_SHARE_KEY_SHARP_IM_CHAT_VC", new Settings.Watcher() {
            @Override
            public void onChange(final String oldStr, final String newStr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws only when the new value is non-null and differs from the old
                        // one, ignoring case.
                        if(newStr!=null&&!newStr.equalsIgnoreCase(oldStr))
                        showMessageBar(newStr);
                    }
                });
            }
        });

        // When image sending is forbidden, the forward-one-by-one option is hidden.
        if(ForbidSendImage.isForbid()){//不显示
            mForwardByOneTv.setVisibility(View.GONE);
        }
    }

    /**
     * 解析并显示提示条
     */
    private void showMessageBar(String messageBarInfo){
        // A null or empty string does nothing. Only the first bean of the parsed list is shown,
        // and its type is always overwritten with 3. Parse errors are logged and dropped, so a bad
        // notice never reaches the presenter.
        if(!TextUtils.isEmpty(messageBarInfo)){
            try {
                List<AboveMessageBean> list = new Gson().fromJson(messageBarInfo
                        , new TypeToken<List<AboveMessageBean>>(){}.getType());
                if(list!=null&&list.size()>0){
                    AboveMessageBean messageBean = list.get(0);
                    messageBean.setType(3);
                    chatingPresenter.submitNoticeInfo(messageBean);
                }
            }catch (Exception e){
                LogDog.u(TAG,"解析NOTICE_KEY失败"+messageBarInfo);
                e.printStackTrace();
            }
        }
    }



    /**
     * Builds the long-press menu. Each bean's id (1, 2, 5, 6, 8, 9, 16, 17, 18) is also its key in
     * mMenuPopupBeanMap below, so the two must be kept equal. Every action returns early when
     * ForbidManager reports a forbid.
     */
    private void initPopup() {
        mMenuPopupWindow = new MenuPopupWindow(this);
        MenuPopupBean forwardMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(1)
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
        MenuPopupBean repeatSendMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(2)
                .withIconText(R.string.atom_ui_ic_forward_im).withText("重发").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            // resendMessage takes no argument, so the list is filled with exactly
                            // this message for the call. It is cleared afterwards so no stale
                            // selection remains.
                            selectedMessages.clear();
                            selectedMessages.add(message);
                            chatingPresenter.resendMessage();
                            selectedMessages.clear();
                        }
                    }
                }).build();
        MenuPopupBean copyMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(5)
                .withIconText(R.string.atom_ui_ic_copy).withText("复制").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        // A null message or an empty body shows the "nothing to copy" toast
                        // instead.
                        if (message != null && !TextUtils.isEmpty(message.getBody())) {
                            WmonitorUtils.counter("imchat.message.menu.copy", 1.0d, null, null);
                            Utils.dropIntoClipboard(ChatTextHelper.showContentType(message.getBody(), message.getMsgType(), false), ChatActivity.this);
                            ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "已复制到剪切板", Toast.LENGTH_SHORT));
                        } else {
                            ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "没有可复制内容", Toast.LENGTH_SHORT));
                        }
                    }
                }).build();
        MenuPopupBean moreMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(9)
                .withIconText(R.string.atom_ui_ic_choose_more).withText("多选").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage iMMessage) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        WmonitorUtils.counter("imcaht.message.menu.multiple", 1.0d, null, null);
                        // Enters multi-select: the input bar is swapped for the more bar. The
                        // divider is re-anchored above it and the adapter is switched to share
                        // mode so rows can be picked.
                        mBottomLayout.setVisibility(View.GONE);
                        mBottomMoreLl.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBottomLine.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ABOVE, R.id.atom_bottom_more_ll);
                        mBottomLine.setLayoutParams(layoutParams);
                        adapter.changeShareStatus(true);
                        adapter.notifyDataSetChanged();

                    }
                }).build();
        MenuPopupBean retrieveMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(8)
                .withIconText(R.string.atom_ui_ic_msg_recall).withText("撤回").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            WmonitorUtils.counter("imchat.message.menu.revoke", 1.0d, null, null);
                            // revoke also takes no argument; the list holds only this message
                            // during the call and is emptied after.
                            selectedMessages.clear();
                            selectedMessages.add(message);
                            chatingPresenter.revoke();
                            selectedMessages.clear();
                        }
                    }
                }).build();
        MenuPopupBean replayMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(17)
                .withIconText(R.string.atom_ui_ic_msg_quote).withText("回复").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            WmonitorUtils.counter("imchat.message.menu.replay", 1.0d, null, null);

                            // Two renderings of the quoted body. The one with false goes into
                            // mReplyMsg. The one with true, meant to drop image links, is only
                            // displayed.
                            String replyMessageBody = ChatTextHelper.showContentType(message.getBody(), message.getMsgType(), false);
                            String replyMessageBodyWithoutImgUrl = ChatTextHelper.showContentType(message.getBody(), message.getMsgType(), true);
                            String fromName = message.getFromName();

                            // Fallback when the message has no sender name. For your own messages
                            // your full name is used; for a one-to-one chat the chat title is
                            // used. For another sender in a group chat the name stays as it was.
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

                            // Quotes accumulate: each reply appends one block plus a dashed
                            // separator and never replaces earlier ones. For example, replying to
                            // "hi" from A appends "「 A：hi 」" followed by a newline and the
                            // separator line.
                            mReplyMsg += "「 " + fromName + "：" + replyMessageBody + " 」\n- - - - - - - - - - - - - - -\n";
                            mDisplayReplyMsg += "「 " + fromName + "：" + replyMessageBodyWithoutImgUrl + " 」\n- - - - - - - - - - - - - - -\n";
                            mReplyLine.setVisibility(View.VISIBLE);
                            mReplyBar.setVisibility(View.VISIBLE);
                            mReplyTextView.setText(mDisplayReplyMsg);
                            // The input is made visible and focused before the keyboard is
                            // requested, so the keyboard attaches to this field.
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
        MenuPopupBean laterDealMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(6)
                .withIconText(R.string.atom_ui_ic_msg_later_deal).withText("稍后处理").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            WmonitorUtils.counter("imchat.message.menu.processLater", 1.0d, null, null);
                            // The message object itself is handed to the presenter, unlike resend
                            // and revoke, which use selectedMessages.
                            chatingPresenter.addProcessLater(message);
                        }
                    }
                }).build();
        MenuPopupBean newScheduleMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(16)
                .withIconText(R.string.atom_ui_ic_msg_new_schedule).withText("新建日程").withMConsumer(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        if (ForbidManager.getInstance().checkForbid()) {
                            return;
                        }

                        if (message != null) {
                            WmonitorUtils.counter("imchat.message.menu.create.schedule", 1.0d, null, null);
                            // The raw message body is sent to the RN side, which parses it and
                            // creates the schedule. The result is only logged.
                            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId
                                    , "ParseAndCreateSchedule"
                                    , put(new JSONObject(),"content",message.getBody())
                                    , new RnxBridgeManager.RequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject object) throws JSONException {
                                            Log.i("ParseAndCreateSchedule", "success => " + object.toString());
                                        }

                                        @Override
                                        public void onFail(int requestCode, String msg) {
                                            Log.e("ParseAndCreateSchedule", "fail => " + requestCode + " " + msg);
                                        }
                                    });

                        }
                    }
                }).build();
        MenuPopupBean newMeetingMenuBean = MenuPopupBean.MenuPopupBeanBuilder.aMenuPopupBean().withId(18)
                .withIconText(R.string.atom_ui_ic_msg_new_meetinge).withText("生成纪要").withMConsumer(new Consumer<IMMessage>() {
                @Override
                public void accept(IMMessage message) throws Exception {
                if (ForbidManager.getInstance().checkForbid()) {
                return;
                }

                if (message != null) {
                WmonitorUtils.counter("imchat.message.menu.create.meeting", 1.0d, null, null);
                // Enters selection mode with the meeting bar in place of the input bar. As with
                // multi-select, the divider is re-anchored and the adapter is put in share mode.
                mBottomLayout.setVisibility(View.GONE);
                mBottomMeetingLl.setVisibility(View.VISIBLE);

                // Group chats get a "next step" label and icon; all other chat types go straight
                // to "meeting notes".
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
        mMenuPopupBeanMap.put(1, forwardMenuBean);
        mMenuPopupBeanMap.put(2, repeatSendMenuBean);
        mMenuPopupBeanMap.put(5, copyMenuBean);
        mMenuPopupBeanMap.put(17, replayMenuBean);
        mMenuPopupBeanMap.put(9, moreMenuBean);
        mMenuPopupBeanMap.put(8, retrieveMenuBean);
        mMenuPopupBeanMap.put(6, laterDealMenuBean);
        mMenuPopupBeanMap.put(16, newScheduleMenuBean);
        mMenuPopupBeanMap.put(18, newMeetingMenuBean);
    }


    private void initAVRoomInfoView() {
        chatingPresenter.queryAVRoomInfo();
    }


    private void initRecord(){
        // On shop PDA devices the input starts in voice mode by toggling the voice switch once.
        if(ShopDeviceUtil.isShopPDADevice()){ //门店pda设备上触发语音切换
            onVoiceSwitchBtnClick();
        }
    }


    protected void initActionBar() {
        // The new left and right buttons replace the stock left button, which is hidden. The icons
        // share one colour.
        IconFontView leftImageBtn = myActionBar.getLeftImageBtn();
        MenuIconFontView rightImageBtn = myActionBar.getPhoneRightImageBtn();
        MenuIconFontView myRightImageBtn = myActionBar.getNewRightImageBtn();
        MenuIconFontView myLeftImageBtn = myActionBar.getNewLeftImageBtn();
        myLeftImageBtn.setVisibility(View.VISIBLE);

        leftImageBtn.setVisibility(View.GONE);
        int actionBarIconColor = this.getResources().getColor(R.color.atom_ui_im_action_bar_icon_color);
        myLeftImageBtn.setTextColor(actionBarIconColor);
        // The call button is hidden in chat rooms and shown in one-to-one chats.
        rightImageBtn.setVisibility(isFromChatRoom ? View.GONE : View.VISIBLE);
        rightImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is handled on the RN side with the peer's id. Success and failure are
                // only logged.
                RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId
                        , "native_chat_view_call"
                        , put(new JSONObject(),"userId",getToId())
                        , new RnxBridgeManager.RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject object) throws JSONException {
                                Log.i("native_chat_view_call", "success => " + object.toString());
                            }

                            @Override
                            public void onFail(int requestCode, String msg) {
                                Log.e("native_chat_view_call", "fail => " + requestCode + " " + msg);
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
                        // mQuitRoom starts true and is set false only here, just before the group
                        // info page opens.
                        mQuitRoom.set(false);
                        NativeToRNTool.callRNConversationGroupInfo(jid);
                    }
                }
            });
            myRightImageBtn.setTextColor(actionBarIconColor);
        }
        // The action bar title text is cleared.
        myActionBar.getTitleTextview().setText("");
    }
}
