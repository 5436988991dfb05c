package com.garronix.im.btalk.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.view.ReactViewGroup;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.base.util.JsonUtils;
import com.google.gson.reflect.TypeToken;
import com.obdetro.react.init.RNXTestHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * As JavaScript reaches them: the session list views made through the host's
 * UIManager, the IM file download from a loopback server, and the upkeep calls of BTalkSDKModule.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionViewsJobTest {
    private ReactContext context;
    private BTalkSDKModule module;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        ShadowBJniUtil.reset();
        context = RNXTestHost.mainContext();
        module = context.getNativeModule(BTalkSDKModule.class);
        ImModulesJobTest.signIn("alice");
    }

    @After
    public void tearDown() {
        ConversationManagePresenter.getInstance().setCoversationListView(null);
        if (server != null) {
            server.stop(0);
        }
    }

    /** The last event of that name JavaScript got, waiting up to 5 s for one with the key/value. */
    private ReadableMap event(String name, String key, int value) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            RNXTestHost.idle(20);
            for (ReactContext.JSCall c : context.getJSCalls()) {
                if ("emit".equals(c.method) && name.equals(c.args[0]) && c.args[1] instanceof ReadableMap
                        && ((ReadableMap) c.args[1]).getInt(key) == value) {
                    return (ReadableMap) c.args[1];
                }
            }
        }
        throw new AssertionError("no " + name + " with " + key + "=" + value);
    }

    @Test
    public void sessionListShowsTheEngineConversationsAndTheUnreadTotal() throws Exception {
        ImModulesJobTest.signIn("bob");
        ImModulesJobTest.sendText("m-1", "alice", "hello");
        ImModulesJobTest.sendText("m-2", "alice", "see you");
        ImModulesJobTest.signIn("dan");
        ImModulesJobTest.sendText("m-3", "alice", "muted");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImModulesJobTest.signIn("alice");
        BJniUtil.disturbConversation("dan", true, (result, errCode, errMsg) -> assertEquals(0, errCode));
        for (String to : new String[] {"carol", "erin", "frank"}) {
            ImModulesJobTest.sendText("m-" + to, to, "hi");
        }
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        uiManager.createView(301, BtalkListViewManager.NAME, 1, Arguments.createMap());
        ViewGroup root = (ViewGroup) uiManager.resolveView(301);
        ListView list = root.findViewById(com.garronix.im.btalk.R.id.list);
        BtalkListViewManager manager = context.getNativeModule(BtalkListViewManager.class);
        java.util.function.IntFunction<RecentConversation> row = i -> (RecentConversation) list.getAdapter().getItem(i);
        manager.viewWillAppear(301);
        ShadowLooper.idleMainLooper();

        List<String> engineIds = new ArrayList<>();
        BJniUtil.getRecentConv4mLocal(-1, (result, errCode, errMsg) -> {
            for (RecentConversation c : JsonUtils.getGson().<List<RecentConversation>>fromJson(result,
                    new TypeToken<List<RecentConversation>>() {}.getType())) {
                engineIds.add(c.getId());
            }
        });
        assertEquals(5, engineIds.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(engineIds.get(i), row.apply(i).getId());
        }
        assertEquals(View.GONE, root.findViewById(com.garronix.im.btalk.R.id.empty).getVisibility());
        // bob's two unread count, muted dan's one does not
        event("unReadMessageCount", "count", 2);

        // rows 3 and 4 (bob, dan) are unread: the first of them comes into a list that shows one row
        Runnable layOut = () -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 1);
        };
        layOut.run();
        assertEquals(0, list.getFirstVisiblePosition());
        manager.screenToUnReadeMessage(301);
        ShadowLooper.idleMainLooper();
        layOut.run();
        assertEquals(3, list.getFirstVisiblePosition());

        // a long press on bob's row, then the context menu item with that title
        java.util.function.Consumer<String> pressOnBob = title -> {
            int position = 0;
            while (!"bob".equals(row.apply(position).getId())) {
                position++;
            }
            com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(context);
            org.robolectric.Shadows.shadowOf(list).getOnCreateContextMenuListener().onCreateContextMenu(menu, list,
                    new android.widget.AdapterView.AdapterContextMenuInfo(list, position, position));
            for (int i = 0; i < menu.size(); i++) {
                if (title.equals(menu.getItem(i).getTitle().toString())) {
                    assertTrue(manager.onContextItemSelected(menu.getItem(i)));
                }
            }
            ShadowLooper.idleMainLooper();
        };
        pressOnBob.accept("置顶聊天");
        assertEquals("bob", row.apply(0).getId());
        assertEquals(1, row.apply(0).getTop());
        pressOnBob.accept("标记为已读");
        assertEquals(0, row.apply(0).getUnread_msg_cont());
        event("unReadMessageCount", "count", 0);
        pressOnBob.accept("删除聊天记录");
        assertEquals("", row.apply(0).getLastMsg());
        pressOnBob.accept("删除会话");
        assertEquals(4, list.getAdapter().getCount());
        assertTrue(!"bob".equals(row.apply(0).getId()));

        uiManager.createView(302, "RNXBTalkSessionListHeaderViewManager", 1, Arguments.createMap());
        assertTrue(uiManager.resolveView(302) instanceof FrameLayout);
        WritableMap striped = Arguments.createMap();
        striped.putInt("stripeColor", 0xFFFF0000);
        uiManager.createView(303, "RNXStripeView", 1, striped);
        ReactViewGroup stripe = (ReactViewGroup) uiManager.resolveView(303);
        assertEquals(0xFFFF0000, ((ColorDrawable) stripe.getBackground()).getColor());
        WritableMap plain = Arguments.createMap();
        plain.putInt("stripeColor", 0);
        uiManager.updateView(303, "RNXStripeView", plain);
        assertNull(stripe.getBackground());
    }

    @Test
    public void fileMessageIsDownloadedOnceAndThenReportedOnDisk() throws Exception {
        byte[] pdf = "%PDF-1.4 minutes".getBytes("UTF-8");
        AtomicInteger hits = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file/minutes.pdf", exchange -> {
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        server.start();
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "im/minutes.pdf");
        target.delete();
        WritableArray files = Arguments.createArray();
        WritableMap file = Arguments.createMap();
        file.putString("uniqueId", "f-1");
        file.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/file/minutes.pdf");
        file.putString("filePath", target.getPath());
        files.pushMap(file);

        assertEquals("succ", ImModulesJobTest.call(p -> module.downloadIMFile(files, p)).get(1));
        assertEquals("f-1", event("Sharp_IM_DownloadFile_Event", "status", 2).getString("uniqueId"));
        assertEquals(new String(pdf, "UTF-8"), new String(java.nio.file.Files.readAllBytes(target.toPath()), "UTF-8"));
        ReadableArray status = (ReadableArray) ImModulesJobTest.call(p -> module.getDownloadedStatus(files, p)).get(1);
        assertEquals(2, status.getMap(0).getInt("status"));

        // a file already on disk is not fetched again
        assertEquals("succ", ImModulesJobTest.call(p -> module.downloadIMFile(files, p)).get(1));
        assertEquals(1, hits.get());

        // a file the server doesn't have (404) is reported failed
        WritableArray missing = Arguments.createArray();
        WritableMap gone = Arguments.createMap();
        gone.putString("uniqueId", "f-2");
        gone.putString("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/file/gone.pdf");
        gone.putString("filePath", new File(target.getParentFile(), "gone.pdf").getPath());
        missing.pushMap(gone);
        assertEquals("succ", ImModulesJobTest.call(p -> module.downloadIMFile(missing, p)).get(1));
        assertEquals("f-2", event("Sharp_IM_DownloadFile_Event", "status", -1).getString("uniqueId"));
    }

    @Test
    public void udidAndSyncedStatesAnswerAndRefuseEmptyParameters() throws Exception {
        assertEquals("succ", ImModulesJobTest.call(p -> module.setUdid("udid-42", p)).get(1));
        assertEquals("10001", ImModulesJobTest.call(p -> module.setUdid("", p)).get(1));

        // a host that an earlier test started put its modules on that test's event bus
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(module)) {
            de.greenrobot.event.EventBus.getDefault().register(module);
        }
        // the server pushes each business key's states at sign-in; JavaScript gets them as events
        ImModulesJobTest.serverData("{\"syncStates\": {\"orders\": [{\"no\": \"A1\", \"state\": \"paid\"}], \"stock\": [3, 4]}}");
        ImModulesJobTest.signIn("alice");
        ShadowLooper.idleMainLooper();
        ReadableMap pushed = null;
        for (ReactContext.JSCall c : context.getJSCalls()) {
            if ("emit".equals(c.method) && "RNXBTalkOnSyncStateEvent".equals(c.args[0]) && "stock".equals(((ReadableMap) c.args[1]).getString("businessKey"))) {
                pushed = (ReadableMap) c.args[1];
            }
        }
        assertEquals(4, pushed.getArray("stateValueList").getInt(1));

        ReadableMap state = (ReadableMap) ImModulesJobTest.call(p -> module.getSyncedState("orders", p)).get(1);
        assertEquals("orders", state.getString("businessKey"));
        assertEquals("paid", state.getArray("stateValueList").getMap(0).getString("state"));
        ReadableMap never = (ReadableMap) ImModulesJobTest.call(p -> module.getSyncedState("returns", p)).get(1);
        assertEquals(0, never.getArray("stateValueList").size());
        assertEquals("10001", ImModulesJobTest.call(p -> module.getSyncedState("", p)).get(1));

        WritableArray keys = Arguments.createArray();
        keys.pushString("stock");
        keys.pushString("orders");
        ReadableMap states = (ReadableMap) ImModulesJobTest.call(p -> module.getSyncedStatePDA(keys, p)).get(1);
        assertEquals("orders", states.getArray("businessKeys").getString(1));
        assertEquals(3, states.getArray("stateValueList").getArray(0).getInt(0));
        assertEquals("A1", states.getArray("stateValueList").getArray(1).getMap(0).getString("no"));
        assertEquals("10001", ImModulesJobTest.call(p -> module.getSyncedStatePDA(Arguments.createArray(), p)).get(1));
    }
}
