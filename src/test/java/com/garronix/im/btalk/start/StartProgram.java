package com.garronix.im.btalk.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program under Robolectric the way the system would: the Application named by the
 * manifest has been created by Robolectric; the activity answering the manifest's MAIN/LAUNCHER
 * intent is started, then every activity the program starts, while the main looper runs until
 * nothing more happens. Prints the activity on screen, the text of its views and the native
 * modules of the React Native host.
 * <p>
 * Run: {@code mvn -q test -Dtest=StartProgram}
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    /** Looper time given per turn, and how many quiet turns count as settled. */
    private static final Duration TURN = Duration.ofMillis(100);
    private static final int QUIET_TURNS = 30;
    private static final int MAX_TURNS = 600;

    /** What one start did. */
    public static final class Start {
        /** Class names of the activities, in the order they were started. */
        public final List<String> started = new ArrayList<>();
        public Activity onScreen;
        /** One line a view of the screen: its class and, for a text view, its text. */
        public final List<String> views = new ArrayList<>();
        public final List<String> nativeModules = new ArrayList<>();
    }

    private static final class Running {
        final ActivityController<? extends Activity> controller;
        boolean resumed = true;
        boolean stopped;

        Running(ActivityController<? extends Activity> controller) {
            this.controller = controller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    @Test
    public void start() throws Exception {
        Start start = launch();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("started: " + String.join(" -> ", start.started));
        System.out.println("on screen: " + (start.onScreen == null ? "nothing" : start.onScreen.getClass().getName()));
        for (String view : start.views) {
            System.out.println("  " + view);
        }
        System.out.println("native modules (" + start.nativeModules.size() + "): " + String.join(", ", start.nativeModules));
    }

    public static Start launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.size() != 1) {
            throw new IllegalStateException("manifest has " + found.size() + " MAIN/LAUNCHER activities");
        }
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Start start = new Start();
        List<Running> stack = new ArrayList<>();
        Intent next = launcher;
        int quiet = 0;
        for (int turn = 0; turn < MAX_TURNS && quiet < QUIET_TURNS; turn++) {
            boolean changed = false;
            while (next != null) {
                open(app, next, stack, start);
                changed = true;
                next = shadowOf(app).getNextStartedActivity();
            }
            shadowOf(Looper.getMainLooper()).idleFor(TURN);
            changed |= closeFinished(stack);
            next = shadowOf(app).getNextStartedActivity();
            if (changed || next != null) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(10);
            }
        }
        if (!stack.isEmpty()) {
            start.onScreen = stack.get(stack.size() - 1).activity();
            describe(start.onScreen.getWindow().getDecorView(), "", start.views);
        }
        ReactInstanceManager manager = ReactHostManager.getInstance().getReactInstanceManager(RnxInitHelper.mainProjectId);
        ReactContext context = manager == null ? null : manager.getCurrentReactContext();
        if (context != null) {
            for (NativeModule module : context.getNativeModules()) {
                start.nativeModules.add(module.getName());
            }
        }
        return start;
    }

    /** The new activity comes up over the current one, which is paused before and stopped after. */
    private static void open(Application app, Intent intent, List<Running> stack, Start start) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if (component == null) {
            throw new IllegalStateException("no activity in the manifest for " + intent);
        }
        if (app.getPackageManager().getActivityInfo(component, 0) == null) {
            throw new IllegalStateException(component.getClassName() + " is not declared in the manifest");
        }
        Running below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // only the first activity of the task is its root
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        Running running = new Running(controller.setup());
        stack.add(running);
        start.started.add(cls.getName());
        if (below != null && !below.stopped && !below.activity().isFinishing()) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    /** Finished activities are destroyed; the one then on top comes back. */
    private static boolean closeFinished(List<Running> stack) {
        boolean closed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Running running = stack.get(i);
            if (!running.activity().isFinishing()) {
                continue;
            }
            if (running.resumed) {
                running.controller.pause();
            }
            if (!running.stopped) {
                running.controller.stop();
            }
            running.controller.destroy();
            stack.remove(i);
            closed = true;
        }
        if (closed && !stack.isEmpty()) {
            Running top = stack.get(stack.size() - 1);
            if (top.stopped) {
                top.controller.restart();
                top.stopped = false;
            }
            if (!top.resumed) {
                top.controller.resume();
                top.resumed = true;
            }
        }
        return closed;
    }

    private static void describe(View view, String indent, List<String> out) {
        String name = view.getClass().getSimpleName();
        String line = indent + (name.isEmpty() ? view.getClass().getName() : name);
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        out.add(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
