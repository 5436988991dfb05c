package com.obdetro.react.modules.facepp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.UIManagerModule;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.modules.facepp.camera.CameraPreview;
import com.obdetro.react.modules.facepp.camera.MVCameraPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The face view (RNXFaceDistinguishView) made as JavaScript makes it tracks the front
 * camera; each preview frame goes through the face detector and reaches JavaScript as a face event,
 * and the frame of a found face is saved through the module's pickImage promise. The current
 * runtime and the RN 0.30 one (a project whose package says rnVersion 0.30).
 */
@RunWith(RobolectricTestRunner.class)
public class FacePPJobTest {
    private static final int TAG = 1901;

    /** A grey NV21 frame; with a face, a skin-coloured block at x 100..164, y 60..140. */
    private static byte[] frame(int width, int height, boolean face) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 60; face && y < 140; y++) {
            for (int x = 100; x < 164; x++) {
                nv21[y * width + x] = (byte) 170;
                int uv = width * height + (y / 2) * width + (x & ~1);
                nv21[uv] = (byte) 150;
                nv21[uv + 1] = (byte) 110;
            }
        }
        return nv21;
    }

    /** Sends the frame to the camera's preview callback (again if it was skipped) until a face event comes. */
    private static ReadableMap nextEvent(ReactContext context, Camera camera, byte[] data) throws Exception {
        int seen = events(context).size();
        for (int i = 0; i < 100; i++) {
            if (i % 25 == 0) {
                shadowOf(camera).invokePreviewCallback(data);
            }
            RNXTestHost.idle(20);
            if (events(context).size() > seen) {
                return (ReadableMap) events(context).get(seen).args[2];
            }
        }
        throw new AssertionError("no face event");
    }

    private static List<ReactContext.JSCall> events(ReactContext context) {
        List<ReactContext.JSCall> out = new ArrayList<>();
        for (ReactContext.JSCall call : context.getJSCalls()) {
            if ("receiveEvent".equals(call.method) && FaceDetectEvent.EVENT_NAME.equals(call.args[1])
                    && ((Number) call.args[0]).intValue() == TAG) {
                out.add(call);
            }
        }
        return out;
    }

    /** pickImage as JavaScript calls it; what the promise settles with. */
    private static Object pick(NativeModule module, int imageId) throws Exception {
        final Object[] out = new Object[1];
        Callback settle = args -> out[0] = args[0];
        Promise promise = new PromiseImpl(settle, settle);
        if (module instanceof FacePPModule) {
            ((FacePPModule) module).pickImage(TAG, imageId, true, promise);
        } else {
            ((com.obdetro.rn30.modules.facepp.FacePPModule) module).pickImage(TAG, imageId, true, promise);
        }
        for (int i = 0; i < 200 && out[0] == null; i++) {
            RNXTestHost.idle(10);
        }
        return out[0];
    }

    private static void trackFaces(ReactContext context, NativeModule module) throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        WritableMap props = Arguments.createMap();
        props.putInt("distinguishTimeInterval", 0);
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        uiManager.createView(TAG, "RNXFaceDistinguishView", 1, props);
        RNXTestHost.idle(50);

        CameraPreview preview = ((MVCameraPreview) uiManager.resolveView(TAG)).getCameraPreview();
        assertTrue(preview.getCameraManager().isFront());
        Field field = CameraPreview.CameraManager.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(preview.getCameraManager());
        Camera.Size size = preview.getCameraManager().getPreviewSize();

        ReadableMap none = nextEvent(context, camera, frame(size.width, size.height, false));
        assertEquals(-1, none.getInt("imageId"));
        assertEquals(0, none.getArray("facesInfo").size());

        ReadableMap found = nextEvent(context, camera, frame(size.width, size.height, true));
        assertEquals(size.width, found.getInt("width"));
        assertEquals(1, found.getArray("facesInfo").size());
        // The face's box in image pixels, doubled as FaceUtil sends it.
        ReadableMap box = found.getArray("facesInfo").getMap(0).getMap("ImagePosition");
        assertEquals("200", box.getString("Left"));
        assertEquals("120", box.getString("Top"));
        assertEquals("328", box.getString("Right"));
        assertEquals("280", box.getString("Bottom"));

        int imageId = found.getInt("imageId");
        String uri = (String) pick(module, imageId);
        assertTrue(new File(Uri.parse(uri).getPath()).length() > 0);
        // Each frame can be picked once.
        assertEquals("404", ((ReadableMap) pick(module, imageId)).getString("code"));

        ((MVCameraPreview) uiManager.resolveView(TAG)).stopTrack();
    }

    @Test
    public void removingThePreviewSizePropLeavesTheViewInBothRuntimes() throws Exception {
        for (ReactContext context : new ReactContext[]{RNXTestHost.mainContext(), RNXTestHost.rn30Context("faceold")}) {
            WritableMap size = Arguments.createMap();
            size.putInt("width", 640);
            size.putInt("height", 480);
            WritableMap props = Arguments.createMap();
            props.putMap("recommendPreviewSize", size);
            UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
            uiManager.createView(TAG, "RNXFaceDistinguishView", 1, props);
            WritableMap removed = Arguments.createMap();
            removed.putNull("recommendPreviewSize");
            uiManager.updateView(TAG, "RNXFaceDistinguishView", removed);
            ((MVCameraPreview) uiManager.resolveView(TAG)).stopTrack();
        }
    }

    @Test
    public void fourFacesFoundAtOnceAreAllFramed() throws Exception {
        MVCameraPreview preview = new MVCameraPreview(RNXTestHost.mainContext());
        List<RectF> faces = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            faces.add(new RectF(10 + 100 * i, 10, 90 + 100 * i, 90));
        }
        preview.refresh(faces, 640, 480);
        assertEquals(4, ((ViewGroup) preview.findViewById(faceppmodule.R.id.face_container)).getChildCount());
    }

    @Test
    public void currentRuntimeReportsTheFacesOfCameraFrames() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        trackFaces(context, context.getNativeModule(FacePPModule.class));
    }

    @Test
    public void rn30RuntimeReportsTheFacesOfCameraFrames() throws Exception {

        ReactContext context = RNXTestHost.rn30Context("faceold");
        trackFaces(context, context.getNativeModule(com.obdetro.rn30.modules.facepp.FacePPModule.class));
    }
}
