package com.garronix.im.base.presenter.views;

import android.content.DialogInterface;

import com.garronix.im.base.jsonbean.NewCustomEnum;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.module.AboveMessageBean;
import com.garronix.im.base.module.ExtendInfo;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.ui.view.emojiconEditView.NewEmojiAtEditText;

import org.json.JSONObject;

import java.util.List;

/**
 * The chat screen as the chat presenters drive it.
 */
public interface IChatView {

    /**
     * The signed-in user's id (sender).
     */
    String getFromId();

    /**
     * The conversation partner: user or group id.
     */
    String getToId();

    String getChatJid();

    String getTransferId();

    String getUserId_2();

    String getTalkType();

    int getChatType();

    int getPreview();

    boolean singlePreview();

    String getTitleName();

    String getInputMsg();

    String getUploadImg();

    long getScrollToTime();

    long getCurrentNewTime();

    List<IMMessage> getSelMessages();

    List<String> getAtUserIds();

    List<NewEmojiAtEditText.AtLocationInfo> getAtLocations();

    /**
     * How many of the messages, up to the one at lastKey, the screen shows.
     */
    int getUseMessage(List<IMMessage> messages, long lastKey);

    boolean isDestroyed();

    void setTitle(String title);

    void setNewMsg2DialogueRegion(IMMessage msg);

    void addNewMessage(List<IMMessage> newMessages);

    void setHistoryMessage(List<IMMessage> historyMessage, int flag, boolean full);

    void addHistoryMessage(List<IMMessage> historyMessage);

    void removeMsg(IMMessage msg);

    void refreshDataSet();

    void refreshDataSetNormal();

    void setViewMode(int viewMode);

    void showJumpMessage(int type, IMMessage msg, int count);

    void aboveUpdate(AboveMessageBean aboveMessageBean);

    void setForbid(boolean forbid);

    void setPersonalStatus(String state, String iconUri);

    void setToolbarSetting(ExtendInfo.SettingBean settingBean);

    void setGroupInfoPendingView(JSONObject content);

    void setGroupInfoPendingAction(JSONObject content, String id);

    void showToast(CharSequence text, int type);

    void showOneBtnAlert(String title, CharSequence msg, boolean cancelable, DialogInterface.OnClickListener buttonClickListener);

    void showCustomDialog(NewCustomEnum result, String toJid);

    void showAVRoomInfo(AVRoomInfo avRoomInfo);

    void dismissAVRoomInfo();

    void goToAVChatSearch(int chatType);

    void gotoAVChat(String roomId, int chatType);

    void cancelMore();
}
