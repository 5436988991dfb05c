/*
 * Registers SignatureView with React Native under the name "SignatureView", built on the
 * SimpleViewManager from the com.facebook.rn30 package. The paintWidth and paintColor props pass
 * straight to the view. The "clear" command wipes the drawing. The "save" command renders the
 * signature onto white, empties the private picture directory and writes a JPEG there, then emits
 * the file's URI to JavaScript as a "SignatureEvent". sendEvent depends on the context stored by
 * the latest createViewInstance call.
 */
package com.garronix.sharp.android.signature.rn30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import com.garronix.sharp.android.signature.SignatureView;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.rn30.react.uimanager.SimpleViewManager;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.annotation.Nullable;

public class SignatureViewManager extends SimpleViewManager<SignatureView> {

    /**
     * Replaced on each createViewInstance, so events from any view are emitted through the most
     * recently created view's context. It is null before any view exists.
     */
    private ThemedReactContext mContext;

    private static final String NAME_CLASS = "SignatureView";
    private static final String TAG = "SignatureViewManager";

    private static final int COMMAND_CLEAR = 1;
    private static final int COMMAND_SAVE = 2;

    @Override
    protected SignatureView createViewInstance(ThemedReactContext reactContext) {
        mContext = reactContext;
        SignatureView view = new SignatureView(reactContext);
        return view;
    }

    @ReactProp(name = "paintWidth")
    public void setPaintWidth(SignatureView view, float paintWidth) {
        view.setPaintWidth(paintWidth);
    }

    @ReactProp(name = "paintColor")
    public void setPaintColor(SignatureView view, String paintColor) {
        view.setPaintColor(paintColor);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Command names used from JavaScript map to the ids that receiveCommand switches on, so
        // the two must stay in step.
        return MapBuilder.<String, Integer>of("clear", COMMAND_CLEAR, "save", COMMAND_SAVE);
    }

    @Override
    public void receiveCommand(SignatureView root, int commandId, @Nullable ReadableArray args) {
        // Any other command id is a no-op, and args is unused by both commands.
        switch (commandId) {
            case COMMAND_CLEAR:
                root.clear();
                break;
            case COMMAND_SAVE:
                File signFile = saveBitmapToLocal(root);
                // A null result means the save failed. No event is emitted, so JavaScript receives
                // nothing for that request.
                if (signFile == null) {
                    break;
                }
                Uri uri = Uri.fromFile(signFile);
                Log.e(TAG, "签名文件的路径" + uri.toString());
                sendEvent(uri.toString());
                break;
        }
    }

    private File getSignatureFile() {
        // The app-private directory from getDir (stored as app_picture) is created on first use.
        File parent = ApplicationUtil.getContext().getDir("picture", Context.MODE_PRIVATE);
        // Only the latest signature is kept, because every existing file under the directory is
        // removed before the new name is chosen.
        deleteFiles(parent);
        parent.mkdir();
        // Named from System.currentTimeMillis, so saves within one millisecond would get the same
        // file name.
        File file = new File(parent, System.currentTimeMillis() + ".jpg");
        return file;
    }

    /**
     * Depth-first walk that deletes files only, leaving the directory it starts from and any
     * subdirectories in place.
     */
    private void deleteFiles(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                File f = files[i];
                deleteFiles(f);
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private File saveBitmapToLocal(SignatureView signatureView) {
        File resultSignFile = null;
        try {
            Bitmap bitmap = signatureView.getSignatureBitmap();
            OutputStream outputStream;
            File file = this.getSignatureFile();
            // An RGB_565 bitmap carries no alpha and is initially black. Filling it white first
            // makes the signature's transparent background white in the saved JPEG.
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
            Canvas cacheCanvas = new Canvas(resultBitmap);
            cacheCanvas.drawColor(Color.WHITE);
            cacheCanvas.drawBitmap(bitmap, 0, 0, null);
            outputStream = new FileOutputStream(file);
            // Compressed as JPEG with quality 80.
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();
            // Assigned only after the stream is closed, so an IOException on any earlier step
            // leaves it null and the caller skips the event.
            resultSignFile = file;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        return resultSignFile;
    }


    @Override
    public String getName() {
        return NAME_CLASS;
    }


    private void sendEvent(String path) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("SignatureEvent", path);
    }

}
