package com.garronix.sharp.android.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * The SignatureView of the current runtime and of the rn30 one, made and driven through
 * the host's UIManager as JavaScript does: props set the pen, a finger draws, "save" emits the file
 * of the pad, "clear" empties it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureJobTest {

    @Test
    public void currentRuntime_padSavesTheStrokesInThePenOfItsProps() throws Exception {
        signAndSave(RNXTestHost.mainContext(), SignatureViewManager.class);
    }

    @Test
    public void rn30Runtime_padSavesTheStrokesInThePenOfItsProps() throws Exception {

        signAndSave(RNXTestHost.rn30Context("sign30"), com.garronix.sharp.android.signature.rn30.SignatureViewManager.class);
    }

    private static void signAndSave(ReactContext context, Class<?> managerClass) throws Exception {
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        WritableMap props = Arguments.createMap();
        props.putString("paintColor", "#0000FF");
        props.putDouble("paintWidth", 6);
        uiManager.createView(31, "SignatureView", 1, props);
        uiManager.setLayout(31, 0, 0, 40, 40);
        assertEquals(managerClass, (context.getViewManager("SignatureView") != null
                ? context.getViewManager("SignatureView") : context.getRN30ViewManager("SignatureView")).getClass());
        SignatureView view = (SignatureView) uiManager.resolveView(31);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 35, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 35, 20, 0));

        Bitmap signed = save(context, uiManager);
        int stroke = signed.getPixel(20, 20);
        assertTrue("blue stroke: " + Integer.toHexString(stroke), Color.blue(stroke) > 200 && Color.red(stroke) < 80);
        assertTrue("white ground", Color.red(signed.getPixel(20, 5)) > 200);

        uiManager.dispatchViewManagerCommand(31, 1, null); // clear
        assertTrue("cleared", Color.red(save(context, uiManager).getPixel(20, 20)) > 200);
    }

    /** "save" (command 2), then the JPEG of the SignatureEvent's file URI. */
    private static Bitmap save(ReactContext context, UIManagerModule uiManager) throws Exception {
        uiManager.dispatchViewManagerCommand(31, 2, null);
        ReactContext.JSCall emitted = context.getJSCalls().get(context.getJSCalls().size() - 1);
        assertEquals("SignatureEvent", emitted.args[0]);
        byte[] jpeg = Files.readAllBytes(new File(Uri.parse((String) emitted.args[1]).getPath()).toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }
}
