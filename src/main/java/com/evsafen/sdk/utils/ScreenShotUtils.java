package com.evsafen.sdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.obdetro.react.utils.screencapture.ScreenCaptureCallBack;
import com.obdetro.react.utils.screencapture.ScreenCaptureUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Screenshots of the screen, a view (or part of it), a web page or a scroll view's content, saved
 * as PNG in the cache (fileName, or a time-stamped name) and, for SAVE_POSITION_ALBUM, also put in
 * the photo album.
 */
public class ScreenShotUtils {

    public static void takePhoneScreenShot(Activity activity, int savePosition, String fileName, ScreenCaptureCallBack callBack) {
        if (activity == null) {
            callBack.onFailure("101", "no activity");
            return;
        }
        takeViewScreenShot(activity.getWindow().getDecorView(), null, savePosition, fileName, callBack);
    }

    /**
     * frame (in the view's coordinates) limits the shot to that part; null takes the whole view.
     */
    public static void takeViewScreenShot(View view, RectF frame, int savePosition, String fileName, ScreenCaptureCallBack callBack) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            callBack.onFailure("102", "view not laid out");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (frame != null) {
            int left = Math.max(0, (int) frame.left);
            int top = Math.max(0, (int) frame.top);
            int width = Math.min(bitmap.getWidth() - left, (int) frame.right);
            int height = Math.min(bitmap.getHeight() - top, (int) frame.bottom);
            if (width <= 0 || height <= 0) {
                callBack.onFailure("103", "frame outside the view");
                return;
            }
            bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
        }
        save(view.getContext(), bitmap, savePosition, fileName, callBack);
    }

    /**
     * wholePage: the whole page as laid out, else the visible part.
     */
    public static void takeWebViewScreenShot(WebView webView, boolean wholePage, int savePosition, String fileName, ScreenCaptureCallBack callBack) {
        if (!wholePage) {
            takeViewScreenShot(webView, null, savePosition, fileName, callBack);
            return;
        }
        int width = webView.getWidth();
        int height = (int) (webView.getContentHeight() * webView.getResources().getDisplayMetrics().density);
        if (width <= 0 || height <= 0) {
            callBack.onFailure("102", "view not laid out");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        save(webView.getContext(), bitmap, savePosition, fileName, callBack);
    }

    /**
     * fullContent: the whole scrolled content, else the visible part.
     */
    public static void takeScrollViewScreenShot(ScrollView scrollView, boolean fullContent, int savePosition, String fileName, ScreenCaptureCallBack callBack) {
        if (!fullContent || scrollView.getChildCount() == 0) {
            takeViewScreenShot(scrollView, null, savePosition, fileName, callBack);
            return;
        }
        View child = scrollView.getChildAt(0);
        if (child.getWidth() <= 0 || child.getHeight() <= 0) {
            callBack.onFailure("102", "view not laid out");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        child.draw(canvas);
        save(scrollView.getContext(), bitmap, savePosition, fileName, callBack);
    }

    private static void save(Context context, Bitmap bitmap, int savePosition, String fileName, ScreenCaptureCallBack callBack) {
        File dir = new File(context.getCacheDir(), "screenshot");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = fileName == null || fileName.isEmpty() ? "screenshot_" + System.currentTimeMillis() + ".png" : fileName;
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            callBack.onFailure("104", "save failed: " + e.getMessage());
            return;
        }
        if (savePosition == ScreenCaptureUtils.SAVE_POSITION_ALBUM) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    if (out != null) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                } catch (IOException e) {
                    callBack.onFailure("105", "album save failed: " + e.getMessage());
                    return;
                }
            }
        }
        callBack.onSuccess(file.getPath(), bitmap.getWidth(), bitmap.getHeight());
    }
}
