package com.garronix.im.base.sdkjni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garronix.im.base.jsonbean.LoginResult;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.impl.ChatMemberPresenter;
import com.garronix.im.base.presenter.impl.ChatroomInfoPresenter;
import com.garronix.im.base.presenter.impl.GarronixLoginPresenter;
import com.garronix.im.base.presenter.impl.SingleSessionPresenter;
import com.garronix.im.base.presenter.views.IChatRoomInfoView;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.IChatmemberManageView;
import com.garronix.im.base.presenter.views.ILoginView;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * IM jobs on the engine stand-in: sign-in, sending and reading back through the app's presenters.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ImEngineJobsTest {

    /** Calls made on a view: method name -> argument lists, in order. */
    private final Map<String, List<Object[]>> calls = new HashMap<>();
    private final List<IMMessage> received = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowBJniUtil.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventBusEvent.onMsgsReceivedEvent event) {
        // the server's receipts for sent messages ("mstat") are not messages
        if (!"mstat".equals(event.mMessage.getChatType())) {
            received.add(event.mMessage);
        }
    }

    private interface Answers {
        Object answer(String method, Object[] args);
    }

    /** A view that records every call and answers from the given table (defaults otherwise). */
    @SuppressWarnings("unchecked")
    private <T> T view(Class<T> type, Answers answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            calls.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(args == null ? new Object[0] : args);
            Object value = answers.answer(method.getName(), args);
            return value != null ? value : defaultValue(method);
        });
    }

    private static Object defaultValue(Method m) {
        Class<?> r = m.getReturnType();
        if (r == boolean.class) return false;
        if (r == int.class) return 0;
        if (r == long.class) return 0L;
        if (r == float.class) return 0f;
        if (r == double.class) return 0d;
        if (List.class.isAssignableFrom(r)) return new ArrayList<>();
        return null;
    }

    private List<Object[]> calls(String method) {
        return calls.getOrDefault(method, Collections.emptyList());
    }

    private void signIn(String uid, String name) {
        GarronixLoginPresenter login = new GarronixLoginPresenter();
        login.setLoginView(view(ILoginView.class, (m, a) -> "getSyntheticDeviceID".equals(m) ? "device-1" : null));
        LoginResult result = new LoginResult();
        result.uid = uid;
        result.token = "token-" + uid + "-0123456789";
        result.cnName = name;
        login.loginByWeb(result);
        ShadowLooper.idleMainLooper();
    }

    private SingleSessionPresenter chatWith(String me, String peer, String[] input) {
        return chatWith(me, peer, input, new ArrayList<>());
    }

    private SingleSessionPresenter chatWith(String me, String peer, String[] input, List<IMMessage> selected) {
        SingleSessionPresenter chat = new SingleSessionPresenter();
        chat.setView(view(IChatView.class, (m, a) -> {
            switch (m) {
                case "getToId":
                case "getChatJid":
                    return peer;
                case "getFromId":
                    return me;
                case "getInputMsg":
                    return input[0];
                case "getTalkType":
                    return "chat";
                case "getUseMessage":
                    return a[0] == null ? 0 : ((List<?>) a[0]).size();
                case "getSelMessages":
                    return selected;
                default:
                    return null;
            }
        }));
        return chat;
    }

    private static List<RecentConversation> allConversations() {
        final List<RecentConversation> list = new ArrayList<>();
        BJniWrapper.getAllConversations(-1, (result, errCode, errMsg) -> {
            assertEquals(0, errCode);
            list.addAll(JsonUtils.getGson().<List<RecentConversation>>fromJson(result, new TypeToken<List<RecentConversation>>() {
            }.getType()));
        });
        return list;
    }

    @Test
    public void signedInUserSendsTwoTextsAndReadsThemBackInOrder() {
        signIn("alice", "Alice");
        assertEquals(Integer.valueOf(2), calls("setLoginResult").get(0)[0]);
        assertEquals(Integer.valueOf(0), calls("setLoginResult").get(0)[1]);

        String[] input = {"hello bob"};
        SingleSessionPresenter chat = chatWith("alice", "bob", input);
        chat.sendMsg();
        input[0] = "second line";
        chat.sendMsg();

        chat.showMoreOldMsg(false);
        List<IMMessage> history = (List<IMMessage>) calls("addHistoryMessage").get(0)[0];
        assertEquals(2, history.size());
        assertEquals(ChatTextHelper.textToHTML("hello bob"), history.get(0).getBody());
        assertEquals(ChatTextHelper.textToHTML("second line"), history.get(1).getBody());
        assertEquals("alice", history.get(1).getFromID());

        List<RecentConversation> convs = allConversations();
        assertEquals(1, convs.size());
        assertEquals("bob", convs.get(0).getId());
        assertEquals(ChatTextHelper.textToHTML("second line"), convs.get(0).getLastMsg());
        assertEquals(history.get(1).getTime().getTime(), convs.get(0).getLastMsgTime());
    }

    @Test
    public void unknownConversationEndsInTheEmptyHistory() {
        signIn("alice", "Alice");
        SingleSessionPresenter chat = chatWith("alice", "nobody", new String[]{""});

        chat.reloadMessages();

        List<Object[]> shown = calls("setHistoryMessage");
        assertEquals(1, shown.size());
        assertNull(shown.get(0)[0]);
        assertEquals(Boolean.TRUE, shown.get(0)[2]);
        assertTrue(allConversations().isEmpty());
    }

    @Test
    public void messageForAnotherUserArrivesUnreadWhenTheySignIn() {
        signIn("alice", "Alice");
        chatWith("alice", "bob", new String[]{"are you there"}).sendMsg();
        assertTrue(received.isEmpty());

        signIn("bob", "Bob");

        assertEquals(1, received.size());
        assertEquals("alice", received.get(0).getFromID());
        assertEquals(1, received.get(0).getDirection());
        RecentConversation fromAlice = allConversations().get(0);
        assertEquals("alice", fromAlice.getId());
        assertEquals(1, fromAlice.getUnread_msg_cont());

        // opening the chat reads the history and marks it read
        chatWith("bob", "alice", new String[]{""}).reloadMessages();
        List<IMMessage> shown = (List<IMMessage>) calls("setHistoryMessage").get(0)[0];
        assertEquals(ChatTextHelper.textToHTML("are you there"), shown.get(shown.size() - 1).getBody());
        assertEquals(0, allConversations().get(0).getUnread_msg_cont());
    }
    @Test
    public void ownRecallReplacesTheTextButAReceivedMessageCannotBeRecalled() {
        signIn("alice", "Alice");
        List<IMMessage> selected = new ArrayList<>();
        SingleSessionPresenter chat = chatWith("alice", "bob", new String[]{"oops"}, selected);
        chat.sendMsg();
        IMMessage sent = (IMMessage) calls("setNewMsg2DialogueRegion").get(0)[0];
        selected.add(sent);

        chat.revoke();

        assertEquals(-1, sent.getMsgType());
        assertEquals("revoke", sent.getChatType());
        assertTrue(!ChatTextHelper.textToHTML("oops").equals(sent.getBody()));
        assertEquals(1, calls("refreshDataSet").size());

        signIn("bob", "Bob");
        List<IMMessage> bobSelected = new ArrayList<>(received);
        chatWith("bob", "alice", new String[]{""}, bobSelected).revoke();
        assertEquals(1, calls("showToast").size());
        assertEquals(1, calls("refreshDataSet").size());
    }

    @Test
    public void groupMembersAreListedAndOnlyTheOwnerRemovesThem() {
        signIn("alice", "Alice");
        final String[] gid = new String[1];
        BJniWrapper.createGroup("Team", "", "", "[\"bob\",\"carol\"]",
                (result, errCode, errMsg) -> gid[0] = JsonUtils.getGson().fromJson(result, ChatRoom.class).getJid());
        ChatroomInfoPresenter info = new ChatroomInfoPresenter();
        info.setView(view(IChatRoomInfoView.class, (m, a) -> "getRoomId".equals(m) ? gid[0] : null));

        info.showMembers(false);

        assertEquals(Integer.valueOf(3), calls("setMemberCount").get(0)[0]);
        assertEquals(Integer.valueOf(ChatRoomMember.OWNER), calls("setMemberList").get(0)[1]);
        assertEquals("Team", ((ChatRoom) calls("setChatroomInfo").get(0)[0]).getName());

        signIn("bob", "Bob");
        kick(gid[0], "carol");
        signIn("alice", "Alice");
        kick(gid[0], "carol");
        assertEquals(Boolean.FALSE, calls("setRemoveUserResult").get(0)[0]);
        assertEquals(Boolean.TRUE, calls("setRemoveUserResult").get(1)[0]);
    }

    private void kick(String gid, String uid) {
        ChatRoomMember member = new ChatRoomMember();
        member.setJid(uid);
        ChatMemberPresenter members = new ChatMemberPresenter();
        members.setChatmemberManageView(view(IChatmemberManageView.class, (m, a) ->
                "getRoomId".equals(m) ? gid : "getSelectMembers".equals(m) ? Collections.singletonList(member) : null));
        members.kickUser();
        ShadowLooper.idleMainLooper();
    }
}
