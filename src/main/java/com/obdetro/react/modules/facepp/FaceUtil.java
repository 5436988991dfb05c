/*
 * Turns face-detection results into React Native arrays for JavaScript, and keeps a cache folder
 * of debug snapshots. createFaceArray walks each detected face. It maps the face's box from
 * camera-image pixels to screen dip for the "Position" entry, then doubles the box in place and
 * reports it as "ImagePosition", alongside the pose, quality, eye, brightness and mono attributes.
 * When DEBUG is set, each face also triggers saveToFile, which renders the camera frame to a
 * bitmap, outlines the doubled box in red and writes it under the app cache.
 * deleteAllFacePPImageFiles empties that folder again.
 */
package com.obdetro.react.modules.facepp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.obdetro.react.modules.facepp.camera.CameraPreview;
import com.obdetro.react.modules.facepp.camera.CameraUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.FileUtil;
import com.evsafen.sdk.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import megvii.megfaceandroid.MegfaceAttribute;
import megvii.megfaceandroid.MegfaceAttributeBrightness;
import megvii.megfaceandroid.MegfaceAttributeEyeStatus;
import megvii.megfaceandroid.MegfaceAttributeMono;
import megvii.megfaceandroid.MegfaceAttributeQuality;
import megvii.megfaceandroid.MegfaceFace;
import megvii.megfaceandroid.types.MegfaceImage;

/**
 * 人脸截图文件存取
 */
public class FaceUtil {
    private static final String TAG = FaceUtil.class.getSimpleName();
    /**
     * Public and mutable so callers can switch on per-face snapshots; each detected face then
     * costs a bitmap conversion and a disk write.
     */
    public static boolean DEBUG = false;
    /**
     * Resolved under the app cache directory, so the system may clear these files at any time.
     */
    private static final String FACE_IMAGE_DIRECTORY = "garronix-facepp/images";

    /**
     * Returns one map per face, in list order; an empty list gives an empty array. faceImage
     * supplies the dimensions for the screen mapping, while bitMapImage is read only for debug
     * snapshots.
     */
    public static WritableArray createFaceArray(List<MegfaceFace> megFaces,
                                                 MegfaceImage faceImage,
                                                 MegfaceImage bitMapImage,
                                                 CameraPreview previewView) {

        WritableArray faceArrays = Arguments.createArray();
        WritableMap faceData;
        for (MegfaceFace megFace : megFaces) {
            faceData = Arguments.createMap();
            WritableMap position = Arguments.createMap();
            //转换的位置
            RectF locationInPreview = convertPositionToScreenPosition(megFace, faceImage, previewView);
            //人脸框位置
            if (null != megFace.rect) {
                // Coordinates go to JavaScript as strings, not numbers.
                position.putString("Left", locationInPreview.left + "");
                position.putString("Right", locationInPreview.right + "");
                position.putString("Top", locationInPreview.top + "");
                position.putString("Bottom", locationInPreview.bottom + "");
            }
            faceData.putMap("Position", position);

            //修改人脸框位置，以便截图时候将人脸框也截出来
            RectF newPosition = getTargetRecf(new RectF(megFace.rect.left, megFace.rect.top, megFace
                    .rect.right, megFace.rect.bottom), previewView.getCameraManager().isFront(), faceImage.width);
            megFace.rect.bottom = (int)newPosition.bottom;
            megFace.rect.top = (int)newPosition.top;
            megFace.rect.left = (int)newPosition.left;
            megFace.rect.right = (int)newPosition.right;

            WritableMap attribute = Arguments.createMap();
            //姿态数据
            WritableMap pose = Arguments.createMap();
            if (null != megFace.pose) {
                pose.putDouble("Roll", megFace.pose.roll);
                pose.putDouble("Pitch", megFace.pose.pitch);
                pose.putDouble("Yaw", megFace.pose.yaw);
            }
            attribute.putMap("Pose", pose);

            //图片质量
            MegfaceAttributeQuality quality = (MegfaceAttributeQuality) megFace
                    .attributes.get(MegfaceAttribute.MegfaceAttributeType.QUALITY);

            // A missing attribute gives an empty string here, while the nested maps for eyes and
            // brightness are left empty instead.
            if (null != quality) {
                attribute.putString("Quality", quality.quality + "");
            } else {
                attribute.putString("Quality", "");
            }

            //眼睛状态
            WritableMap eyeStatus = Arguments.createMap();
            MegfaceAttributeEyeStatus eyeStatusData = (MegfaceAttributeEyeStatus) megFace
                    .attributes.get(MegfaceAttribute.MegfaceAttributeType.EYESTATUS);

            if (null != eyeStatusData) {
                eyeStatus.putString("LeftEyeStatus", eyeStatusData.leftEye + "");
                eyeStatus.putString("RightEyeStatus", eyeStatusData.rightEye + "");
            }
            attribute.putMap("EyeStatus", eyeStatus);

            //人脸亮度
            WritableMap brightness = Arguments.createMap();
            MegfaceAttributeBrightness brightnessData = (MegfaceAttributeBrightness) megFace
                    .attributes.get(MegfaceAttribute.MegfaceAttributeType.BRIGHTNESS);
            if (brightnessData != null) {
                brightness.putString("BrightNess", brightnessData.brightness + "");
                brightness.putString("Std", brightnessData.std + "");
            }
            attribute.putMap("Brightness", brightness);

            //人脸黑白
            MegfaceAttributeMono megfaceAttributeMono = (MegfaceAttributeMono) megFace
                    .attributes.get(MegfaceAttribute.MegfaceAttributeType.MONO);
            if (megfaceAttributeMono != null) {
                attribute.putString("Mono", megfaceAttributeMono.mono + "");
            } else {
                attribute.putString("Mono", "");
            }

            faceData.putMap("Attribute", attribute);

            // Reads the already doubled rect, so these values are twice the detector's own
            // coordinates.
            WritableMap imagePosition = Arguments.createMap();
            //人脸框位置
            if (null != megFace.rect) {
                imagePosition.putString("Left", megFace.rect.left + "");
                imagePosition.putString("Right", megFace.rect.right + "");
                imagePosition.putString("Top", megFace.rect.top + "");
                imagePosition.putString("Bottom", megFace.rect.bottom + "");
            }

            faceData.putMap("ImagePosition", imagePosition);

            // trackID goes out as a double, while every box value is a string.
            faceData.putDouble("trackId", megFace.trackID);

            faceArrays.pushMap(faceData);

            if (DEBUG) {
                try {
                    // An IOException while writing the snapshot is dropped, so the array is still
                    // built and returned.
                    saveToFile(ApplicationUtil.getContext(), bitMapImage, newPosition);
                } catch (IOException ignored) {
                }
            }
        }
        Log.d(TAG, "face data to js：" + faceArrays);
        return faceArrays;
    }

    /**
     * Maps a face box from camera-image pixels to screen-relative dip. The matrix mirrors x about
     * the image width, then scales each axis by preview size over image size. Example: with a
     * 640x480 image on a 1080x810 preview, left 100 and right 200 mirror to 540 and 440. mapRect
     * reorders them to 440 and 540, and these scale by 1.6875 to 742.5 and 911.25. Only then is
     * the preview's screen offset added and the pixels converted to dip.
     */
    private static RectF convertPositionToScreenPosition(MegfaceFace match, MegfaceImage image,
                                                         CameraPreview preview) {
        Matrix matrix = new Matrix();
        RectF newRect = new RectF();
        RectF rect = new RectF(match.rect.left, match.rect.top, match.rect.right, match.rect.bottom);
        Log.d(TAG, "转换前MegFace left:" + rect.left + "   right:" + rect.right +
                " top:" + rect.top + " bottom:" + rect.bottom);
        //先水平镜像，再缩放到预览控件大小
        matrix.setScale(-1, 1);
        matrix.postTranslate(image.width, 0);
        matrix.postScale((float) preview.getMeasuredWidth() / image.width,
                (float) preview.getMeasuredHeight() / image.height);
        matrix.mapRect(newRect, rect);
        Log.d(TAG, "转换成相对父控件坐标 MegFace left:" + newRect.left + "   right:" + newRect.right +
                " top:" + newRect.top + " bottom:" + newRect.bottom);
        //他是相对父控件的坐标，需要转换成相对屏幕的坐标
        RectF location = getViewLocationOnScreen(preview);
        newRect.left = newRect.left + location.left;
        newRect.right = newRect.right + location.left;
        newRect.top = newRect.top + location.top;
        newRect.bottom = newRect.bottom + location.top;
        Log.d(TAG, "转换成相对屏幕坐标 MegFace left:" + newRect.left + "   right:" + newRect.right +
                " top:" + newRect.top + " bottom:" + newRect.bottom);
        //注意：接下来要转换为dip
        newRect.left = PixelUtil.toDIPFromPixel(newRect.left);
        newRect.top = PixelUtil.toDIPFromPixel(newRect.top);
        newRect.right = PixelUtil.toDIPFromPixel(newRect.right);
        newRect.bottom = PixelUtil.toDIPFromPixel(newRect.bottom);
        Log.d(TAG, "转换成相对屏幕坐标dip MegFace left:" + newRect.left + "   right:" + newRect.right +
                " top:" + newRect.top + " bottom:" + newRect.bottom);
        return newRect;
    }

    /**
     * Scales the box by two about the origin; the identity scale and the zero translation leave it
     * unchanged before that. Example: (10,20,30,40) becomes (20,40,60,80).
     */
    private static RectF getTargetRecf(RectF rect, boolean isFront, float imageWidth) {
        Matrix matrix = new Matrix();

        float left = rect.left, top = rect.top, right = rect.right,
                bottom = rect.bottom;

        matrix.setScale(1, 1);
        matrix.postTranslate(0, 0);
        // 坐标放大两倍
        matrix.postScale(2, 2);
        RectF newRect = new RectF(0, 0, 0, 0);
        matrix.mapRect(newRect, new RectF(left, top, right, bottom));
        return newRect;
    }

    /**
     * getLocationOnScreen fills x then y of the view's top-left corner. The measured size
     * completes the rect, so the result is meaningful only after the view has been laid out.
     */
    private static RectF getViewLocationOnScreen(View v) {
        RectF location = new RectF();
        int[] locations = new int[2];
        v.getLocationOnScreen(locations);
        location.left = locations[0];
        location.top = locations[1];
        location.bottom = location.top + v.getMeasuredHeight();
        location.right = location.left + v.getMeasuredWidth();
        return location;
    }

    private static File getFacePPImageDirectory(Context context) {
        File dir = new File(context.getCacheDir(), FACE_IMAGE_DIRECTORY);
        return dir;
    }

    /**
     * Removes the snapshots written by saveToFile.
     */
    public static void deleteAllFacePPImageFiles(Context context) {
        final File imageDir = getFacePPImageDirectory(context);
        deleteAllFileInDirectory(imageDir);
    }

    /**
     * Deletes only direct children and ignores any deletion that fails. A missing path, a
     * non-directory, or a listing that comes back null leaves everything as it is.
     */
    public static void deleteAllFileInDirectory(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Returns a file Uri for the snapshot, or null when the frame has no bytes, the bitmap
     * conversion fails, the folder cannot be created or the file cannot be opened; other
     * IOExceptions reach the caller. Each call writes a new file named with a random UUID.
     */
    public static Uri saveToFile(Context context, MegfaceImage previewData, RectF rect) throws IOException {
        if (previewData != null && null != previewData.image && previewData.image.length > 0) {
            Log.d(TAG, "saveToFile start save image data with length:" + previewData.image.length);
            final String pictureName = UUID.randomUUID() + ".jpg";
            Bitmap bitmap = CameraUtil.convertPreviewToBitmap(context, previewData.image, previewData.width, previewData.height);

            // rect is drawn as given, in the bitmap's pixel coordinates, as a red outline that is
            // not filled.
            if (rect != null && bitmap != null) {
                //绘制人脸矩形
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rect, paint);
            }

            if (null != bitmap) {
                BufferedOutputStream bos = null;
                try {
                    File dir = getFacePPImageDirectory(context);
                    // mkdirs creates the nested path when it is missing; if neither check holds,
                    // nothing is written and null is returned.
                    if (dir.exists() || dir.mkdirs()) {
                        File fileForSave = new File(dir, pictureName);
                        bos = new BufferedOutputStream(new FileOutputStream(fileForSave));
                        // bitmap 另存为 png是无损的。
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        Log.d(TAG, "saveToFile success path:" + fileForSave.getAbsolutePath());
                        return Uri.fromFile(fileForSave);
                    }
                    return null;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.d(TAG, "saveToFile have exception when compress bitmap to file msg:" + e.getMessage());
                    return null;
                } finally {
                    // Runs on every exit from the try, including success, so the bitmap is
                    // recycled and cannot be used after this method returns.
                    bitmap.recycle();
                    FileUtil.closeQuietly(bos);
                }
            } else {
                Log.d(TAG, "saveToFile cant load bitmap from camera preview data");
                return null;
            }
        } else {
            Log.d(TAG, "saveToFile no image data!");
            return null;
        }
    }
}
