/*
 * Serves web view file-upload requests with an image taken by the camera or picked through a
 * content chooser. addActivityResult must run first: it stores the React context and registers the
 * activity-result listener that the rest of the class depends on. onShowFileChooser or
 * onShowFileChooserAboveL then stores a pending ValueCallback and shows a dialog with camera,
 * album and cancel options. Each option launches an activity under its own request code, and the
 * listener sends the result to whichever callback is pending, then clears it. A missing
 * permission, a failed launch or a cancel sends null to the pending callbacks instead.
 */
package com.obdetro.react.views.hywebview.helper;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.react.views.dialog.SelectDialog;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import java.io.File;

public class ImageChooserHelper {
    private static final String TAG = "ImageChooserHelper";
    /**
     * The two request codes let the listener tell a camera capture (300001) from a chooser pick
     * (300002).
     */
    private static final int FILECHOOSER_RESULTCODE = 300001;
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 300002;

    private ReactApplicationContext reactContext;
    /**
     * Pending callback for the array form; it is cleared after each delivery so a later result
     * cannot answer it twice.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ValueCallback<Uri> uploadMessage;
    /**
     * URI of the file the camera writes to, set by openCamera; results for the camera code are
     * read from here, not from the returned intent.
     */
    private Uri imageUri;

    public void addActivityResult(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
        reactContext.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // Results with any other request code belong to other components and are ignored.
                if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5 || requestCode == FILECHOOSER_RESULTCODE) {
                    if (null == uploadMessage && null == uploadMessageAboveL) return;
                    // Worked cases: a non-OK result gives null, the camera code gives imageUri,
                    // and the chooser code gives the intent's data URI, or null when no intent
                    // came back.
                    Uri result = resultCode != Activity.RESULT_OK ? null : requestCode == FILECHOOSER_RESULTCODE ? imageUri : data == null ? null : data.getData();
                    // The array callback takes priority and builds its own result, so the value
                    // computed above is used only by the single-URI callback.
                    if (uploadMessageAboveL != null) {
                        onActivityResultAboveL(requestCode, resultCode, data);
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(result);
                        uploadMessage = null;
                    }
                }
            }

            @Override
            public void onNewIntent(Intent intent) {
            }
        });
    }

    /**
     * Builds the array answer: null unless the result is OK, the clip items or data string for the
     * chooser, and a single imageUri for the camera.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
                if (null != data) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // One URI per clip item; for example, three picked images give an array of
                    // length three.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    // A data string, when present, replaces any clip-data array with a one-element
                    // array.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            if (requestCode == FILECHOOSER_RESULTCODE) {
                results = new Uri[]{imageUri};
            }
        }
        uploadMessageReceive(results);
    }

    /**
     * Does nothing when no array callback is pending, which lets every failure path call it
     * unconditionally.
     */
    private void uploadMessageReceive(Uri[] results) {
        if (null != uploadMessageAboveL) {
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    /**
     * Stores an untyped callback as the single-URI callback.
     */
    public void onShowFileChooser(ValueCallback uploadFile) {
        uploadMessage = uploadFile;
        showPhotoDialog(reactContext);
    }

    public void onShowFileChooserAboveL(ValueCallback<Uri[]> uploadFile) {
        uploadMessageAboveL = uploadFile;
        showPhotoDialog(reactContext);
    }

    /**
     * Every listener dismisses the dialog after acting, and cancel sends null to both kinds of
     * callback.
     */
    private void showPhotoDialog(final ReactApplicationContext reactContext) {
        SelectDialog dialog = new SelectDialog(reactContext.getCurrentActivity(), new SelectDialog.CameraOpenListener() {
            @Override
            public void onClick(SelectDialog dialog) {
                openCamera(reactContext);
                dialog.dismiss();
            }
        }, new SelectDialog.AblumOpenListener() {
            @Override
            public void onClick(SelectDialog dialog) {
                openImageChooser(reactContext);
                dialog.dismiss();
            }
        }, new SelectDialog.DialogCancelListener() {
            @Override
            public void onClick(SelectDialog dialog) {
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessageReceive(null);
                dialog.dismiss();
            }
        });
        // Touches outside are ignored, so the dialog can close only through one of its three
        // listeners.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void openCamera(ReactApplicationContext reactContext) {
        // On API 23 and above, both the camera and external-storage write permissions are
        // required; if either is missing, a toast is shown and null is delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(reactContext.getCurrentActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(reactContext.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ShadowToast.show(Toast.makeText(reactContext.getCurrentActivity(), "请打开应用的拍照权限", Toast.LENGTH_LONG));
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessageReceive(null);
                return;
            }
        }
        // The file is named after the current time in milliseconds and placed at the root of
        // external storage.
        File imageFile = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        // On API 24 and above, the URI comes from the FileProvider whose authority is the package
        // name plus ".provider"; older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(reactContext, reactContext.getApplicationContext().getPackageName() + ".provider", imageFile);
        } else {
            imageUri = Uri.fromFile(imageFile);
        }
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app where to save the image, which is why the listener
        // returns imageUri for this request code.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        try {
            // A launch failure is logged and the pending callbacks get null.
            reactContext.getCurrentActivity().startActivityForResult(captureIntent, FILECHOOSER_RESULTCODE);
        } catch (Exception e) {
            Log.u(TAG, e.getMessage());
            if (null != uploadMessage) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessageReceive(null);
        }
    }

    /**
     * Only the external-storage write permission is checked for the chooser path.
     */
    private void openImageChooser(ReactApplicationContext reactContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(reactContext.getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ShadowToast.show(Toast.makeText(reactContext.getCurrentActivity(), "请打开应用的相册权限", Toast.LENGTH_LONG));
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessageReceive(null);
                return;
            }
        }
        // Asks for any openable image, wrapped in the system chooser; its result arrives under the
        // chooser code, so the listener reads it from the returned intent.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        try {
            reactContext.getCurrentActivity().startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        } catch (Exception e) {
            Log.u(TAG, e.getMessage());
            if (null != uploadMessage) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessageReceive(null);
        }
    }
}
