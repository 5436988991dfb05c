package com.garronix.im.btalk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evsafen.sdk.push.oppopush.OppoPushInternalActivity;
import com.evsafen.sdk.push.oppopush.OppoPushIniter;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.standardwormpex.initutils.QUtil;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.btalk.activity.SearchActivity;
import com.garronix.pushcenter.MessageCenter;
import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Push registration, pushed messages reaching the app's listeners (call alert, scheme
 * jump), the call notification's tap and the JS engine start broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /** A pass-through message as the MiPush SDK delivers what the push server sent. */
    private static void push(String id, String content, String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> extra = new HashMap<>();
        extra.put(key, value);
        app.sendBroadcast(new Intent(MiPushClient.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra("messageType", MiPushMessage.TYPE_PASS_THROUGH).putExtra("messageId", id)
                .putExtra("content", content).putExtra("extra", extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void voip(long expireTime) throws Exception {
        push("p-" + expireTime, "bob is calling", "voip", new JSONObject().put("expireTime", expireTime).put("playSound", "call")
                .put("avChat", new JSONObject().put("avRoomId", "7")).toString());
    }

    /** Registration waits for the start-up thread's next idle moment: give it one, and wait. */
    private static void wakeShadowThread() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        QUtil.shadowIdle(ran::countDown, "test");
        QUtil.shadowRun(() -> { }, "test");
        ran.await(5, TimeUnit.SECONDS);
        RNXTestHost.idle(100);
    }

    @Test
    public void pushRegistersAndItsMessagesReachTheApp() throws Exception {
        RNXTestHost.mainContext();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the start-up's MiPush registration reached the message centre through the app's receiver
        assertNotNull(MessageCenter.getInstance().getTokensBlocked(0).get("MI_PUSH"));

        // OPPO push registers on OPPO-family devices only; its token reaches the message centre
        ShadowBuild.setManufacturer("Google");
        OppoPushIniter.init(app);
        wakeShadowThread();
        assertNull(MessageCenter.getInstance().getTokensBlocked(0).get(OppoPushIniter.PUSH_TYPE));
        ShadowBuild.setManufacturer("OPPO");
        OppoPushIniter.init(app);
        wakeShadowThread();
        long end = System.currentTimeMillis() + 5000;
        while (MessageCenter.getInstance().getTokensBlocked(0).get(OppoPushIniter.PUSH_TYPE) == null && System.currentTimeMillis() < end) {
            RNXTestHost.idle(50);
        }
        assertNotNull(MessageCenter.getInstance().getTokensBlocked(0).get(OppoPushIniter.PUSH_TYPE));

        // a pushed call, with the app in the background, acknowledges the invite and notifies;
        // an expired one is dropped
        boolean foreground = AppStateUtil.isOnForeground();
        ReflectionHelpers.setStaticField(AppStateUtil.class, "isForeground", false);
        if (TRTCManger.getInstance().isRunning()) {
            TRTCManger.getInstance().destroy();
        }
        String imServer = Constants.Config.HTTP_SERV_URL;
        try (LocalServer server = new LocalServer()) {
            server.serve("/api/v1/avroom/inviteAck", "{}".getBytes("UTF-8"));
            Constants.Config.HTTP_SERV_URL = server.url("/api");
            voip(System.currentTimeMillis() - 1000);
            assertNull(shadowOf(notifications).getNotification(10001));

            voip(System.currentTimeMillis() + 30000);
            Notification alert = shadowOf(notifications).getNotification(10001);
            assertEquals("音视频通知", alert.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("bob is calling", alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("/api/v1/avroom/inviteAck ", server.received.poll(5, TimeUnit.SECONDS));
            // the call's end (as the call manager posts it) takes the alert away
            EventBus.getDefault().post(new EventBusEvent.PushVChatNotificationEvent());
            assertNull(shadowOf(notifications).getNotification(10001));

            // tapping it when the call is over says so and opens the app
            Intent tap = shadowOf(alert.contentIntent).getSavedIntent();
            new VChatNotificationClickReceiver().onReceive(app, tap);
            assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());
            assertEquals("com.garronix.im.btalk.activity.SplashActivity",
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Constants.Config.HTTP_SERV_URL = imServer;
            ReflectionHelpers.setStaticField(AppStateUtil.class, "isForeground", foreground);
        }

        // a tapped push notification carrying a scheme is sent to the scheme handlers
        List<Uri> schemes = new CopyOnWriteArrayList<>();
        SchemeManager.addInterceptor("pushtest", new SchemeManager.SchemeInterceptor() {
            @Override
            public boolean intercept(Uri uri, String callbackId) {
                schemes.add(uri);
                return true;
            }
        });
        String scheme = "pushtest://" + RnxInitHelper.mainProjectId + "/orders?id=5";
        Intent clicked = new Intent(app, OppoPushInternalActivity.class)
                .putExtra("messageId", "p-9")
                .putExtra("extraInfo", new JSONObject().put("scheme", scheme).toString());
        Robolectric.buildActivity(OppoPushInternalActivity.class, clicked).create();
        assertTrue(!schemes.isEmpty());
        assertEquals(Uri.parse(scheme), schemes.get(0));

        // the start broadcast builds the named project's JS engine
        assertFalse(ReactHostManager.getInstance().hasCompleteReactHost("push-started"));
        app.sendBroadcast(new Intent("com.garronix.sharp.android.START_JS_ENGINE")
                .setPackage(app.getPackageName()).putExtra("projectId", "push-started"));
        end = System.currentTimeMillis() + 10000;
        while (!ReactHostManager.getInstance().hasCompleteReactHost("push-started") && System.currentTimeMillis() < end) {
            RNXTestHost.idle(50);
        }
        assertTrue(ReactHostManager.getInstance().hasCompleteReactHost("push-started"));

        // a pushed app update, with an IM screen on top, checks for the update and shows its dialog
        Robolectric.buildActivity(SearchActivity.class).setup();
        OkHttpClient http = OkHttpClientProvider.getOkHttpClient();
        OkHttpClientProvider.replaceOkHttpClient(builder -> builder.addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{\"data\":{\"needUpdate\":true,"
                        + "\"title\":\"新版本 8.0\",\"url\":\"http://127.0.0.1/app.apk\"}}")).build()).build());
        try {
            push("p-u", null, "appUpdated", "true");
            for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == null; i++) {
                RNXTestHost.idle(20);
            }
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            OkHttpClientProvider.replaceOkHttpClient(builder -> http);
        }
    }
}
