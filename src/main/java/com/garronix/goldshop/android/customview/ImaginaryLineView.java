/*
 * Draws a dashed line as a thin four-corner Rhomboid that the user can drag, rotate and stretch.
 * The first onMeasure centres the shape in the view, and onDraw paints it dashed, with a wall
 * drawn first when it is highlighted. One finger moves the shape. With two fingers, the shape
 * rotates about its centre when the finger pair turns more than one degree between events, and
 * otherwise stretches along its width. tmp1 and tmp2 carry the previous touch positions from one
 * event to the next. getGraphDataModel exports the top edge plus a band of four points around it.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.react.uimanager.PixelUtil;

import java.util.ArrayList;
import java.util.List;

public class ImaginaryLineView extends BaseGraphView {
    public static final int DEFAULT_W_LEN = 400; // 默认的虚拟线段的长度
    public static final int DEFAULT_H_LEN = 1; // 默认虚拟线段的宽度

    /**
     * Values for mode; NONE also resets direction, whose own cases are the plain numbers 0 to 3.
     */
    private static final int NONE = -1;
    private static final int MOVE = 0;
    private static final int SCALE = 2;

    /**
     * Corners of the outline, with A-B as the top edge and D-C as the bottom edge; it is created
     * in the first onMeasure, and every other method relies on that having run.
     */
    protected Rhomboid rect;

    private MyPointF sp1; // 第一个按下的点
    private MyPointF sp2; // 第二个按下的点
    private MyPointF tmp1; // 第一个按下的点(缓存上次的，作为极限的参考点)
    private MyPointF tmp2; // 第二个按下的点(缓存上次的，作为极限的参考点)

    private int direction = NONE; // 记录缩放方向

    private int mode = MOVE; // 相对于矩形的两根垂直线段来讲的，理论上只有移动和缩放，然后缩放可以细分为放大和缩小

    /**
     * Width limit below which the two-finger branches and scaleWidth refuse to shrink further.
     */
    private int MIN_LEN = 2;

    public boolean isHighLight = false; // 是否高亮显示，默认不高亮

    /**
     * A margin of 15 dp, converted to pixels with React Native's PixelUtil, kept around the
     * corners when building highLightPath.
     */
    private int highLightDistance = (int) PixelUtil.toPixelFromDIP(15);
    /**
     * O, P, Q and R are the corners of the highlight outline, rebuilt by initHighLightPath.
     */
    private MyPointF O;
    private MyPointF P;
    private MyPointF Q;
    private MyPointF R;
    private Path highLightPath = new Path();

    private Paint paint = new Paint();

    @Override
    public void setHighLight(boolean highlight) {
        isHighLight = highlight;
        invalidate();
    }

    @Override
    public boolean shouldDelete(float x, float y) {
        // Hit test for the delete icon, delegated to the shape using the touch coordinates.
        return this.rect.isInDeleteIcon(getContext(), new MyPointF(x, y));
    }

    @Override
    public GraphDataModel getGraphDataModel() {
        List<Point> points = new ArrayList<>();
        List<Point> introduceRangeSquares = new ArrayList<>();
        // Only the top edge A-B is exported as the line's endpoints; the one-unit height is left
        // out.
        points.add(getRhomboid().A.toPoint());
        points.add(getRhomboid().B.toPoint());
        Phasor direction = new Phasor(getRhomboid().A, getRhomboid().B);
        // Turns the A to B vector into its perpendicular, so the band below is offset sideways
        // from the line.
        direction.vertical(); // 获取该线段方向的垂直线段
        // Order A+, B+, then after reversing B-, A- walks around the line, so the four points
        // close a band offset by 20 on each side.
        introduceRangeSquares.add(getRhomboid().A.clone().moveTo(direction, 20).toPoint());
        introduceRangeSquares.add(getRhomboid().B.clone().moveTo(direction, 20).toPoint());
        direction.reverse();
        introduceRangeSquares.add(getRhomboid().B.clone().moveTo(direction, 20).toPoint());
        introduceRangeSquares.add(getRhomboid().A.clone().moveTo(direction, 20).toPoint());
        return new GraphDataModel()
                .setType(MapMaskLayer.RECTANGLE_YES_ZHALAN)
                .setPoints(points)
                .setRangePoints(introduceRangeSquares)
                .setFillOpacity(0.0D)
                .setDottedLine(true)
                .setStrokeColor("#B6B7BB")
                .setStrokeWidth(10)
                .setStrokeOpacity(1.0D);
    }

    @Override
    public boolean isInView(float x, float y) {
        return rect.isInRhomboid(new MyPointF(x, y));
    }

    public ImaginaryLineView(Context context, int type) {
        this(context, null);
        this.type = type;
    }

    public ImaginaryLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stroke 16 wide with dash intervals of 20 on and 20 off, phase 5; every constructor ends up
     * here, so all views share this paint.
     */
    public ImaginaryLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(16);
        paint.setColor(0xffB6B7BB);
        paint.setAntiAlias(true);
        PathEffect effect = new DashPathEffect(new float[]{20, 20, 20, 20}, 5);  //创建等距的虚线
        paint.setPathEffect(effect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wall is drawn before the line so the dashed stroke stays on top; super.onDraw runs
        // last, over both.
        if (isHighLight) {
            rect.drawWall(getContext(), canvas, borderPaint);
        }
        rect.draw(canvas, paint);
        super.onDraw(canvas);
    }

    /**
     * Example with a 1080x600 view: left (1080-400)>>1=340, right 740, top 599>>1=299, bottom
     * 601>>1=300, giving a 400x1 shape at the centre.
     */
    protected void initRhomboid() {
        if (rect == null) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            int left = (measuredWidth - DEFAULT_W_LEN) >> 1;
            int right = (measuredWidth + DEFAULT_W_LEN) >> 1;
            int top = (measuredHeight - DEFAULT_H_LEN) >> 1;
            int bottom = (measuredHeight + DEFAULT_H_LEN) >> 1;
            MyPointF A = new MyPointF(left, top);
            MyPointF B = new MyPointF(right, top);
            MyPointF C = new MyPointF(right, bottom);
            MyPointF D = new MyPointF(left, bottom);
            rect = new Rhomboid(A, B, C, D);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The null check in initRhomboid makes repeated measure passes keep the user's edits.
        initRhomboid();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                sp1 = new MyPointF(event.getX(), event.getY());
                // tmp1 seeds the drag so the first move delta is taken from the down point; a
                // touch outside the shape sets NONE and later moves do nothing.
                tmp1 = sp1;
                if (rect.isInRhomboid(tmp1)) {
                    mode = MOVE;
                } else {
                    mode = NONE;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                sp2 = new MyPointF(event.getX(1), event.getY(1));
                // The vector from finger 0 to finger 1 is compared with the diagonals A-C and B-D.
                // The larger magnitude picks the diagonal, and its sign picks the case: 0/1 for
                // A-C and 2/3 for B-D.
                Phasor spLine = new Phasor(new MyPointF(event.getX(0), event.getY(0)), sp2);
                Phasor wLPhasor = new Phasor(rect.A, rect.C);
                Phasor hLPhasor = new Phasor(rect.B, rect.D);
                float wProjection = spLine.point(wLPhasor);
                float hProjection = spLine.point(hLPhasor);
                if (Math.abs(wProjection) >= Math.abs(hProjection)) {
                    if (wProjection >= 0) {
                        direction = 0;
                    } else {
                        direction = 1;
                    }
                } else {
                    if (hProjection >= 0) {
                        direction = 2;
                    } else {
                        direction = 3;
                    }
                }
                mode = SCALE;
                break;
            case MotionEvent.ACTION_MOVE:
                // Incremental drag, for example tmp1 (100,100) and event (110,95) move the shape
                // by (10,-5), then tmp1 becomes the new point.
                if (mode == MOVE) {
                    float endX = event.getX();
                    float endY = event.getY();
                    float tx = endX - tmp1.x;
                    float ty = endY - tmp1.y;
                    tmp1 = new MyPointF(endX, endY);
                    Phasor oPhasor = new Phasor(tx, ty);
                    rect.move(oPhasor);
                    invalidate();
                } else if (mode == SCALE) {
                    if (event.getPointerCount() > 1) {
                        float tmp1x = event.getX(0);
                        float tmp1y = event.getY(0);
                        float tmp2x = event.getX(1);
                        float tmp2y = event.getY(1);
                        // tmp2 is null on the first two-finger move after it was cleared, so that
                        // event only records both positions for the next one to compare against.
                        if (tmp2 != null) {
                            Phasor tmpLine = new Phasor(tmp2.x - tmp1.x, tmp2.y - tmp1.y);
                            Phasor newLine = new Phasor(tmp2x - tmp1x, tmp2y - tmp1y);
                            // Angle between the previous and current finger-to-finger vectors;
                            // turns of more than one degree rotate, smaller ones stretch. The sign
                            // follows the z of their x result, and a positive z negates the angle.
                            double angle = tmpLine.angleBy(newLine);
                            double degrees = Math.toDegrees(angle);
                            if (degrees > 1) {
                                if (tmpLine.x(newLine).z > 0) {
                                    angle = -angle;
                                }
                                // The centre is A moved half the A-C diagonal toward C, the
                                // midpoint of the diagonal. Each corner is rotated about it the
                                // same way as in rotateImaginaryLine.
                                MyPointF oldCenterPoint = rect.A.clone();
                                Phasor diagonal = new Phasor(rect.A, rect.C);
                                oldCenterPoint.moveTo(diagonal.getDirectionPhasor(), diagonal.length() / 2);
                                Phasor oldA = new Phasor(oldCenterPoint, rect.A);
                                Phasor oldB = new Phasor(oldCenterPoint, rect.B);
                                Phasor oldC = new Phasor(oldCenterPoint, rect.C);
                                Phasor oldD = new Phasor(oldCenterPoint, rect.D);
                                oldA.rotate(angle);
                                oldB.rotate(angle);
                                oldC.rotate(angle);
                                oldD.rotate(angle);
                                rect.A = oldCenterPoint.clone().moveTo(oldA);
                                rect.B = oldCenterPoint.clone().moveTo(oldB);
                                rect.C = oldCenterPoint.clone().moveTo(oldC);
                                rect.D = oldCenterPoint.clone().moveTo(oldD);
                            } else {
                                // Each finger's motion since the last event is measured with point
                                // against the width and height direction phasors.
                                float dx1 = tmp1x - tmp1.x;
                                float dy1 = tmp1y - tmp1.y;
                                float dx2 = tmp2x - tmp2.x;
                                float dy2 = tmp2y - tmp2.y;
                                Phasor tmp1GesPhasor = new Phasor(dx1, dy1);
                                Phasor tmp2GesPhasor = new Phasor(dx2, dy2);
                                Phasor wPhasor = rect.getWidthDirectionPhasor();
                                Phasor hPhasor = rect.getHeightDirectionPhasor();
                                float ax = tmp1GesPhasor.point(wPhasor);
                                float bx = tmp2GesPhasor.point(hPhasor);
                                float ac = tmp1GesPhasor.point(hPhasor);
                                float bd = tmp2GesPhasor.point(wPhasor);
                                Phasor WDirection = new Phasor(rect.A, rect.B);
                                Phasor hDirection = new Phasor(rect.A, rect.D);
                                float len1 = WDirection.length();
                                float len2 = hDirection.length();
                                // Only wPhasor is used, so the line changes length while its
                                // height stays the same. In case 0, finger 0 (ax) moves A and D
                                // and finger 1 (bd) moves B and C, allowed while A-B exceeds
                                // MIN_LEN or bd exceeds ax.
                                if (direction == 0) {
                                    boolean one;
                                    boolean two;
                                    one = len1 > MIN_LEN || (bd - ax) > 0;
                                    two = len2 > MIN_LEN || (bx - ac) > 0;
                                    if (one) {
                                        rect.A.moveTo(wPhasor, ax, true);
                                        rect.C.moveTo(wPhasor, bd, true);
                                        rect.D.moveTo(wPhasor, ax, true);
                                        rect.B.moveTo(wPhasor, bd, true);
                                    }
                                } else if (direction == 1) {
                                    boolean one;
                                    boolean two;
                                    one = len1 > MIN_LEN || (ax - bd) > 0;
                                    two = len2 > MIN_LEN || (ac - bx) > 0;
                                    if (one) {
                                        rect.A.moveTo(wPhasor, bd, true);
                                        rect.B.moveTo(wPhasor, ax, true);
                                        rect.C.moveTo(wPhasor, ax, true);
                                        rect.D.moveTo(wPhasor, bd, true);
                                    }
                                } else if (direction == 2) {
                                    boolean one;
                                    boolean two;
                                    one = len1 > MIN_LEN || (ax - bd) > 0;
                                    two = len2 > MIN_LEN || (bx - ac) > 0;
                                    if (one) {
                                        rect.B.moveTo(wPhasor, ax, true);
                                        rect.D.moveTo(wPhasor, bd, true);
                                        rect.C.moveTo(wPhasor, ax, true);
                                        rect.A.moveTo(wPhasor, bd, true);
                                    }
                                } else {
                                    boolean one;
                                    boolean two;
                                    one = len1 > MIN_LEN || (bd - ax) > 0;
                                    two = len2 > MIN_LEN || (ac - bx) > 0;
                                    if (one) {
                                        rect.B.moveTo(wPhasor, bd, true);
                                        rect.D.moveTo(wPhasor, ax, true);
                                        rect.C.moveTo(wPhasor, bd, true);
                                        rect.A.moveTo(wPhasor, ax, true);
                                    }
                                }
                            }
                            invalidate();
                        }
                        // The current positions are stored after the comparison, so each event is
                        // measured against the one before it.
                        tmp1 = new MyPointF(tmp1x, tmp1y);
                        tmp2 = new MyPointF(tmp2x, tmp2y);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Clearing the state and setting NONE means a finger still down after the other lifts
            // does nothing until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                tmp1 = null;
                tmp2 = null;
                mode = NONE;
                direction = NONE;
                break;
        }
        // The base class still sees every event; returning true keeps this view receiving the rest
        // of the gesture.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void rotate(double angle) {
        rotateImaginaryLine(angle);
        // The highlight path is rebuilt from the rotated corners before redrawing.
        calculateView();
        invalidate();
    }

    @Override
    public void scaleWidth(int length) {
        // A and D are pushed along B to A and B and C along A to B, so both ends move outward by
        // length, or inward when length is negative.
        Phasor WDirection = new Phasor(rect.A, rect.B);
        Phasor WDirectionReverse = new Phasor(rect.B, rect.A);
        // Shrinking is refused once WDirection.point of its own direction phasor is at most
        // MIN_LEN; growing is never blocked.
        if (length < 0)
            if (WDirection.point(WDirection.getDirectionPhasor()) <= MIN_LEN) {
                return;
            }

        rect.A.moveTo(WDirectionReverse, length, false);
        rect.B.moveTo(WDirection, length, false);
        rect.C.moveTo(WDirection, length, false);
        rect.D.moveTo(WDirectionReverse, length, false);
        calculateView();
        invalidate();
    }

    private void rotateImaginaryLine(double offset) {
        // Same rotation about the diagonal midpoint as the two-finger branch, with the four
        // corners replaced by new points.
        MyPointF oldCenterPoint = rect.A.clone();
        Phasor diagonal = new Phasor(rect.A, rect.C);
        oldCenterPoint.moveTo(diagonal.getDirectionPhasor(), diagonal.length() / 2);
        Phasor oldA = new Phasor(oldCenterPoint, rect.A);
        Phasor oldB = new Phasor(oldCenterPoint, rect.B);
        Phasor oldC = new Phasor(oldCenterPoint, rect.C);
        Phasor oldD = new Phasor(oldCenterPoint, rect.D);
        oldA.rotate(offset);
        oldB.rotate(offset);
        oldC.rotate(offset);
        oldD.rotate(offset);
        rect.A = oldCenterPoint.clone().moveTo(oldA);
        rect.B = oldCenterPoint.clone().moveTo(oldB);
        rect.C = oldCenterPoint.clone().moveTo(oldC);
        rect.D = oldCenterPoint.clone().moveTo(oldD);
    }

    /**
     * Width and height vectors are built in both directions for the highlight outline.
     */
    private void calculateView() {
        Phasor WPhasor = new Phasor(rect.A, rect.B);
        Phasor WPhasorReverse = new Phasor(rect.B, rect.A);
        Phasor hPhasor = new Phasor(rect.A, rect.D);
        Phasor hPhasorReverse = new Phasor(rect.D, rect.A);
        initHighLightPath(WPhasor, WPhasorReverse, hPhasor, hPhasorReverse);
    }

    private void initHighLightPath(Phasor wPhasor, Phasor wPhasorReverse, Phasor hPhasor, Phasor hPhasorReverse) {
        // O is A pushed out against both the height and width directions, and P is B pushed out
        // along the width and against the height. Q and R drop those by the height plus twice the
        // margin, so the outline surrounds the shape with a highLightDistance margin on every
        // side.
        O = rect.A.clone().moveTo(hPhasorReverse, highLightDistance).moveTo(wPhasorReverse, highLightDistance);
        P = rect.B.clone().moveTo(wPhasor, highLightDistance).moveTo(hPhasorReverse, highLightDistance);
        Q = P.clone().moveTo(hPhasor, hPhasor.length() + 2 * highLightDistance);
        R = O.clone().moveTo(hPhasor, hPhasor.length() + 2 * highLightDistance);
        if (highLightPath == null)
            highLightPath = new Path();
        else
            highLightPath.reset();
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
