/*
 * Builds a watermark strip from text and widens each video frame with it. prepare splits the text
 * into lines, draws them on a black bitmap as wide as the frame is tall, and converts that bitmap
 * through NV21 into a rotated NV12 marker. It also fixes the output size. mark then places each
 * kept frame row next to the matching marker row and writes both chroma planes, so the output is
 * the even-cropped frame width plus the marker width. prepare must run before mark, and after
 * release mark throws until prepare runs again.
 */
package com.evsafen.sdk.videolib.media.recorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import com.evsafen.sdk.videolib.media.jni.WaterYuvUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders the mark text into a bitmap and appends it as a strip beside NV12 frames.
 */

public class VideoMarker {
    private static final String TAG = "VideoMarker";
    private static final int MAX_LINE_CHARS = 70;

    private final String mMarkString;
    private final int mFrameWidth;
    private final int mFrameHeight;
    /**
     * Rotated NV12 marker image. Null means not prepared or released; an empty array means there
     * is no text.
     */
    private byte[] mMarker;
    private byte[] mNV12Marked;
    private int mMarkerWidth;
    private int mMarkerHeight;
    /**
     * Input size rounded down to even, because 4:2:0 chroma covers 2x2 blocks; for a 1281x721
     * input only 1280x720 is copied.
     */
    private int mAdjustFrameWidth;
    private int mAdjustFrameHeight;
    private int mOutputWidth;
    private int mOutputHeight;
    /**
     * Luma size of the uncropped input, which is where the NV21 VU plane starts, so odd-sized
     * frames still find their chroma.
     */
    private int mFrameSize;
    private int mMarkerFrameSize;
    private int mOutputFrameSize;

    /**
     * @param markString text to mark
     * @param frameWidth input frame width
     * @param frameHeight input frame height
     */
    public VideoMarker(String markString, int frameWidth, int frameHeight) {
        mMarkString = markString;
        mFrameWidth = frameWidth;
        mFrameHeight = frameHeight;
    }

    public void prepare() {
        mAdjustFrameWidth = mFrameWidth - mFrameWidth % 2;
        mAdjustFrameHeight = mFrameHeight - mFrameHeight % 2;
        mFrameSize = mFrameWidth * mFrameHeight;

        // With no text the output is the cropped frame alone; mMarker is set non-null so mark
        // passes its prepared check, and the mMarkerWidth > 0 branches skip the strip.
        if (TextUtils.isEmpty(mMarkString)) {
            mMarkerWidth = 0;
            mMarkerHeight = 0;
            mMarker = new byte[0];
            mOutputWidth = mAdjustFrameWidth;
            mOutputHeight = mAdjustFrameHeight;
            mMarkerFrameSize = 0;
            mOutputFrameSize = mOutputWidth * mOutputHeight;
            mNV12Marked = new byte[mOutputFrameSize * 3 / 2];
            return;
        }

        // The strip is drawn horizontally and then turned a quarter turn, so the bitmap width
        // becomes the marker height and has to match the frame height.
        final int w = mFrameHeight;

        List<String> strings = new ArrayList<>();
        // Lines hold at most MAX_LINE_CHARS characters. A longer line is cut at the last '|' at or
        // before that point, and the '|' starts the next line; with no such '|', it is cut there.
        for (int start = 0, end = 0; end < mMarkString.length(); ) {
            end = Math.min(start + MAX_LINE_CHARS, mMarkString.length());
            if (end != mMarkString.length()) {
                int sep = mMarkString.lastIndexOf('|', end);
                end = sep > start ? sep : end;
            }
            strings.add(mMarkString.substring(start, end));
            start = end;
        }

        TextPaint p = new TextPaint();
        p.setTypeface(Typeface.SERIF);
        p.setColor(Color.WHITE);
        p.setTextSize(w / (float) MAX_LINE_CHARS);// init
        p.setAntiAlias(true);
        p.setDither(true);
        p.setFilterBitmap(true);
        p.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        // Repeat the text until it has at least MAX_LINE_CHARS characters, so the measuring call
        // below can always read that many.
        StringBuilder sb = new StringBuilder(mMarkString);
        while (sb.length() < MAX_LINE_CHARS) {
            sb.append(mMarkString);
        }
        String s = sb.toString();

        // Size the font so that MAX_LINE_CHARS characters fit within w, aiming for less than 10%
        // slack. For w=720, the text width ends in (648, 720].
        boolean shrunk = false;
        while (true) {
            p.getTextBounds(s, 0, MAX_LINE_CHARS, bounds);
            if (w < bounds.width()) {
                p.setTextSize(p.getTextSize() - 1);
                shrunk = true;
            } else {
                if (shrunk || w - bounds.width() < w / 10) {// shorter than 10% of width
                    break;
                } else {
                    p.setTextSize(p.getTextSize() + 1);
                }
            }
        }

        // Each text line gets a band bounds.height() rows tall, with its baseline at the bottom of
        // the band.
        Bitmap bitmap = Bitmap.createBitmap(w, strings.size() * bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);

        p.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < strings.size(); i++) {
            canvas.drawText(strings.get(i), w / 2f, bounds.height() * (i + 1), p);
        }

        int bitmapHeight = bitmap.getHeight();
        int[] rgba = new int[w * bitmapHeight];
        bitmap.getPixels(rgba, 0, w, 0, 0, w, bitmapHeight);
        // After the 270-degree rotation the marker is bitmapHeight wide and w tall, both rounded
        // to even; mMarkerHeight then equals mAdjustFrameHeight, giving one marker row per frame
        // row.
        byte[] data = WaterYuvUtils.argbIntToNV21Byte(rgba, w, bitmapHeight);
        mMarker = WaterYuvUtils.NV21rotate270ToNV12(data, w, bitmapHeight);
        mMarkerWidth = bitmapHeight - bitmapHeight % 2;
        mMarkerHeight = w - w % 2;
        mMarkerFrameSize = mMarkerWidth * mMarkerHeight;

        // Example: a 1280x720 frame with a 40-wide marker gives a 1320x720 output, held in
        // 1320*720*3/2 bytes.
        mOutputWidth = mAdjustFrameWidth + mMarkerWidth;
        mOutputHeight = mAdjustFrameHeight;
        mOutputFrameSize = mOutputWidth * mOutputHeight;
        mNV12Marked = new byte[mOutputFrameSize * 3 / 2];
        // The pixels now live in mMarker, so the bitmap's memory can be freed.
        bitmap.recycle();
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    /**
     * Copies each NV21 frame row followed by the matching marker row, swapping the
     * frame's chroma bytes into NV12 order.
     */
    public byte[] mark(byte[] frame, boolean outputNewArray) {
        if (null == mMarker) {
            throw new IllegalStateException("VideoMarker not prepared");
        }
        // With outputNewArray false, the shared mNV12Marked is returned, so the next call
        // overwrites what the caller holds; pass true to keep a frame.
        byte[] output = outputNewArray ? new byte[mOutputFrameSize * 3 / 2] : mNV12Marked;
        int uvIndex = mOutputFrameSize;
        // Each pass handles two luma rows and the one chroma row they share; o walks the output
        // luma plane, and uvIndex walks the chroma plane starting at mOutputFrameSize.
        for (int y = 0, uvp = 0, o = 0; y < mAdjustFrameHeight; y += 2) {
            // Rows are read mFrameWidth apart, but only mAdjustFrameWidth bytes are copied, which
            // drops an odd last column.
            System.arraycopy(frame, y * mFrameWidth, output, o, mAdjustFrameWidth);
            o += mAdjustFrameWidth;
            if (mMarkerWidth > 0) {
                System.arraycopy(mMarker, y * mMarkerWidth, output, o, mMarkerWidth);
                o += mMarkerWidth;
            }

            System.arraycopy(frame, (y + 1) * mFrameWidth, output, o, mAdjustFrameWidth);
            o += mAdjustFrameWidth;
            if (mMarkerWidth > 0) {
                System.arraycopy(mMarker, (y + 1) * mMarkerWidth, output, o, mMarkerWidth);
                o += mMarkerWidth;
            }

            // NV21 stores V before U, so each pair is swapped into NV12 order; for y=4 this reads
            // chroma row 2 of the input.
            uvp = mFrameSize + (y >> 1) * mFrameWidth;
            for (int x = 0; x < mAdjustFrameWidth; x += 2) {
                output[uvIndex++] = frame[uvp + x + 1];
                output[uvIndex++] = frame[uvp + x];
            }

            if (mMarkerWidth > 0) {
                // The marker is already NV12, so its chroma row is copied unchanged after the
                // frame's, keeping each output chroma row mOutputWidth bytes wide.
                int markerVu = (y >> 1) * mMarkerWidth + mMarkerFrameSize;
                System.arraycopy(mMarker, markerVu, output, uvIndex, mMarkerWidth);
                uvIndex += mMarkerWidth;
            }
        }
        return output;
    }

    public byte[] mark(byte[] frame) {
        return mark(frame, false);
    }

    /**
     * After this, mark throws IllegalStateException until prepare runs again.
     */
    public void release() {
        mMarker = null;
        mNV12Marked = null;
    }
}
