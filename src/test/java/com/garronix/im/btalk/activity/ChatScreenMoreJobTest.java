package com.garronix.im.btalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.btalk.modules.ImModulesJobTest;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.BeeswaxPhotoHelper;
import com.garronix.im.btalk.view.messageview.CustomMsgView;
import com.garronix.im.btalk.modules.RNXReceiveMessageModule;
import com.garronix.im.btalk.modules.SharpIMSDKModule;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.zxing.ZXingBarcodePicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The chat screen's other parts: an @ mention picked in AtListActivity lands in the group
 * chat's input, an own message is revoked from its long-press menu, the draft left in the input is
 * read back by SharpIMSDKModule.getAllDraft, and JavaScript answers a scanned code's message
 * through RNXReceiveMessageModule.receiveMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenMoreJobTest {

    @Before
    public void setUp() {
        ShadowBJniUtil.reset();
        RNXTestHost.ensureStarted();
        ImModulesJobTest.signIn("alice");
    }

    private static ActivityController<ChatActivity> openChat(String jid, boolean group) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.KEY_JID, jid).putExtra(ChatActivity.KEY_IS_CHATROOM, group);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible();
        RNXTestHost.idle(300);
        return controller;
    }

    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || (root instanceof TextView && text.equals(((TextView) root).getText().toString())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View taggedWithMessage(View root) {
        if (root.getTag() instanceof IMMessage) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = taggedWithMessage(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stores a message from alice in the chat with bob, as the engine does with one it receives. */
    private static void storeFromAlice(String id, int type, String body, String ext) {
        IMMessage m = new IMMessage();
        m.setId(id);
        m.setFromID("alice");
        m.setToID("bob");
        m.setConversationID("bob");
        m.setChatType("chat");
        m.setMsgType(type);
        m.setBody(body);
        m.setExt(ext);
        m.setTime(new Date());
        BJniUtil.sendMessageBySdk(m, (result, code, msg) -> assertEquals(0, code));
    }

    /** The id of the last request of that name the native side sent to JavaScript since before. */
    private static String lastRequest(int before, String name) throws Exception {
        List<ReactContext.JSCall> calls = RNXTestHost.mainContext().getJSCalls();
        String id = null;
        for (ReactContext.JSCall call : calls.subList(before, calls.size())) {
            if ("emit".equals(call.method) && RnxBridgeManager.EVENT_REQUEST.equals(call.args[0])
                    && name.equals(((ReadableMap) call.args[1]).getString("name"))) {
                id = ((ReadableMap) call.args[1]).getString("requestId");
            }
        }
        assertNotNull(name + " asked", id);
        return id;
    }

    @Test
    public void mentionPickedFromTheMemberListGoesIntoTheGroupChatInput() throws Exception {
        String[] gid = new String[1];
        BJniUtil.createGroup("Team", "", "[\"bob\"]", "", (result, code, msg) ->
                gid[0] = com.google.gson.JsonParser.parseString(result).getAsJsonObject().get("jid").getAsString());
        ActivityController<ChatActivity> chat = openChat(gid[0], true);
        EditText input = chat.get().findViewById(R.id.atom_input_edit_region);

        input.setText("hi ");
        input.setSelection(3);
        input.getText().insert(3, "@");
        ShadowActivity.IntentForResult asked = shadowOf(chat.get()).getNextStartedActivityForResult();
        assertEquals(AtListActivity.class.getName(), asked.intent.getComponent().getClassName());

        ActivityController<AtListActivity> at = Robolectric.buildActivity(AtListActivity.class, asked.intent).setup();
        RNXTestHost.idle(300);
        ListView members = ((PullToRefreshListView) at.get().findViewById(R.id.menber_of_chatroom_at)).getRefreshableView();
        int bob = -1;
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            Object item = members.getAdapter().getItem(i);
            if (item instanceof ChatRoomMember
                    && "bob".equals(((ChatRoomMember) item).getJid())) {
                bob = i;
            }
        }
        assertTrue("bob is listed", bob >= 0);
        members.performItemClick(null, bob, 0);
        RNXTestHost.idle(100);
        assertTrue(at.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(at.get()).getResultCode());

        shadowOf(chat.get()).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(at.get()).getResultIntent());
        assertTrue(input.getText().toString(), input.getText().toString().contains("@bob"));
        chat.pause().stop().destroy();
    }

    @Test
    public void ownMessageIsRevokedAndTheLeftDraftIsReadBack() throws Exception {
        IMMessage mistake = new IMMessage();
        mistake.setId("m-1");
        mistake.setFromID("alice");
        mistake.setToID("bob");
        mistake.setConversationID("bob");
        mistake.setChatType("chat");
        mistake.setMsgType(1);
        mistake.setBody("sent by mistake");
        mistake.setTime(new Date());
        BJniUtil.sendMessageBySdk(mistake, (result, code, msg) -> assertEquals(0, code));
        ActivityController<ChatActivity> chat = openChat("bob", false);
        EditText input = chat.get().findViewById(R.id.atom_input_edit_region);

        ListView list = ((PullToRefreshListView) chat.get().findViewById(R.id.atom_chat_region_refresh_lv)).getRefreshableView();
        View bubble = taggedWithMessage(list);
        assertNotNull("the sent message is shown", bubble);
        int before = RNXTestHost.mainContext().getJSCalls().size();
        bubble.performLongClick();
        RNXTestHost.idle(100);
        // JavaScript tells the menu the text is no graph
        RnxBridgeManager.getInstance().onResponse(lastRequest(before, "ParseTextMessage"), new JSONObject().put("status", 0));
        RNXTestHost.idle(100);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView revoke = find(popup, TextView.class, "撤回");
        assertNotNull("the menu offers revoke", revoke);
        ((View) revoke.getParent()).performClick();
        RNXTestHost.idle(300);

        IMMessage shown = chat.get().adapter.getItem(0);
        assertEquals(-1, shown.getMsgType());
        assertEquals("你撤回了一条消息", shown.getBody());

        input.setText("half written");
        chat.pause().stop().destroy();
        ReactContext context = RNXTestHost.mainContext();
        List<Object> drafts = new ArrayList<>();
        context.getNativeModule(SharpIMSDKModule.class).getAllDraft(new PromiseImpl(a -> drafts.add(a[0]), a -> drafts.add(a[0])));
        String bobDraft = ((ReadableMap) drafts.get(0)).getString(BtalkStringUtils.parseBareJid("bob"));
        assertTrue(bobDraft, bobDraft.contains("half written"));

        // the draft is back in the input when the chat opens again
        ActivityController<ChatActivity> again = openChat("bob", false);
        assertEquals("half written", ((EditText) again.get().findViewById(R.id.atom_input_edit_region)).getText().toString());
        again.pause().stop().destroy();
    }

    @Test
    public void customMessageWithoutExtOpensItsMenuOnLongPress() throws Exception {
        storeFromAlice("c-1", 10002, "card", "");
        ActivityController<ChatActivity> chat = openChat("bob", false);

        View bubble = taggedWithMessage(((PullToRefreshListView) chat.get().findViewById(R.id.atom_chat_region_refresh_lv)).getRefreshableView());
        assertNotNull("the card is shown", bubble);
        bubble.performLongClick();
        RNXTestHost.idle(100);
        chat.pause().stop().destroy();
    }

    @Test
    public void cardRowReusedForACardWithoutSchemeTakesNoTap() throws Exception {
        storeFromAlice("k-1", 9999, "card", "{\"newInfo\":{\"title\":\"Order\",\"scheme\":\"rnx://order\"}}");
        storeFromAlice("k-2", 9999, "card", "{\"newInfo\":{\"title\":\"Notice\"}}");
        ActivityController<ChatActivity> chat = openChat("bob", false);

        ListView list = ((PullToRefreshListView) chat.get().findViewById(R.id.atom_chat_region_refresh_lv)).getRefreshableView();
        View row = chat.get().adapter.getView(0, null, list);
        assertTrue(find(row, CustomMsgView.class, null).hasOnClickListeners());
        // the row is reused for the card without a scheme: its card view goes back to the pool and is bound again
        CustomMsgView card = find(chat.get().adapter.getView(1, row, list), CustomMsgView.class, null);
        assertNotNull(find(card, TextView.class, "Notice"));
        assertFalse(card.hasOnClickListeners());
        chat.pause().stop().destroy();
    }

    @Test
    public void jobMessageWithoutItsCardDataIsShownAsItsText() throws Exception {
        storeFromAlice("j-1", 66, "job card", null);
        ActivityController<ChatActivity> chat = openChat("bob", false);

        ListView list = ((PullToRefreshListView) chat.get().findViewById(R.id.atom_chat_region_refresh_lv)).getRefreshableView();
        assertNotNull(find(chat.get().adapter.getView(0, null, list), TextView.class, "job card"));
        chat.pause().stop().destroy();
    }

    @Test
    public void cameraCancelledInANewProcessLeavesTheChatOpen() throws Exception {
        ActivityController<ChatActivity> chat = openChat("bob", false);
        // a new process has no capture path kept
        Field path = BeeswaxPhotoHelper.class.getDeclaredField("sCameraPath");
        path.setAccessible(true);
        path.set(null, null);
        Field camera = BeeswaxPhotoHelper.class.getDeclaredField("CAMERA_CODE");
        camera.setAccessible(true);

        chat.get().onActivityResult(camera.getInt(null), Activity.RESULT_CANCELED, null);
        assertFalse(chat.get().isFinishing());
        chat.pause().stop().destroy();
    }

    @Test
    public void scannedTextIsLeftToJavaScriptOrHandledHereWhenItHasNoResult() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        RNXReceiveMessageModule module = context.getNativeModule(RNXReceiveMessageModule.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        assertEquals("succ", scanAndAnswer(context, module, "left to the app", false));
        assertEquals("succ", scanAndAnswer(context, module, "kept by javascript", true));

        assertEquals("left to the app", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        List<Object> blank = new ArrayList<>();
        module.receiveMessage("", false, new PromiseImpl(a -> blank.add(a[0]), a -> blank.add("reject " + a[0])));
        assertTrue(String.valueOf(blank.get(0)), String.valueOf(blank.get(0)).startsWith("reject") && String.valueOf(blank.get(0)).contains("-10001"));
    }

    /** Scans text with the home scanner, then answers its message as JavaScript would. */
    private static String scanAndAnswer(ReactContext context, RNXReceiveMessageModule module, String text, boolean hasResult) throws Exception {
        int before = context.getJSCalls().size();
        ActivityController<BarcodeScanActivity> scan = Robolectric.buildActivity(BarcodeScanActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ZXingBarcodePicker.ACTION_DECODE).putExtra(ZXingBarcodePicker.EXTRA_DATA, text));
        RNXTestHost.idle(200);
        assertTrue(scan.get().isFinishing());
        scan.pause().stop().destroy();
        ReactContext.JSCall event = null;
        for (ReactContext.JSCall call : context.getJSCalls().subList(before, context.getJSCalls().size())) {
            if ("emit".equals(call.method) && "RNXReceiveMessageEvent".equals(call.args[0])) {
                event = call;
            }
        }
        assertNotNull("the scan is sent to JavaScript", event);
        ReadableMap sent = (ReadableMap) event.args[1];
        assertEquals(text, sent.getMap("message").getString("content"));
        List<Object> answer = new ArrayList<>();
        module.receiveMessage(sent.getString("messageId"), hasResult, new PromiseImpl(a -> answer.add(a[0]), a -> answer.add("reject")));
        RNXTestHost.idle(100);
        return (String) answer.get(0);
    }
}
