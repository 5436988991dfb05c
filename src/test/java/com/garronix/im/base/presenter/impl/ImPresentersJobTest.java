package com.garronix.im.base.presenter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.SearchMsgResult;
import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.views.IChatRoomInfoView;
import com.garronix.im.base.presenter.views.IChatView;
import com.garronix.im.base.presenter.views.ILoginView;
import com.garronix.im.base.presenter.views.ISearchView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.evsafen.sdk.uelog.UELogHelper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM presenters on the engine stand-in: sign-in, sending, search and groups, each reported to
 * a recording double of its view interface.
 */
@RunWith(RobolectricTestRunner.class)
public class ImPresentersJobTest {

    private final Map<String, List<Object[]>> calls = new HashMap<>();
    private final List<EventBusEvent.SendMessageCallback> acks = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowBJniUtil.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventBusEvent.SendMessageCallback ack) {
        acks.add(ack);
    }

    /** A view double that records its calls and answers from the table (null / 0 / false otherwise). */
    @SuppressWarnings("unchecked")
    private <T> T view(Class<T> type, Map<String, Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            calls.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(args == null ? new Object[0] : args);
            if (answers.containsKey(method.getName())) return answers.get(method.getName());
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (List.class.isAssignableFrom(r)) return new ArrayList<>();
            return null;
        });
    }

    private List<Object[]> calls(String method) {
        return calls.getOrDefault(method, Collections.<Object[]>emptyList());
    }

    /** The login presenter writes the user-event log that the app's start sets up (SdkInitHelper). */
    private GarronixLoginPresenter loginPresenter(String uid, String password) {
        UELogHelper.init(RuntimeEnvironment.getApplication(), false, 60_000L, "http://localhost/uelog");
        CurrentPreference.getInstance().setUserId(uid);
        CurrentPreference.getInstance().setFullName(uid.toUpperCase());
        CurrentPreference.getInstance().setPassword(password);
        GarronixLoginPresenter login = new GarronixLoginPresenter();
        login.setLoginView(view(ILoginView.class, new HashMap<>()));
        return login;
    }

    /** Signs in on the engine as the login presenter does. */
    private void signIn(String uid) {
        CurrentPreference.getInstance().setUserId(uid);
        BJniUtil.login(BtalkStringUtils.userId2Jid(uid) + "/test", "device@" + uid + "-token", uid.toUpperCase());
        ShadowLooper.idleMainLooper();
    }

    private SingleSessionPresenter chat(String me, String peer, String text) {
        Map<String, Object> answers = new HashMap<>();
        answers.put("getFromId", me);
        answers.put("getToId", peer);
        answers.put("getChatJid", peer);
        answers.put("getTransferId", peer);
        answers.put("getInputMsg", text);
        answers.put("getTalkType", "chat");
        SingleSessionPresenter presenter = new SingleSessionPresenter();
        presenter.setView(view(IChatView.class, answers));
        return presenter;
    }

    @Test
    public void loginPresenterSignsInAndReportsTheResultToItsView() {
        loginPresenter("alice", "device@alice-token").autoLogin();
        ShadowLooper.idleMainLooper();

        // The presenter reports the engine's answer, and again when the signed-in state reaches it.
        List<Object[]> results = calls("setLoginResult");
        assertFalse(results.isEmpty());
        for (Object[] result : results) {
            assertEquals(2, result[0]);
            assertEquals(0, result[1]);
        }
    }

    @Test
    public void loginWithoutPasswordReportsFailureWithoutSigningIn() {
        GarronixLoginPresenter login = loginPresenter("alice", "");
        login.autoLogin();
        ShadowLooper.idleMainLooper();

        assertEquals(0, calls("setLoginResult").get(0)[0]);
        assertEquals(-1, calls("setLoginResult").get(0)[1]);
        assertFalse(EventBus.getDefault().isRegistered(login));
    }

    @Test
    public void chatPresenterSendsAMessageAndItsViewReceivesIt() {
        signIn("alice");
        SingleSessionPresenter presenter = chat("alice", "bob", "lunch at noon");

        presenter.sendMsg();
        ShadowLooper.idleMainLooper();

        IMMessage shown = (IMMessage) calls("setNewMsg2DialogueRegion").get(0)[0];
        assertEquals("lunch at noon", shown.getBody());
        assertEquals("bob", shown.getToID());
        assertEquals(1, acks.size());
        assertEquals(0, acks.get(0).mErrCode);
        assertEquals(shown.getId(), JsonUtils.getGson().fromJson(acks.get(0).msg, IMMessage.class).getId());
        presenter.close();
    }

    @Test
    public void searchPresenterFindsTheSentMessageByAWordOfItsText() {
        signIn("alice");
        SingleSessionPresenter presenter = chat("alice", "bob", "lunch at noon");
        presenter.sendMsg();
        presenter.close();
        Map<String, Object> answers = new HashMap<>();
        answers.put("getTerm", "noon");
        SearchPresenter search = new SearchPresenter();
        search.setSearchView(view(ISearchView.class, answers));

        search.searchUserOrGroupOrMsgByKeyword("noon", SearchPresenter.SEARCH_SCOPE_MSG);
        ShadowLooper.idleMainLooper();

        SearchMsgResult result = (SearchMsgResult) calls("setSearchHistoryChatResult").get(0)[0];
        assertEquals(1, result.historyMsgs.size());
        assertEquals("lunch at noon", result.historyMsgs.get(0).getBody());
        assertTrue(calls("setSearchUserResult").isEmpty());
        assertTrue(calls("setSearchGroupResult").isEmpty());
    }

    @Test
    public void groupCreatedWithTwoMembersIsReadBackThroughTheInfoPresenter() {
        signIn("alice");
        final String[] gid = new String[1];
        BJniUtil.createGroup("Lunch", "team lunch", "[\"alice\",\"bob\"]", "", (result, errCode, errMsg) -> {
            assertEquals(0, errCode);
            gid[0] = JsonUtils.getGson().fromJson(result, ChatRoom.class).getJid();
        });
        Map<String, Object> answers = new HashMap<>();
        answers.put("getRoomId", gid[0]);
        ChatroomInfoPresenter info = new ChatroomInfoPresenter();
        info.setView(view(IChatRoomInfoView.class, answers));

        info.showMembers(false);
        ShadowLooper.idleMainLooper();

        ChatRoom room = (ChatRoom) calls("setChatroomInfo").get(0)[0];
        assertEquals(gid[0], room.getJid());
        assertEquals("Lunch", room.getName());
        assertEquals("team lunch", room.getDescription());
        @SuppressWarnings("unchecked")
        List<ChatRoomMember> members = (List<ChatRoomMember>) calls("setMemberList").get(0)[0];
        assertEquals(2, members.size());
        assertEquals(ChatRoomMember.OWNER, calls("setMemberList").get(0)[1]);
        assertEquals(2, calls("setMemberCount").get(0)[0]);
        assertNotNull(members.get(1).getJid());
    }
}
