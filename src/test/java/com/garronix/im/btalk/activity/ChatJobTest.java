package com.garronix.im.btalk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.btalk.modules.ImModulesJobTest;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.modules.SharpIMSDKModule;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 4: two texts sent from JavaScript (SharpIMSDKModule.sendMessage) are shown when the chat
 * screen opens for that conversation, and a third typed into its input is sent from the screen.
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
        assertEquals("", ((EditText) chat.findViewById(R.id.atom_input_edit_region)).getText().toString());
        controller.pause().stop().destroy();
    }
}
