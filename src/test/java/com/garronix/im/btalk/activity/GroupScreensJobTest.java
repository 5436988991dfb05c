package com.garronix.im.btalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.btalk.modules.ImModulesJobTest;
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
import java.util.List;

/**
 * ChatroomInvitationActivity creates a group with the contact it was opened for and opens
 * its chat, then invites another user into it; the group's members are read back from the IM
 * engine stand-in. Inviting into a group that does not exist leaves the screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensJobTest {

    @Before
    public void setUp() {
        ShadowBJniUtil.reset();
        RNXTestHost.ensureStarted();
        ImModulesJobTest.signIn("alice");
    }

    private static ChatroomInvitationActivity submit(int actionType, String userId, String roomId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatroomInvitationActivity.class)
                .putExtra(ChatroomInvitationActivity.ACTION_TYPE_EXTRA, actionType)
                .putExtra(ChatroomInvitationActivity.USER_ID_EXTRA, userId)
                .putExtra(ChatroomInvitationActivity.ROOM_ID_EXTRA, roomId);
        ChatroomInvitationActivity screen = Robolectric.buildActivity(ChatroomInvitationActivity.class, intent).setup().get();
        screen.findViewById(R.id.btn_create).performClick();
        RNXTestHost.idle(200);
        return screen;
    }

    private static List<String> members(String gid) {
        List<String> ids = new ArrayList<>();
        BJniUtil.getGroupInfo(gid, (result, code, msg) -> {
            for (ChatRoomMember m : JsonUtils.getGson().fromJson(result, ChatRoom.class).getMembers()) {
                ids.add(m.getJid());
            }
        });
        return ids;
    }

    @Test
    public void groupIsCreatedWithTheContactThenAnotherUserIsInvited() throws Exception {
        ChatroomInvitationActivity create = submit(ChatroomInvitationActivity.ACTION_TYPE_CHREATE_GROUP, "bob", null);

        assertTrue(create.isFinishing());
        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra(ChatActivity.KEY_IS_CHATROOM, false));
        String gid = chat.getStringExtra(ChatActivity.KEY_JID);
        assertEquals(2, members(gid).size());
        assertTrue(members(gid).contains("bob"));

        ChatroomInvitationActivity invite = submit(ChatroomInvitationActivity.ACTION_TYPE_INVITATION, "carol", gid);

        assertTrue(invite.isFinishing());
        assertEquals(3, members(gid).size());
        assertTrue(members(gid).contains("carol"));

        ChatroomInvitationActivity nowhere = submit(ChatroomInvitationActivity.ACTION_TYPE_INVITATION, "dave", "no-such-group");
        assertFalse(nowhere.isFinishing());
    }
}
