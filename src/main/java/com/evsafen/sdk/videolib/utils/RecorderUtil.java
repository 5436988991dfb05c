package com.evsafen.sdk.videolib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecorderUtil {

    /**
     * Directory of the recorded videos and their thumbnails.
     */
    public static File getVideoDir(Context context) {
        File base = context.getExternalFilesDir("video");
        if (base == null) {
            base = new File(context.getFilesDir(), "video");
        }
        if (!base.exists()) {
            base.mkdirs();
        }
        return base;
    }

    public static String newVideoPath(Context context) {
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".mp4";
        return new File(getVideoDir(context), name).getPath();
    }

    /**
     * The first frame of the video saved as a JPEG beside it ("video.mp4" gives "video.jpg"); ""
     * when no frame can be read.
     */
    public static String getThumbPath(Context context, String videoPath) {
        if (videoPath == null || !new File(videoPath).exists()) {
            return "";
        }
        int dot = videoPath.lastIndexOf('.');
        File thumb = new File((dot > videoPath.lastIndexOf(File.separatorChar) ? videoPath.substring(0, dot) : videoPath) + ".jpg");
        if (thumb.exists()) {
            return thumb.getPath();
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return "";
            }
            try (FileOutputStream out = new FileOutputStream(thumb)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return thumb.getPath();
        } catch (RuntimeException | IOException e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
