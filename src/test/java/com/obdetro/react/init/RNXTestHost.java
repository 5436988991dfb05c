package com.obdetro.react.init;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.evsafen.sdk.tinker.BaseApplication;
import com.evsafen.standardwormpex.annotation.AcceptPropHelper;
import com.evsafen.sdk.utils.ActivityStackInitHelper;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;

import com.obdetro.reswizard.core.ResWizard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Test support: the React host of a project as the program starts it (RnxInitHelper, then a start
 * flow without a view), and the running host's React context.
 */
public final class RNXTestHost {
    private RNXTestHost() {
    }

    private static Application sApp;

    /**
     * The parts of the program's start the React layer rests on, when the test's application is
     * not the program's own (which runs them itself), then the React layer's start-up once.
     */
    public static void ensureStarted() {
        Application app = RuntimeEnvironment.getApplication();
        if (sApp != app) {
            sApp = app;
            if (!(app instanceof BaseApplication)) {
                AcceptPropHelper.assignSp(app.getSharedPreferences("config_encrypt_assign_accept_prop", Context.MODE_PRIVATE));
                AcceptPropHelper.assign();
                ApplicationUtil.init(app);
                AppStateUtil.init(app);
                app.registerActivityLifecycleCallbacks(ActivityStackInitHelper.init());
            }
        }
        if (ReactHostManager.getInstance().getCustomReactPackages() == null) {
            RnxInitHelper.onCreate(app);
        }
    }

    /** Starts the project's engine as VCManager.cacheJSEngine does and returns its context. */
    public static ReactContext contextOf(final String projectId) throws Exception {
        ensureStarted();
        if (!ReactHostManager.getInstance().hasCompleteReactHost(projectId)) {
            new DefaultFlowManager() {
                @Override
                protected ReactIniter getReactIniter() {
                    return ReactIniter.getBuilder()
                            .setProjectID(projectId)
                            .setModuleName("naive")
                            .setEmptyProgressDialog(true)
                            .setShouldInitView(false)
                            .build();
                }
            }.start();
        }
        long deadline = System.currentTimeMillis() + 10000;
        while (!ReactHostManager.getInstance().hasCompleteReactHost(projectId)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("host of " + projectId + " did not load");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ReactInstanceManager manager = ReactHostManager.getInstance().getReactInstanceManager(projectId);
        return manager.getCurrentReactContext();
    }

    /**
     * Starts a project whose loaded package is built for the React Native 0.30 runtime, as the
     * resource wizard finds it on disk, and returns its context.
     */
    public static ReactContext rn30Context(String projectId) throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "reswizard");
        File dir = new File(root, "loaded/" + projectId + "_android");
        dir.mkdirs();
        Files.write(new File(dir, "index.android.bundle").toPath(), "0".getBytes(StandardCharsets.UTF_8));
        JSONObject pack = new JSONObject().put("packageId", projectId + "_android").put("version", 1)
                .put("isLoaded", 1).put("path", dir.getPath()).put("rnVersion", "0.30");
        Files.write(new File(root, "packages.json").toPath(), new JSONArray().put(pack).toString().getBytes(StandardCharsets.UTF_8));
        ResWizard.getInstance().init(RuntimeEnvironment.getApplication());
        return contextOf(projectId);
    }

    /** The context of the main project's running host. */
    public static ReactContext mainContext() throws Exception {
        ensureStarted();
        return contextOf(RnxInitHelper.mainProjectId);
    }

    /** Runs the main looper's due work, and what background threads post to it meanwhile. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
