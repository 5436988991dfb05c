/*
 * Paints a popup background as a rounded rectangle with a small triangular pointer on its top or
 * bottom edge, sized from the drawable's bounds. The rectangle is inset by triangleHeight at both
 * top and bottom, so the pointer fits in the free band on whichever side top selects. triangleX
 * places the pointer's tip horizontally in the drawable's own coordinates. Callers set top and
 * triangleX before the owning view draws, and the fill color is read from an app resource at
 * construction.
 */
package com.garronix.im.btalk.view.menupopup;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.garronix.im.btalk.R;
import com.obdetro.watermark.utils.SizeUtil;
import com.evsafen.sdk.utils.ApplicationUtil;

public class MenuDrawable extends Drawable {

    private static final String TAG = "MenuDrawable";

    private boolean top = false;
    private Paint mPaint = new Paint();
    /**
     * Corner radius of 5dp, converted with the system display density rather than a Context.
     */
    private float radius = Resources.getSystem().getDisplayMetrics().density * 5;
    private int alpha = 40;
    /**
     * Horizontal position of the pointer tip, measured from the left edge of the bounds; it is
     * zero until set.
     */
    private int triangleX;
    private int triangleHeight;
    private int color;

    public MenuDrawable() {
        color = ApplicationUtil.getContext().getResources().getColor(R.color.atom_ui_menu_popup_bg_color);
        // Default pointer height of 7dp. The pointer's half-base is this value divided by 1.5,
        // about 4.7dp on each side of the tip.
        triangleHeight = SizeUtil.dp2px(ApplicationUtil.getContext(), 7);
    }


    @Override
    public void draw(Canvas canvas) {
        // Only right and bottom are read, so drawing always starts at x 0 and y 0 whatever the
        // left and top bounds are.
        int right = getBounds().right;
        int bottom = getBounds().bottom;

        mPaint.setAlpha(alpha);
        mPaint.setColor(color);

        // The rectangle is drawn first and the pointer second, both with the same paint, so the
        // two read as one shape.
        drawRect(canvas, right, bottom);
        drawTriangle(canvas, bottom);

    }

    private void drawTriangle(Canvas canvas, int bottom) {
        // With top set, the tip touches y 0 and the base lies on the rectangle's top edge at
        // triangleHeight. Otherwise the tip touches bottom and the base lies on the rectangle's
        // bottom edge.
        if (top) {
            Path path = new Path();
            // Example: triangleX 200 and triangleHeight 21 give a base from x 186 to 214 at y 21,
            // with the tip at (200, 0).
            path.moveTo((float) (triangleX - triangleHeight / 1.5), triangleHeight);
            path.lineTo(triangleX, 0);
            path.lineTo((float) (triangleX + triangleHeight / 1.5), triangleHeight);
            path.close();
            canvas.drawPath(path, mPaint);
        } else {
            Path path = new Path();
            path.moveTo((float) (triangleX - triangleHeight / 1.5), bottom - triangleHeight);
            path.lineTo(triangleX, bottom);
            path.lineTo((float) (triangleX + triangleHeight / 1.5), bottom - triangleHeight);
            path.close();
            canvas.drawPath(path, mPaint);
        }

    }

    private void drawRect(Canvas canvas, int right, int bottom) {
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.right = right;
        rectF.top = triangleHeight;
        // Example: bounds 300 high with triangleHeight 21 leave a body running from y 21 to 279.
        rectF.bottom = bottom - triangleHeight;

        canvas.drawRoundRect(rectF, radius, radius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored and applied to the paint at the next draw; no redraw is requested here.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN makes no opacity promise, since the rounded corners and the pointer band leave
        // transparent pixels.
        return PixelFormat.UNKNOWN;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getTriangleHeight() {
        return triangleHeight;
    }

    public void setTriangleHeight(int triangleHeight) {
        this.triangleHeight = triangleHeight;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getTriangleX() {
        return triangleX;
    }

    public void setTriangleX(int triangleX) {
        // Set by MenuPopupWindow so the tip stays over the anchor's center even after the popup is
        // shifted to fit the screen.
        this.triangleX = triangleX;
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
