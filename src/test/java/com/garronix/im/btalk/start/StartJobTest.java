package com.garronix.im.btalk.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import android.app.Application;
import android.content.Context;

import com.evsafen.sdk.api_signer.Initer;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.garronix.im.btalk.BtalkApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.btalk.activity.BarcodeScanActivity;
import com.garronix.im.btalk.activity.DispatchActivity;
import com.garronix.im.btalk.activity.SplashActivity;
import com.garronix.im.btalk.modules.ImModulesJobTest;
import com.garronix.im.common.CommonConfig;
import com.obdetro.adapter.ArgumentsExt;
import com.obdetro.react.ReactRootViewWithSplash;
import com.obdetro.react.activity.RNXActivity;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The manifest's Application starts whole in the main process, and its launcher leads to the
 * React Native screen showing the main project's root view; DispatchActivity hands what is shared
 * into the app, and the SCAN action, on to that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void launcherLeadsToTheReactScreenAfterTheApplicationStart() throws Exception {
        // BtalkApplication.init ran in the main process
        assertTrue(RuntimeEnvironment.getApplication() instanceof BtalkApplication);
        assertSame(RuntimeEnvironment.getApplication(), CommonConfig.globalContext);
        assertEquals(283, CommonConfig.versionCode);
        // RnxInitHelper.onCreate, a provided method, gave the host the provided packages
        assertTrue(ReactHostManager.getInstance().getCustomReactPackages().length > 0);

        StartProgram.Start start = StartProgram.launch();

        assertEquals(SplashActivity.class.getName(), start.started.get(0));
        assertEquals(RNXActivity.class.getName(), start.started.get(1));
        assertTrue(start.onScreen instanceof RNXActivity);
        assertEquals(RnxInitHelper.mainProjectId, ((RNXActivity) start.onScreen).getProjectId());
        assertNotNull(findRootView(start.onScreen.getWindow().getDecorView()).getReactRootView());
        assertFalse(start.nativeModules.isEmpty());

        // One test method only: a second one would create BtalkApplication again in the same
        // process, which the app's singletons (EventBus registrations) don't allow.
        wconfigRequestIsAnsweredWithTheNamedConfigOnlyWhenItHasAKey();
        requestMarkedForSigningGoesOutSignedWithAllItsParameters();
        sharedMessagesGoThroughDispatchToTheConversationJavaScriptPicks();
        scanActionOpensTheScannerFromTheReactScreen((RNXActivity) start.onScreen);
    }

    /** Signed in, the SCAN action reaches the list manager of the main project's runtime. */
    private static void scanActionOpensTheScannerFromTheReactScreen(RNXActivity screen) {
        Intent scan = new Intent("com.garronix.sharp.action.SCAN").setClass(RuntimeEnvironment.getApplication(), DispatchActivity.class);
        ActivityController<DispatchActivity> dispatch = Robolectric.buildActivity(DispatchActivity.class, scan);
        shadowOf(dispatch.get()).setIsTaskRoot(false);
        dispatch.setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the scanner opens once the camera permission is answered
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(BarcodeScanActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * Messages shared into the app reach DispatchActivity (as AppShare hands them on), which has the
     * running React screen's JavaScript pick the receiver, then sends them to that conversation.
     */
    private static void sharedMessagesGoThroughDispatchToTheConversationJavaScriptPicks() throws Exception {
        ImModulesJobTest.signIn("alice");
        IMMessage shared = new IMMessage();
        shared.setMsgType(1);
        shared.setBody("shared into the app");
        Intent share = new Intent(RuntimeEnvironment.getApplication(), DispatchActivity.class)
                .putExtra("share_app_messages", new ArrayList<>(Collections.singletonList(shared)));

        ReactContext js = ReactHostManager.getInstance().getReactInstanceManager(RnxInitHelper.mainProjectId).getCurrentReactContext();
        int before = js.getJSCalls().size();
        ActivityController<DispatchActivity> dispatch = Robolectric.buildActivity(DispatchActivity.class, share);
        shadowOf(dispatch.get()).setIsTaskRoot(false);
        dispatch.setup();
        ReadableMap request = null;
        for (int i = 0; i < 1000 && (request == null || !dispatch.get().isFinishing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            List<ReactContext.JSCall> calls = js.getJSCalls();
            for (ReactContext.JSCall call : calls.subList(before, calls.size())) {
                if ("emit".equals(call.method) && RnxBridgeManager.EVENT_REQUEST.equals(call.args[0])) {
                    request = (ReadableMap) call.args[1];
                }
            }
        }
        assertTrue(dispatch.get().isFinishing());
        assertEquals("RNXSharpWillForwardMessageRequest", request.getString("name"));
        // JavaScript answers with the conversation the user picked
        RnxBridgeManager.getInstance().onResponse(request.getString("requestId"), new JSONObject().put("data",
                new JSONObject().put("sendTo", "[{\"type\":\"chat\",\"conversationID\":\"bob\"}]")));

        List<String> found = new ArrayList<>();
        for (int i = 0; i < 200 && found.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            BJniUtil.getMessagesByKeyword("bob", 0, 10, "shared into the app", 0, (result, code, msg) -> {
                if (result != null && result.contains("shared into the app")) {
                    found.add(result);
                }
            });
        }
        assertFalse(found.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wconfigRequestIsAnsweredWithTheNamedConfigOnlyWhenItHasAKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("evsafen_config_center", Context.MODE_PRIVATE).edit()
                .putString("config", "{\"im_sdk\":{\"heartbeat\":20}}").commit();
        ConfigCenter.getInstance().init(app, 0);
        List<ReadableMap> answers = new ArrayList<>();
        RnxBridgeModule js = RNXTestHost.mainContext().getNativeModule(RnxBridgeModule.class);

        // the handler BtalkApplication registered before its base start-up, as JavaScript asks it
        js.request("com.sharp.main.request.wconfig", ArgumentsExt.fromJsonObject(new JSONObject().put("key", "im_sdk")),
                new PromiseImpl(a -> answers.add((ReadableMap) a[0]), null));
        js.request("com.sharp.main.request.wconfig", Arguments.createMap(), new PromiseImpl(a -> answers.add((ReadableMap) a[0]), null));
        // a name with no handler: the manager's error
        js.request("com.sharp.main.request.none", Arguments.createMap(), new PromiseImpl(a -> answers.add((ReadableMap) a[0]), null));

        assertEquals(2, answers.size());
        assertEquals(20, answers.get(0).getInt("heartbeat"));
        assertEquals(RnxBridgeManager.ERROR_NO_HANDLER, answers.get(1).getInt("errorCode"));
    }

    /** The signer that the start puts on the shared HTTP client keeps each parameter of the query. */
    private static void requestMarkedForSigningGoesOutSignedWithAllItsParameters() throws Exception {
        String appKey = Initer.app_key;
        Initer.app_key = "key"; // as the signer's config gives it
        List<HttpUrl> sent = new ArrayList<>();
        try {
            OkHttpClientProvider.getOkHttpClient().newBuilder().addInterceptor(chain -> {
                sent.add(chain.request().url());
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(null, "")).build();
            }).build().newCall(new Request.Builder().url("http://localhost/api?a=1&flag&b=&c=x%3Dy")
                    .header("enable_sign", "true").build()).execute().close();
        } finally {
            Initer.app_key = appKey;
        }
        HttpUrl url = sent.get(0);
        assertNotNull(url.queryParameter("_client_sign"));
        assertEquals("1", url.queryParameter("a"));
        assertTrue(url.queryParameterNames().contains("flag"));
        assertEquals("", url.queryParameter("b"));
        assertEquals("x=y", url.queryParameter("c"));
    }

    private static ReactRootViewWithSplash findRootView(android.view.View view) {
        if (view instanceof ReactRootViewWithSplash) {
            return (ReactRootViewWithSplash) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ReactRootViewWithSplash found = findRootView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
