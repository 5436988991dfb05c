package com.garronix.im.btalk.activity;

import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.IShowNickPresenter;
import com.garronix.im.base.presenter.impl.MultipleSessionPresenter;
import com.garronix.im.base.presenter.impl.SingleSessionPresenter;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ExtendChatViewAdapter;
import com.garronix.im.btalk.util.KeyboardStatusDetector;
import com.garronix.im.btalk.view.BtActionBar;
import com.garronix.im.btalk.view.BtalkIconFontView;
import com.garronix.im.btalk.view.ChatAboveListView;
import com.garronix.im.btalk.view.OnLookerButton;
import com.garronix.im.btalk.view.chatextfunc.OperationView;
import com.garronix.im.btalk.view.facegridview.EmotionLayout;
import com.garronix.im.btalk.view.medias.record.RecordView;
import com.garronix.im.btalk.view.medias.record.VoiceButton;
import com.garronix.im.btalk.view.menupopup.MenuPopupWindow;
import com.garronix.im.btalk.view.trtc.VChatTopHintView;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;
import com.google.common.collect.Lists;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen for one conversation, either a single chat or a group chat depending on the
 * isFromChatRoom extra. It hosts the input bar with its voice, emoji and more panels, the message
 * list, and the forwarding and permission flows.
 */
public class ChatActivity extends IMBaseActivity implements
		View.OnClickListener,IVChatTopHintListener, View.OnFocusChangeListener,
		PermissionCallback, IChatView, SensorEventListener,
		IShowNickView, View.OnLongClickListener,
		PageRecorder.PageStateChangeConfiger {

	/**
	 * 是否微聊预览模式
	 * */
	private boolean isPreview;

	private boolean singlePreview;

	private CardView mJumpMsgView;
	private TextView mJumpTextView;
	private IChatingPresenter chatingPresenter;
	/**
	 * 当前会话的jid
	 */
	private String jid;

	// 显示相机的权限
	private final int SHOW_CAMERA = PermissionDispatcher.getRequestCode();
	// 显示图片选择界面的权限
	private final int SELECT_PIC = PermissionDispatcher.getRequestCode();
	// 录音的权限
	private final int RECORD = PermissionDispatcher.getRequestCode();
	// 发送视频的权限
	private final int SEND_VIDEO = PermissionDispatcher.getRequestCode();
	// 发送微盘文件的权限
	private final int READ_FILE = PermissionDispatcher.getRequestCode();
	// 选择视频的权限
	private final int SELECT_VIDEO = PermissionDispatcher.getRequestCode();

	// 微聊的视频通话权限
	private final int VCHAT_VIDEO = PermissionDispatcher.getRequestCode();
	// 微聊的语音通话权限
	private final int VCHAT_VOIDE = PermissionDispatcher.getRequestCode();

	private RelativeLayout mRootLayout;
	private LinearLayout mToobarLayout,mInputContainerRl;
	private RelativeLayout mChatingLayout;
	private RelativeLayout mForbidLayout;
	private NewEmojiAtEditText mInputEditTv;

	private OnLookerButton mOnLookerBtn;

	private EmotionLayout mEmotionLayout;
	private TextView mAddOptionsTv, mSendTv;
	private RecordView mRecordView;
	private PullToRefreshListView mRefreshListView;
	protected ExtendChatViewAdapter adapter = null;
	private ChatAboveListView mChatAboveListView;
	private LinearLayout mBottomMoreLl;
	private RelativeLayout  mBottomMeetingLl;
	private RelativeLayout mBottomLayout;
	private VoiceButton mVoiceButton;
	private TextView mLeftKeyboardTv,mEmojiSwitchTv,mVoiceSwitchTv,
			mRightKeyboardTv,mVoicePromptTv,mForwardByOneTv,mForwardByMoreTv;
	private ImageView mRevertMeeting;
	private TextView mRevertMeetingText;
	private View mBottomLine;

	private OperationView mOperationView;
	private VChatTopHintView mVChatTopHintView;
	boolean isFromChatRoom;
	private HandleChatEvent handleChatEvent =new HandleChatEvent();

	/**
	 * Holds messages only while getForwardMessage or getMergeMessage runs. It is filled right
	 * before those calls and cleared right after, so it is empty the rest of the time.
	 */
	private List<IMMessage> selectedMessages = new ArrayList<>();

	/**
	 * 跳转到消息的msgid
	 * */
	private String mRecordMessageId;

	/**
	 * 跳转到消息的时间
	 * */
	private long mRecordTime;
	private TextView mNewMsgPrompt;

	private ViewGroup mPersonalStatusRoot;
	private ImageView mPersonalStatusIcon;
	private TextView mPersonalStatusTextView;
	private MenuPopupWindow mMenuPopupWindow;

	/**
	 * Revoke window in milliseconds, passed to the presenter: 120000 ms is 2 minutes.
	 */
	private long mRevokeDelayTime=120000L;
	/**
	 * find the id view and set init value
	 */


	private void bindViews() {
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

		KeyboardStatusDetector keyboardStatusDetector = new KeyboardStatusDetector();
		// Hiding the soft keyboard also dismisses the menu popup.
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
		// Back closes the topmost open panel first, checking the more panel, the meeting panel,
		// the operation view and then the emoji panel. The activity finishes only when none of
		// them is visible.
		if (mBottomMoreLl.getVisibility() == View.VISIBLE) {
			cancelMore();
		}else if(mBottomMeetingLl.getVisibility()==View.VISIBLE){
            cancelMore();
        } else if (mOperationView.getVisibility() == View.VISIBLE) {
			mOperationView.setVisibility(View.GONE);
			// Closing the operation view also returns the add button to its unlit colour.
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


	/**
	 * Requests are told apart only by comparing against the code fields, so each field must hold a
	 * distinct value. A code that matches none of them is ignored whether or not it was granted.
	 */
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
			// On denial, the toast names the permissions that feature needs; nothing is retried.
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
	 * A non-null message forwards just that message; null forwards the adapter's current
	 * selection. If checkSharingMsg rejects the list, or the presenter builds no forward list,
	 * nothing happens.
	 */
	private void sendForwardMessage(IMMessage IMMessage) {
		List<IMMessage> messages;
		if (IMMessage != null) {
			messages = new ArrayList<>();
			messages.add(IMMessage);
		} else {
			messages = adapter.getSharingMsg();
		}
		if (!chatingPresenter.checkSharingMsg(messages)) {
			return;
		}
		selectedMessages.clear();
		selectedMessages.addAll(messages);
		// The presenter builds the forward list while selectedMessages holds the chosen messages,
		// so the fill, this call and the clear must stay in this order.
		List<IMMessage> forwardMessage = chatingPresenter.getForwardMessage();
		selectedMessages.clear();
		if (forwardMessage == null || forwardMessage.size() == 0) {
			return;
		}
		// 单条转发为1，多条逐条转发为3
		gotoJSSearch(forwardMessage, IMMessage != null ? 1 : 3);

	}

	/**
	 * Same source rules as sendForwardMessage, with a further size limit: an oversized selection
	 * stops here. The merge result is one message, wrapped in a list for gotoJSSearch.
	 */
	private void sendMergeMessage(IMMessage IMMessage) {
		List<IMMessage> messages;
		if (IMMessage != null) {
			messages = new ArrayList<>();
			messages.add(IMMessage);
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
		// selectedMessages must hold the messages during this call and is cleared right after, as
		// in sendForwardMessage.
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
	 * Each field is set only when its key is present, so a missing key leaves the field's current
	 * value. The enter event is logged even when there are no extras, and then it is logged as a
	 * single chat unless isFromChatRoom was already true.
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
		Log.u(isFromChatRoom ?
				"com.garronix.sharp.chatview.group.enter" :
				"com.garronix.sharp.chatview.single.enter",
				"{}");

	}

	/**
	 * Must run after injectExtras, because the presenter type depends on isFromChatRoom.
	 */
	protected void handleExtraData(Bundle savedInstanceState) {

		// A restored state replaces the intent's jid, and it yields null if the saved bundle has
		// no "jid" key.
		if (savedInstanceState != null) {
			jid = savedInstanceState.getString("jid");
		}
		if (jid != null) {
			// Reduces the jid to its bare form, dropping any resource part.
			jid = BtalkStringUtils.parseBareJid(jid);
		}
		// Only the group presenter gets the nick view, and the cast assumes
		// MultipleSessionPresenter implements IShowNickPresenter.
		if (isFromChatRoom) {
			chatingPresenter = new MultipleSessionPresenter();
			((IShowNickPresenter) chatingPresenter).setShowNickView(this);
		} else {
			chatingPresenter = new SingleSessionPresenter();
		}
		// handleChatEvent is registered with the default EventBus each time this runs.
		EventBus.getDefault().register(handleChatEvent);
		chatingPresenter.setView(this);
		chatingPresenter.setRevokeTime(mRevokeDelayTime);
	}

	private LinearLayout mGroupInfoPendingView;
	private ImageView mGroupPendingImage;
	private TextView mGroupPendingText;
	private TextView mGroupPendingAction;
	private View mReplyLine;
	private LinearLayout mReplyBar;
	private BtalkIconFontView mReplyCloseBtn;
	private TextView mReplyTextView;

}
