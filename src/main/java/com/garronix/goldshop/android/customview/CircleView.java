/*
 * Draws a marker that can be dragged and turned: a filled circle (red, gray or transparent) with a
 * white arrow polygon inside it, or, for the NEW_TOUCHIMAGEVIEW_CHAHAO type, a black cross polygon
 * on a square. It also exports the marker as a GraphDataModel. The first onMeasure builds the
 * Rhomboid rect centred in the view. Each change to rect, whether a one-finger drag, a two-finger
 * turn or rotate(), is followed by calculate(), which rebuilds the polygon vertices, circle,
 * highlight border and degree from rect's corners. onDraw and getGraphDataModel only read what
 * calculate() left, so measuring must come first.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.garronix.goldshop.android.R;
import com.facebook.react.uimanager.PixelUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CircleView extends BaseGraphView {
  /**
   * Corner box A–D that the arrow or cross is laid out in; touch moves and rotates it, and every
   * other point is derived from it.
   */
  private Rhomboid rect;
  private MyPointF startPoint;
  private Paint circlePaint;
  private Paint arrowPaint;
  private Path arrowPath;
  private MyPointF centerPoint;
  private MyPointF onCirclePoint;
  private float radius = 0;

  private Path borderPath;


  // 高亮虚线框的四个角
  private MyPointF a;
  private MyPointF b;
  private MyPointF c;
  private MyPointF d;

  private MyPointF h;
  private MyPointF i;
  private MyPointF j;
  private MyPointF k;
  private MyPointF l;
  private MyPointF m;
  private MyPointF n;
  private MyPointF o;
  private MyPointF p;
  private MyPointF q;
  private MyPointF r;

  /**
   * Fixed at first measure and never rotated, so degree measures how far the marker has turned
   * since then.
   */
  private Phasor startPhasor;
  private Phasor endPharsor;
  /**
   * Turn in degrees, kept in the range 0 to 360 by calculate().
   */
  private double degree;

  /**
   * Initial box size; for CHAHAO the height is overwritten with the width on first measure, giving
   * a square.
   */
  public int DEFAULT_WIDTH = (int) PixelUtil.toPixelFromDIP(40.F);
  public int DEFAULT_HEIGHT = (int) PixelUtil.toPixelFromDIP(20.F);
  /**
   * Offset that sets the arm width of the cross polygon.
   */
  public float chahao_width = (int) PixelUtil.toPixelFromDIP(6.F);

  private static final int NONE = -1;
  private static final int MOVE = 0;
  private static final int SCALE = 2;

  private int mode = NONE;

  /**
   * Distance the highlight border stands off the box; it is an int, so highLightDistance * 3 / 2
   * truncates, e.g. 25 gives 37.
   */
  private int highLightDistance = (int) PixelUtil.toPixelFromDIP(25.f);
  /**
   * Half the side of the square hit box around the close icon.
   */
  private int closeRadius = (int) PixelUtil.toPixelFromDIP(15.f);

  /**
   * tmp1 tracks the first finger's last position and tmp2 the second's; tmp2 stays null until the
   * first two-finger move.
   */
  private MyPointF sp1, tmp1;
  private MyPointF tmp2;

  private Bitmap closeBitmap;

  /**
   * Empty until the first highlighted draw, so shouldDelete returns false before then.
   */
  private Rect closeRect = new Rect();


  private boolean isShowDotted = false;

  public CircleView(Context context, int type) {
    super(context);
    this.type = type;
    circlePaint = new Paint();
    circlePaint.setStyle(Paint.Style.FILL);
    circlePaint.setColor(type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_RED ? Color.RED : (type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY ? Color.GRAY : Color.TRANSPARENT));
    circlePaint.setStrokeWidth(1);
    circlePaint.setAntiAlias(true);

    arrowPaint = new Paint();
    arrowPaint.setAntiAlias(true);
    arrowPaint.setStyle(Paint.Style.FILL);
    arrowPaint.setColor(type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO ? Color.BLACK : Color.WHITE);
    arrowPaint.setStrokeWidth(1);

    closeBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.view_delete);

    // Only the red/gray branch of calculate() updates it, so for CHAHAO it stays at (0,0).
    onCirclePoint = new MyPointF(0, 0);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Built only once, so later measure passes keep the moved and rotated position.
    if (rect == null) {
      final float cx2 = getMeasuredWidth();
      final float cy2 = getMeasuredHeight();

      if (type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO) {
        DEFAULT_HEIGHT = DEFAULT_WIDTH;
      }
      // A B C D 四点的坐标
      MyPointF a = new MyPointF((cx2 - DEFAULT_WIDTH) / 2, (cy2 - DEFAULT_HEIGHT) / 2);
      MyPointF b = new MyPointF((cx2 + DEFAULT_WIDTH) / 2, (cy2 - DEFAULT_HEIGHT) / 2);
      MyPointF c = new MyPointF((cx2 + DEFAULT_WIDTH) / 2, (cy2 + DEFAULT_HEIGHT) / 2);
      MyPointF d = new MyPointF((cx2 - DEFAULT_WIDTH) / 2, (cy2 + DEFAULT_HEIGHT) / 2);

      Phasor ac = new Phasor(a, c);
      startPhasor = new Phasor(b, a);
      centerPoint = a.clone().moveTo(ac, ac.length() / 2);
      // With a 200×100 px view and a 40×20 px default, A=(80,40), B=(120,40), C=(120,60),
      // D=(80,60) and centerPoint=(100,50).
      rect = new Rhomboid(a, b, c, d);
      calculate();
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // For CHAHAO, radius is never set and stays 0.
    canvas.drawCircle(centerPoint.x, centerPoint.y, radius, circlePaint);
    canvas.drawPath(arrowPath, arrowPaint);
    if (isShowDotted) {
      canvas.drawPath(borderPath, borderPaint);
      // The close icon is centred on highlight corner b, and closeRect is refreshed only while the
      // highlight is shown.
      canvas.drawBitmap(closeBitmap, (int) this.b.x - closeBitmap.getWidth() / 2, (int) this.b.y - closeBitmap.getHeight() / 2, borderPaint);
      closeRect.set(
              (int) this.b.x - closeRadius,
              (int) this.b.y - closeRadius,
              (int) this.b.x + closeRadius,
              (int) this.b.y + closeRadius
      );
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Masking strips the pointer index, so POINTER_DOWN and POINTER_UP match for any finger.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        sp1 = new MyPointF(event.getX(), event.getY());
        tmp1 = sp1;
        // A drag starts only inside rect, not anywhere on the larger circle.
        if (rect.isInRhomboid(tmp1)) {
          mode = MOVE;
        } else {
          mode = NONE;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (mode == MOVE) {
          float x = event.getX();
          float y = event.getY();

          // The delta is taken from the previous move event, not from the down point, so rect
          // follows the finger step by step.
          float dx = x - tmp1.x;
          float dy = y - tmp1.y;
          tmp1 = new MyPointF(x, y);
          Phasor pharse = new Phasor(dx, dy);
          rect.move(pharse);
          calculate();
          invalidate();
        } else if (mode == SCALE && event.getPointerCount() > 1 && type != MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO) {
          float x1 = event.getX(0);
          float y1 = event.getY(0);
          float x2 = event.getX(1);
          float y2 = event.getY(1);

          // The first two-finger move only records both fingers, so a tmp1 left from ACTION_DOWN
          // is never paired with a stale tmp2.
          if (tmp2 != null) {
            Phasor lastPhasor = new Phasor(tmp2.x - tmp1.x, tmp2.y - tmp1.y);
            Phasor newPhasor = new Phasor(x2 - x1, y2 - y1);
            double deltaRad = lastPhasor.angleBy(newPhasor);
            double deltaDegree = Math.toDegrees(deltaRad);
            // Finger turns under 1 degree are dropped, not accumulated, because tmp1 and tmp2 are
            // still updated below.
            if (deltaDegree > 1) {
              // angleBy gives the size of the turn, and the sign of the z part of
              // lastPhasor.x(newPhasor) chooses its direction.
              rotateArrow(lastPhasor.x(newPhasor).z > 0 ? -deltaRad : deltaRad);
            }
            calculate();
            invalidate();
          }
          tmp1 = new MyPointF(x1, y1);
          tmp2 = new MyPointF(x2, y2);

        }
        break;
      case MotionEvent.ACTION_UP:
        break;
      // A second finger switches to SCALE even when the first touch landed outside rect.
      case MotionEvent.ACTION_POINTER_DOWN:
        mode = SCALE;
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_UP:
        // Lifting any finger ends the gesture; the remaining finger does not drag until a new
        // ACTION_DOWN.
        tmp2 = tmp1 = null;
        mode = NONE;
        break;
    }

    // All events are consumed, so the view keeps receiving the move events of the gesture.
    return true;
  }

  /**
   * Rotates all four corners about the midpoint of A and C; the local centerPoint hides the field.
   * It does not recompute drawing state, so callers must call calculate().
   */
  private void rotateArrow(double deltaRad) {
    //旋转
    MyPointF centerPoint = rect.A.clone();
    Phasor longPhasor = new Phasor(rect.A, rect.C);
    centerPoint.moveTo(longPhasor.getDirectionPhasor(), longPhasor.length() / 2);

    Phasor fromCenter1 = new Phasor(centerPoint, rect.A);
    Phasor fromCenter2 = new Phasor(centerPoint, rect.B);
    Phasor fromCenter3 = new Phasor(centerPoint, rect.C);
    Phasor fromCenter4 = new Phasor(centerPoint, rect.D);

    fromCenter1.rotate(deltaRad);
    fromCenter2.rotate(deltaRad);
    fromCenter3.rotate(deltaRad);
    fromCenter4.rotate(deltaRad);

    rect.A = centerPoint.clone().moveTo(fromCenter1);
    rect.B = centerPoint.clone().moveTo(fromCenter2);
    rect.C = centerPoint.clone().moveTo(fromCenter3);
    rect.D = centerPoint.clone().moveTo(fromCenter4);
  }


  @Override
  public void rotate(double deltaRad) {
    rotateArrow(deltaRad);

    calculate();
    invalidate();
  }


  /**
   * Recomputes all drawing and export state from rect's corners; every phasor is rebuilt from A, B
   * and D, so the result follows any rotation.
   */
  private void calculate() {
    Phasor ab = new Phasor(rect.A, rect.B);
    Phasor ba = new Phasor(rect.B, rect.A);
    Phasor ad = new Phasor(rect.A, rect.D);
    Phasor da = new Phasor(rect.D, rect.A);
    // Paths are reused and reset rather than reallocated on every touch move.
    if (arrowPath == null) {
      arrowPath = new Path();
    } else {
      arrowPath.reset();
    }

    if (borderPath == null) {
      borderPath = new Path();
    } else {
      borderPath.reset();
    }

    if (type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_RED || type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY) {
      // For the box traced above: startPoint=(80,50), h=(100,40), i=(100,46.67), j=(120,46.67),
      // k=(120,53.33), l=(100,53.33), m=(100,60). Together these form a left-pointing arrow whose
      // head spans the box height.
      startPoint = rect.A.clone().moveTo(ad, ad.length() / 2);
      h = rect.A.clone().moveTo(ab, ad.length());
      i = h.clone().moveTo(ad, ad.length() / 3);
      j = rect.B.clone().moveTo(ad, ad.length() / 3);
      k = j.clone().moveTo(ad, ad.length() / 3);
      l = i.clone().moveTo(ad, ad.length() / 3);
      m = rect.D.clone().moveTo(ab, ad.length());

      // Continuing the trace, the centre is (100,50) and the radius 40*3/4=30, so the circle
      // encloses the arrow and onCirclePoint is (130,50).
      centerPoint = startPoint.clone().moveTo(ab, ab.length() / 2);
      radius = ab.length() * 3 / 4;

      initCommonPath();
      arrowPath.close();

      // The highlight stands off 1.5 times the distance along the short sides and once along the
      // long sides.
      this.a = rect.A.clone().moveTo(da, highLightDistance * 3 / 2).moveTo(ba, highLightDistance);
      this.b = rect.B.clone().moveTo(ab, highLightDistance).moveTo(da, highLightDistance * 3 / 2);
      this.c = rect.C.clone().moveTo(ab, highLightDistance).moveTo(ad, highLightDistance * 3 / 2);
      this.d = rect.D.clone().moveTo(ad, highLightDistance * 3 / 2).moveTo(ba, highLightDistance);

      onCirclePoint = centerPoint.clone().moveTo(ab, radius);
    } else if (type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO) {
      startPoint = rect.A.clone().moveTo(ad, chahao_width);
      h = rect.A.clone().moveTo(ab, chahao_width);
      Phasor ac = new Phasor(rect.A, rect.C);
      Phasor ca = new Phasor(rect.C, rect.A);

      Phasor bd = new Phasor(rect.B, rect.D);
      Phasor db = new Phasor(rect.D, rect.B);

      // For a 40 px square with a 6 px arm, ac≈56.57; subtracting 8.49 and 8.49 and halving gives
      // ≈19.8, while a_b_length is 40-12=28.
      float chahaoLength = (float) (((ac.length() - chahao_width * Math.sin(Math.PI / 4) * 2 - chahao_width / Math.sin(Math.PI / 4))) / 2);
      float a_b_length = ab.length() - chahao_width * 2;
      i = h.clone().moveTo(ac, chahaoLength);
      j = h.clone().moveTo(ab, a_b_length);
      k = rect.B.clone().moveTo(ad, chahao_width);
      l = k.clone().moveTo(bd, chahaoLength);
      m = k.clone().moveTo(ad, a_b_length);
      n = rect.C.clone().moveTo(ba, chahao_width);

      o = n.clone().moveTo(ca, chahaoLength);
      p = rect.D.clone().moveTo(ab, chahao_width);
      q = rect.D.clone().moveTo(da, chahao_width);
      r = q.clone().moveTo(db, chahaoLength);

      initCommonPath();
      // Adds the last five vertices, giving the cross twelve in all.
      arrowPath.lineTo(n.x, n.y);
      arrowPath.lineTo(o.x, o.y);
      arrowPath.lineTo(p.x, p.y);
      arrowPath.lineTo(q.x, q.y);
      arrowPath.lineTo(r.x, r.y);

      arrowPath.close();

      // The box is square, so the border stands off equally on all sides.
      this.a = rect.A.clone().moveTo(da, highLightDistance).moveTo(ba, highLightDistance);
      this.b = rect.B.clone().moveTo(ab, highLightDistance).moveTo(da, highLightDistance);
      this.c = rect.C.clone().moveTo(ab, highLightDistance).moveTo(ad, highLightDistance);
      this.d = rect.D.clone().moveTo(ad, highLightDistance).moveTo(ba, highLightDistance);

      centerPoint = rect.A.clone().moveTo(ac, ac.length() / 2);
    }

    borderPath.moveTo(a.x, a.y);
    borderPath.lineTo(b.x, b.y);
    borderPath.lineTo(c.x, c.y);
    borderPath.lineTo(d.x, d.y);
    borderPath.close();

    // Before any turn, both phasors point from right to left, giving 0. When the z part is
    // negative, the angle is mirrored to 360 minus it.
    endPharsor = new Phasor(centerPoint, startPoint);
    Phasor crossPhasor = startPhasor.x(endPharsor);
    double rads = startPhasor.angleBy(endPharsor);
    degree = Math.toDegrees(crossPhasor.z < 0 ? Math.PI * 2 - rads : rads);
  }

  /**
   * Holds the seven vertices shared by both shapes; callers append the rest and close the path.
   */
  private void initCommonPath() {
    arrowPath.moveTo(startPoint.x, startPoint.y);
    arrowPath.lineTo(h.x, h.y);
    arrowPath.lineTo(i.x, i.y);
    arrowPath.lineTo(j.x, j.y);
    arrowPath.lineTo(k.x, k.y);
    arrowPath.lineTo(l.x, l.y);
    arrowPath.lineTo(m.x, m.y);
  }

  @Override
  public boolean isInView(float x, float y) {
    MyPointF point = new MyPointF(x, y);
    // Hit-testing uses the box only, so for red/gray markers the part of the circle outside it
    // does not count.
    return rect.isInRhomboid(point);
  }

  @Override
  public void setHighLight(boolean isShow) {
    isShowDotted = isShow;
    invalidate();
  }

  @Override
  public boolean shouldDelete(float x, float y) {
    // Tests the bounds from the most recent highlighted draw.
    return closeRect.contains((int) x, (int) y);
  }

  @Override
  public GraphDataModel getGraphDataModel() {
    // The outer model holds the circle: fill by type, the centre as its single point,
    // onCirclePoint, radius and degree. The nested model holds the polygon vertices, white for the
    // arrow and black for the cross.
    return new GraphDataModel()
            .setType(type)
            .setFillColor(type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_RED ? "#FF0000" : (type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY ? "#6B6B6B" : "#000000"))
            .setPoints(Arrays.asList(centerPoint.toPoint()))
            .setCirclePoint(onCirclePoint.toPoint())
            .setRadius(radius)
            .setDegree(degree)
            .setGraphDataModel(
                    new GraphDataModel()
                            .setType(type)
                            .setFillColor(type != MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO ? "#FFFFFF" : "#000000")
                            .setPoints(getPoints())
                            .setStrokeWidth(1)
                            .setStrokeOpacity(0.0)
            )
            .setStrokeWidth(1)
            .setStrokeOpacity(0.0);
  }

  /**
   * Vertices come in the same order as arrowPath, seven for the arrow and twelve for the cross.
   */
  private List<Point> getPoints() {
    List<Point> list = new ArrayList<>();
    list.add(startPoint.toPoint());
    list.add(h.toPoint());
    list.add(i.toPoint());
    list.add(j.toPoint());
    list.add(k.toPoint());
    list.add(l.toPoint());
    list.add(m.toPoint());

    if (type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO) {
      list.add(n.toPoint());
      list.add(o.toPoint());
      list.add(p.toPoint());
      list.add(q.toPoint());
      list.add(r.toPoint());
    }

    return list;
  }

}
