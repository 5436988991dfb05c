package com.jallerex.attendance.sdk.utils;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * Picks camera sizes for CameraActivity.
 */
public class CameraUtils {

    /**
     * The largest picture size the camera supports, or null if it lists none.
     */
    public static Camera.Size findBestPictureSize(Camera camera) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (best == null || (long) size.width * size.height > (long) best.width * best.height) {
                best = size;
            }
        }
        return best;
    }

    /**
     * From the camera's "preview-size-values" text ("640x480,1280x720,..."), the size closest to
     * the (landscape) screen resolution; an exact match wins at once. Null if none can be read.
     */
    public static Point findBestPreviewSizeValue(String previewSizeValueString, Point screenResolution) {
        int bestX = 0;
        int bestY = 0;
        int diff = Integer.MAX_VALUE;
        for (String previewSize : previewSizeValueString.split(",")) {
            previewSize = previewSize.trim();
            int dimPosition = previewSize.indexOf('x');
            if (dimPosition < 0) {
                continue;
            }
            int newX;
            int newY;
            try {
                newX = Integer.parseInt(previewSize.substring(0, dimPosition));
                newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
            } catch (NumberFormatException e) {
                continue;
            }
            int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
            if (newDiff == 0) {
                return new Point(newX, newY);
            }
            if (newDiff < diff) {
                bestX = newX;
                bestY = newY;
                diff = newDiff;
            }
        }
        if (bestX > 0 && bestY > 0) {
            return new Point(bestX, bestY);
        }
        return null;
    }
}
