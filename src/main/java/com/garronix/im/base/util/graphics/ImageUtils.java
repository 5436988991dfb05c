package com.garronix.im.base.util.graphics;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.garronix.im.base.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image type sniffing, sizes, saving.
 */
public class ImageUtils {
    private static final String TAG = "ImageUtils";

    public enum ImageType {
        NONE, JPEG, PNG, GIF, BMP
    }

    /**
     * The type from the first bytes (magic numbers): FFD8 JPEG, 89 50 4E 47 PNG, "GIF" GIF,
     * "BM" BMP.
     */
    public static ImageType adjustImageType(byte[] data) {
        if (data == null || data.length < 2) return ImageType.NONE;
        int b0 = data[0] & 0xff, b1 = data[1] & 0xff;
        if (b0 == 0xFF && b1 == 0xD8) return ImageType.JPEG;
        if (b0 == 'B' && b1 == 'M') return ImageType.BMP;
        if (data.length >= 3 && b0 == 'G' && b1 == 'I' && (data[2] & 0xff) == 'F') return ImageType.GIF;
        if (data.length >= 4 && b0 == 0x89 && b1 == 'P' && (data[2] & 0xff) == 'N' && (data[3] & 0xff) == 'G') {
            return ImageType.PNG;
        }
        return ImageType.NONE;
    }

    /**
     * Bounds of the image at path (outWidth / outHeight), without decoding it.
     */
    public static BitmapFactory.Options getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * Writes the bitmap as JPEG; false on failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) return false;
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogUtil.e(TAG, "saveBitmap", e);
            return false;
        }
    }

    /**
     * Copies the image into the gallery (as GIF or JPEG).
     */
    public static boolean saveToGallery(Context context, File file, boolean isGif) {
        ContentValues values = new ContentValues();
        String name = System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, isGif ? "image/gif" : "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (InputStream in = new FileInputStream(file); OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) return false;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "saveToGallery", e);
            return false;
        }
    }

    /**
     * A background of colour normal that shows pressed while pressed.
     */
    public static StateListDrawable createBGSelector(int normal, int pressed) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        drawable.addState(new int[]{}, new ColorDrawable(normal));
        return drawable;
    }

    /**
     * The power-of-two sample size that keeps the decoded image within maxNumOfPixels (and
     * minSideLength when not -1).
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth, h = options.outHeight;
        int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upper = minSideLength == -1 ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initial = upper < lower ? lower : (maxNumOfPixels == -1 && minSideLength == -1 ? 1 : (minSideLength == -1 ? lower : upper));
        int size = 1;
        while (size < initial) size <<= 1;
        return size;
    }
}
