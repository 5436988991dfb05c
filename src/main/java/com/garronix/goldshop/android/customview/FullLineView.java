/*
 * Draws a straight line that can be moved and stretched, held as a thin four-cornered shape in a
 * Rhomboid, and reports it to the map layer as a GraphDataModel. The shape is created at the
 * view's centre on the first measure. After that, every change comes from onTouchEvent or from the
 * rotate and scaleWidth calls. One finger drags the shape; a second finger switches to rotating it
 * about its centre or stretching it along AB. Each edit rewrites the corners of the shared rect
 * and then invalidates, so onDraw repaints from the current corners.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.react.uimanager.PixelUtil;

import java.util.ArrayList;
import java.util.List;

public class FullLineView extends BaseGraphView {
  /**
   * NONE serves both as the idle mode and as the unset direction; MOVE drags with one finger, and
   * SCALE covers both two-finger rotating and stretching.
   */
  private static final int NONE = -1;
  private static final int MOVE = 0;
  private static final int SCALE = 2;
  public static final int DEFAULT_H_LEN = 5;
  public static final int DEFAULT_W_LEN = 400;
  /**
   * Which way the second finger lay along a diagonal, 0 to 3. It is set on ACTION_POINTER_DOWN,
   * read by the stretch branch, and reset to NONE when a finger lifts.
   */
  private int direction = NONE;
  private int mode = MOVE;
  protected Rhomboid rect; // 这个矩形的顶点编号是顺时针方向的，即左上角为 A 点，右上角为 B 点，右下角为 C 点，左下角为 D 点。
  /**
   * tmp1 and tmp2 hold the finger positions from the previous event, so each move applies only the
   * change since then; tmp2 stays null until the first two-finger move.
   */
  private MyPointF sp1, sp2, tmp1, tmp2; // 多点触控的两只手指
  /**
   * Width in pixels at or below which shrinking is refused, both in the stretch gesture and in
   * scaleWidth.
   */
  private int MIN_LEN = 10;

  public boolean isHighLight = false;
  private int highLightDistance = (int) PixelUtil.toPixelFromDIP(15); // 高亮区域的外扩距离
  private Paint paint;
  private Path highLightPath = new Path();
  /**
   * Corners of the highlight outline, set by initHighLightPath.
   */
  private MyPointF O, P, Q, R; // 四个点构成的路径

  @Override
  public void setHighLight(boolean value) {
    isHighLight = value;
    invalidate();
  }

  @Override
  public boolean shouldDelete(float x, float y) {
    // Hit test against the rhomboid's delete icon, using this view's coordinates.
    return rect.isInDeleteIcon(getContext(), new MyPointF(x, y));
  }

  @Override
  public GraphDataModel getGraphDataModel() {
    // The line is exported as its two endpoints A and B only; its thickness edges are not sent.
    List<Point> points = new ArrayList<>();
    List<Point> rangePoints = new ArrayList<>();
    points.add(getRhomboid().A.toPoint());
    points.add(getRhomboid().B.toPoint());
    // rangePoints are A and B pushed 20 one way along the phasor after vertical(), then B and A
    // pushed 20 the other way, so the four points run in order around a band on both sides of AB.
    Phasor phasor = new Phasor(getRhomboid().A, getRhomboid().B);
    phasor.vertical();
    rangePoints.add(getRhomboid().A.clone().moveTo(phasor, 20).toPoint());
    rangePoints.add(getRhomboid().B.clone().moveTo(phasor, 20).toPoint());
    phasor.reverse();
    rangePoints.add(getRhomboid().B.clone().moveTo(phasor, 20).toPoint());
    rangePoints.add(getRhomboid().A.clone().moveTo(phasor, 20).toPoint());


    // Stroke only: a fill opacity of 0 leaves the inside empty, and the stroke colour is the same
    // grey as the on-screen paint.
    return new GraphDataModel().setType(MapMaskLayer.RECTANGLE_NO_ZHALAN)
        .setPoints(points)
        .setRangePoints(rangePoints)
        .setFillOpacity(0)
        .setStrokeColor("#B6B7BB")
        .setDottedLine(false)
        .setStrokeWidth(10)
        .setStrokeOpacity(1);
  }

  @Override
  public boolean isInView(float x, float y) {
    // Hit test for a touch inside the shape; onTouchEvent uses the same check to decide whether a
    // drag starts.
    return rect.isInRhomboid(new MyPointF(x, y));
  }


  /**
   * Chains to the two-argument constructor so the paint is set up before type is stored.
   */
  public FullLineView(Context context, int type) {
    this(context, null);
    this.type = type;
  }

  public FullLineView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FullLineView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(16f);
    paint.setColor(0xffB6B7BB);
    paint.setAntiAlias(true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // 先画背景，即如果需要高亮，则要想先画高亮部分。
    if (isHighLight) {
      // The wall is drawn first so the line painted next sits on top of it; borderPaint comes from
      // the base class.
      rect.drawWall(getContext(), canvas, borderPaint);
    }

    rect.draw(canvas, paint);
    // The base class draws last, over the line.
    super.onDraw(canvas);
  }

  /**
   * Places a DEFAULT_W_LEN by DEFAULT_H_LEN shape centred in the view, and does so only once: the
   * null check keeps the user's edits across later measures. For a 1080 by 1920 view, A is (340,
   * 957), B (740, 957), C (740, 962) and D (340, 962). onDraw and onTouchEvent dereference rect,
   * so they rely on a measure pass having run first.
   */
  protected void initRhomboid() {
    if (rect == null) {
      int w = getMeasuredWidth();
      int h = getMeasuredHeight();
      MyPointF A = new MyPointF((w - DEFAULT_W_LEN) >> 1, (h - DEFAULT_H_LEN) >> 1);
      MyPointF B = new MyPointF((w + DEFAULT_W_LEN) >> 1, (h - DEFAULT_H_LEN) >> 1);
      MyPointF C = new MyPointF((w + DEFAULT_W_LEN) >> 1, (h + DEFAULT_H_LEN) >> 1);
      MyPointF D = new MyPointF((w - DEFAULT_W_LEN) >> 1, (h + DEFAULT_H_LEN) >> 1);
      rect = new Rhomboid(A, B, C, D);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The measured size must be known before initRhomboid reads it, so this runs after
    // super.onMeasure.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    initRhomboid();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // sp1 and tmp1 share one object here; later moves replace tmp1 with new points rather than
        // changing this one.
        sp1 = new MyPointF(event.getX(), event.getY());
        tmp1 = sp1;

        // 手指按下时，落在矩形内才可以移动。
        if (rect.isInRhomboid(tmp1)) {
          mode = MOVE;
        } else {
          mode = NONE;
        }
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // 有第二只手指按下（那么一定有一只手指先按下）
        sp2 = new MyPointF(event.getX(1), event.getY(1));

        // 缩放，判断沿哪条边;
        Phasor sp1Sp2 = new Phasor(new MyPointF(event.getX(0), event.getY(0)), sp2);

        Phasor AC = new Phasor(rect.A, rect.C);
        Phasor BD = new Phasor(rect.B, rect.D);
        float projectLen1 = sp1Sp2.point(AC);
        float projectLen2 = sp1Sp2.point(BD);
        // 比较两指连线在两条对角线上的投影，取投影较大的一条，再按投影的正负决定方向。
        if (Math.abs(projectLen1) >= Math.abs(projectLen2)) {
          if (projectLen1 >= 0) {
            // For example, values of 30 on AC and -50 on BD pick BD, and the negative sign gives
            // direction 3.
            direction = 0;
          } else {
            direction = 1;
          }
        } else {
          if (projectLen2 >= 0) {
            direction = 2;
          } else {
            direction = 3;
          }
        }
        mode = SCALE;
        break;
      case MotionEvent.ACTION_MOVE:
        if (mode == MOVE) {
          float x0 = event.getX();
          float y0 = event.getY();
          // The delta is taken from the previous event, not from the touch-down point, because
          // rect has already moved by the earlier steps.
          float dx = x0 - tmp1.x;
          float dy = y0 - tmp1.y;
          tmp1 = new MyPointF(x0, y0);

          Phasor p = new Phasor(dx, dy);
          rect.move(p);
          invalidate();
        } else if (mode == SCALE) {
          if (event.getPointerCount() > 1) {
            float x0 = event.getX(0);
            float y0 = event.getY(0);
            float x1 = event.getX(1);
            float y1 = event.getY(1);

            // The first two-finger move only records tmp1 and tmp2 at the end; changes to the
            // shape start with the next move.
            if (tmp2 != null) {
              Phasor sp00 = new Phasor(tmp2.x - tmp1.x, tmp2.y - tmp1.y), sp01 = new Phasor(x1 - x0, y1 - y0);
              double angle = sp00.angleBy(sp01);
              double rotate = Math.toDegrees(angle);
              // A turn of more than one degree between the previous and current finger-to-finger
              // vectors rotates the shape; a smaller turn is treated as stretching.
              if (rotate > 1.0) {
                // The z of sp00.x(sp01) picks the turn sense, and the angle, in radians as
                // toDegrees implies, is passed unchanged to Phasor.rotate.
                int direction = sp00.x(sp01).z > 0 ? -1 : 1;
                double r = direction * angle;
                // 求出矩形中心，即沿对角线 AC 移动其长度的一半，各顶点绕中心旋转。
                MyPointF tmpA = rect.A.clone();
                Phasor AC_N = new Phasor(rect.A, rect.C);
                tmpA.moveTo(AC_N.getDirectionPhasor(), AC_N.length() / 2);
                Phasor tA = new Phasor(tmpA, rect.A), tB = new Phasor(tmpA, rect.B), tC = new Phasor(tmpA, rect.C), tD = new Phasor(tmpA, rect.D);

                tA.rotate(r);
                tB.rotate(r);
                tC.rotate(r);
                tD.rotate(r);

                // Each corner is rebuilt from a fresh clone of the centre, so the centre itself is
                // never shifted between corners.
                rect.A = tmpA.clone().moveTo(tA);
                rect.B = tmpA.clone().moveTo(tB);
                rect.C = tmpA.clone().moveTo(tC);
                rect.D = tmpA.clone().moveTo(tD);
              } else {
                // Each finger's own movement since the last event; later only its component along
                // the width axis is used.
                float dwx0 = x0 - tmp1.x;
                float dwy0 = y0 - tmp1.y;
                float dwx1 = x1 - tmp2.x;
                float dwy1 = y1 - tmp2.y;
                Phasor dw0 = new Phasor(dwx0, dwy0);
                Phasor dw1 = new Phasor(dwx1, dwy1);
                Phasor AB = rect.getWidthDirectionPhasor();
                Phasor AD = rect.getHeightDirectionPhasor();
                float dw0_User_AB = dw0.point(AB);
                float dw1_User_AB = dw1.point(AB);
                float dw0_User_AD = dw0.point(AD);
                float dw1_User_AD = dw1.point(AD);

                Phasor AB_D = new Phasor(rect.A, rect.B);
                Phasor AD_D = new Phasor(rect.A, rect.D);
                float abLens = AB_D.length(), adLens = AD_D.length();
                // Only the AB components move corners, so only the length along AB changes and the
                // AD thickness stays as set.
                boolean ok0 = true, ok1 = true;
                switch (direction) {
                  case 0: // AC
                    // A pinch is allowed while AB is longer than MIN_LEN; at or below it, only a
                    // move in which the fingers separate along AB is allowed. For example, abLens
                    // 8 with dw0 3 and dw1 1 gives 1 - 3 < 0, so nothing moves.
                    ok0 = abLens > MIN_LEN || dw1_User_AB - dw0_User_AB > 0;
                    ok1 = adLens > MIN_LEN || dw1_User_AD - dw0_User_AD > 0;
                    if (ok0) {
                      // In direction 0, A and D follow finger 0 and B and C follow finger 1.
                      rect.A.moveTo(AB, dw0_User_AB, true);
                      rect.C.moveTo(AB, dw1_User_AB, true);
                      rect.D.moveTo(AB, dw0_User_AB, true);
                      rect.B.moveTo(AB, dw1_User_AB, true);
                    }
                    break;
                  case 1: // AC
                    ok0 = abLens > MIN_LEN || dw0_User_AB - dw1_User_AB > 0;
                    ok1 = adLens > MIN_LEN || dw0_User_AD - dw1_User_AD > 0;
                    if (ok0) {
                      // Direction 1 swaps the pairing, so A and D follow finger 1.
                      rect.A.moveTo(AB, dw1_User_AB, true);
                      rect.B.moveTo(AB, dw0_User_AB, true);
                      rect.C.moveTo(AB, dw0_User_AB, true);
                      rect.D.moveTo(AB, dw1_User_AB, true);
                    }
                    break;
                  case 2: // BD
                    ok0 = abLens > MIN_LEN || dw0_User_AB - dw1_User_AB > 0;
                    ok1 = adLens > MIN_LEN || dw1_User_AD - dw0_User_AD > 0;
                    if (ok0) {
                      // Direction 2 has B and C follow finger 0, and direction 3 has them follow
                      // finger 1, with A and D taking the other finger.
                      rect.B.moveTo(AB, dw0_User_AB, true);
                      rect.D.moveTo(AB, dw1_User_AB, true);
                      rect.C.moveTo(AB, dw0_User_AB, true);
                      rect.A.moveTo(AB, dw1_User_AB, true);
                    }
                    break;
                  default: // BD
                    ok0 = abLens > MIN_LEN || dw1_User_AB - dw0_User_AB > 0;
                    ok1 = adLens > MIN_LEN || dw1_User_AD - dw0_User_AD > 0;
                    if (ok0) {
                      rect.B.moveTo(AB, dw1_User_AB, true);
                      rect.D.moveTo(AB, dw0_User_AB, true);
                      rect.C.moveTo(AB, dw1_User_AB, true);
                      rect.A.moveTo(AB, dw0_User_AB, true);
                    }
                    break;
                }
              }
              invalidate();
            }
            // Saved after every two-finger event, including the first one that only records
            // positions.
            tmp1 = new MyPointF(x0, y0);
            tmp2 = new MyPointF(x1, y1);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        // 松开最后一个手指的时候
        break;
      case MotionEvent.ACTION_CANCEL:
        // A cancelled gesture clears tmp2, so a later two-finger move starts by recording
        // positions again instead of using stale ones.
        tmp2 = null;
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // 即松开两个手指中的一个的时候
        tmp1 = null;
        tmp2 = null;
        // Lifting either finger ends the gesture; mode NONE keeps the remaining finger from
        // dragging until a fresh touch-down.
        mode = NONE;
        direction = NONE;
        break;
    }
    super.onTouchEvent(event);
    // Returning true keeps this view receiving the rest of the gesture, even when the touch
    // started outside the shape.
    return true;
  }

  @Override
  public void rotate(double angle) {
    // angle is in the units rotateFullLine passes to Phasor.rotate; calculateView then rebuilds
    // the highlight outline from the new corners.
    rotateFullLine(angle);
    calculateView();
    invalidate();
  }

  @Override
  public void scaleWidth(int distance) {
    // Both ends move out by distance along AB, so the width grows by twice distance.
    Phasor AB = new Phasor(rect.A, rect.B);
    Phasor BA = new Phasor(rect.B, rect.A);
    // Shrinking is refused once AB is already MIN_LEN or shorter, while growing is never limited.
    // For example, with AB at 10 and distance -3 the call returns with no change.
    if (distance < 0) {
      float length = AB.point(AB.getDirectionPhasor());
      if (length <= MIN_LEN) {
        return;
      }
    }
    rect.A.moveTo(BA, distance, false);
    rect.B.moveTo(AB, distance, false);
    rect.C.moveTo(AB, distance, false);
    rect.D.moveTo(BA, distance, false);
    calculateView();
    invalidate();
  }

  private void rotateFullLine(double angle) {
    // 求出矩形中心，各顶点绕中心旋转。
    MyPointF tmpA = rect.A.clone();
    Phasor AC_N = new Phasor(rect.A, rect.C);
    // Moving A by half the AC length along AC lands on the diagonal's midpoint, which is used as
    // the centre.
    tmpA.moveTo(AC_N.getDirectionPhasor(), AC_N.length() / 2);
    Phasor tA = new Phasor(tmpA, rect.A), tB = new Phasor(tmpA, rect.B), tC = new Phasor(tmpA, rect.C), tD = new Phasor(tmpA, rect.D);

    tA.rotate(angle);
    tB.rotate(angle);
    tC.rotate(angle);
    tD.rotate(angle);

    rect.A = tmpA.clone().moveTo(tA);
    rect.B = tmpA.clone().moveTo(tB);
    rect.C = tmpA.clone().moveTo(tC);
    rect.D = tmpA.clone().moveTo(tD);
  }

  private void calculateView() {
    // Side vectors are built in both senses so initHighLightPath can push corners outward from
    // either edge.
    Phasor AB = new Phasor(rect.A, rect.B);
    Phasor BA = new Phasor(rect.B, rect.A);
    Phasor AD = new Phasor(rect.A, rect.D);
    Phasor DA = new Phasor(rect.D, rect.A);

    initHighLightPath(AB, BA, AD, DA);
  }

  private void initHighLightPath(Phasor AB, Phasor BA, Phasor AD, Phasor DA) {
    // 找出四个点，然后顺序连接即可。
    O = rect.A.clone().moveTo(DA, highLightDistance).moveTo(BA, highLightDistance);
    P = rect.B.clone().moveTo(AB, highLightDistance).moveTo(DA, highLightDistance);
    Q = P.clone().moveTo(AD, AD.length() + highLightDistance * 2);
    R = O.clone().moveTo(AD, AD.length() + highLightDistance * 2);

    // 利用顶点顺序法绘制。
    if (highLightPath == null) {
      highLightPath = new Path();
    } else {
      highLightPath.reset();
    }
    highLightPath.moveTo(O.x, O.y);
    highLightPath.lineTo(P.x, P.y);
    highLightPath.lineTo(Q.x, Q.y);
    highLightPath.lineTo(R.x, R.y);
    highLightPath.close();
  }

  public Rhomboid getRhomboid() {
    return rect;
  }

}
