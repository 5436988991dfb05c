package com.evsafen.sdk.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.evsafen.sdk.preview.activity.FilePreviewActivity;
import com.evsafen.sdk.preview.config.Constants;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.MD5Util;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.garronix.im.base.sdkjni.ShadowBJniUtil;
import com.garronix.im.btalk.modules.UserLoginModule;
import com.obdetro.adapter.ArgumentsExt;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeModule;
import com.obdetro.react.utils.SettingsModule;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * After a sign-in from JavaScript (whose login event sets up the preview folders of that user),
 * ReadDocumentModule.readDocument, reached from the running React host, opens FilePreviewActivity
 * for the document, which downloads it (served here on loopback) into the user's source dir.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewJobTest {
    private static final byte[] DOC = "%PDF-1.4 preview test".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private Application app;
    private ReadDocumentModule module;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        module = RNXTestHost.mainContext().getNativeModule(ReadDocumentModule.class);
        ShadowBJniUtil.reset();
        com.facebook.react.bridge.WritableMap carol = com.facebook.react.bridge.Arguments.createMap();
        carol.putString("uid", "carol");
        carol.putString("cnName", "Carol");
        carol.putString("token", "token-carol-0123456789");
        // an earlier test's login left "carol" here; the wait below is for this test's own login
        FilePreviewConfig.getInstance().setFileNameDir("");
        RNXTestHost.mainContext().getNativeModule(UserLoginModule.class).notifyBtalkLogined(carol, new PromiseImpl(a -> { }, a -> { }));
        // the login event sets the preview folders up on the shadow handler's thread
        for (int i = 0; i < 100 && !"carol".equals(FilePreviewConfig.getInstance().getFileName()); i++) {
            RNXTestHost.idle(20);
        }
        CountDownLatch drained = new CountDownLatch(1);
        HandlerProvider.getShadowHandler().post(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/report.pdf", exchange -> {
            exchange.sendResponseHeaders(200, DOC.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(DOC);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        Constants.Config.HOST_CONSTRUCTION_FILE = "https://convert.example";
        server.stop(0);
    }

    @Test
    public void readDocument_opensThePreviewScreen_whichDownloadsTheDocument() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf";
        Object[] resolved = new Object[1];

        module.readDocument(url, new PromiseImpl(args -> resolved[0] = args[0], args -> { }));
        ShadowLooper.idleMainLooper();

        assertEquals("正在打开文件", resolved[0]);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), started.getComponent().getClassName());
        FilePreviewControl control = (FilePreviewControl) started.getSerializableExtra("file_preview_control");
        String expectedPath = FilePreviewConfig.getInstance().getSourceDir() + MD5Util.MD5(url) + ".pdf";
        assertEquals(url, control.getUrl());
        assertEquals(expectedPath, control.getFilePath());
        assertTrue(expectedPath, expectedPath.contains("/office-file/carol/originFile/"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(FilePreviewActivity.class, started).setup();
        File downloaded = new File(expectedPath);
        for (int i = 0; i < 100 && !downloaded.exists(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(downloaded.exists());
        assertArrayEquals(DOC, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void userInfoSetByJavaScriptPutsItsTokenOnTheConversionRequest() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        SettingsModule settings = context.getNativeModule(SettingsModule.class);
        Object[] userid = new Object[1];
        settings.get("userid", new PromiseImpl(args -> userid[0] = args[0], null));
        assertEquals("carol", userid[0]);

        // JavaScript signs a third-party user in and tells native code by a broadcast
        settings.set("USER_INFO", "{\"uid\":\"dave\",\"isThird\":true,\"token\":\"token-dave-js\"}");
        context.getNativeModule(RnxBridgeModule.class).broadcast(ArgumentsExt.fromJsonObject(new JSONObject().put("key", "sharp_main_userStore_didLogin")));
        for (int i = 0; i < 100 && !"dave".equals(FilePreviewConfig.getInstance().getFileName()); i++) {
            RNXTestHost.idle(20);
        }
        assertEquals("dave", FilePreviewConfig.getInstance().getFileName());

        String[] token = new String[1];
        server.createContext("/fileagent/previewConvert/v1", exchange -> {
            token[0] = exchange.getRequestHeaders().getFirst("token");
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        Constants.Config.HOST_CONSTRUCTION_FILE = "http://127.0.0.1:" + server.getAddress().getPort();
        module.readDocument("http://127.0.0.1:" + server.getAddress().getPort() + "/files/minutes.docx", new PromiseImpl(args -> { }, null));
        ShadowLooper.idleMainLooper();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(FilePreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        for (int i = 0; i < 100 && token[0] == null; i++) {
            RNXTestHost.idle(50);
        }
        assertEquals("token-dave-js", token[0]);
    }

    @Test
    public void readDocumentByParam_rejectsAKeyWithoutBizCode() {
        Object[] rejected = new Object[1];
        com.facebook.react.bridge.WritableMap params = com.facebook.react.bridge.Arguments.createMap();
        params.putString("fileUrl", "http://127.0.0.1/files/a.pdf");
        params.putString("key", "k");

        module.readDocumentByParam(params, new PromiseImpl(args -> { }, args -> rejected[0] = args[0]));

        assertEquals("-101", ((com.facebook.react.bridge.ReadableMap) rejected[0]).getString("code"));
    }
}
