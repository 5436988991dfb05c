package com.evsafen.sdk.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.evsafen.rnx.ownerdevice.OwnerDevice;
import com.evsafen.rnx.ownerdevice.OwnerDeviceModule;
import com.evsafen.sdk.bean.request.GidParam;
import com.evsafen.sdk.push.oppopush.OppoPushInternalActivity;
import com.evsafen.sdk.push.oppopush.OppoPushIniter;
import com.evsafen.sdk.uelog.DeviceInfoHelper;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.wake_up.WakeupManager;
import com.evsafen.sdk.wake_up.WakeupService;
import com.garronix.shop.ShopMemoryCheckerForegroundService;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.garronix.pushcenter.Message;
import com.garronix.pushcenter.MessageCenter;
import com.garronix.pushcenter.PushCommand;
import com.garronix.pushcenter.PushListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * RNXOwnerDevice.getSN, WakeupService, the device info upload, OppoPushInternalActivity and the
 * update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
    }

    @Test
    public void getSN_rejectsAnUnknownModel_andResolvesTheSerialOfAKnownOne() {
        OwnerDeviceModule module = new OwnerDeviceModule(new ReactApplicationContext(app));
        Object[] result = new Object[2];

        ShadowBuild.setModel("Pixel 7");
        module.getSN(new PromiseImpl(args -> result[0] = args[0], args -> result[1] = args[0]));
        assertNull(result[0]);
        assertNotNull(result[1]);

        ShadowBuild.setModel("BZI-W00");
        ShadowBuild.setSerial("BZI-0042");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        module.getSN(new PromiseImpl(args -> result[0] = args[0], args -> result[1] = args[0]));
        assertEquals("BZI-0042", result[0]);
    }

    @Test
    public void zebraSerial_aSecondCallerDuringTheReadIsAnsweredAlongWithTheFirst() throws Exception {
        ReflectionHelpers.setStaticField(OwnerDevice.class, "sn", null);
        ShadowBuild.setModel("MC2200");
        // the signature the EMDK profile names; a package here has none unless given one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("5a45")};
        String[] answers = new String[2];

        OwnerDevice.getDeviceSN(t -> answers[0] = t);
        OwnerDevice.getDeviceSN(t -> answers[1] = t);
        for (int i = 0; i < 100 && (answers[0] == null || answers[1] == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertNotNull(answers[0]);
        assertEquals(answers[0], answers[1]);
    }

    @Test
    public void deviceInfoUpload_anUnreadableAnswerLetsTheNextRoundUpload() throws Exception {
        OkHttpClientProvider.replaceOkHttpClient(builder -> builder.addInterceptor(chain -> {
            // Stands in for the stats server, busy: a page instead of JSON. Other requests pass on.
            if (!"/stat/app/gid".equals(chain.request().url().encodedPath())) {
                return chain.proceed(chain.request());
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/html"), "<html>busy</html>")).build();
        }).build());
        DeviceInfoHelper helper = DeviceInfoHelper.getInstance(app);
        AtomicBoolean onRequest = ReflectionHelpers.getField(helper, "mIsOnRequest");

        // as the upload loop does for a round it sends
        onRequest.set(true);
        ReflectionHelpers.callInstanceMethod(helper, "request", ReflectionHelpers.ClassParameter.from(GidParam.class, new GidParam()));
        for (int i = 0; i < 100 && onRequest.get(); i++) {
            Thread.sleep(20);
        }

        assertFalse(onRequest.get());
    }

    @Test
    public void wakeupService_isTheAppsOwnMemoryChecker_andGoesToTheForeground() {
        // what WakeupIniter runs 30 s after the start of a new process on a shop PDA (elsewhere the
        // start disables wake-up), here with the app in the background by then, where Android 8+
        // refuses a plain service start
        Application background = new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        ReflectionHelpers.setStaticField(WakeupManager.class, "inited", false);
        ReflectionHelpers.setStaticField(WakeupManager.class, "enabled", true);
        WakeupManager.init(background);
        Intent own = shadowOf(app).getNextStartedService();
        while (own != null && !ShopMemoryCheckerForegroundService.class.getName().equals(own.getComponent().getClassName())) {
            own = shadowOf(app).getNextStartedService();
        }
        assertEquals(app.getPackageName(), own.getStringExtra("from_package"));

        Intent intent = new Intent(app, WakeupService.class).putExtra("from_package", "com.example.other");
        WakeupService service = Robolectric.buildService(WakeupService.class, intent).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(WakeupService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void oppoPushActivity_reportsTheClickedMessage_andFinishes() {
        OppoPushIniter.notifier = MessageCenter.getInstance().register(OppoPushIniter.PUSH_TYPE);
        Message[] clicked = new Message[1];
        MessageCenter.getInstance().addPushListener(new PushListener() {
            @Override
            public void onReceiveMessage(String channel, Message message) {
            }

            @Override
            public void onNotificationMessageArrived(String channel, Message message) {
            }

            @Override
            public void onNotificationMessageClicked(String channel, Message message) {
                clicked[0] = message;
            }

            @Override
            public void onCommandResult(String channel, PushCommand command) {
            }
        });
        Intent intent = new Intent(app, OppoPushInternalActivity.class)
                .putExtra("messageId", "m-7").putExtra("appUpdated", "true");

        Activity activity = Robolectric.buildActivity(OppoPushInternalActivity.class, intent).create().get();

        assertTrue(activity.isFinishing());
        assertEquals("m-7", clicked[0].getMessageId());
        assertEquals("true", clicked[0].getExtra().get("appUpdated"));
    }

    @Test
    public void checkUpdate_showsTheDialogTheServerAsksFor_aForcedOneWithOnlyItsUpdateButton() throws Exception {
        String body = "{\"status\":0,\"data\":{\"needUpdate\":true,\"force\":true,"
                + "\"title\":\"新版本 8.0\",\"content\":\"修复问题\",\"url\":\"http://127.0.0.1/app.apk\"}}";
        OkHttpClientProvider.replaceOkHttpClient(builder -> builder.addInterceptor(chain -> {
            // Stands in for the update server; other requests pass on.
            if (!"/app/update/check".equals(chain.request().url().encodedPath())) {
                return chain.proceed(chain.request());
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
        }).build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        UpdateUtil.checkUpdate(activity, "80022", "8010283");
        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }

        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(com.evsafen.sdk.update.R.id.tv_dialog_title);
        TextView content = dialog.findViewById(com.evsafen.sdk.update.R.id.tv_dialog_content);
        assertEquals("新版本 8.0", title.getText().toString());
        assertEquals("修复问题", content.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(com.evsafen.sdk.update.R.id.btn_dialog_action).getVisibility());
        assertEquals("立即更新", ((TextView) dialog.findViewById(com.evsafen.sdk.update.R.id.btn_dialog_cancel)).getText().toString());
    }
}
