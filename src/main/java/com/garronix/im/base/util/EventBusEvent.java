/*
 * Defines event payload types as static nested classes, so each kind of event is its own class and
 * a receiver can tell events apart by type alone. Most constructors copy their arguments into
 * public fields with no checks, so null, empty or out-of-range values reach receivers unchanged.
 * Many payloads carry raw strings, often JSON, that the receiver must parse; onGroupsChangeEvent
 * is the one that parses in its constructor. Several classes have no fields and carry meaning only
 * through their type.
 */
package com.garronix.im.base.util;

import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.structs.IMLoginStatus;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; it serves only as the enclosing namespace, so types are referenced as
 * EventBusEvent.X or EventBusEvent.AVChat.X.
 */
public class EventBusEvent {
    public static class ScheduleChangeEvent {
        /**
         * Final, so the id cannot change after the event is built.
         */
        public final long scheduleId;

        public ScheduleChangeEvent(long scheduleId) {
            this.scheduleId = scheduleId;
        }
    }

    /**
     * Has no members other than nested classes; it groups those classes under one name.
     */
    public static class AVChat {
        public static class ShowBottomBarEvent {
            public final boolean isShow;
            public final boolean auto;

            /**
             * Private, so the only flag combinations produced are those the two factories below
             * create; isShow and auto are never both true.
             */
            private ShowBottomBarEvent(boolean isShow, boolean auto) {
                this.isShow = isShow;
                this.auto = auto;
            }

            /**
             * Yields isShow = false and auto = true, so a receiver has to check auto before
             * isShow; otherwise this reads as a request to hide.
             */
            public static ShowBottomBarEvent autoShowEvent() {
                return new ShowBottomBarEvent(false, true);
            }

            /**
             * Always sets auto to false; for example controlShow(true) gives isShow = true and
             * auto = false.
             */
            public static ShowBottomBarEvent controlShow(boolean isShow) {
                return new ShowBottomBarEvent(isShow, false);
            }

        }

        public static class ShowFullScreenIconEvent {
            public final boolean isShow;

            public ShowFullScreenIconEvent(boolean isShow) {
                this.isShow = isShow;
            }
        }

        public static class FullScreenEvent {
            public final boolean isFullScreen;

            public FullScreenEvent(boolean isFullScreen) {
                this.isFullScreen = isFullScreen;
            }
        }
    }

    public static class ReeditMessageEvent {
        /**
         * Public and also settable through setBody, so any receiver that changes it alters what
         * later readers of the same instance see.
         */
        public String body;

        public ReeditMessageEvent(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }
    }

    public static class CloseEditEvent {
        public CloseEditEvent() {
        }
    }

    public static class CloseChatRoomEvent {
        public String jid;
        /**
         * A boolean here, while OnConversationListUpdate uses an int field of the same name.
         */
        public boolean isAll;

        public CloseChatRoomEvent(String j, boolean isall) {
            this.jid = j;
            this.isAll = isall;
        }
    }

    public static class PushVChatNotificationEvent {
        public PushVChatNotificationEvent() {
        }
    }

    public static class JSOfflineSearchEvent {
        /**
         * The results arrive as one string and are not split or parsed here; sequence and category
         * are stored as given.
         */
        public long sequence;
        public int category;
        public String resultJsonStrList;

        public JSOfflineSearchEvent(long sequence, int category, String resultJsonStrList) {
            this.sequence = sequence;
            this.category = category;
            this.resultJsonStrList = resultJsonStrList;
        }
    }

    public static class onSyncStateEvent {
        public String businessKey;
        /**
         * A single String despite its name; the receiver must parse it.
         */
        public String stateValueList;

        public onSyncStateEvent(String businessKey, String stateValueList) {
            this.businessKey = businessKey;
            this.stateValueList = stateValueList;
        }
    }

    public static class LoginEvent {
        /**
         * The reference is stored as given and may be null.
         */
        public IMLoginStatus mIMLoginStatus;

        public LoginEvent(IMLoginStatus status) {
            mIMLoginStatus = status;
        }
    }

    public static class AVChatScrollYEvent {
        public int scrollY;

        public AVChatScrollYEvent(int scrollY) {
            this.scrollY = scrollY;
        }
    }

    public static class AVChatScrollEvent {
        public boolean scroll;

        public AVChatScrollEvent(boolean scroll) {
            this.scroll = scroll;
        }
    }


    public static class AVChatOpenOrCloseActivityEvent {
        public boolean isOpen;

        public AVChatOpenOrCloseActivityEvent(boolean open) {
            this.isOpen = open;
        }
    }

    public static class AVChatChangeAVRoomInfoEvent {
        public String avRoomInfos;

        public AVChatChangeAVRoomInfoEvent(String info) {
            this.avRoomInfos = info;
        }
    }

    public static class AVChatOnCallEvent {
        public String avRoomId;
        public String invitorInfo;
        public String avRoomInfo;

        public AVChatOnCallEvent(String room, String info, String roomInfo) {
            this.avRoomId = room;
            this.invitorInfo = info;
            this.avRoomInfo = roomInfo;
        }
    }

    public static class AVChatQuitEventByConversationToId {
        public String conversationToId;

        public AVChatQuitEventByConversationToId(String id) {
            this.conversationToId = id;
        }
    }

    public static class AVChatQuitEvent {
        public String avRoomId;

        public AVChatQuitEvent(String id) {
            avRoomId = id;
        }
    }

    public static class AVChatOtherTalkEvent {
        public String avRoomId;
        public String userIds;
        public String avRoomInfo;

        public AVChatOtherTalkEvent(String id, String ids, String info) {
            avRoomId = id;
            this.userIds = ids;
            this.avRoomInfo = info;
        }
    }

    public static class AVChatOtherQuitEvent {
        public String avRoomId;
        public String userIds;
        public String avRoomInfo;

        public AVChatOtherQuitEvent(String id, String ids, String info) {
            avRoomId = id;
            this.userIds = ids;
            this.avRoomInfo = info;
        }
    }

    public static class AVChatOtherConnectEvent {
        public String avRoomId;
        public String userIds;
        public String avRoomInfo;

        public AVChatOtherConnectEvent(String id, String ids, String info) {
            avRoomId = id;
            this.userIds = ids;
            this.avRoomInfo = info;
        }
    }

    public static class AVChatKickedEvent {
        public String avRoomId;

        public AVChatKickedEvent(String id) {
            this.avRoomId = id;
        }
    }

    public static class RecordStartEvent {
        public RecordStartEvent() {
        }
    }

    public static class RecordEndEvent {
        public String recradPath;
        public long duration;

        /**
         * Neither path nor duration is checked; the unit of duration is not fixed by this code.
         */
        public RecordEndEvent(String path, long duration) {
            this.recradPath = path;
            this.duration = duration;
        }
    }

    public static class LoginStateChangeEvent {
        /**
         * These four values, 1 to 4, name the intended states, but the constructor accepts any
         * int.
         */
        public static final int LOGIN_SUCCESS = 1;
        public static final int LOGIN_FAIL = 2;
        public static final int LOGOUT_SUCCESS = 3;
        public static final int LOGOUT_FAIL = 4;

        public final int state;

        public LoginStateChangeEvent(int state) {
            this.state = state;
        }

    }

    public static class BaseEvent {
        public int mErrCode;
        public String mErrMsg;

        /**
         * The extra argument is discarded; only errCode and errMsg are kept.
         */
        public BaseEvent(String extra, int errCode, String errMsg) {
            mErrCode = errCode;
            mErrMsg = errMsg;
        }

        /**
         * Leaves mErrCode at 0 and mErrMsg at null.
         */
        public BaseEvent() {
        }
    }

    public static class OfflineMsgReceivedEvent {
        public int chatType;
        public OfflineMsgReceivedEvent(int type) {
            chatType = type;
        }
    }

    public static class onCallEvent {
        public String eventName;
        public String data;

        public onCallEvent(String eventName, String data) {
            this.eventName = eventName;
            this.data = data;
        }
    }

    public static class SDKToJSEvent {
        public String eventName;
        /**
         * The caller's map reference is stored as is, so changes the sender makes after posting
         * are visible to receivers.
         */
        public Map<String, Object> mMap;

        public SDKToJSEvent(String eventName, Map<String, Object> map) {
            this.eventName = eventName;
            this.mMap = map;
        }
    }

    public static class GroupInfoEvent {
        public String groupId;
        public String groupInfo;

        public GroupInfoEvent(String groupId, String groupInfo) {
            this.groupId = groupId;
            this.groupInfo = groupInfo;
        }
    }

    public static class UserInfoEvent {
        public String uid;
        public String userInfo;

        public UserInfoEvent(String uid, String userInfo) {
            this.uid = uid;
            this.userInfo = userInfo;
        }
    }

    public static class CancelUploadEvent {
        public IMMessage message;

        public CancelUploadEvent(IMMessage message) {
            this.message = message;
        }
    }

    public static class RefreshChatListEvent {
        public RefreshChatListEvent() {
        }
    }

    public static class OnConversationListUpdate {
        public String conversationList;
        /**
         * An int rather than a boolean, and its values are not checked here.
         */
        public int isAll;

        public OnConversationListUpdate(String conversationList, int isAll) {
            this.conversationList = conversationList;
            this.isAll = isAll;
        }
    }

    public static class OnUserInfoUpdate {
        public String mUserInfo;

        public OnUserInfoUpdate(String userInfo) {
            mUserInfo = userInfo;
        }
    }

    /**
     * Because BaseEvent drops its extra argument, msg survives only in this class's own field.
     */
    public static class SendMessageCallback extends BaseEvent {
        public String msg;

        /**
         * Passes msg twice, once to the superclass where it is ignored and once to the msg field.
         */
        public SendMessageCallback(String msg, int errCode, String errMsg) {
            super(msg, errCode, errMsg);
            this.msg = msg;
        }
    }

    public static class onMsgsReceivedEvent {

        public IMMessage mMessage;

        public onMsgsReceivedEvent(IMMessage IMMessage) {
            this.mMessage = IMMessage;
        }
    }

    public static class onGroupPresenceChangeEvent {
        public String groupId;
        public String notifyMsg;

        public onGroupPresenceChangeEvent(String groupId, String notifyMsg) {
            this.groupId = groupId;
            this.notifyMsg = notifyMsg;
        }
    }

    public static class onGroupsChangeEvent {
        public List<ChatRoom> allGroup;

        public onGroupsChangeEvent(String rooms) {
            // Gson needs the anonymous TypeToken subclass to recover List<ChatRoom>, since erasure
            // hides the element type from a plain class literal. A null or empty string leaves
            // allGroup null, and malformed JSON makes Gson throw out of this constructor.
            allGroup = JsonUtils.getGson().fromJson(rooms, new TypeToken<List<ChatRoom>>() {
            }.getType());
        }
    }
    public static class VoiceViewEvent {
        public String id;

        public VoiceViewEvent(String id) {
            this.id = id;
        }
    }
    public static class DebugBtnChangeEvent {
        public boolean change;

        public DebugBtnChangeEvent(boolean change) {
            this.change = change;
        }
    }

    /**
     * Has no fields; posting an instance carries meaning only through its type, as with
     * ThirdNotify and restartChat.
     */
    public static class UsersStatusChange {
    }

    public static class WebRtcMessage {
        public IMMessage message;

        public WebRtcMessage(IMMessage message) {
            this.message = message;
        }
    }

    public static class UpdateFileMessage {
        public IMMessage message;

        public UpdateFileMessage(IMMessage message) {
            this.message = message;
        }
    }
    public static class UpdateVoiceMessage {
        public IMMessage message;

        public UpdateVoiceMessage(IMMessage message) {
            this.message = message;
        }
    }

    public static class ThirdNotify {
    }

    public static class ShareLocationMessage {
        /**
         * Private and without a setter, so it cannot be reassigned after construction even though
         * it is not final.
         */
        private IMMessage message;

        public ShareLocationMessage(IMMessage m) {
            message = m;
        }

        public IMMessage getMessage() {
            return message;
        }
}

    public static class NewPictureEdit {
        public String mPicturePath;

        public NewPictureEdit(String path) {
            this.mPicturePath = path;
        }
    }

    public static class ChangeMood {
        public String mood;

        public ChangeMood(String mood) {
            this.mood = mood;
        }
    }

    public static class DownEmojComplete {
        public String pkgId;
        public String name;

        public DownEmojComplete(String pkgId, String name) {
            this.pkgId = pkgId;
            this.name = name;
        }
    }

    public static class CleanHistory {
        public String jid;

        public CleanHistory(String jid) {
            this.jid = jid;
        }
    }

    public static class restartChat {
    }

    public static class TopChatRoom {
        public boolean top;

        public TopChatRoom(boolean top) {
            this.top = top;
        }
    }

    public static class DndChatRoom {
        public boolean dnd;

        public DndChatRoom(boolean dnd) {
            this.dnd = dnd;
        }
    }

    public static class KinckoffChatroom {
        public String roomId;

        public KinckoffChatroom( String roomId) {
            this.roomId = roomId;
        }
    }

    public static class TypingEvent {
        public String jid;

        public TypingEvent(String jid) {
            this.jid = jid;
        }
    }

    public static class RefreshChatroom {
        public String roomId;
        public String roomName;

        public RefreshChatroom(String roomId, String roomName) {
            this.roomId = roomId;
            this.roomName = roomName;
        }
    }

    public static class SendTransMsg {
        /**
         * Any Serializable payload is accepted; type is a plain int with no checked range.
         */
        public Serializable msg;
        public String transId;
        public boolean isMuc;
        public int type;
        public String session;
        /**
         * Leaves session null; use the five-argument form when a session is needed.
         */
        public SendTransMsg( Serializable msg, String transId, boolean isMuc,  int type) {
            this.msg = msg;
            this.transId = transId;
            this.isMuc = isMuc;
            this.type = type;
        }

        /**
         * Repeats the assignments instead of chaining to the four-argument constructor, so a new
         * field has to be set in both constructors.
         */
        public SendTransMsg(Serializable msg, String transId, boolean isMuc,  int type,
                            String session){
            this.msg = msg;
            this.transId = transId;
            this.isMuc = isMuc;
            this.type = type;
            this.session = session;
        }
    }

    public static class GravanterSelected {
        public File selectedFile;

        public GravanterSelected(File file) {
            selectedFile = file;
        }
    }

    public static class HandleOrderOperation {
        public IMMessage message;

        public HandleOrderOperation(IMMessage ops) {
            this.message = ops;
        }
    }

    public static class ShowGroupEvent {
        public boolean isShow;

        public ShowGroupEvent(boolean isShow) {
            this.isShow = isShow;
        }
    }

    public static class FriendsChange {
        public boolean result;

        public FriendsChange(boolean result) {
            this.result = result;
        }
    }

    public static class ReceivedHistory {
        public long latestHistoryTime;
        public String id;

        public ReceivedHistory(long latestHistoryTime, String id) {
            this.latestHistoryTime = latestHistoryTime;
            this.id = id;
        }
    }

    public static class GravantarChanged {
        public GravantarChanged() {
        }
    }

    public static class ReloginEvent {
        public boolean conflict;
        public String errMsg;

        public ReloginEvent(boolean conflict, String errMsg) {
            this.conflict = conflict;
            this.errMsg = errMsg;
        }
    }

    public static class UserConfig {
        public String configs;

        public UserConfig( String configs) {
            this.configs = configs;
        }
    }

    public static class LoginComplete {
        /**
         * Filled from the constructor's result parameter and stored without any range check.
         */
        public int loginStatus;
        public int errCode;
        public String errMsg;

        public LoginComplete(int result, int errCode, String errMsg) {
            this.loginStatus = result;
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }

    public static class GravtarGot {
        public String murl;
        public String jid;

        public GravtarGot(String murl, String jid) {
            this.murl = murl;
            this.jid = jid;
        }
    }

    public static class RefreshMessageStatusEvent {
        public IMMessage message;

        public RefreshMessageStatusEvent(IMMessage message) {
            this.message = message;
        }
    }

    public static class CancelFollowRobot {
        public String robotId;

        public CancelFollowRobot( String robotId) {
            this.robotId = robotId;
        }
    }

    public static class ReadThirdMsgEvent {
        public ReadThirdMsgEvent() {
        }
    }

    public static class HasNewOpsMsgEvent {
        public HasNewOpsMsgEvent() {
        }
    }

    public static class ReceiveOfflineMessage {
        /**
         * The reference is final, but getMessage returns this same list, so any receiver can
         * change its contents.
         */
        private final List<IMMessage> mMessage;
        private boolean mIsGroup;

        public ReceiveOfflineMessage(List<IMMessage> messages,boolean isGroup) {
            this.mMessage = messages;
            this.mIsGroup = isGroup;
        }

        public List<IMMessage> getMessage() {
            return mMessage;
        }

        public boolean isGroup(){
            return mIsGroup;
        }
    }

    public static class RefreshWorkSpace {
        public String mWorkItem;
        /**
         * A String rather than a number; any conversion is left to the receiver.
         */
        public String mUnreadNum;

        public RefreshWorkSpace(String workItem, String unreadNum) {
            this.mWorkItem = workItem;
            this.mUnreadNum = unreadNum;
        }
    }

    public static class HasNewMessageEvent {
        public IMMessage mMessage;

        public HasNewMessageEvent(IMMessage message) {
            this.mMessage = message;
        }
    }
}
