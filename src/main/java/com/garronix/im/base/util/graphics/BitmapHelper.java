/*
 * Decodes bitmaps from files or resources, optionally scaled to a pixel budget.
 */
package com.garronix.im.base.util.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap 工具类
 */
public class BitmapHelper {
    /**
     * The first pass reads only the bounds; the sample size then comes from a budget of
     * outWidth*outHeight pixels, e.g. 400×300 gives 120000.
     */
    public static Bitmap decodeFile(String filePath, int outWidth, int outHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = ImageUtils.computeSampleSize(options, -1, outWidth * outHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap decodeResource(Resources res, int resourceId) {
        Bitmap bitmap = null;
        try {
            Bitmap _bitmap = BitmapFactory.decodeResource(res, resourceId);
            // The mutable ARGB_8888 copy replaces the decoded bitmap, which is recycled; an
            // OutOfMemoryError leaves the result null.
            bitmap = _bitmap.copy(Bitmap.Config.ARGB_8888, true);
            _bitmap.recycle();
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }
}
