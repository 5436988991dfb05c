package com.obdetro.react.modules.facepp.camera;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Camera preview frames (NV21) as bitmaps.
 */
public class CameraUtil {

    /** An ARGB bitmap of the frame; null when the data is shorter than the size says. */
    public static Bitmap convertPreviewToBitmap(Context context, byte[] nv21, int width, int height) {
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int y = 0; y < height; y++) {
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int r = clamp((int) (1.164f * luma + 1.596f * v));
                int g = clamp((int) (1.164f * luma - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * luma + 2.018f * u));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
