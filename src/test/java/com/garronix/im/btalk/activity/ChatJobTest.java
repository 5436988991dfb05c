package com.garronix.im.btalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.btalk.modules.ImModulesJobTest;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.modules.SharpIMSDKModule;
import com.garronix.im.btalk.view.medias.play.MediaPlayerImpl;
import com.garronix.im.btalk.view.messageview.VoiceMsgView;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Two texts sent from JavaScript (SharpIMSDKModule.sendMessage) are shown when the chat
 * screen opens for that conversation, and a third typed into its input is sent from the screen; a
 * recorded voice is uploaded and sent (both show as sent on the server's receipt), and a received
 * one shows in the open chat, is fetched from its url and played.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    @Before
    public void setUp() {
        ShadowBJniUtil.reset();
        RNXTestHost.ensureStarted();
        ImModulesJobTest.signIn("alice");
    }

    private static List<Object> send(SharpIMSDKModule module, String id, String text) throws Exception {
        WritableMap message = Arguments.createMap();
        message.putString("id", id);
        message.putString("fromID", "alice");
        message.putString("toID", "bob");
        message.putString("chatType", "chat");
        message.putInt("msgType", 1);
        message.putString("body", text);
        List<Object> out = new ArrayList<>();
        module.sendMessage(message, new PromiseImpl(a -> out.add(a[0]), a -> out.add("reject " + a[0])));
        long end = System.currentTimeMillis() + 5000;
        while (out.isEmpty() && System.currentTimeMillis() < end) {
            // the answer is posted 200 ms later (looper time) on the shadow thread
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            RNXTestHost.idle(20);
        }
        return out;
    }

    /** The stored isSuccess of the conversation's last message of the type (-1 any), 0 when none. */
    static int lastStatus(String conv, int msgType) {
        int[] status = new int[1];
        BJniUtil.getMessagesByType(msgType, Long.MAX_VALUE, 1, conv, 0, (result, code, msg) -> JsonParser.parseString(result).getAsJsonArray()
                .forEach(m -> status[0] = m.getAsJsonObject().get("isSuccess").getAsInt()));
        return status[0];
    }

    @Test
    public void chatScreenShowsTheSentHistoryAndSendsTheTypedText() throws Exception {
        SharpIMSDKModule module = RNXTestHost.mainContext().getNativeModule(SharpIMSDKModule.class);
        List<Object> first = send(module, "m-1", "first text");
        send(module, "m-2", "second text");
        ReadableMap sent = ((ReadableMap) first.get(0)).getMap("result");
        assertEquals("bob", sent.getString("toID"));
        assertEquals("m-1", sent.getString("id"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.KEY_JID, "bob").putExtra(ChatActivity.KEY_IS_CHATROOM, false);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        RNXTestHost.idle(300);
        ChatActivity chat = controller.get();
        assertEquals(2, chat.adapter.getCount());
        assertEquals("second text", chat.adapter.getItem(1).getBody());

        ((EditText) chat.findViewById(R.id.atom_input_edit_region)).setText("third text");
        chat.findViewById(R.id.atom_send_btn).performClick();
        RNXTestHost.idle(300);

        assertEquals(3, chat.adapter.getCount());
        assertEquals("third text", chat.adapter.getItem(2).getBody());
        // the server's receipt marks it sent on the screen
        assertEquals(2, chat.adapter.getItem(2).getIsSuccess());
        assertEquals("", ((EditText) chat.findViewById(R.id.atom_input_edit_region)).getText().toString());

        String checkLink = Constants.Config.UPLOAD_CHECK_LINK, uploadLink = Constants.Config.UPLOAD_FILE_LINK_ONLINE;
        try (LocalServer server = new LocalServer()) {
            Constants.Config.UPLOAD_CHECK_LINK = server.url("/check/");
            Constants.Config.UPLOAD_FILE_LINK_ONLINE = server.url("/upload/");
            server.serve("/upload/file", ("{\"httpUrl\":\"" + server.url("/f/alice.amr") + "\"}").getBytes("UTF-8"));
            server.serve("/f/bob.amr", new byte[3210]);

            // a 3 s recording of 4,806 bytes is uploaded and stored as sent
            File recorded = MyDiskCache.getVoiceFile("bvoice.tmp");
            Files.write(recorded.toPath(), new byte[4806]);
            EventBus.getDefault().post(new EventBusEvent.RecordEndEvent(recorded.getAbsolutePath(), 3000));
            for (long end = System.currentTimeMillis() + 5000; lastStatus("bob", 2) != 2 && System.currentTimeMillis() < end; ) {
                RNXTestHost.idle(50);
            }
            assertEquals(2, lastStatus("bob", 2));
            RNXTestHost.idle(100);
            assertEquals(2, chat.adapter.getItem(3).getIsSuccess());
            assertTrue(server.received.stream().anyMatch(r -> r.startsWith("/upload/file ")));

            // bob's 4 s voice is fetched into the voice cache and plays from there
            ImModulesJobTest.signIn("bob");
            IMMessage voice = new IMMessage();
            voice.setId("v-bob");
            voice.setToID("alice");
            voice.setChatType("chat");
            voice.setMsgType(2);
            voice.setBody("{\"HttpUrl\":\"" + server.url("/f/bob.amr") + "\",\"Seconds\":4}");
            BJniUtil.sendMessageBySdk(voice, (result, code, msg) -> assertEquals(0, code));
            ImModulesJobTest.signIn("alice");
            RNXTestHost.idle(300);
            // it arrives in the open chat
            int at = chat.adapter.getCount() - 1;
            assertEquals("v-bob", chat.adapter.getItem(at).getId());
            ListView list = ((PullToRefreshListView) chat.findViewById(R.id.atom_chat_region_refresh_lv)).getRefreshableView();
            VoiceMsgView shown = ChatScreenMoreJobTest.find(chat.adapter.getView(at, null, list), VoiceMsgView.class, null);
            File cached = MyDiskCache.getVoiceFile("bob");
            for (long end = System.currentTimeMillis() + 5000; cached.length() != 3210 && System.currentTimeMillis() < end; ) {
                RNXTestHost.idle(50);
            }
            assertEquals(3210, cached.length());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
            shown.performClick();
            assertEquals(cached.getPath(), MediaPlayerImpl.getInstance().getPlayingPath());
        } finally {
            Constants.Config.UPLOAD_CHECK_LINK = checkLink;
            Constants.Config.UPLOAD_FILE_LINK_ONLINE = uploadLink;
        }
        controller.pause().stop().destroy();
    }
}
