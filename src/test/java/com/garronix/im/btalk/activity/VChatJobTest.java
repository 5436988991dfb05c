package com.garronix.im.btalk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.evsafen.sdk.config.ConfigCenterInitHelper;
import com.evsafen.sdk.uelog.GidHelper;
import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.UserInfo;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.trtc.AVChatTXTCViewManager;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.Constants;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.modules.BTalkSDKModule;
import com.garronix.im.btalk.modules.ImModulesJobTest;
import com.garronix.im.btalk.view.trtc.AVCallFloatView;
import com.garronix.im.btalk.view.trtc.AVChatSuspendService;
import com.garronix.im.btalk.view.trtc.VChatVideoViewLayout;
import com.garronix.im.btalk.view.trtc.processor.GroupVoiceProcessor;
import com.google.gson.JsonParser;
import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.RNXTestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Calls. JavaScript starts a call; an incoming call is answered on the call screen, which
 * enters the media room (TRTC stand-in) with the app id the config centre gives, then hangs up; a
 * group's call starts with the members picked on the call picker.
 */
@RunWith(RobolectricTestRunner.class)
public class VChatJobTest {

    private static void signIn(String uid) {
        CurrentPreference.getInstance().setUserId(uid);
        BJniUtil.login(BtalkStringUtils.userId2Jid(uid) + "/test", "device@" + uid + "-token", uid.toUpperCase());
    }

    private static List<Object> call(Consumer<PromiseImpl> method) throws Exception {
        List<Object> out = new ArrayList<>();
        method.accept(new PromiseImpl(a -> { out.add("resolve"); out.add(a.length > 0 ? a[0] : null); },
                a -> { out.add("reject"); out.add(a[0]); }));
        waitFor(() -> !out.isEmpty());
        return out;
    }

    /**
     * The next activity started through a context: a host that an earlier test started keeps that
     * test's application, whose activity thread records what it starts.
     */
    private static Intent nextStartedBy(Context context) {
        ActivityThread thread = ReflectionHelpers.getField(((ContextWrapper) context.getApplicationContext()).getBaseContext(), "mMainThread");
        ShadowInstrumentation instrumentation = Shadow.extract(thread.getInstrumentation());
        return ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            RNXTestHost.idle(30);
        }
    }

    /** The config centre's stored config, as the program loads it at start. */
    private static void config(Application app, JSONObject config) throws Exception {
        app.getSharedPreferences("evsafen_config_center", Context.MODE_PRIVATE).edit()
                .putString("config", config.toString()).commit();
        ConfigCenterInitHelper.init(app);
    }

    /** Bob calls alice: the engine tells alice's app, which opens the ringing call screen. */
    private static VChatActivity incomingCallFromBob(Application app) throws Exception {
        signIn("bob");
        String[] room = new String[1];
        BJniUtil.createAVRoomSingle("alice", AVMediaType.AVMediaType_Audio.getType(), true, 60, (r, c, m) -> room[0] = r);
        signIn("alice");
        BJniUtil.onCallAVRoom(new JSONObject(room[0]).getString("avRoomId"), "bob", room[0]);
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(VChatActivity.class.getName(), ringing.getComponent().getClassName());
        assertTrue(ringing.getBooleanExtra("vchat_is_INVITE", false));
        return Robolectric.buildActivity(VChatActivity.class, ringing).setup().get();
    }

    @Test
    public void callIsStartedFromJavaScript_answeredIntoTheMediaRoom_andHungUp() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImModulesJobTest.serverData("{\"users\": [{\"userId\": \"bob\", \"name\": \"Bob Li\", \"mobile\": \"13800001234\"}]}");
        if (TRTCManger.getInstance().isRunning()) {
            TRTCManger.getInstance().destroy();
        }
        // the device id the stats server gave this device (the media room user is uid_gid)
        GidHelper.getInstance(app).saveGid("g7");
        signIn("alice");

        // JavaScript asks for an audio call with bob: the call screen opens to create his room
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        BTalkSDKModule module = context.getNativeModule(BTalkSDKModule.class);
        assertEquals("succ", call(p -> module.createAVChatWithUserId("bob", "audio", p)).get(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bob", started.getStringExtra("vchat_single_to_id"));
        assertTrue(started.getBooleanExtra("vchat_room_is_single", false));
        assertEquals("reject", call(p -> module.createAVChatWithUserId("bob", "fax", p)).get(0));
        // bob's number from the IM server's user directory fills the dialer; carol is not listed
        assertEquals("succ", call(p -> module.callPhoneWithUserId("bob", p)).get(1));
        Intent dial = nextStartedBy(context);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001234", dial.getDataString());
        assertEquals("10004", ImModulesJobTest.call(p -> module.callPhoneWithUserId("carol", p)).get(1));

        String imServer = Constants.Config.HTTP_SERV_URL;
        try (LocalServer server = new LocalServer()) {
            server.serve("/api/v1/avroom/userSig", "{\"status\":0,\"data\":\"sig-alice\"}".getBytes("UTF-8"));
            server.serve("/api/v1/avroom/inviteAck", "{}".getBytes("UTF-8"));
            Constants.Config.HTTP_SERV_URL = server.url("/api");

            // with the call service's app id from the config centre, answering enters the media room,
            // and hanging up leaves it
            config(app, new JSONObject().put("avChatConfig", new JSONObject().put("sdkAppId", 1400000001)));
            VChatActivity screen = incomingCallFromBob(app);
            screen.inviteAnswer();
            waitFor(() -> AVChatTXTCViewManager.getInstance().isEnterRoomByUserId("alice"));
            assertTrue(AVChatTXTCViewManager.getInstance().isEnterRoomByUserId("alice"));
            assertTrue(TRTCManger.getInstance().isRunning());

            // leaving the screen turns the call into the floating window, whose notification
            // brings the call screen back
            ShadowSettings.setCanDrawOverlays(true);
            screen.startSuspend();
            assertTrue(screen.isFinishing());
            assertTrue(TRTCManger.getInstance().isRunningService());
            Intent bound = null;
            for (Intent service : shadowOf(app).getAllStartedServices()) {
                if (service.getComponent() != null && AVChatSuspendService.class.getName().equals(service.getComponent().getClassName())) {
                    bound = service;
                }
            }
            AVChatSuspendService floating = Robolectric.buildService(AVChatSuspendService.class, bound).create().get();
            floating.onBind(bound);
            WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().anyMatch(v -> v instanceof AVCallFloatView));
            Intent tapped = shadowOf(shadowOf(floating).getLastForegroundNotification().contentIntent).getSavedIntent();
            app.sendBroadcast(tapped);
            RNXTestHost.idle(50);
            Intent back = shadowOf(app).getNextStartedActivity();
            assertTrue(back.hasExtra("vchat_is_inbackgroud"));
            screen = Robolectric.buildActivity(VChatActivity.class, back).setup().get();
            assertFalse(TRTCManger.getInstance().isRunningService());
            assertEquals("alice", screen.getRoomInfo().getConversationToId());

            screen.closeChat();
            waitFor(() -> !TRTCManger.getInstance().isRunning());
            assertFalse(TRTCManger.getInstance().isRunning());
            assertFalse(AVChatTXTCViewManager.getInstance().isEnterRoomByUserId("alice"));
            assertTrue(screen.isFinishing());

            // a group's video call: the picker shows the members with check boxes, and starting
            // it with two picked puts them in the room
            String[] gid = new String[1];
            BJniUtil.createGroup("Team", "", "[\"bob\",\"carol\"]", "", (r, c, m) -> gid[0] = JsonParser.parseString(r).getAsJsonObject().get("jid").getAsString());
            Intent toGroup = new Intent(app, ChatActivity.class).putExtra(ChatActivity.KEY_JID, gid[0]).putExtra(ChatActivity.KEY_IS_CHATROOM, true);
            Robolectric.buildActivity(ChatActivity.class, toGroup).setup().get().goToAVChatSearch(AVMediaType.AVMediaType_Video.getType());
            VChatSearchActivity picker = Robolectric.buildActivity(VChatSearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            ListView members = picker.findViewById(R.id.atom_vchat_search_list);
            waitFor(() -> members.getAdapter().getCount() == 3);
            for (int i = 0; i < 3; i++) {
                View row = members.getAdapter().getView(i, null, members);
                if (((CheckBox) row.findViewById(R.id.atom_vchat_search_item_box)).isEnabled()) {
                    row.findViewById(R.id.atom_vchat_search_content).performClick();
                }
            }
            shadowOf(app).clearNextStartedActivities();
            picker.launchSearch_tv.performClick();
            VChatActivity groupCall = Robolectric.buildActivity(VChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            waitFor(() -> !"0".equals(groupCall.getRoomInfo().getAvRoomId()));
            List<String> inRoom = new ArrayList<>();
            groupCall.getRoomInfo().getMembers().forEach(member -> inRoom.add(member.getUserInfo().userId));
            assertTrue(inRoom.toString(), inRoom.contains("bob") && inRoom.contains("carol"));
            // hanging up leaves the call while bob and carol are still being called
            groupCall.closeChat();
            waitFor(() -> !TRTCManger.getInstance().isRunning());
            assertFalse(TRTCManger.getInstance().isRunning());

            // without the app id the media room refuses the call
            config(app, new JSONObject());
            VChatActivity refused = incomingCallFromBob(app);
            refused.inviteAnswer();
            waitFor(() -> !TRTCManger.getInstance().isRunning());
            assertFalse(TRTCManger.getInstance().isRunning());
            assertFalse(AVChatTXTCViewManager.getInstance().isEnterRoomByUserId("alice"));
        } finally {
            Constants.Config.HTTP_SERV_URL = imServer;
        }
    }

    @Test
    public void enlargedMemberLeavesTheGroupVideoCall_andTheGridIsResized() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        VChatVideoViewLayout grid = new VChatVideoViewLayout(activity);
        parent.addView(grid);
        activity.setContentView(parent);
        List<AVChatMember> members = members("alice", "bob");
        grid.refreshData(members);
        // bob's tile is enlarged, then bob leaves
        grid.amplificationOrCancel(grid.getItemByUserId("bob"));
        members.remove(1);
        grid.removeView(members);
        grid.refreshData(members);

        grid.layout(0, 0, 400, 300);
        assertEquals(300, grid.getHeight());
    }

    @Test
    public void screenShareOfAUserOutsideTheGroupVoiceGridShowsNoShareView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        AVRoomInfo room = new AVRoomInfo();
        room.setMembers(members("alice", "bob"));
        GroupVoiceProcessor voice = new GroupVoiceProcessor();
        voice.processorView(parent, room, activity);
        ViewGroup shareParent = (ViewGroup) parent.findViewById(R.id.atom_vchat_content_recyclerview).getParent();
        int before = shareParent.getChildCount();

        voice.processScreenView("carol", true);
        assertEquals(before, shareParent.getChildCount());
    }

    private static List<AVChatMember> members(String... uids) {
        List<AVChatMember> members = new ArrayList<>();
        for (String uid : uids) {
            AVChatMember member = new AVChatMember();
            member.setUserInfo(new UserInfo());
            member.getUserInfo().userId = uid;
            members.add(member);
        }
        return members;
    }
}
