package com.garronix.im.btalk.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.activity.CalculateCacheActivity;
import com.garronix.im.btalk.view.floatview.MarginFloatView;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.evsafen.sdk.config.ConfigCenterInitHelper;
import com.obdetro.react.init.RNXTestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The cache screen, the floating window, the global touch clock and the log upload sheet,
 * reached from the running program.
 */
@RunWith(RobolectricTestRunner.class)
public class UpkeepJobTest {

    private static List<Object> call(Consumer<PromiseImpl> method) throws Exception {
        List<Object> out = new ArrayList<>();
        method.accept(new PromiseImpl(a -> { out.add("resolve"); out.add(a.length > 0 ? a[0] : null); },
                a -> { out.add("reject"); out.add(a[0]); }));
        long end = System.currentTimeMillis() + 3000;
        while (out.isEmpty() && System.currentTimeMillis() < end) {
            RNXTestHost.idle(20);
        }
        return out;
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView t : find(root, TextView.class)) {
            texts.add(t.getText().toString());
        }
        return texts;
    }

    @Test
    public void cacheScreenFloatWindowTouchClockAndLogUploadSheet() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        Application app = RuntimeEnvironment.getApplication();

        // the screens run in the app's own task, as the activity stack records it
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.id = Robolectric.buildActivity(Activity.class).get().getTaskId();
        ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
        shadowOf(appTask).setTaskInfo(task);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(appTask));

        // the cache screen counts the cached files and the clean button removes them
        File cached = new File(MyDiskCache.getAllCacheDir()[0], "picture.jpg");
        Files.write(cached.toPath(), new byte[2048]);
        ActivityController<CalculateCacheActivity> cacheScreen = Robolectric.buildActivity(CalculateCacheActivity.class).setup();
        CalculateCacheActivity cache = cacheScreen.get();
        TextView cost = cache.findViewById(R.id.atom_clean_cache_cost_tv);
        long end = System.currentTimeMillis() + 5000;
        while (cost.getText().length() == 0 && System.currentTimeMillis() < end) {
            RNXTestHost.idle(30);
        }
        assertFalse(cost.getText().toString().startsWith("0 Byte"));
        cache.findViewById(R.id.atom_clean_cache_clean_btn).performClick();
        assertFalse(cached.exists());
        assertTrue(cost.getText().toString().startsWith("0 Byte"));

        // the floating window shows its text over the top screen and goes away when hidden
        RNXFloatWindow floatWindow = context.getNativeModule(RNXFloatWindow.class);
        WritableMap options = Arguments.createMap();
        options.putString("floatWindowContent", "3 tasks waiting");
        options.putString("floatWindowScheme", "rnx://tasks");
        assertEquals("succ", call(p -> floatWindow.show(options, p)).get(1));
        View decor = cache.getWindow().getDecorView();
        assertEquals(1, find(decor, MarginFloatView.class).size());
        assertTrue(texts(decor).contains("3 tasks waiting"));
        assertEquals("succ", call(p -> floatWindow.hidden(p)).get(1));
        assertEquals(0, find(decor, MarginFloatView.class).size());
        WritableMap noScheme = Arguments.createMap();
        noScheme.putString("floatWindowContent", "x");
        assertEquals("reject", call(p -> floatWindow.show(noScheme, p)).get(0));

        // a touch on any screen moves the clock JavaScript reads
        ReflectionHelpers.setStaticField(BtalkGlobalTouchModule.class, "registered", false);
        BtalkGlobalTouchModule.addTouchReceiver(app);
        ActivityController<Activity> plainScreen = Robolectric.buildActivity(Activity.class).setup();
        Activity screen = plainScreen.get();
        BtalkGlobalTouchModule touch = context.getNativeModule(BtalkGlobalTouchModule.class);
        double before = (double) call(touch::getLastUserTouchEvent).get(1);
        Thread.sleep(20);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue((double) call(touch::getLastUserTouchEvent).get(1) > before);

        // the log upload sheet lists the log folder, the database and the folder the config names;
        // a folder that is gone is reported
        app.getSharedPreferences("evsafen_config_center", Context.MODE_PRIVATE).edit()
                .putString("config", new JSONObject().put("upload_file_config", new JSONObject()
                        .put("upload_file_config_path", new File(app.getFilesDir(), "gone").getPath())).toString())
                .commit();
        ConfigCenterInitHelper.init(app);
        context.onHostResume(screen);
        assertEquals("succ", call(p -> context.getNativeModule(AppLogReporterModule.class).uploadAppLog(p)).get(1));
        Dialog sheet = ShadowDialog.getLatestDialog();
        View rows = sheet.getWindow().getDecorView();
        assertEquals(Arrays.asList("日志", "本地数据库", "其他", "取消"), texts(rows));
        for (TextView row : find(rows, TextView.class)) {
            if ("其他".equals(row.getText().toString())) {
                row.performClick();
            }
        }
        end = System.currentTimeMillis() + 5000;
        while (!"文件不存在".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            RNXTestHost.idle(30);
        }
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());

        // leave no screens on the app's activity stack for what runs next
        screen.finish();
        plainScreen.pause().stop().destroy();
        cache.finish();
        cacheScreen.pause().stop().destroy();
        app.getSharedPreferences("evsafen_config_center", Context.MODE_PRIVATE).edit().putString("config", "{}").commit();
        ConfigCenterInitHelper.init(app);
    }
}
