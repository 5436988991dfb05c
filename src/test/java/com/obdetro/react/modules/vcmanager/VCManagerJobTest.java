package com.obdetro.react.modules.vcmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.activity.RNXActivity;
import com.obdetro.react.init.DefaultFlowManager;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.ReactIniter;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.scheme.SchemeActivity;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.obdetro.watermark.modules.WaterMarkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** RNXViewControllerManager opens and closes screens and routes schemes; SchemeActivity. */
@RunWith(RobolectricTestRunner.class)
public class VCManagerJobTest {

    private static ActivityController<RNXActivity> screen(String projectId, String moduleName) {
        Intent intent = new Intent();
        intent.putExtra(DefaultFlowManager.INTENT_REACT_INITER,
                ReactIniter.getBuilder().setProjectID(projectId).setModuleName(moduleName).build());
        return Robolectric.buildActivity(RNXActivity.class, intent).setup();
    }

    @Test
    public void opensASecondScreenAndClosesIt() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        String project = RnxInitHelper.mainProjectId;
        RNXActivity first = screen(project, "naive").get();
        VCManager vcManager = context.getNativeModule(VCManager.class);

        final List<Object[]> answers = new ArrayList<>();
        WritableMap props = Arguments.createMap();
        props.putString("orderId", "42");
        vcManager.openNewVC("OrderDetail", props, new Callback() {
            @Override
            public void invoke(Object... args) {
                answers.add(args);
            }
        });
        RNXTestHost.idle(200);

        Intent started = shadowOf(first).getNextStartedActivity();
        assertNotNull(started);
        ReactIniter initer = (ReactIniter) started.getSerializableExtra(DefaultFlowManager.INTENT_REACT_INITER);
        assertEquals("OrderDetail", initer.moduleName);
        assertEquals(project, initer.projectID);
        assertEquals("42", initer.launchOptions.get("orderId"));
        assertEquals(1, answers.size());
        assertTrue(((ReadableMap) answers.get(0)[0]).getBoolean("ret"));

        RNXActivity second = Robolectric.buildActivity(RNXActivity.class, started).setup().get();
        vcManager.closeCurrentVC();
        RNXTestHost.idle(50);
        assertTrue(second.isFinishing());
    }

    @Test
    public void schemeAnswerSettlesThePromiseAndUnknownSchemesAreRefused() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        VCManager vcManager = context.getNativeModule(VCManager.class);
        SchemeManager.addInterceptor("vctest://answer", new SchemeManager.SchemeInterceptor() {
            @Override
            public boolean intercept(Uri uri, String callbackId) {
                try {
                    callback(callbackId, SchemeManager.STATUS_SUCCESS, new JSONObject().put("id", uri.getQueryParameter("id")));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return true;
            }
        });

        final Object[] result = new Object[2];
        vcManager.sendScheme("vctest://answer?id=7", new PromiseImpl(
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        result[0] = args[0];
                    }
                },
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        result[1] = args[0];
                    }
                }));
        assertEquals("7", ((ReadableMap) result[0]).getString("id"));

        assertTrue(!SchemeManager.inst().sendScheme("vctest://nobody", null, SchemeManager.MODE_PREFIX_ONLY));
    }

    @Test
    public void schemeActivityStartsTheAppAndHandsItsUrlOnOnceReactHasLoaded() throws Exception {
        RNXTestHost.ensureStarted();
        final List<Uri> received = new ArrayList<>();
        SchemeManager.addInterceptor("vcopen://", new SchemeManager.SchemeInterceptor() {
            @Override
            public boolean intercept(Uri uri, String callbackId) {
                received.add(uri);
                return true;
            }
        });

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vcopen://page/open?x=1"));
        SchemeActivity activity = Robolectric.buildActivity(SchemeActivity.class, intent).setup().get();
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(received.isEmpty());

        RNXTestHost.contextOf("scheme-test");

        assertEquals(1, received.size());
        assertEquals("1", received.get(0).getQueryParameter("x"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hiddenWatermarkComesOffTheScreenBelowWhenItIsBackOnTop() throws Exception {
        RNXTestHost.ensureStarted();
        WaterMarkManager manager = WaterMarkManager.getInstance();
        // as in a new process: the manager outlives the applications of earlier tests here
        manager.unregisterWaterMark(RuntimeEnvironment.getApplication());
        String project = RnxInitHelper.mainProjectId;
        ActivityController<RNXActivity> first = screen(project, "naive");
        manager.hiddenWaterMark(false, first.get());
        first.pause().stop();
        ActivityController<RNXActivity> second = screen(project, "OrderDetail");
        assertTrue(manager.hasWaterMarker(first.get()) && manager.hasWaterMarker(second.get()));

        manager.hiddenWaterMark(true, second.get());
        assertFalse(manager.hasWaterMarker(second.get()));
        second.get().finish();
        second.pause().stop().destroy();
        first.restart().resume();
        assertFalse(manager.hasWaterMarker(first.get()));
    }
}
