package com.obdetro.react.modules.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.evsafen.sdk.utils.ImageMarker;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.Arguments;
import com.obdetro.adapter.ArgumentsExt;
import com.obdetro.react.activity.RNXActivity;
import com.obdetro.react.init.DefaultFlowManager;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.ReactIniter;
import com.obdetro.react.init.RnxAdrInitHelper;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** RNXImageManager picks and takes pictures and takes screenshots; ImageMarkerModule's watermark switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoJobTest {

    private interface Call {
        void run(Promise promise);
    }

    /** The React screen of the main project, current activity of its host. */
    private static RNXActivity screen() {
        Intent intent = new Intent().putExtra(DefaultFlowManager.INTENT_REACT_INITER,
                ReactIniter.getBuilder().setProjectID(RnxInitHelper.mainProjectId).setModuleName("naive").build());
        return Robolectric.buildActivity(RNXActivity.class, intent).setup().visible().get();
    }

    /** What the promise settled with: the resolved value, or "rejected: " and the rejection's code. */
    private static Object settle(Call call, Runnable meanwhile) throws Exception {
        final Object[] result = new Object[1];
        call.run(new PromiseImpl(new Callback() {
            @Override
            public void invoke(Object... args) {
                result[0] = args[0];
            }
        }, new Callback() {
            @Override
            public void invoke(Object... args) {
                result[0] = "rejected: " + ((ReadableMap) args[0]).getString("code");
            }
        }));
        RNXTestHost.idle(20);
        meanwhile.run();
        for (int i = 0; i < 100 && result[0] == null; i++) {
            RNXTestHost.idle(20);
        }
        return result[0];
    }

    /** An app of the device whose screen answers the filter's intents. */
    private static void installHandler(ReactContext context, IntentFilter filter, String packageName) throws Exception {
        ComponentName screen = new ComponentName(packageName, packageName + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    /** The user refuses the permissions the screen asks for. */
    private static void refusePermissions(Activity activity) {
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void screenshotOfTheCurrentScreenIsSaved() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        screen();

        ReadableMap shot = (ReadableMap) settle(p -> context.getNativeModule(PhotoModule.class).screenshot(0, p), () -> { });
        assertTrue(new File(shot.getString("path")).length() > 0);
        assertTrue(shot.getInt("width") > 0);
    }

    @Test
    public void pickedPictureComesBackOnceStorageMayBeRead() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        PhotoModule module = context.getNativeModule(PhotoModule.class);
        RNXActivity activity = screen();
        Application app = (Application) context.getApplicationContext();
        IntentFilter gallery = new IntentFilter(Intent.ACTION_PICK);
        gallery.addDataScheme("content");
        installHandler(context, gallery, "com.example.gallery");

        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("rejected: 104", settle(p -> module.selectPicture(false, p),
                () -> refusePermissions(activity)));

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("", settle(p -> module.selectPicture(false, p), () -> {
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        }));
        Uri picked = Uri.parse("content://media/external/images/media/17");
        assertEquals(picked.toString(), settle(p -> module.selectPicture(false, p), () -> {
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        }));
    }

    @Test
    public void interruptedStoragePermissionRequestRejectsThePick() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        PhotoModule module = context.getNativeModule(PhotoModule.class);
        RNXActivity activity = screen();
        shadowOf((Application) context.getApplicationContext()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // An interrupted request comes back with empty arrays.
        assertEquals("rejected: 104", settle(p -> module.selectPicture(false, p), () -> activity.onRequestPermissionsResult(
                shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0])));
    }

    @Test
    public void takenPhotoComesBackMarkedWhileTheMarkerSwitchIsOn() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        PhotoModule module = context.getNativeModule(PhotoModule.class);
        ImageMarkerModule marker = context.getNativeModule(ImageMarkerModule.class);
        RNXActivity activity = screen();
        Application app = (Application) context.getApplicationContext();
        installHandler(context, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera");
        // As on a device, Pictures lies in the external storage the provider's external-path serves; the
        // provider's roots are read again from this test's storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("rejected: 101", settle(p -> module.takePhoto(false, p),
                () -> refusePermissions(activity)));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // The camera app writes a 120x80 red picture at the output Uri it was given.
        Runnable camera = () -> {
            Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            // The app's FileProvider Uri names a file in the device's Pictures folder.
            assertEquals(context.getPackageName() + ".provider", output.getAuthority());
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        };
        WritableMap params = Arguments.createMap();
        params.putBoolean("enableWatermark", true);
        params.putString("watermarkUuid", "visit-12");

        // Switched off, the photo comes back as the camera wrote it.
        settle(p -> marker.enable(false, p), () -> { });
        assertFalse(RnxAdrInitHelper.imageMarkerEnable);
        String plain = (String) settle(p -> module.takePhotoV2(params, p), camera);
        assertEquals(80, BitmapFactory.decodeFile(Uri.parse(plain).getPath()).getHeight());

        // Switched on, JavaScript is asked for the mark, which is drawn below the picture.
        assertEquals(true, settle(p -> marker.enable(true, p), () -> { }));
        int before = context.getJSCalls().size();
        String marked = (String) settle(p -> module.takePhotoV2(params, p), () -> {
            camera.run();
            List<ReactContext.JSCall> calls = context.getJSCalls();
            for (ReactContext.JSCall call : calls.subList(before, calls.size())) {
                ReadableMap request = call.args.length > 1 && call.args[1] instanceof ReadableMap ? (ReadableMap) call.args[1] : null;
                if (RnxBridgeManager.EVENT_REQUEST.equals(call.args[0]) && ImageMarkerManager.RESULT_KEY.equals(request.getString("name"))) {
                    assertEquals("visit-12", request.getMap("params").getString("watermarkUuid"));
                    assertEquals("photo", request.getMap("params").getMap("params").getString("pictureType"));
                    try {
                        // JavaScript answers through the host's bridge module
                        context.getNativeModule(RnxBridgeModule.class).response(request.getString("requestId"), ArgumentsExt.fromJsonObject(new JSONObject().put("status", 0)
                                .put("data", new JSONObject().put("markString", "Store 12|2026-12-16 09:30").put("exifString", "visit 12").put("lineCharNum", 12))));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        String path = Uri.parse(marked).getPath();
        Bitmap result = BitmapFactory.decodeFile(path);
        assertEquals(120, result.getWidth());
        assertTrue(result.getHeight() > 80);
        assertTrue(Color.red(result.getPixel(60, 40)) > 200);
        boolean text = false;
        for (int x = 0; x < 120; x++) {
            for (int y = 81; y < result.getHeight(); y++) {
                text |= Color.green(result.getPixel(x, y)) > 200;
            }
        }
        assertTrue("white mark text below the picture", text);
        assertEquals(Base64.encodeToString("visit 12".getBytes(), Base64.NO_WRAP),
                new ExifInterface(path).getAttribute(ExifInterface.TAG_USER_COMMENT));
    }

    @Test
    public void markOnANarrowPictureIsDrawnBelowIt() throws Exception {
        // A thumbnail-sized picture with the default 70 characters per line.
        Bitmap[] marked = new Bitmap[1];
        Thread marking = new Thread(() -> marked[0] = ImageMarker.concatMark(
                Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888), "Store 12 2026-12-16 09:30"));
        marking.setDaemon(true);
        marking.start();
        marking.join(10000);
        assertTrue("marked within 10 s", marked[0] != null && marked[0].getHeight() > 80);
    }
}
