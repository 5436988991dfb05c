package com.garronix.sharp.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.garronix.sharp.android.signature.SignatureView;
import com.garronix.sharp.android.signature.SignatureViewManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sharp app's TestModule and SignatureView manager on the React Native host, reached as
 * JavaScript reaches them: modules from the running host's context, views through the UIManager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class SharpReactHostTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ReactContext context;

    @Before
    public void setUp() {
        ApplicationUtil.init(RuntimeEnvironment.getApplication());
        ReactInstanceManager host = ReactInstanceManager.builder()
                .setApplication(RuntimeEnvironment.getApplication())
                .setProjectId("sharp-test")
                .addPackage(new MainReactPackage())
                .addPackage(new ReactPackage() {
                    @Override
                    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                        return Arrays.<NativeModule>asList(new TestModule(reactContext));
                    }

                    @Override
                    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                        return Arrays.<ViewManager>asList(new SignatureViewManager());
                    }
                })
                .build();
        host.createReactContextInBackground();
        ShadowLooper.idleMainLooper();
        context = host.getCurrentReactContext();
    }

    /** Calls a promise method and returns {"resolve", value} or {"reject", {code, message}}. */
    private static List<Object> call(java.util.function.Consumer<PromiseImpl> method) {
        List<Object> out = new ArrayList<>();
        method.accept(new PromiseImpl(args -> { out.add("resolve"); out.add(args[0]); },
                args -> { out.add("reject"); out.add(args[0]); }));
        return out;
    }

    @Test
    public void getString_resolvesTheFileText_andKeepsTheFirstReadOfAPath() throws Exception {
        TestModule module = (TestModule) context.getNativeModule("TestModule");
        File file = tmp.newFile("page.json");
        Files.write(file.toPath(), "{\"page\":1}".getBytes(StandardCharsets.UTF_8));

        assertEquals(Arrays.asList("resolve", "{\"page\":1}"), call(p -> module.getString(file.getPath(), p)));

        // a second read of the same path comes from the module's cache, not from the changed file
        Files.write(file.toPath(), "{\"page\":2}".getBytes(StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("resolve", "{\"page\":1}"), call(p -> module.getString(file.getPath(), p)));
    }

    @Test
    public void getString_ofAMissingFile_rejectsWithCodeMinusOne() {
        TestModule module = context.getNativeModule(TestModule.class);
        List<Object> result = call(p -> module.getString(new File(tmp.getRoot(), "none.json").getPath(), p));
        assertEquals("reject", result.get(0));
        assertEquals("-1", ((ReadableMap) result.get(1)).getString("code"));
    }

    @Test
    public void signatureView_drawsInThePaintColourOfItsProps_andSaveEmitsTheSavedFile() throws Exception {
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        WritableMap props = Arguments.createMap();
        props.putString("paintColor", "#FF0000");
        props.putDouble("paintWidth", 8);
        uiManager.createView(7, "SignatureView", 1, props);
        SignatureView view = (SignatureView) uiManager.resolveView(7);
        view.layout(0, 0, 40, 40);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 35, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 35, 20, 0));

        // "save" (command 2) writes the pad as a JPEG on white and emits its file URI
        uiManager.dispatchViewManagerCommand(7, 2, null);

        ReactContext.JSCall emitted = context.getJSCalls().get(context.getJSCalls().size() - 1);
        assertEquals("emit", emitted.method);
        assertEquals("SignatureEvent", emitted.args[0]);
        byte[] jpeg = Files.readAllBytes(new File(Uri.parse((String) emitted.args[1]).getPath()).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int stroke = saved.getPixel(20, 20);
        assertTrue("stroke is red: " + Integer.toHexString(stroke), Color.red(stroke) > 200 && Color.green(stroke) < 80);
        int blank = saved.getPixel(20, 2);
        assertTrue("background is white: " + Integer.toHexString(blank), Color.green(blank) > 200);
    }
}
