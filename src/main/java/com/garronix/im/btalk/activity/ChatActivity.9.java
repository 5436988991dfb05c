package com.garronix.im.btalk.activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.common.TransMsgHelper;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatingPresenter;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.transit.IVChatTopHintListener;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.view.faceGridView.EmoticonEntity;
import com.garronix.im.btalk.adapter.ExtendChatViewAdapter;
import com.garronix.im.btalk.animation.CustomAnimation;
import com.garronix.im.btalk.view.facegridview.EmotionLayout;
import com.garronix.im.btalk.view.facegridview.FaceGridView;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;
import com.facebook.react.common.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.activity.RNXActivity;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Chat screen for one conversation, keyed by jid and serving both single chats and chat rooms
 * (isFromChatRoom). It reacts to bus events through the inner handler classes.
 */
public class ChatActivity extends IMBaseActivity implements View.OnClickListener,
        IVChatTopHintListener, View.OnFocusChangeListener, PermissionCallback, IChatView,
        SensorEventListener, IShowNickView, View.OnLongClickListener,
        PageRecorder.PageStateChangeConfiger {

    public static final String TAG = ChatActivity.class.getSimpleName();
    private NewEmojiAtEditText mInputEditTv;
    private List<IMMessage> selectedMessages = new ArrayList<IMMessage>();
    /**
     * Starts true, so group presence events are acted on until this is set false.
     */
    private AtomicBoolean mQuitRoom = new AtomicBoolean(true);

    private IChatingPresenter chatingPresenter;

    protected ExtendChatViewAdapter adapter = null;
    private PullToRefreshListView mRefreshListView;
    private EmotionLayout mEmotionLayout;
    boolean isFromChatRoom;
    private RelativeLayout mRootLayout;
    private String transferId;
    private Vibrator vibrator;
    private String imageUrl = null;
    private String jid;
    /**
     * Compared against the current title to tell whether the typing prompt is already showing.
     */
    private String typingPrompt = "对方正在输入...";
    private String titleTempVar;
    // Restores the original title after the typing prompt has been shown
    private Runnable typingShow = new Runnable() {

        @Override
        public void run() {
            ChatActivity.this.myActionBar.getTitleTextview().setText(titleTempVar);
        }
    };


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
            // A selection start outside 0..length, such as -1 with no cursor, falls back to
            // appending at the end.
            if (iCursorStart < 0 || iCursorStart > editable.length()) {
                editable.append(sb);
            } else {
                editable.insert(iCursorStart, sb);
            }
        }
    }

    private final class ExtentionEmoticionsClickListener implements FaceGridView.OnEmoticionsClickListener {

        @Override
        public void onEmoticonClick(EmoticonEntity bean, String groupTag) {
            // The draft is saved first and put back after sending. The box then holds only the
            // emoticon token during sendMsg and ends with the text it had before the click.
            String sOldString = mInputEditTv.getText().toString();
            String sBuffer = new StringBuilder().append('\0').append(groupTag).append(
                    '\1').append(bean.shortCut).append("\u00ff").toString();
            mInputEditTv.setText(sBuffer);
            chatingPresenter.sendMsg();
            mInputEditTv.setText(sOldString);
        }
    }

    private final class FavoriteEmoticonOnClickListener implements FaceGridView.OnEmoticionsClickListener {
        @Override
        public void onEmoticonClick(EmoticonEntity bean, String groupTag) {
            // fileFiexd is preferred and fileOrg is the fallback. When both are null nothing is
            // sent.
            imageUrl = bean.fileFiexd;
            if (imageUrl == null) {
                imageUrl = bean.fileOrg;
            }

            if (imageUrl != null) {
                chatingPresenter.sendImage(imageUrl);
            }
        }

    }

    private final class OnAddFavoriteEmoticonClickListener implements FaceGridView.AddFavoriteEmojiconClickListener {
        @Override
        public void onAddFavoriteEmojiconClick() {

        }
    }

    /**
     * Follows the EventBus naming convention: onEventMainThread methods run on the main thread,
     * and onEvent methods run on the posting thread.
     */
    private class HandleChatEvent {

        public void onEventMainThread(EventBusEvent.UpdateVoiceMessage event) {
            LogUtil.d(TAG, "on event UpdateVoiceMessage:" + event);
            if (event != null && event.message != null) {
                ((ListView) mRefreshListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                adapter.replaceItem(event.message);
                adapter.notifyDataSetChanged();
            }
        }

        public void onEvent(EventBusEvent.ReceiveOfflineMessage event) {
            if (isFromChatRoom == event.isGroup()) {
                chatingPresenter.reloadMessages();
            }
        }

        public void onEvent(EventBusEvent.OfflineMsgReceivedEvent event) {
            LogUtil.d(TAG, "onEvent OfflineMsgReceivedEvent event type:" + event.chatType);
            // chatType 1 matches a room screen and 0 a single chat. Other values are ignored.
            if ((isFromChatRoom && event.chatType == 1) || (!isFromChatRoom && event.chatType == 0)) {
                chatingPresenter.reloadMessages();
            }
        }

        public void onEvent(EventBusEvent.HasNewMessageEvent event) {
            final IMMessage msg = event.mMessage;
            LogUtil.d(TAG, "EventBusEvent.HasNewMessageEvent msg:" + msg + "jid:" + jid);
            if (msg != null && msg.getConversationID().equals(jid)) {
                // Type -1 first replaces the item already shown, then passes it to the presenter.
                if (msg.getMsgType() == -1) {
                    LogUtil.d(TAG, "receive a revoke msg");
                    adapter.replaceItem(msg);
                    chatingPresenter.receiveMsg(msg);
                } else if (msg.getMsgType() == 10) {
                    chatingPresenter.receiveMsg(msg);
                    // onEvent can run off the main thread, so the animation and vibration are
                    // posted to the handler.
                    ChatActivity.this.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            CustomAnimation shakeAnmation = new CustomAnimation();
                            shakeAnmation.setDuration(2000);
                            mRootLayout.startAnimation(shakeAnmation);

                            if (vibrator == null) {
                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            }
                            // 100 ms off, 400 ms on, three times, 1500 ms in all. A repeat index
                            // of -1 plays it once.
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
            if (event.jid != null && event.jid.equals(jid)) {
                String title = myActionBar.getTitleTextview().getText().toString();
                // Returning here keeps titleTempVar from being overwritten with the prompt itself.
                // The first pending restore still fires 4000 ms after the first event.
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
                // Only the room this screen shows is updated. An empty roomName leaves the title
                // as it is.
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
            if (!TextUtils.isEmpty(event.mPicturePath)) {
                Log.u(isFromChatRoom ?
                        "com.garronix.sharp.chatview.group.inputbox.photoalbum.selected.send.click"
                        : "com.garronix.sharp.chatview.single.inputbox.photoalbum.selected.send.click", "{}");
                imageUrl = event.mPicturePath;
                chatingPresenter.sendImage(imageUrl);
            }
        }

        public void onEventMainThread(EventBusEvent.ReceivedHistory event) {
            if (!TextUtils.isEmpty(event.id) && event.id.equals(jid)) {
                chatingPresenter.reloadMessages();
            }
        }

        public void onEventMainThread(EventBusEvent.SendTransMsg event) {
            // Handling goes on only when the session is removed from TransMsgHelper, so a repeated
            // event for the same session is dropped.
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

            // Type 2 merges the messages into one. Types 1 and 3 forward them one by one and leave
            // multi-select. Any other type does nothing here.
            switch (event.type) {
                case 2:
                    WmonitorUtils.counter("imchat.message.forward.merge", 1, null, null);
                    BackgroundExecutor.execute(new Runnable() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            // transferId and selectedMessages hold the target and messages only
                            // for the presenter call and are cleared right after it.
                            transferId = transJid;
                            selectedMessages.clear();
                            selectedMessages.addAll((ArrayList<IMMessage>) msg);
                            // The last argument tells the presenter whether the target is this
                            // same conversation.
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

            // A msg equal to the string "share" is handled whatever the type. It shares the
            // adapter's pending message to transJid.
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
                // The list is emptied before the presenter is reset, so the screen shows no old
                // messages.
                adapter.setMessages(new ArrayList<IMMessage>());
                chatingPresenter.reset();
            }

        }

        public void onEvent(EventBusEvent.RefreshChatListEvent event) {
            LogUtil.d(TAG, "onEvent:EventBusEvent.RefreshChatListEvent");
            refreshDataSetNormal();
        }

        public void onEvent(EventBusEvent.CancelUploadEvent event) {
            LogUtil.d(TAG, "onEvent:EventBusEvent.CancelUploadEvent");
            cancelUpload(event.message);
        }

        public void onEventMainThread(EventBusEvent.onGroupPresenceChangeEvent event) {
            // While an RNXActivity is on top and mQuitRoom is false, presence changes are ignored
            // and the screen stays open.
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

            // The application context is used because this activity finishes right after showing
            // the toast.
            Toast toast = Toast.makeText(ApplicationUtil.getContext(), event.notifyMsg, Toast.LENGTH_LONG);
            ShadowToast.show(toast);
            finish();
        }

        public void onEventMainThread(EventBusEvent.CloseChatRoomEvent event) {
            // isAll closes every chat screen, not only the one for event.jid.
            if (event.isAll || jid.equals(event.jid)) {
                chatingPresenter.close();
                finish();
            }
        }

        public void onEvent(EventBusEvent.AVChatChangeAVRoomInfoEvent event) {
            chatingPresenter.receiveChangeAVRoomInfo(event.avRoomInfos);
        }
    }

    private class HandlerChatShowEvent {
        public void onEventMainThread(EventBusEvent.ReeditMessageEvent event) {
            String content = event.body;
            if (TextUtils.isEmpty(content)) {
                return;
            }

            // The re-edited body goes after whatever is already typed, and the cursor moves to the
            // end of the combined text.
            content = String.format("%s%s", getInputMsg(), content);
            mInputEditTv.setText(content);
            mInputEditTv.setSelection(content.length());
        }
    }
}
