/*
 * Fills a four-cornered polygon, given in outer coordinates, inside a view sized to the points'
 * bounding box. The list constructor records the minimum and maximum x and y. onMeasure sizes the
 * view to that box, and onDraw subtracts minX and minY so the box starts at the view's origin.
 * Only the list constructor sets the points, so the other constructors leave onDraw without data.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroundOverlayView extends View {

  List<Point> mPointList;
  List<Integer> xList = new ArrayList<>();
  List<Integer> yList = new ArrayList<>();
  int minX, maxX, minY, maxY;
  Paint paint = new Paint();
  Paint borderPaint;
  /**
   * The list needs at least four points: Collections.max and min throw on an empty list, and
   * onDraw reads indexes 0 to 3 and ignores any beyond them.
   */
  public GroundOverlayView(Context context, List<Point> pointList) {
    this(context, (AttributeSet) null);
    mPointList = pointList;
    for (Point point : mPointList) {
      xList.add(point.x);
      yList.add(point.y);
    }
    maxX = Collections.max(xList);
    minX = Collections.min(xList);
    maxY = Collections.max(yList);
    minY = Collections.min(yList);
  }

  public GroundOverlayView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GroundOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeWidth(8f);
    paint.setColor(0xffACC7FB);
    paint.setAntiAlias(true);

    borderPaint = new Paint();
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(10f);
    borderPaint.setColor(0xffACC7FB);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Path path = new Path();
    // 坐标重置一下
    path.moveTo(mPointList.get(0).x - minX, mPointList.get(0).y - minY);
    path.lineTo(mPointList.get(1).x - minX, mPointList.get(1).y - minY);
    path.lineTo(mPointList.get(2).x - minX, mPointList.get(2).y - minY);
    path.lineTo(mPointList.get(3).x - minX, mPointList.get(3).y - minY);
    path.close();
    canvas.drawPath(path, paint);
    super.onDraw(canvas);
  }

  /**
   * Outlines the whole bounding box with the caller's paint; minX - minX and minY - minY are both
   * zero.
   */
  public void drawRect(Canvas canvas, Paint paint) {
    Path path = new Path();
    path.moveTo(minX - minX, minY - minY);
    path.lineTo(maxX - minX, minY - minY);
    path.lineTo(maxX - minX, maxY - minY);
    path.lineTo(minX - minX, maxY - minY);
    path.close();
    canvas.drawPath(path, paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(maxX - minX, maxY - minY);
  }
}
