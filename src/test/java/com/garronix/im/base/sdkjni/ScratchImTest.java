package com.garronix.im.base.sdkjni;

import static org.junit.Assert.assertEquals;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.MessageUtils;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchImTest {
    final List<Object> events = new ArrayList<>();
    public void onEvent(EventBusEvent.LoginComplete e) { events.add("login" + e.loginStatus); }
    @Test
    public void plumbing() {
        ShadowBJniUtil.reset();
        EventBus.getDefault().register(this);
        BJniUtil.login("alice@x/r", "pw", "Alice");
        System.out.println("EVENTS " + events + " cfg " + BJniUtil.getCurUserConfig());
        IMMessage m = MessageUtils.generateSingleIMMessage("alice", "bob", "");
        m.setBody("hi");
        final String[] r = new String[1];
        BJniUtil.sendMessageBySdk(m, (res, c, msg) -> r[0] = c + " " + res);
        System.out.println("SEND " + r[0]);
        BJniWrapper.getAllConversations(-1, (res, c, msg) -> System.out.println("CONVS " + c + " " + res));
        BJniUtil.fetchHistoryMsgsByConversationId("bob", Long.MAX_VALUE, 20, false, true, 0, (res, c, msg) -> System.out.println("HIST " + c + " " + res));
        BJniUtil.fetchHistoryMsgsByConversationId("zed", Long.MAX_VALUE, 20, false, true, 0, (res, c, msg) -> System.out.println("HIST " + c + " " + msg));
        assertEquals(2, events.size());
        EventBus.getDefault().unregister(this);
    }
}
