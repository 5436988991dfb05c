package com.garronix.im.btalk.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.garronix.im.btalk.push.NotificationBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Notifications shown, updated and closed from JavaScript through NotificationModule on
 * the React Native host, and a tap on a notification bringing the app back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationJobTest {
    private ReactContext context;
    private NotificationManager manager;

    @Before
    public void setUp() {
        ApplicationUtil.init(RuntimeEnvironment.getApplication());
        ReactInstanceManager host = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .setProjectId("btalk-test")
                .addPackage(new ReactPackage() {
                    @Override
                    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                        return Arrays.<NativeModule>asList(new NotificationModule(reactContext));
                    }

                    @Override
                    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                        return Collections.emptyList();
                    }
                })
                .build();
        host.createReactContextInBackground();
        ShadowLooper.idleMainLooper();
        context = host.getCurrentReactContext();
        manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Object> call(java.util.function.Consumer<PromiseImpl> method) {
        List<Object> out = new ArrayList<>();
        method.accept(new PromiseImpl(args -> { out.add("resolve"); out.add(args[0]); },
                args -> { out.add("reject"); out.add(args[0]); }));
        return out;
    }

    @Test
    public void showUpdateAndCloseANotification_byItsId() {
        NotificationModule module = context.getNativeModule(NotificationModule.class);

        assertEquals(Arrays.asList("resolve", "succ"), call(p -> module.showNotification("7", "下载", "a.zip", p)));
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("下载", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("a.zip", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        call(p -> module.updateNotificationProgress("7", 42, p));
        assertEquals(42, shadowOf(manager).getNotification(7).extras.getInt(Notification.EXTRA_PROGRESS));

        call(p -> module.closeNotification("7", p));
        assertNull(shadowOf(manager).getNotification(7));

        // a missing title is refused and nothing is posted
        assertEquals("reject", call(p -> module.showNotification("8", null, "x", p)).get(0));
        assertNull(shadowOf(manager).getNotification(8));
    }

    @Test
    public void tappedNotification_clearsNotifications_andStartsTheLauncherScreen() {
        NotificationModule module = context.getNativeModule(NotificationModule.class);
        call(p -> module.showNotification("3", "t", "x", p));
        Application app = RuntimeEnvironment.getApplication();

        new NotificationBroadcastReceiver().onReceive(app, new Intent("other.action"));
        assertEquals(1, shadowOf(manager).size());

        new NotificationBroadcastReceiver().onReceive(app, new Intent(NotificationBroadcastReceiver.ACTION));
        assertEquals(0, shadowOf(manager).size());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.garronix.im.btalk.activity.SplashActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
