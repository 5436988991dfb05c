/*
 * Starts the system camera on a new file in the public Pictures directory. When the activity
 * result arrives, the photo goes one of two ways: to the photo editor, or, when ForbidSendImage
 * forbids it and the remote config flag does not override, straight to a watermarked copy. The
 * final path leaves through an EventBus NewPictureEdit event. The activity's onActivityResult must
 * forward results to cameraBack and editBack. These share paths through the static sCameraPath and
 * sOutEditPath, so a second capture started before the first finishes overwrites them.
 */
package com.garronix.im.btalk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.prisavo.photoeditor.PhotoEditorActivity;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.common.ForbidSendImage;
import com.garronix.im.permission.PermissionDispatcher;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.photo.ImageMarkerManager;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.FileUtil;
import com.evsafen.sdk.utils.ImageMarker;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BeeswaxPhotoHelper {
    private static final int QUALITY = 85;

    private static final int MAX_CREATE_TIMES = 5;
    private static final String TAG = "BeeswaxPhotoHelper";
    /**
     * Request codes are PermissionDispatcher's code with bit 0x100 set; the callbacks below
     * compare incoming results against them.
     */
    private static final int CAMERA_CODE = PermissionDispatcher.getRequestCode() | 0x100;
    private static final int EDIT_CODE = PermissionDispatcher.getRequestCode() | 0x100;

    /**
     * Holds the captured file, or the source passed to toEdit; cameraBack and editBack delete this
     * file when the user cancels.
     */
    private static String sCameraPath;
    private static String sOutEditPath;

    /**
     * Read from the "app_config" JSON; when true, cameraBack skips the direct watermark route even
     * if ForbidSendImage forbids editing.
     */
    private static boolean configIgnoreShopStaffNoEdit = false;

    static {
        // Reads the config once when the class loads and again on every config change, so the flag
        // follows remote updates without a restart.
        updateConfig();
        ConfigCenter.getInstance().registConfigChangeListener(() -> {
            updateConfig();
        });
    }

    private static void updateConfig() {
        JSONObject appConfig = ConfigCenter.getInstance().getJsonObjectConfig("app_config");
        // A missing app_config leaves the previous value in place instead of resetting it to
        // false.
        if (appConfig != null) {
            configIgnoreShopStaffNoEdit = appConfig.optBoolean("ignoreShopStaffNoEdit", false);
        }
    }

    public static boolean openCamera(Activity activity) {
        Log.d(TAG, "startCamera()");

        // The capture is written to external storage, so without mounted storage it shows a toast
        // and returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photoFile = null;
            try {
                File storageDir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

                //有些手机不会自动创建文件夹

                storageDir.mkdirs();
                String outPath = UUID.randomUUID().toString();
                int count = 0;
                // after MAX_CREATE_TIMES attempts the last candidate is used even if it exists
                while (true) {
                    // Candidate names are uuid.jpg, then uuid1.jpg, uuid2.jpg and so on; if
                    // uuid.jpg exists, count becomes 1 and uuid1.jpg is tried next.
                    String outFileName = (count == 0) ? outPath + ".jpg" : outPath + count + ".jpg";
                    photoFile = new File(storageDir, outFileName);
                    if (!photoFile.exists() || ++count >= MAX_CREATE_TIMES) {
                        // createNewFile returns false for an existing file instead of throwing, so
                        // only an IOException leads to the failure toast below.
                        photoFile.createNewFile();
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "create new file exception", e);
                photoFile = null;
            }

            if (photoFile == null) {
                ShadowToast.show(Toast.makeText(activity, "系统相机开启异常", Toast.LENGTH_LONG));
                return false;
            }

            sCameraPath = photoFile.getAbsolutePath();

            //parse Uri
            Uri photoUri = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                photoUri = FileProvider
                        .getUriForFile(ApplicationUtil.getContext(),
                                activity.getPackageName() + ".provider",
                                photoFile);
            } else {
                photoUri = Uri.fromFile(photoFile);

            }
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            if (photoIntent.resolveActivity(activity.getPackageManager()) == null) {
                //couldn't open camera app
                ShadowToast.show(Toast.makeText(activity, "系统相机开启异常", Toast.LENGTH_LONG));
                return false;
            }

            activity.startActivityForResult(photoIntent, CAMERA_CODE);
            return true;
        } else {
            ShadowToast.show(Toast.makeText(activity, "没有SD卡", Toast.LENGTH_LONG));
            return false;
        }
    }

    /**
     * Results with other request codes return at once, so the activity can forward every result
     * here. A cancelled capture deletes the prepared file.
     */
    public static void cameraBack(Activity activity, int requestCode, int resultCode, final Intent data) {
        if (requestCode != CAMERA_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            File file = sCameraPath == null ? null : new File(sCameraPath);
            if (file != null && file.exists()) {
                file.delete();
            }
            return;
        }

        if (sCameraPath == null) {
            return;
        }

        // Direct watermark route: the photo skips the editor. A fresh markUuid is bound in
        // ImageMarkerManager, and jsMarkResult later delivers the mark and EXIF strings for it. If
        // the mark fails or cannot be merged, the raw photo is copied to toPath so a picture is
        // still posted; nothing is posted only when the copy also fails.
        if (!configIgnoreShopStaffNoEdit && ForbidSendImage.isForbid()) {
            final String source = sCameraPath;

            String markUuid = UUID.randomUUID().toString();

            // The watermarked copy goes to the app's external files directory under the mark's
            // uuid, leaving the captured file in Pictures untouched.
            File outFile = new File(FileUtils.getExternalFilesDir(activity), markUuid + ".jpg");

            final String fromPath = source;
            final String toPath = outFile.getAbsolutePath();

            ImageMarkerManager.getInstance().bind(RnxInitHelper.mainProjectId, true,
                    markUuid, "photo", null);

            ImageMarkerManager.getInstance().jsMarkResult(markUuid, (ok, result, errMsg) -> {
                if (!ok) {
                    //失败处理，copy拍照文件
                    if (FileUtil.copyFileTo(new File(source), new File(toPath))) {
                        EventBus.getDefault().post(new EventBusEvent.NewPictureEdit(toPath));
                    } else {
                        Log.u(TAG, "copyFileTo failed form " + fromPath + " to " + toPath);
                    }
                    return;
                }

                if (ImageMarker.concatMark(source, result.markString, toPath)) {
                    Log.i(TAG, "concatMark success form " + fromPath + " to " + toPath);
                    ImageMarker.setMarkExif(toPath, result.exifString);
                    EventBus.getDefault().post(new EventBusEvent.NewPictureEdit(toPath));
                } else {
                    boolean copy = FileUtil.copyFileTo(new File(source), new File(toPath));
                    if (copy) {
                        Log.u(TAG, "concatMark failed copyfile success form " + fromPath + " to " + toPath);
                        EventBus.getDefault().post(new EventBusEvent.NewPictureEdit(toPath));
                    } else {
                        Log.u(TAG, "concatMark and copyfile failed form " + fromPath + " to " + toPath);
                    }
                }
            });

            return;
        }
        toEdit(activity, sCameraPath, "photo");
    }

    /**
     * Also callable with any source path: it overwrites sCameraPath, so a cancel later seen by
     * editBack deletes that source file.
     */
    public static void toEdit(Activity activity, String source, String photoType) {
        File outFile = new File(FileUtils.getExternalFilesDir(activity), UUID.randomUUID().toString() + ".jpg");
        sOutEditPath = outFile.getAbsolutePath();
        sCameraPath = source;

        String markUuid = UUID.randomUUID().toString();
        ImageMarkerManager.getInstance().bind(RnxInitHelper.mainProjectId, true,
                markUuid, photoType, null);
        // The editor reads the source, writes a JPEG at quality 85 to sOutEditPath, and uses the
        // watermark bound just above under markUuid.
        PhotoEditorActivity.Launcher launcher = new PhotoEditorActivity.Launcher()
                .setSourceImage(sCameraPath)
                .setTargetImage(sOutEditPath)
                .setQuality(QUALITY)
                .setWatermarkUuid(markUuid);
        launcher.launchForResult(activity, EDIT_CODE);
    }

    public static void editBack(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != EDIT_CODE) {
            return;
        }
        // On cancel only the source file is removed; nothing is posted.
        if (Activity.RESULT_OK != resultCode) {
            //remove camera file
            File file = sCameraPath == null ? null : new File(sCameraPath);
            if (file != null && file.exists()) {
                file.delete();
            }
            return;
        }

        // Success publishes the editor's output path, not the original capture.
        EventBus.getDefault().post(new EventBusEvent.NewPictureEdit(sOutEditPath));
    }

    private static void log(long start, boolean success) {
        JSONObject ext = null;
        try {
            ext = new JSONObject()
                    .put("is_forbid", ForbidSendImage.isForbid())
                    .put("success", success);
        } catch (JSONException e) {

        }
        WmonitorUtils.average("app_get_watermark_content", System.currentTimeMillis() - start, ext, null);
    }
}
