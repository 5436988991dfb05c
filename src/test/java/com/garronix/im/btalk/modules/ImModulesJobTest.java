package com.garronix.im.btalk.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.base.util.BtalkStringUtils;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The IM React modules' methods on the running
 * host as JavaScript reaches them, over the IM engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ImModulesJobTest {
    private ReactContext context;
    private BTalkSDKModule module;

    @Before
    public void setUp() throws Exception {
        ShadowBJniUtil.reset();
        context = RNXTestHost.mainContext();
        module = context.getNativeModule(BTalkSDKModule.class);
        signIn("alice");
    }

    /** Signs the user in to the IM engine as the app does. */
    public static void signIn(String uid) {
        CurrentPreference.getInstance().setUserId(uid);
        BJniUtil.login(BtalkStringUtils.userId2Jid(uid) + "/test", "device@" + uid + "-token", uid.toUpperCase());
    }

    /** Gives the IM engine stand-in the IM server's data (users, sync states) and starts it afresh. */
    public static void serverData(String json) throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("im-server", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("im.server.data", file.getPath());
        try {
            ShadowBJniUtil.reset();
        } finally {
            System.clearProperty("im.server.data");
        }
    }

    /** Puts a text from alice to the conversation into the IM engine. */
    public static void sendText(String id, String to, String text) {
        IMMessage m = new IMMessage();
        m.setId(id);
        m.setFromID("alice");
        m.setToID(to);
        m.setConversationID(to);
        m.setChatType("chat");
        m.setMsgType(1);
        m.setBody(text);
        BJniUtil.sendMessageBySdk(m, (result, errCode, errMsg) -> assertEquals(0, errCode));
    }

    /** Calls a method and waits for its promise: ["resolve", value] or ["reject", code]. */
    public static List<Object> call(Consumer<PromiseImpl> method) throws Exception {
        List<Object> out = new ArrayList<>();
        method.accept(new PromiseImpl(a -> { out.add("resolve"); out.add(a.length > 0 ? a[0] : null); },
                a -> { out.add("reject"); out.add(((ReadableMap) a[0]).getString("code")); }));
        long end = System.currentTimeMillis() + 5000;
        while (out.isEmpty() && System.currentTimeMillis() < end) {
            // looper time moves on too, for answers posted with a delay
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            RNXTestHost.idle(20);
        }
        assertTrue("promise settled", !out.isEmpty());
        return out;
    }

    private static ReadableArray data(List<Object> answer) {
        assertEquals("resolve", answer.get(0));
        return ((ReadableMap) answer.get(1)).getArray("data");
    }

    @Test
    public void sendMessageResolvesWithTheSentMessage() throws Exception {
        SharpIMSDKModule sharp = context.getNativeModule(SharpIMSDKModule.class);
        WritableMap message = Arguments.createMap();
        message.putString("id", "m-9");
        message.putString("fromID", "alice");
        message.putString("toID", "bob");
        message.putString("chatType", "chat");
        message.putInt("msgType", 1);
        message.putString("body", "on my way");

        ReadableMap sent = ((ReadableMap) call(p -> sharp.sendMessage(message, p)).get(1)).getMap("result");

        assertEquals("m-9", sent.getString("id"));
        assertEquals("bob", sent.getString("conversationID"));
        assertEquals("on my way", sent.getString("body"));
        assertEquals("on my way", data(call(p -> module.getAllConversations(p))).getMap(0).getString("lastMsg"));
        assertEquals("reject", call(p -> sharp.sendMessage(null, p)).get(0));
    }

    @Test
    public void downloadedStatusTellsAFileOnDiskFromAMissingOne() throws Exception {
        java.io.File saved = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "report.pdf");
        java.nio.file.Files.write(saved.toPath(), new byte[]{1, 2, 3});
        WritableArray files = Arguments.createArray();
        for (String path : new String[]{saved.getPath(), saved.getPath() + ".missing"}) {
            WritableMap file = Arguments.createMap();
            file.putString("uniqueId", path);
            file.putString("url", "/file/v2/download/report.pdf");
            file.putString("filePath", path);
            files.pushMap(file);
        }

        ReadableArray status = (ReadableArray) call(p -> module.getDownloadedStatus(files, p)).get(1);

        assertEquals(2, status.getMap(0).getInt("status"));
        assertEquals(0, status.getMap(1).getInt("status"));
        WritableArray noUrl = Arguments.createArray();
        noUrl.pushMap(Arguments.createMap());
        assertEquals("reject", call(p -> module.getDownloadedStatus(noUrl, p)).get(0));
    }

    @Test
    public void imSdkMethodIsCalledByItsName() throws Exception {
        sendText("m-1", "bob", "ping");
        WritableArray args = Arguments.createArray();
        args.pushInt(-1);

        ReadableMap answer = (ReadableMap) call(p -> context.getNativeModule(BTalkNativeWrapperModule.class)
                .callIMSDKMethod("getAllConversations", args, p)).get(1);

        assertEquals(0, answer.getInt("errCode"));
        assertEquals("bob", new JSONArray(answer.getString("result")).getJSONObject(0).getString("id"));
    }

    @Test
    public void conversationListShowsTheChatWithItsLastText() throws Exception {
        sendText("m-1", "bob", "hello");
        sendText("m-2", "bob", "see you");

        ReadableArray all = data(call(p -> module.getAllConversations(p)));
        assertEquals(1, all.size());
        assertEquals("bob", all.getMap(0).getString("id"));
        assertEquals("see you", all.getMap(0).getString("lastMsg"));

        ReadableArray listed = data(call(p -> module.getConversationList(Arguments.createArray(), 1, p)));
        assertEquals("see you", listed.getMap(0).getString("lastMsg"));
    }

    @Test
    public void searchFindsTheMessageByAWordAndRefusesAnEmptyKeyword() throws Exception {
        sendText("m-1", "bob", "lunch at noon");
        sendText("m-2", "bob", "bring the slides");

        List<Object> found = call(p -> module.search(false, false, true, "noon", p));
        ReadableArray msgs = ((ReadableMap) found.get(1)).getMap("msg").getArray("data");
        assertEquals(1, msgs.size());
        assertEquals("lunch at noon", msgs.getMap(0).getString("body"));

        assertEquals("reject", call(p -> module.search(false, false, true, "", p)).get(0));
    }

    @Test
    public void createdGroupIsReadBackByItsId() throws Exception {
        WritableArray members = Arguments.createArray();
        members.pushString("bob");
        members.pushString("carol");

        assertEquals("succ", call(p -> module.createGroup(members, "Team", "weekly", false, p)).get(1));

        String gid = data(call(p -> module.getAllConversations(p))).getMap(0).getString("id");
        ReadableMap info = ((ReadableMap) call(p -> module.getGroupInfo(gid, p)).get(1)).getMap("data");
        assertEquals(gid, info.getString("jid"));
        assertEquals("Team", info.getString("name"));
        assertEquals("weekly", info.getString("description"));
    }

    @Test
    public void loginSwitchAccountAndLogout() throws Exception {
        sendText("m-1", "bob", "are you there");
        WritableMap bob = Arguments.createMap();
        bob.putString("uid", "bob");
        bob.putString("cnName", "Bob");
        bob.putString("token", "token-bob-0123456789");

        assertEquals("succ", call(p -> context.getNativeModule(UserLoginModule.class).notifyBtalkLogined(bob, p)).get(1));
        ReadableArray convs = data(call(p -> module.getAllConversations(p)));
        assertEquals("alice", convs.getMap(0).getString("id"));
        assertEquals(1, convs.getMap(0).getInt("unread_msg_cont"));

        assertEquals("resolve", call(p -> module.switchAccount("alice", p)).get(0));
        assertEquals("bob", data(call(p -> module.getAllConversations(p))).getMap(0).getString("id"));

        assertEquals("succ", call(p -> context.getNativeModule(BTalkAction.class).logout(p)).get(1));
        assertEquals("reject", call(p -> module.getAllConversations(p)).get(0));
    }

    @Test
    public void forwardSendsTheMessagesToTheReceiverJavaScriptPicked() throws Exception {
        sendText("m-1", "bob", "minutes attached");
        WritableArray list = Arguments.createArray();
        WritableMap msg = Arguments.createMap();
        msg.putString("id", "m-1");
        msg.putString("fromID", "alice");
        msg.putString("toID", "bob");
        msg.putString("chatType", "chat");
        msg.putInt("msgType", 1);
        msg.putString("body", "minutes attached");
        list.pushMap(msg);

        List<Object> out = new ArrayList<>();
        module.forwardMessage(list, false, "", new PromiseImpl(a -> out.add("resolve"), a -> out.add("reject " + a[0])));
        JSONObject request = null;
        long end = System.currentTimeMillis() + 5000;
        while (request == null && System.currentTimeMillis() < end) {
            RNXTestHost.idle(30);
            for (ReactContext.JSCall c : context.getJSCalls()) {
                if ("emit".equals(c.method) && c.args.length > 1 && c.args[1] instanceof ReadableMap
                        && ((ReadableMap) c.args[1]).hasKey("name") && "RNXSharpWillForwardMessageRequest".equals(((ReadableMap) c.args[1]).getString("name"))) {
                    request = new JSONObject(((ReadableMap) c.args[1]).toHashMap());
                }
            }
        }
        JSONObject params = request.getJSONObject("params");
        assertEquals("[逐条转发]共1条消息", params.getString("intro"));
        JSONObject reply = new JSONObject().put("code", 1).put("data", new JSONObject()
                .put("messageList", params.getString("messageList"))
                .put("sendTo", new JSONArray().put(new JSONObject().put("type", "chat").put("conversationID", "carol")).toString()));
        RnxBridgeManager.getInstance().onResponse(request.getString("requestId"), reply);
        end = System.currentTimeMillis() + 5000;
        while (out.isEmpty() && System.currentTimeMillis() < end) {
            RNXTestHost.idle(30);
        }
        assertEquals("resolve", out.get(0));

        ReadableArray convs = data(call(p -> module.getAllConversations(p)));
        assertEquals(2, convs.size());
        assertEquals("carol", convs.getMap(0).getString("id"));
        assertEquals("minutes attached", convs.getMap(0).getString("lastMsg"));
    }
}
