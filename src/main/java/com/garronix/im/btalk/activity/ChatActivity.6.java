package com.garronix.im.btalk.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.common.image.ListenImageBean;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.IShakeMessagePresenter;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.adapter.ExtendChatViewAdapter;
import com.garronix.im.btalk.animation.CustomAnimation;
import com.garronix.im.btalk.util.BeeswaxPhotoHelper;
import com.garronix.im.btalk.util.ImageListenManager;
import com.garronix.im.btalk.view.ImageListenView;
import com.garronix.im.btalk.view.chatextfunc.OperationView;
import com.garronix.im.btalk.view.facegridview.EmotionLayout;
import com.garronix.im.btalk.view.medias.record.RecordView;
import com.garronix.im.btalk.view.medias.record.VoiceButton;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.photo.ImageMarkerManager;
import com.obdetro.watermark.utils.SizeUtil;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.videolib.activity.VideoRecorderActivity;
import com.evsafen.standardwormpex.toast.ShadowToast;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * 聊天界面
 */
public class ChatActivity extends IMBaseActivity implements View.OnClickListener,
        IVChatTopHintListener, View.OnFocusChangeListener, PermissionCallback, IChatView, SensorEventListener, IShowNickView, View.OnLongClickListener, PageRecorder.PageStateChangeConfiger {
    public static final String TAG = ChatActivity.class.getSimpleName();

    private IChatingPresenter chatingPresenter;

    private EmotionLayout mEmotionLayout;

    private NewEmojiAtEditText mInputEditTv;

    private RecordView mRecordView;

    private TextView mSendTv;

    private TextView mVoiceSwitchTv;

    private TextView mEmojiSwitchTv;

    private TextView mLeftKeyboardTv;

    private TextView mRightKeyboardTv;

    private TextView mAddOptionsTv;

    private PullToRefreshListView mRefreshListView;

    private TextView mVoicePromptTv;

    private VoiceButton mVoiceButton;

    private OperationView mOperationView;

    private LinearLayout mInputContainerRl;

    private ImageListenView mImageListenView;

    private RelativeLayout mChatingLayout;

    /**
     * Each action gets its own code from a separate getRequestCode() call at construction. It is
     * passed to requestPermissionWithCheck so the permission result can be matched to the action
     * that asked for it.
     */
    private final int SHOW_CAMERA = PermissionDispatcher.getRequestCode();

    private final int SELECT_PIC = PermissionDispatcher.getRequestCode();

    private final int RECORD = PermissionDispatcher.getRequestCode();

    private final int SEND_VIDEO = PermissionDispatcher.getRequestCode();

    private final int SELECT_VIDEO = PermissionDispatcher.getRequestCode();

    boolean isFromChatRoom;
    private RelativeLayout mRootLayout;
    private Vibrator vibrator;
    private long lastShakeTime;

    private String jid;
    private TextView mNewMsgPrompt;
    private boolean isPreview;

    private LinearLayout mReplyBar;
    private View mReplyLine;

    protected ExtendChatViewAdapter adapter = null;
    private int newMsgCount = 0;
    private String mReplyMsg = "";

    void sendFile() {
        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.file.click" : "com.garronix.sharp.chatview.single.inputbox.file.click";
        Log.u(path, "{}");
        // GET_CONTENT with any MIME type and CATEGORY_OPENABLE lists only content that can be
        // opened as a stream.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);

        // The chooser result comes back under request code 18. If no app can handle the intent, a
        // toast asks the user to install a file manager.
        try {
            startActivityForResult(
                    Intent.createChooser(i, "请选择一个要上传的文件"),
                    18);

        } catch (ActivityNotFoundException ex) {
            ShadowToast.show(Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT));
        }
    }

    void sendVideo() {
        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.video.click" : "com.garronix.sharp.chatview.single.inputbox.video.click";
        Log.u(path, "{}");

        // A new random tag per launch is given both to bind() and to the recorder, pairing this
        // setup with this one recording.
        String tag = UUID.randomUUID().toString();
        ImageMarkerManager.getInstance().bind(RnxInitHelper.mainProjectId, true, tag, "photo", null);
        VideoRecorderActivity.actionLaunchForResult(this, 20, tag);

    }

    void selectPic() {

        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.photoalbum.click" : "com.garronix.sharp.chatview.single.inputbox.photoalbum.click";
        Log.u(path, "{}");
        Intent intent = new Intent(this, PictureSelectorActivity.class);
        // 是否多选
        intent.putExtra("isMultiSel", true);
        intent.putExtra("showEditor", true);
        startActivityForResult(intent, 2);
    }

    void selectVideo() {
        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.video.click" : "com.garronix.sharp.chatview.single.inputbox.video.click";
        Log.u(path, "{}");
        Intent intent = new Intent(this, VideoSelectorActivity.class);
        // Video selection is single-pick, unlike the multi-pick picture selector.
        intent.putExtra("isMultiSel", false);
        startActivityForResult(intent, 100);
    }

    private void showCamera() {
        // 记录代码日志
        String path = isFromChatRoom ? "com.garronix.sharp.chatview.group.inputbox.takephoto.click" : "com.garronix.sharp.chatview.single.inputbox.takephoto.click";
        Log.u(path, "{}");
        BeeswaxPhotoHelper.openCamera(this);
    }

    private AlertDialog mDialog;

    public void choosePictrueSource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View localView = LayoutInflater.from(this).inflate(
                R.layout.atom_ui_dialog_choose_picture, (ViewGroup) getWindow()
                        .getDecorView(), false);
        TextView photos = (TextView) localView
                .findViewById(R.id.tv_change_gravtar_photos);
        TextView camera = (TextView) localView
                .findViewById(R.id.tv_change_gravtar_camera);

        photos.setOnClickListener(accessIntercept("album", (v) -> {
            PermissionDispatcher.requestPermissionWithCheck(this,
                    new int[]{32, 64},
                    ChatActivity.this, SELECT_PIC);
            // mDialog may already be gone through an outside touch, so it is only dismissed while
            // still showing.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }));

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                        new int[]{1, 64, 32},
                        ChatActivity.this, SHOW_CAMERA);

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        builder.setView(localView);
        // mDialog keeps only the most recently shown dialog, from either chooser, so the click
        // handlers dismiss that one.
        mDialog = builder.show();
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void chooseVideoSource() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View localView = LayoutInflater.from(this).inflate(
                R.layout.atom_ui_dialog_choose_picture, (ViewGroup) getWindow()
                        .getDecorView(), false);
        TextView photos = (TextView) localView
                .findViewById(R.id.tv_change_gravtar_photos);
        TextView camera = (TextView) localView
                .findViewById(R.id.tv_change_gravtar_camera);
        // This dialog reuses the picture-source layout; only the two labels change.
        photos.setText("从文件中选择");
        camera.setText("使用相机录制");
        photos.setOnClickListener(accessIntercept("file", (v) -> {
            PermissionDispatcher.requestPermissionWithCheck(this,
                    new int[]{32, 64},
                    ChatActivity.this, SELECT_VIDEO);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

        }));

        camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionDispatcher.requestPermissionWithCheck(ChatActivity.this,
                        new int[]{1, 16, 64, 32},
                        ChatActivity.this, SEND_VIDEO);

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        builder.setView(localView);
        mDialog = builder.show();
        mDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public String getInputMsg() {
        String msg = mInputEditTv.getText().toString();
        // With no pending reply text the input is returned as is. Otherwise the reply text is
        // prepended: reply "A:" and input "ok" give "A:ok".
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

        // The count and the list are only changed inside runnables posted to this handler, so
        // these updates never interleave with each other.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only directions 0 and 1 raise the count shown in the prompt.
                if (msg.getDirection() == 1 ||
                        msg.getDirection() == 0) {
                    newMsgCount++;
                }
                // When getEndTouch() is false the message is not added to the adapter here. Only
                // the prompt text is refreshed, and only for direction 1, although directions 0
                // and 1 were both counted above.
                if (!chatingPresenter.getEndTouch()) {
                    if (msg.getDirection() == 1) {
                        String prompt = MessageFormat.format(getString(R.string.atom_ui_new_msg_prompt), newMsgCount);
                        mNewMsgPrompt.setText(prompt);
                        mNewMsgPrompt.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                LogUtil.d(TAG, "adapter.addNewMsg() msg:" + String.valueOf(msg));
                adapter.addNewMsg(msg);
                if (mRefreshListView.getRefreshableView().getCount() > 0) {
                    // The new-message prompt is shown instead of scrolling only when all of these
                    // hold: the message direction is not 0, the input field is unfocused, the
                    // operation panel is hidden, and the last visible row is more than five rows
                    // from the end. For example, with 50 rows and last visible 44, 44 < 45 shows
                    // the prompt; with last visible 45 the list jumps to row 49.
                    if (msg.getDirection() != 0 && !mInputEditTv.isFocused() && mOperationView.getVisibility() != View.VISIBLE && mRefreshListView.getRefreshableView().getLastVisiblePosition() < mRefreshListView.getRefreshableView().getCount() - 5) {
                        // Direction 0 is already excluded above, so only direction 1 can show the
                        // prompt here. Other directions add the row silently.
                        if (msg.getDirection() == 1 ||
                                msg.getDirection() == 0) {
                            String prompt = MessageFormat.format(getString(R.string.atom_ui_new_msg_prompt), newMsgCount);
                            mNewMsgPrompt.setText(prompt);
                            mNewMsgPrompt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Jumping to the last row also hides the prompt and resets the unread
                        // count, so the next prompt counts from 1 again.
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
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Shaking is limited to once every 5 minutes (300000 ms). lastShakeTime starts at 0, so
        // the first shake always goes through. Within 10 s of the last one a toast is shown;
        // between 10 s and 5 min the click is ignored silently, though it is still logged above.
        if (currentTime - lastShakeTime >= 5 * 60 * 1000) {
            lastShakeTime = currentTime;
            ((IShakeMessagePresenter) chatingPresenter).setShakeMessage();

            CustomAnimation animation = new CustomAnimation();
            animation.setDuration(2000);
            mRootLayout.startAnimation(animation);
            // vibrate() treats the first value as the delay before starting, then alternates on
            // and off. This pattern runs for 1500 ms in total.
            long[] pattern = {100, 400, 100, 400, 100, 400};   // 停止 开启 停止 开启
            // The vibrator service is looked up once, on the first shake, and reused after that.
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
            vibrator.vibrate(pattern, -1);           // index为-1表示不重复
        } else if (currentTime - lastShakeTime < 10 * 1000) {
            ShadowToast.show(Toast.makeText(this, "歇一会再发窗口抖动吧!", Toast.LENGTH_LONG));
        }
    }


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
                // setBackgroundResource can replace the view's padding with the drawable's own.
                // The padding is read first and restored afterwards so the input box keeps its
                // insets.
                int padding_left = mInputContainerRl.getPaddingLeft();
                int padding_right = mInputContainerRl.getPaddingRight();
                int padding_top = mInputContainerRl.getPaddingTop();
                int padding_bottom = mInputContainerRl.getPaddingBottom();
                mInputContainerRl.setBackgroundResource(R.drawable.atom_ui_bottom_border_primary_color);
                mInputContainerRl.setPadding(padding_left, padding_top, padding_right, padding_bottom);
            }
        } else {
            hideSoftInput();
            // While the emoji panel is open, losing focus leaves the keyboard/emoji switch buttons
            // as the panel set them.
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
        mReplyLine.setVisibility(View.GONE);
        mReplyBar.setVisibility(View.GONE);

        // Whitespace-only text counts as empty, so the add-options button is shown instead of
        // send.
        if (mInputEditTv.getText() != null && mInputEditTv.getText().toString().trim().length() >= 1) {
            mSendTv.setVisibility(View.VISIBLE);
            mAddOptionsTv.setVisibility(View.GONE);
        } else {
            mSendTv.setVisibility(View.GONE);
            mAddOptionsTv.setVisibility(View.VISIBLE);
        }
        // The field is made focusable before requestFocus(), because focus cannot be given to a
        // non-focusable view. showSoftInput() then targets the focused field.
        mInputEditTv.setFocusable(true);
        mInputEditTv.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInputEditTv, 0);
    }

    private void onEmoticonBtnClick() {
        // This toggles the emoji panel. Opening it forces text mode and closes the operation
        // panel.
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

    /**
     * This method only requests permissions under RECORD; it changes no views itself.
     */
    private void onVoiceSwitchBtnClick() {
        PermissionDispatcher.requestPermissionWithCheck(this,
                new int[]{32, 64, 16},
                ChatActivity.this, RECORD);
    }

    /**
     * This toggles the operation panel. Opening it also offers the latest captured image, and
     * closing it removes that image view.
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
        // Only a tag that is a Pair of an Integer and a ListenImageBean is handled; any other tag
        // is ignored. Of those, only a first value of 1 opens the image.
        if (v.getTag() instanceof android.util.Pair) {
            Log.u("com.garronix.sharp.chatview.choose.latestimage", "{}");
            final android.util.Pair<Integer, ListenImageBean> tag = (android.util.Pair<Integer, ListenImageBean>) v.getTag();
            if (tag.first == 1) {
                Log.u("com.image.listen.onclick", tag.second.toString());
                dismissImageListenView();
                ImageListenManager.getInstance().getUseImageFile(tag.second, new Consumer<File>() {
                    @Override
                    public void accept(final File file) throws Exception {
                        if (file != null) {
                            // The editor is started through the main handler so it opens on the UI
                            // thread, whichever thread delivers the file.
                            HandlerProvider.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    BeeswaxPhotoHelper.toEdit(ChatActivity.this, file.getAbsolutePath(), "screenshot");
                                }
                            });
                        } else {
                            showToast("图片异常", 1);
                        }

                    }
                });
            } else {
                showToast("图片异常", 1);
            }
        }

    }

    private void showIamgeListenView() {
        // Any previous view is removed first, so at most one floating image view exists at a time.
        dismissImageListenView();
        // Only an image from the last 10 minutes (600000 ms) is offered. If there is none, no view
        // is added.
        ListenImageBean imageData = ImageListenManager.getInstance().getImageDataByTime(System.currentTimeMillis() - 10 * 60 * 1000);

        if (imageData == null) {
            return;
        }
        mImageListenView = new ImageListenView(this);
        mChatingLayout.addView(mImageListenView);
        mImageListenView.setImageDate(imageData);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = SizeUtil.dp2px(this, 5.0F);
        mImageListenView.setLayoutParams(params);
        // Clicks on the floating view go to this activity's onClick.
        mImageListenView.setOnClickListener(this);
    }

    private void dismissImageListenView() {
        if (mImageListenView != null) {
            mChatingLayout.removeView(mImageListenView);
            // The field is cleared after removal so repeated calls do nothing and a fresh view is
            // built next time.
            mImageListenView = null;
        }
    }

    /**
     * 收起软键盘
     */
    void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is only hidden when the input method is active for this window.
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
        // The scroll is deferred by 50 ms so it runs after the visibility changes made in the same
        // call.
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
        mRefreshListView.getRefreshableView().setSelection(adapter.getCount() - 1);
    }

    boolean isSoftinputShow() {
        InputMethodManager imm = (InputMethodManager) ChatActivity.this.getSystemService(INPUT_METHOD_SERVICE);
        // isActive() with no argument tells whether any view here is active for the input method;
        // it is used as the keyboard-shown test.
        boolean result = imm.isActive();
        return result;
    }

    @Override
    public String getFromId() {
        return CurrentPreference.getInstance().getUserId();
    }

    @Override
    public String getToId() {
        return jid;
    }

    @Override
    public int getPreview() {
        // The preview flag is reported as 1 or 0.
        return isPreview ? 1 : 0;
    }

}
