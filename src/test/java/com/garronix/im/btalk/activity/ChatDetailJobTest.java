package com.garronix.im.btalk.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.btalk.util.IMMessageUtil;
import com.garronix.im.btalk.R;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * ChatDetailActivity opened for a merged message lists the messages it holds,
 * under the merged message's title.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDetailJobTest {

    @Before
    public void setUp() {
        ShadowBJniUtil.reset();
        RNXTestHost.ensureStarted();
    }

    private static IMMessage text(String id, String from, String body) {
        IMMessage m = new IMMessage();
        m.setId(id);
        m.setFromID(from);
        m.setToID("bob");
        m.setChatType("chat");
        m.setMsgType(1);
        m.setBody(body);
        m.setTime(new Date(1_700_000_000_000L));
        return m;
    }

    @Test
    public void mergedRecordListsItsMessages() {
        IMMessage merged = IMMessageUtil.getInstance().getMergeMessage(
                new ArrayList<>(Arrays.asList(text("m-1", "alice", "agenda"), text("m-2", "bob", "ok"))), "Chat record");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatDetailActivity.class).putExtra("message", merged);

        ActivityController<ChatDetailActivity> controller = Robolectric.buildActivity(ChatDetailActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.chat_record_lv);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("agenda", ((IMMessage) list.getAdapter().getItem(0)).getBody());
        assertEquals("Chat record", controller.get().mBtActionBar.getTitleTextview().getText().toString());
        controller.pause().stop().destroy();
    }
}
