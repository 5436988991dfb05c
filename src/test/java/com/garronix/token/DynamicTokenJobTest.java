package com.garronix.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.garronix.token.module.DynamicTokenModule;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * DynamicTokenModule as JavaScript reaches it, on the token library stand-in
 * (ShadowTokenNative). Keys come from a key server on the loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicTokenJobTest {

    private HttpServer keyServer;
    private DynamicTokenModule module;

    @Before
    public void setUp() throws Exception {
        ApplicationUtil.init(RuntimeEnvironment.getApplication());
        // The key server hands each user the key "key-of-<user>".
        keyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        keyServer.createContext("/key", exchange -> {
            String user;
            try {
                user = new JSONObject(read(exchange.getRequestBody())).optString("user");
            } catch (org.json.JSONException e) {
                user = "";
            }
            byte[] body = ("{\"ret\":0,\"data\":{\"key\":\"key-of-" + user + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        keyServer.start();
        DynamicToken.keyUrl = "http://127.0.0.1:" + keyServer.getAddress().getPort() + "/key";

        ReactInstanceManager host = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .setProjectId("token-test")
                .addPackage(new DynamicTokenPackage())
                .build();
        host.createReactContextInBackground();
        ShadowLooper.idleMainLooper();
        module = host.getCurrentReactContext().getNativeModule(DynamicTokenModule.class);
    }

    @After
    public void tearDown() {
        keyServer.stop(0);
    }

    @Test
    public void calcuToken_twoUsersWithTheirOwnKeys_getDifferentSixDigitTokens() throws Exception {
        assertEquals("success", call(p -> module.refreshKey("alice", "t", "c", p)));
        assertEquals("success", call(p -> module.refreshKey("bob", "t", "c", p)));
        assertEquals(Boolean.TRUE, call(p -> module.hasLocalKey("alice", p)));

        ReadableMap alice = (ReadableMap) call(p -> module.calcuToken("alice", p));
        ReadableMap bob = (ReadableMap) call(p -> module.calcuToken("bob", p));

        assertTrue(alice.getString("token").matches("\\d{6}"));
        assertTrue(bob.getString("token").matches("\\d{6}"));
        assertNotEquals(alice.getString("token"), bob.getString("token"));
        int remain = alice.getInt("remainTime");
        assertTrue(remain >= 1 && remain <= 30);
    }

    @Test
    public void calcuToken_rejectsAnEmptyUserAndAUserWithoutKey() throws Exception {
        assertEquals("1007", rejection(p -> module.calcuToken("", p)).get("code"));
        assertEquals(String.valueOf(DynamicToken.ERROR_NO_KEY), rejection(p -> module.calcuToken("carol", p)).get("code"));
    }

    private interface Call {
        void run(Promise promise) throws Exception;
    }

    /** Runs a @ReactMethod and waits for its promise; fails on a rejection. */
    private static Object call(Call c) throws Exception {
        Object[] outcome = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        c.run(new PromiseImpl(args -> {
            outcome[0] = args[0];
            done.countDown();
        }, args -> {
            outcome[1] = args[0];
            done.countDown();
        }));
        assertTrue("no answer", done.await(10, TimeUnit.SECONDS));
        assertEquals("rejected", null, outcome[1]);
        return outcome[0];
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> rejection(Call c) throws Exception {
        Object[] outcome = new Object[1];
        c.run(new PromiseImpl(args -> { }, args -> outcome[0] = args[0]));
        assertNotNull("not rejected", outcome[0]);
        return ((ReadableMap) outcome[0]).toHashMap();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
