/*
 * Draws a scanner-style overlay: a translucent shade outside a central frame, green L-shaped marks
 * at the frame's four corners, and an optional hint line below it. getFramingRect computes the
 * frame once from the display size and caches it in rect, and onDraw reuses it on every pass. The
 * frame's width is widthRatio of the display width, and its height is that width times ratio. Both
 * ratios are read only in that first computation.
 */
package com.jallerex.attendance.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.jallerex.attendance.sdk.R;

public class RectangleView extends View {

    private Paint paint;
    /**
     * Static, so every instance shares the density of whichever one was constructed last.
     */
    private static float density;

    /**
     * Corner bar thickness in raw pixels, not scaled by density, unlike the bar length screenRate.
     */
    private static final int CORNER_WIDTH = 8;
    private static final int TEXT_SIZE = 16;
    private static final int TEXT_PADDING_TOP = 30;

    /**
     * Length of each corner bar, 15dp in pixels; e.g. density 3 gives 45.
     */
    private int screenRate;
    /**
     * Frame height as a multiple of frame width; 1.0 gives a square.
     */
    private double ratio;
    private double widthRatio;

    private Rect rect;

    private String textHint;

    public RectangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratio = 1.0;
        widthRatio = 0.8;
        density = context.getResources().getDisplayMetrics().density;
        screenRate = (int) (15 * density);
        paint = new Paint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectangleView);
        textHint = typedArray.getString(R.styleable.RectangleView_textHint);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // 画出扫描框外面的阴影部分，共四个部分
        paint.setColor(0x60000000);

        // Top band, side bands running to frame.bottom + 1, and a bottom band starting at
        // frame.bottom + 1, so the bands meet without overlapping.
        canvas.drawRect(0, 0, width, frame.top, paint);                                  // 上
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);              // 左
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);     // 右
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);                      // 下

        // Each corner is two bars: one screenRate long and CORNER_WIDTH thick along the top or
        // bottom edge, and one CORNER_WIDTH wide and screenRate tall along the side.
        paint.setColor(Color.GREEN);

        // 左上角
        canvas.drawRect(frame.left, frame.top, frame.left + screenRate, frame.top + CORNER_WIDTH, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + CORNER_WIDTH, frame.top + screenRate, paint);
        // 右上角
        canvas.drawRect(frame.right - screenRate, frame.top, frame.right, frame.top + CORNER_WIDTH, paint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.top, frame.right, frame.top + screenRate, paint);
        // 左下角
        canvas.drawRect(frame.left, frame.bottom - CORNER_WIDTH, frame.left + screenRate, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - screenRate, frame.left + CORNER_WIDTH, frame.bottom, paint);
        // 右下角
        canvas.drawRect(frame.right - screenRate, frame.bottom - CORNER_WIDTH, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - CORNER_WIDTH, frame.bottom - screenRate, frame.right, frame.bottom, paint);

        if (!TextUtils.isEmpty(textHint)) {
            paint.setColor(Color.WHITE);
            // Text is 16dp; x centres the measured text across the canvas, and y puts its baseline
            // 30dp below the frame.
            paint.setTextSize(TEXT_SIZE * density);
            paint.setTypeface(Typeface.create("System", Typeface.NORMAL));
            canvas.drawText(textHint, (width - paint.measureText(textHint)) / 2, frame.bottom + TEXT_PADDING_TOP * density, paint);
        }
    }

    public Rect getFramingRect() {

        // Cached after the first call, so later setRatio or setWidthRatio calls do not change the
        // frame.
        if (rect != null) {
            return rect;
        }

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Uses the whole display's size, not the view's, so the frame is centred on the screen.
        Point point = new Point(display.getWidth(), display.getHeight());
        int width = (int) (point.x * widthRatio);
        int height = (int) (width * ratio);

        // Example: a 1080x1920 display with the defaults gives width 864, height 864, start (108,
        // 528) and rect (108, 528, 972, 1392).
        int startX = (point.x - width) / 2;
        int startY = (point.y - height) / 2;

        rect = new Rect(startX, startY, startX + width, startY + height);

        return rect;
    }

    public void setRatio(double ratio) {
        // Non-positive values are ignored.
        if (ratio <= 0)
            return;
        this.ratio = ratio;
    }

    public void setWidthRatio(double widthRatio) {
        if (widthRatio <= 0)
            return;
        // Values above 1.0 are capped, so the frame never exceeds the display width.
        this.widthRatio = widthRatio > 1.0 ? 1.0 : widthRatio;
    }

    public void setTextHint(String textHint) {
        // Used on the next draw; a null or empty hint draws no text.
        this.textHint = textHint;
    }

}
