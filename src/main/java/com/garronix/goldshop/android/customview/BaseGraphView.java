/*
 * Common base for the editable shape views: it gives them a yellow 10 px stroke paint for the
 * highlight outline and declares the hit-test, highlight, delete and data-export methods that
 * subclasses must supply. Scaling and rotating do nothing unless a subclass overrides them. The
 * one- and two-argument constructors chain into the three-argument one, which is where borderPaint
 * is created.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseGraphView extends View {
    /**
     * Read through isEditable.
     */
    public boolean editable = false;

    Paint borderPaint;

    public BaseGraphView(Context context) {
        this(context, null);
    }

    public BaseGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint = new Paint();
        // 高亮线框画笔
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(10);
        borderPaint.setColor(Color.YELLOW);
    }

    public BaseGraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shape kind, compared by subclasses against constants such as the double-headed arrow value
     * to choose their geometry.
     */
    public int type;

    public void scaleWidth(int length) {

    }

    public void scaleHeight(int length) {

    }

    public void rotate(double angle) {

    }


    public abstract boolean isInView(float x, float y);

    public abstract void setHighLight(boolean isShowDotted);

    public abstract boolean shouldDelete(float x, float y);

    public abstract GraphDataModel getGraphDataModel();

    public boolean isEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {

    }

    public void rollback() {


    }
}
