/*
 * Adds a caption band beneath an image rather than drawing over it. The text is split into lines,
 * a font size is fitted to the image width, and a taller bitmap is built with the original on top
 * and the lines below it in white. The file overloads decode the image, caption it, then compress
 * and save the result. Separately, setMarkExif stores a string in the EXIF user comment of an
 * image file, which needs API 24 or later.
 */
package com.evsafen.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageMarker {

    public static final String TAG = "ImageMarker";
    /**
     * Characters per caption line. Also substituted when a caller passes a lineCharNum below 5.
     */
    public static final int DEFAULT_LINE_CHAR_NUM = 70;
    public static final int DEFAULT_QUALITY = 85;// [0-100]
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * 给图片串文字水印
     */
    public static Bitmap concatMark(Bitmap originBitmap, String markString, int lineCharNum) {
        // Empty text returns the same bitmap object, not a copy.
        if (TextUtils.isEmpty(markString)) {
            return originBitmap;
        }

        if (lineCharNum < 5) {
            lineCharNum = DEFAULT_LINE_CHAR_NUM;
        }

        // Splits the text into chunks of at most lineCharNum characters, ending a chunk just after
        // the last '|' inside the window when one lies past the chunk start. With lineCharNum 5
        // and "ab|cdefg", the first window holds '|' at index 2, so the first line is "ab|". The
        // next window reaches the end and gives "cdefg".
        List<String> list = new ArrayList<>();
        int p1 = 0;
        int p2 = lineCharNum;
        while (p1 < markString.length()) {
            if (p2 > markString.length()) {
                p2 = markString.length();
            } else {
                int p3 = markString.lastIndexOf('|', p2 - 1);
                if (p3 > p1) {
                    p2 = p3 + 1;
                }
            }
            list.add(markString.substring(p1, p2));
            p1 = p2;
            p2 += lineCharNum;
        }
        int originWidth = originBitmap.getWidth();
        int originHeight = originBitmap.getHeight();

        // The starting size is the width divided by the characters per line, so 1400 / 70 gives 20
        // px.
        int defaultTextSize = originWidth / lineCharNum;
        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(Typeface.SERIF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(defaultTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Step1 : 计算字体大小适配文字
        Rect boundr = new Rect();
        // Repeating the text until it has at least lineCharNum characters lets getTextBounds
        // measure a full-length line even for short captions.
        StringBuilder sb = new StringBuilder(markString);
        while (sb.length() < lineCharNum) {
            sb.append(markString);
        }
        // Steps the size by 1 until a full line is narrower than the image by less than a tenth of
        // its width. E.g. width 1000 needs a text width of 901 to 999. Once a step down has been
        // taken, the first size that fits is kept.
        boolean shrunk = false;
        while (true) {
            textPaint.getTextBounds(sb.toString(), 0, lineCharNum, boundr);
            int textWidth = boundr.width();
            if (originWidth > textWidth && (shrunk || originWidth - textWidth < originWidth / 10)) {
                break;
            }
            if (textWidth < originWidth) {
                defaultTextSize++;
            } else {
                defaultTextSize--;
                shrunk = true;
            }
            textPaint.setTextSize(defaultTextSize);
        }

        // Step2 : 串TEXT图片
        int textHeight = boundr.height();
        // The band height is the larger of the real line count and length / lineCharNum + 1, times
        // the line height. For example, 150 characters at 70 per line reserves at least 3 lines
        // even if '|' breaks produce fewer.
        Bitmap dest =
                Bitmap.createBitmap(originWidth, originHeight
                                + Math.max(list.size(), markString.length() / lineCharNum + 1) * textHeight,
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);

        canvas.drawBitmap(originBitmap, 0.0f, 0.0f, null);

        for (int i = 0; i < list.size(); i++) {
            // With CENTER alignment, x is the horizontal centre. Each baseline sits one more line
            // height below the original image.
            canvas.drawText(list.get(i), originWidth / 2, originHeight + (i + 1) * textHeight, textPaint);
        }

        return dest;
    }

    /**
     * 给图片串文字水印
     */
    public static Bitmap concatMark(Bitmap originBitmap, String markString) {
        return concatMark(originBitmap, markString, DEFAULT_LINE_CHAR_NUM);
    }

    /**
     * 给图片串文字水印并存入指定目录
     */
    public static boolean concatMark(String oriFileName, String markString, String destFileName) {
        return concatMark(oriFileName, markString, destFileName,
                DEFAULT_LINE_CHAR_NUM, DEFAULT_QUALITY, DEFAULT_COMPRESS_FORMAT);
    }

    /**
     * 给图片串文字水印并存入指定目录
     */
    public static boolean concatMark(String oriFileName, String markString, String destFileName, int lineCharNum,
                                     int quality, Bitmap.CompressFormat compressFormat) {
        // Decodes the source, captions it, writes it in the given format and quality, then
        // recycles both bitmaps. Any exception, including one caused by a null bitmap from a
        // failed decode, is logged and returns false.
        try {
            Bitmap oriBitmap = BitmapFactory.decodeFile(oriFileName);
            Bitmap resultBitmap = concatMark(oriBitmap, markString, lineCharNum);

            FileOutputStream fileOutputStream = new FileOutputStream(destFileName);
            resultBitmap.compress(compressFormat, quality, fileOutputStream);
            fileOutputStream.close();
            resultBitmap.recycle();
            oriBitmap.recycle();
        } catch (Exception e) {
            Log.u(TAG, "concatMark error, e = " + e);
            return false;
        }
        return true;
    }

    /**
     * @param exif    ExifInterface设置{@link ExifInterface#TAG_USER_COMMENT}用于存放exifStr
     * @param exifStr exif信息
     * @return 是否设置成功
     */
    public static boolean setMarkExif(ExifInterface exif, String exifStr) {
        if (exif == null || TextUtils.isEmpty(exifStr)) {
            Log.u(TAG, "setMarkExif error, exif or exifStr is null");
            return false;
        }

        // This sets the attribute in memory only. It is written to the file when saveAttributes is
        // called.
        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, exifStr);
        return true;
    }

    /**
     * @param imageFile 图像文件
     * @param exifStr   exif信息
     * @return 是否设置成功
     */
    public static boolean setMarkExif(File imageFile, String exifStr) {
        if (imageFile == null || !imageFile.exists() || TextUtils.isEmpty(exifStr)) {
            Log.u(TAG, "setMarkExif error, imageFile or exifStr is null");
            return false;
        }

        return setMarkExif(imageFile.getAbsolutePath(), exifStr);
    }

    /**
     * @param imageFilePath 图像文件路径
     * @param exifStr       exif信息
     * @return 是否设置成功
     */
    public static boolean setMarkExif(String imageFilePath, String exifStr) {
        if (TextUtils.isEmpty(imageFilePath) || TextUtils.isEmpty(exifStr)) {
            Log.u(TAG, "setMarkExif error, imageFilePath or exifStr is null");
            return false;
        }

        // Build.VERSION_CODES.N is API 24. On earlier versions the method returns false without
        // touching the file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.u(TAG, "setMarkExif error, api level < " + Build.VERSION_CODES.N);
            return false;
        }

        try {
            // Both arguments were already checked and exif is non-null, so the inner call returns
            // true. The result therefore reflects whether opening and saveAttributes succeeded,
            // and an error there is logged and returns false.
            ExifInterface exif = new ExifInterface(imageFilePath);
            boolean result = setMarkExif(exif, exifStr);
            exif.saveAttributes();
            return result;
        } catch (Exception e) {
            Log.u(TAG, "setMarkExif error", e);
            return false;
        }
    }
}
