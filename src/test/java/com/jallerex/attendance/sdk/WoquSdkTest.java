package com.jallerex.attendance.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.viewpager.widget.ViewPager;

import com.garronix.im.btalk.modules.ImModulesJobTest;
import com.garronix.im.btalk.start.FreshProcessBtalkApplication;
import com.jallerex.attendance.sdk.activity.CameraActivity;
import com.jallerex.attendance.sdk.activity.ImageGalleryActivity;
import com.jallerex.attendance.sdk.activity.WebViewActivity;
import com.jallerex.attendance.sdk.activity.WebViewPagerActivity;
import com.jallerex.attendance.sdk.jsbridge.BridgeWebView;
import com.jallerex.attendance.sdk.utils.Installation;
import com.jallerex.attendance.sdk.widget.RectangleView;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.modules.vcmanager.VCManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WoquSdkTest {
    /** What the test page's script does once the bridge is ready. */
    private static final String PAGE = "<html><body><script>"
            + "document.addEventListener('WoquJSBridgeReady',function(){"
            + "WoquJSBridge.callHandler('getMobileId',{},function(r){document.title=r.data;});});"
            + "</script></body></html>";
    private static final String ANSWER_PREFIX = "WoquJSBridge._handleMessageFromNative(";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private int errorCallbacks;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // WoquSdk keeps its first context for the process; give it this test's application.
        Field context = WoquSdk.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, null);
    }

    /** JavaScript opens the page with the woqu scheme (its promise settles) as the running app does. */
    @Test
    @Config(application = FreshProcessBtalkApplication.class)
    public void sdkOpensPageWhoseBridgeCallIsAnswered() throws Exception {
        File page = tmp.newFile("attendance.html");
        try (FileWriter writer = new FileWriter(page)) {
            writer.write(PAGE);
        }
        String pageUrl = Uri.fromFile(page).toString();

        ImModulesJobTest.signIn("u1001");
        VCManager vcManager = RNXTestHost.mainContext().getNativeModule(VCManager.class);
        String viewOpts = Uri.encode(new JSONObject().put("param", new JSONObject().put("url", pageUrl)).toString());
        assertEquals("resolve", ImModulesJobTest.call(p -> vcManager.sendScheme("sharp://native/open?viewName=woqu&viewOpts=" + viewOpts, p)).get(0));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        BridgeWebView webView = activity.findViewById(R.id.web_view_container);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(pageUrl, shadowWebView.getLastLoadedUrl());

        shadowWebView.getWebViewClient().onPageFinished(webView, pageUrl);
        assertEquals(BridgeWebView.BRIDGE_JS, shadowWebView.getLastEvaluatedJavascript());

        JSONObject answer = callFromPage(webView, "getMobileId", "{}");
        assertEquals("cb_1", answer.getString("callbackId"));
        assertTrue(answer.getBoolean("removeCallback"));
        assertEquals(0, answer.getJSONObject("responseData").getInt("result"));
        assertEquals(Installation.id(), answer.getJSONObject("responseData").getString("data"));

        // the page opens two tabs: each shows its page, and a tab switches to its page
        sendFromPage(webView, "openScrollViewContainer", "{\"action\":\"webview\",\"actived\":0,\"segments\":"
                + "[{\"title\":\"Day\",\"url\":\"/day\"},{\"title\":\"Month\",\"url\":\"/month\"}]}");
        WebViewPagerActivity tabs = Robolectric.buildActivity(WebViewPagerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = tabs.findViewById(R.id.view_pager);
        assertEquals(2, pager.getChildCount());
        for (int i = 0; i < 2; i++) {
            BridgeWebView tab = pager.getChildAt(i).findViewById(R.id.web_view_container);
            assertEquals(WoquSdk.getHost() + (i == 0 ? "/day" : "/month"), shadowOf(tab).getLastLoadedUrl());
        }
        CheckedTextView month = (CheckedTextView) ((ViewGroup) tabs.findViewById(R.id.title_group)).getChildAt(2);
        month.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(month.isChecked());
    }

    @Test
    public void badCallsAreAnsweredWithFailureOrUnsupported() throws Exception {
        BridgeWebView webView = openPage().findViewById(R.id.web_view_container);

        JSONObject noKey = callFromPage(webView, "closeTo", "{}").getJSONObject("responseData");
        assertEquals(1, noKey.getInt("result"));
        assertEquals(app.getString(R.string.error_parameter), noKey.getString("message"));

        JSONObject unknown = callFromPage(webView, "noSuchHandler", "{}").getJSONObject("responseData");
        assertEquals(4, unknown.getInt("result"));
    }

    @Test
    public void tokenInvalidPageReportsErrorAndCloses() throws Exception {
        WebViewActivity activity = openPage();
        BridgeWebView webView = activity.findViewById(R.id.web_view_container);

        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://attend.test.invalid/login?skd-token-invalid", null);

        assertEquals(1, errorCallbacks);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browseImageOpensGalleryAtRequestedImage() throws Exception {
        WebViewActivity activity = openPage();
        sendFromPage(activity.findViewById(R.id.web_view_container), "browseImage",
                "{\"woquimage\":[\"file:///a.png\",\"file:///b.png\",\"file:///c.png\"],\"index\":1}");

        Intent started = shadowOf(activity).getNextStartedActivity();
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, started).setup().get();
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        ViewGroup dots = gallery.findViewById(R.id.progress_dot);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isActivated());
        assertFalse(dots.getChildAt(0).isActivated());
    }

    @Test
    public void takeIdCardImageOpensCameraWithCardFrame() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity activity = openPage();
        sendFromPage(activity.findViewById(R.id.web_view_container), "takeImage",
                "{\"option\":\"camera\",\"framingMode\":\"idcard\"}");

        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started).setup().get();
        assertNotNull(camera.findViewById(R.id.camera_btn));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_load_message_container).getVisibility());
        Rect frame = ((RectangleView) camera.findViewById(R.id.rectangle_view)).getFramingRect();
        assertEquals((int) (frame.width() * 0.6352941176470588), frame.height());
    }

    @Test
    public void broadcastReachesPageListeningForItsKey() throws Exception {
        BridgeWebView webView = openPage().findViewById(R.id.web_view_container);
        sendFromPage(webView, "onBroadcast", "{\"key\":\"refresh\"}");

        sendFromPage(webView, "broadcast", "{\"key\":\"refresh\",\"data\":{\"id\":\"a1\"}}");

        JSONObject answer = lastAnswer(webView);
        assertFalse(answer.getBoolean("removeCallback"));
        assertEquals("a1", answer.getJSONObject("responseData").getJSONObject("data").getString("id"));
    }

    @Test
    public void backCaptureWithoutInterceptFlagAnswersAndGoesBack() throws Exception {
        WebViewActivity activity = openPage();
        BridgeWebView webView = activity.findViewById(R.id.web_view_container);
        sendFromPage(webView, "captureBackAction", "{}");

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, lastAnswer(webView).getJSONObject("responseData").getInt("result"));
        assertTrue(activity.isFinishing());
    }

    private WebViewActivity openPage() throws Exception {
        String pageUrl = Uri.fromFile(tmp.newFile("page.html")).toString();
        WoquSdk.init(app, new WoquConfig("SDK_CODE", "https://attend.test.invalid", "/sso/auth"), callback(pageUrl));
        Intent started = shadowOf(app).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        BridgeWebView webView = activity.findViewById(R.id.web_view_container);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, pageUrl);
        return activity;
    }

    /** Calls a handler as the page does and returns the answer sent back to the page. */
    private JSONObject callFromPage(BridgeWebView webView, String handlerName, String data) throws Exception {
        sendFromPage(webView, handlerName, data);
        return lastAnswer(webView);
    }

    /** The last answer sent back to the page. */
    private JSONObject lastAnswer(BridgeWebView webView) throws Exception {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith(ANSWER_PREFIX));
        return new JSONObject(script.substring(ANSWER_PREFIX.length(), script.length() - 2));
    }

    /**
     * Posts what the page's WoquJSBridge.callHandler posts, as WebView does: through the
     * object's @JavascriptInterface method; the handler then runs on the main looper.
     */
    private void sendFromPage(BridgeWebView webView, String handlerName, String data) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(BridgeWebView.JS_INTERFACE_NAME);
        bridge.getClass().getMethod("send", String.class).invoke(bridge,
                "{\"handlerName\":\"" + handlerName + "\",\"data\":" + data + ",\"callbackId\":\"cb_1\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WoquCallback callback(final String openUrl) {
        return new WoquCallback() {
            @Override
            public void errorCallback() {
                errorCallbacks++;
            }

            @Override
            public void locationCallback(WQJSCallBack wqjsCallBack) {
            }

            @Override
            public String companyId() {
                return "COMPANY";
            }

            @Override
            public String employeeId() {
                return "E1001";
            }

            @Override
            public String token() {
                return "token";
            }

            @Override
            public Map<String, String> headers() {
                return null;
            }

            @Override
            public Map<String, String> parameters() {
                return Collections.singletonMap("openUrl", openUrl);
            }
        };
    }
}
