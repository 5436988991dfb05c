/*
 * Draws a speech-bubble style label: a filled, outlined rectangle whose bottom edge carries a
 * downward-pointing triangle, with one line of text near the top. init sets default sizes, colors
 * and paints. onMeasure sizes the view to the text plus padding plus the triangle height, with a
 * minimum width. onDraw builds the outline path from the measured size and the triangle settings,
 * then draws background, border and text in that order. The setters update the matching field and
 * paint; setText also requests a layout, because the measured size depends on the text.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class TitleView extends View {

    private String text;
    private Paint mTextPaint;                 // 文字画笔
    private int textColor;                    // 文字颜色
    private float textSize;                   // 文字大小
    private Paint mBorderPaint;               // 边框画笔
    private int borderColor;                  // 边框颜色
    private int borderWidth;                  // 边框宽度
    /**
     * Fraction of the width where the triangle sits; at or below 0.001 or at or above 0.999 it is
     * pinned to the left or right border.
     */
    private float trianglePosition;           // 三角形位置
    private int TRIANGLE_HEIGHT;              // 三角形高度
    /**
     * Apex angle in radians; the triangle's base width is tan(angle/2)*2*TRIANGLE_HEIGHT.
     */
    private double angle;                     // 三角形顶角的角度
    private int backgroundColor;              // 背景颜色
    private Paint mBackgroundPaint;           // 背景画笔
    private int MIN_WIDTH;                    // 最小宽度

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor, so these defaults are in place before any setter; sizes are
     * converted from sp and dp with the current display metrics.
     */
    public void init() {
        textSize = sp2px(getContext(), 16);
        textColor = 0xFF7F7F7F;
        text = "Hello world >_<";
        mTextPaint = new Paint();
        mTextPaint.setStrokeWidth(2);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        borderColor = 0xFFEEEEEE;
        borderWidth = 2;
        mBorderPaint = new Paint();
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStrokeWidth(borderWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        trianglePosition = 0.5f;
        TRIANGLE_HEIGHT = dp2px(getContext(), 12);
        angle = 1.0471975511965976;     // PI / 3.0

        backgroundColor = 0xFFF8F8F8;
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(backgroundColor);

        MIN_WIDTH = dp2px(getContext(), 64);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // Skips drawing until the view has a positive size, for example when onMeasure set 0x0 for
        // empty text.
        if (height <= 0 || width <= 0) {
            return;
        }
        float triangleLeft, triangleRight, triangleCenter;

        // Example: a 60° apex with a 24px height (12dp at density 2) gives tan(30°)*2*24 ≈ 27.7px
        // of base.
        float trianglePartWidth = (float) (Math.tan(angle / 2) * 2 * TRIANGLE_HEIGHT);
        // Positions scale into the width minus the base, so the whole base fits; with width 200
        // and position 0.5 this gives left ≈ 86.1, right ≈ 113.9 and center 100. Near 0 or 1 one
        // side is snapped to the border.
        triangleLeft = trianglePosition <= 0.001f ? borderWidth : trianglePosition * (width - trianglePartWidth);
        triangleRight = trianglePosition >= 0.999f ? (width - borderWidth) : trianglePosition * (width - trianglePartWidth) + trianglePartWidth;
        triangleCenter = trianglePosition <= 0.001f ? triangleLeft
                : trianglePosition >= 0.999f ? triangleRight : (trianglePosition * width);

        // The outline runs clockwise from the top-left, inset by borderWidth so the stroke is not
        // clipped, and the body ends TRIANGLE_HEIGHT above the bottom to leave room for the tip.
        Path path = new Path();
        path.moveTo(borderWidth, borderWidth);
        path.lineTo(width - borderWidth, borderWidth);
        path.lineTo(width - borderWidth, height - TRIANGLE_HEIGHT - borderWidth);
        path.lineTo(triangleRight, (float) (height - TRIANGLE_HEIGHT - borderWidth));
        path.lineTo(triangleCenter, height - borderWidth);
        path.lineTo(triangleLeft, height - TRIANGLE_HEIGHT - borderWidth);
        path.lineTo(borderWidth, height - TRIANGLE_HEIGHT - borderWidth);

        path.lineTo(borderWidth, borderWidth);
        path.close();
        // Fill is drawn before stroke so the border stays on top.
        canvas.drawPath(path, mBackgroundPaint);
        canvas.drawPath(path, mBorderPaint);

        float textWidth = mTextPaint.measureText(text);
        // Text is centered in the padded width when it fits; otherwise it starts at the left
        // padding and runs past the right side.
        if (width - getPaddingLeft() - getPaddingRight() >= textWidth) {
            // getBaseLine returns the ascent, which is negative, so subtracting it puts the
            // baseline that far below the top padding and the glyph tops at the padding line.
            canvas.drawText(text, getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2 - textWidth / 2,
                    getPaddingTop() - getBaseLine(textSize), mTextPaint);
        } else {
            canvas.drawText(text, getPaddingLeft(), getPaddingTop() - getBaseLine(textSize), mTextPaint);
        }

        super.onDraw(canvas);
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * Takes pixels, unlike the sp default in init; no layout or redraw is requested here.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        mTextPaint.setTextSize(textSize);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = checkColorAlpha(textColor);
        mTextPaint.setColor(this.textColor);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = checkColorAlpha(borderColor);
        mBorderPaint.setColor(this.borderColor);
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        mBorderPaint.setStrokeWidth(this.borderWidth);
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public float getTrianglePosition() {
        return trianglePosition;
    }

    public void setTrianglePosition(float trianglePosition) {
        this.trianglePosition = trianglePosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Empty or null text collapses the view to 0x0, which onDraw then skips.
        if (TextUtils.isEmpty(text)) {
            setMeasuredDimension(0, 0);
            return;
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = TextUtils.isEmpty(text) ? 0 : (int) mTextPaint.measureText(text) + getPaddingRight() + getPaddingLeft();
        // Example: 40px of text with no padding and MIN_WIDTH of 128px (64dp at density 2) gives a
        // width of 128.
        width = width >= MIN_WIDTH ? width : MIN_WIDTH;
        // Height stacks one line of text, the vertical padding and the triangle below the body.
        int height = getFontHeight(textSize) + getPaddingTop() + getPaddingBottom() + TRIANGLE_HEIGHT;

        setMeasuredDimension(width, height);
    }

    /**
     * Uses a fresh Paint with only the size set, so metrics come from the default typeface rather
     * than mTextPaint; ceil rounds fractional metrics up so glyphs are not cut off.
     */
    public int getFontHeight(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public float getBaseLine(float fontSize) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.ascent;

    }

    /**
     * sp转px
     *
     * @param spValue sp value
     * @return px value
     */
    public static int sp2px(Context context, float spValue) {
        // Example: 16sp at scaledDensity 3.0 gives 48.5, truncated to 48; the +0.5 rounds positive
        // values to the nearest pixel.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * dp转px
     *
     * @param dpValue dp值
     * @return px值
     */
    public static int dp2px(Context context, float dpValue) {
        // Same rounding as sp2px but uses density, so the user's font scale has no effect.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void setBackgroundColor(int color) {
        // The color goes to the paint that fills the bubble path, not to the view's own background
        // drawable.
        this.backgroundColor = checkColorAlpha(color);
        mBackgroundPaint.setColor(this.backgroundColor);
        invalidate();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }

    private int checkColorAlpha(int color) {
        // Colors given without alpha become opaque: 0x00FF0000 becomes 0xFFFF0000, while
        // 0x80FF0000 keeps its alpha.
        int alpha = color & 0xff000000;
        if (alpha == 0) {
            color = color | 0xff000000;
        }
        return color;
    }
}
