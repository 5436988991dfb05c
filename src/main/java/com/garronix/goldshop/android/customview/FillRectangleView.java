/*
 * Shows a four-cornered shape on a canvas that the user can drag, turn and stretch, and reports
 * its corners as a GraphDataModel. The shape (rect, corners A to D) is built centred the first
 * time the view is measured. Every other method reads or rewrites those corners, so a measure pass
 * must come before drawing, touch or the public transforms. onTouchEvent runs a small gesture
 * state machine on mode, direction and the last finger positions tmp1/tmp2. rotate, scaleWidth and
 * scaleHeight change the same corners from code and also rebuild the highlight outline through
 * calculateView.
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

public class FillRectangleView extends BaseGraphView {
    //矩形
    protected Rhomboid rect;

    public static final int DEFAULT_W_LEN = 400;//default length of the width side
    public static final int DEFAULT_H_LEN = 50;//default length of the height side

    /**
     * Gesture modes: NONE ignores moves, MOVE drags the shape with one finger, and SCALE rotates
     * or stretches it with two. NONE also marks that no direction is chosen.
     */
    private static final int NONE = -1;
    private static final int MOVE = 0;
    private static final int SCALE = 2;

    /**
     * Positions taken at the first and second finger down; the move handling works from tmp1 and
     * tmp2 instead.
     */
    private MyPointF sp1, sp2;//触点

    /**
     * Which diagonal the two fingers lie along: 0 is first finger at the A end and second at the C
     * end, 1 the reverse, 2 first at B and second at D, 3 the reverse. It is set on the second
     * finger down and reset to NONE on cancel or finger lift.
     */
    private int direction = NONE;
    private int mode = MOVE;

    /**
     * Last seen positions of finger 0 and finger 1, so each move becomes a delta; tmp2 == null
     * means the next two-finger move only records positions.
     */
    private MyPointF tmp1, tmp2;

    /**
     * Limits in raw pixels, unlike highLightDistance which is converted from dp; at or below them
     * a side may only be made longer.
     */
    private int MIN_LEN = 200; //最小宽度
    private int MIN_HEG = 20; //最小高度

    // 控制是否高亮显示
    public boolean isHighLight = false;
    //高亮范围的距离
    private int highLightDistance = (int) PixelUtil.toPixelFromDIP(15.0f);
    //高亮需要的四个角
    private MyPointF highLightCornerA, highLightCornerB, highLightCornerC, highLightCornerD;
    //高亮的范围
    private Path highLightPath = new Path();
    //画笔
    private Paint paint = new Paint();

    /**
     * Invalidates so that onDraw runs again and reads the new flag.
     */
    @Override
    public void setHighLight(boolean highlight) {
        isHighLight = highlight;
        invalidate();
    }

    /**
     * The rhomboid does its own hit test against its delete icon, which needs the Context.
     */
    @Override
    public boolean shouldDelete(float x, float y) {
        return rect.isInDeleteIcon(getContext(), new MyPointF(x, y));
    }

    /**
     * Corners are exported in A, B, C, D order as integer Points; the model describes an outline
     * with stroke width 4 at half opacity and no fill.
     */
    @Override
    public GraphDataModel getGraphDataModel() {
        List<Point> points = new ArrayList<>();
        points.add(getRhomboid().A.toPoint());
        points.add(getRhomboid().B.toPoint());
        points.add(getRhomboid().C.toPoint());
        points.add(getRhomboid().D.toPoint());
        return new GraphDataModel()
                .setType(MapMaskLayer.RECTANGLE_ZHUGANDAO)
                .setPoints(points)
                .setFillOpacity(0)
                .setDottedLine(false)
                .setStrokeWidth(4)
                .setStrokeOpacity(0.5);
    }

    @Override
    public boolean isInView(float x, float y) {
        return this.rect.isInRhomboid(new MyPointF(x, y));
    }


    /**
     * The type is assigned after the chained constructors run, so it replaces any value the base
     * constructor set.
     */
    public FillRectangleView(Context context, int type) {
        this(context, null);
        this.type = type;
    }

    public FillRectangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The fill paint for the shape body; the highlight wall uses borderPaint from the base class
     * instead.
     */
    public FillRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(8.0F);
        paint.setColor(-5453829);
        paint.setAntiAlias(true);
    }

    /**
     * Builds each edge vector in both directions so that initHighLightPath can push every corner
     * outward along two edges.
     */
    private void calculateView() {
        Phasor AB = new Phasor(rect.A, rect.B);
        Phasor BA = new Phasor(rect.B, rect.A);
        Phasor AD = new Phasor(rect.A, rect.D);
        Phasor DA = new Phasor(rect.D, rect.A);
        initHighLightPath(AB, BA, AD, DA);
    }

    /**
     * A and B are each shifted by highLightDistance away from the shape along both of their edges.
     * C and D come from those two points moved along AD by its length plus two margins, giving an
     * outline one margin larger than the shape on every side.
     */
    private void initHighLightPath(Phasor AB, Phasor BA, Phasor AD, Phasor DA) {
        highLightCornerA = rect.A.clone().moveTo(DA, highLightDistance).moveTo(BA, highLightDistance);
        highLightCornerB = rect.B.clone().moveTo(AB, highLightDistance).moveTo(DA, highLightDistance);
        highLightCornerC = highLightCornerB.clone().moveTo(AD, AD.length() + 2 * highLightDistance);
        highLightCornerD = highLightCornerA.clone().moveTo(AD, AD.length() + 2 * highLightDistance);

        // Reuses the existing Path with reset() so that each recalculation does not allocate a new
        // one.
        if (highLightPath == null) {
            highLightPath = new Path();
        } else {
            highLightPath.reset();
        }
        highLightPath.moveTo(highLightCornerA.x, highLightCornerA.y);
        highLightPath.lineTo(highLightCornerB.x, highLightCornerB.y);
        highLightPath.lineTo(highLightCornerC.x, highLightCornerC.y);
        highLightPath.lineTo(highLightCornerD.x, highLightCornerD.y);
        highLightPath.close();
    }

    /**
     * The wall is drawn first and the fill over it, then the base class draws on top of both.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (isHighLight) {
            rect.drawWall(getContext(), canvas, borderPaint);
        }
        rect.draw(canvas, paint);
        super.onDraw(canvas);
    }

    /**
     * Runs only while rect is null, so later measure passes keep the shape the user has edited.
     */
    protected void initRhomboid() {
        if (null == rect) {
            int cX = getMeasuredWidth();//控件的宽度
            int cY = getMeasuredHeight();//控件的高度
            // Subtraction binds tighter than >>, so each coordinate is (size ± default) / 2. For a
            // 1080×1920 view this gives A(340,935), B(740,935), C(740,985), D(340,985): a 400×50
            // box centred in the view.
            rect = new Rhomboid(new MyPointF(cX - DEFAULT_W_LEN >> 1, cY - DEFAULT_H_LEN >> 1),
                    new MyPointF(cX + DEFAULT_W_LEN >> 1, cY - DEFAULT_H_LEN >> 1),
                    new MyPointF(cX + DEFAULT_W_LEN >> 1, cY + DEFAULT_H_LEN >> 1),
                    new MyPointF(cX - DEFAULT_W_LEN >> 1, cY + DEFAULT_H_LEN >> 1));
        }
    }

    /**
     * rect is created only here, so touch, draw and the transform methods rely on a measure pass
     * having happened first.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initRhomboid();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MyPointF delta1, delta2;
        // ACTION_MASK removes the pointer index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                sp1 = new MyPointF(event.getX(), event.getY());
                tmp1 = sp1;
                // A press outside the shape sets NONE, and the move switch has no case for NONE,
                // so that gesture leaves the shape alone.
                if (rect.isInRhomboid(tmp1)) {
                    mode = MOVE;
                } else mode = NONE;
                break;
            // Reads pointer index 1, so any finger after the second still measures the first two
            // fingers.
            case MotionEvent.ACTION_POINTER_DOWN:
                // 第一个指头按下后按下的每个指头 都会调用此处
                sp2 = new MyPointF(event.getX(1), event.getY(1));
                // Example: with the default box, AC=(400,50) and BD=(-400,50). Fingers from
                // (300,900) to (800,1000) give sp=(500,100), so sp·AC=205000 and sp·BD=-195000.
                // The AC value is larger and positive, so direction is 0.
                Phasor sp = new Phasor(new MyPointF(event.getX(0), event.getY(0)), sp2);
                Phasor AC = new Phasor(rect.A, rect.C);
                Phasor BD = new Phasor(rect.B, rect.D);
                float proACSP = sp.point(AC);
                float proBDSP = sp.point(BD);
                // On a tie the AC diagonal is chosen.
                if (Math.abs(proACSP) >= Math.abs(proBDSP)) {
                    if (proACSP >= 0) direction = 0;
                    else direction = 1;
                } else {
                    if (proBDSP >= 0) direction = 2;
                    else direction = 3;
                }
                mode = SCALE;
                break;
            case MotionEvent.ACTION_MOVE:
                switch (mode) {
                    case MOVE:
                        // The delta is taken from the previous move rather than from the press
                        // point, so the shape follows the finger step by step.
                        delta1 = new MyPointF(event.getX() - tmp1.x, event.getY() - tmp1.y);
                        tmp1 = new MyPointF(event.getX(), event.getY());
                        Phasor dv = new Phasor(delta1.x, delta1.y);
                        rect.move(dv);
                        invalidate();
                        break;
                    case SCALE:
                        // A single remaining pointer in SCALE mode does nothing, and tmp1/tmp2 are
                        // not updated either.
                        if (event.getPointerCount() > 1) {
                            float x1 = event.getX(0);
                            float y1 = event.getY(0);
                            float x2 = event.getX(1);
                            float y2 = event.getY(1);
                            // The first two-finger move only stores positions, because tmp1 may
                            // still hold the one-finger press point.
                            if (tmp2 != null) {
                                //两指间距离改变量，放大或缩小高度
                                //根据两指同时作用于对角线上，且对其他两边的方向进行判断，对边长进行判断
                                //默认长边为宽
                                Phasor p1 = new Phasor(tmp2.x - tmp1.x, tmp2.y - tmp1.y);
                                Phasor p2 = new Phasor(x2 - x1, y2 - y1);
                                double angle = p1.angleBy(p2);
                                // Turns of 1 degree or less fall through to stretching. A gesture
                                // therefore either rotates or resizes on each move, never both.
                                if (Math.toDegrees(angle) > 1) {
                                    float dir = p1.x(p2).z;
                                    // The shape turns by the finger angle. The sign comes
                                    // from the z part of the cross product of the old and new
                                    // finger vectors.
                                    double r = angle;
                                    if (dir > 0) {
                                        r = -r;
                                    }
                                    //同向旋转，逆向旋转
                                    MyPointF o = rect.A.clone();
                                    Phasor ac = new Phasor(rect.A, rect.C);
                                    o.moveTo(ac.getDirectionPhasor(), ac.length() / 2);
                                    Phasor oA = new Phasor(o, rect.A);
                                    Phasor oB = new Phasor(o, rect.B);
                                    Phasor oC = new Phasor(o, rect.C);
                                    Phasor oD = new Phasor(o, rect.D);
                                    oA.rotate(r);
                                    oB.rotate(r);
                                    oC.rotate(r);
                                    oD.rotate(r);
                                    rect.A = o.clone().moveTo(oA);
                                    rect.B = o.clone().moveTo(oB);
                                    rect.C = o.clone().moveTo(oC);
                                    rect.D = o.clone().moveTo(oD);
                                } else {
                                    // Each finger's movement since the last event is split into
                                    // its parts along the shape's width and height directions.
                                    delta1 = new MyPointF(x1 - tmp1.x, y1 - tmp1.y);
                                    delta2 = new MyPointF(x2 - tmp2.x, y2 - tmp2.y);
                                    Phasor v1 = new Phasor(delta1.x, delta1.y);
                                    Phasor v2 = new Phasor(delta2.x, delta2.y);
                                    Phasor WD = rect.getWidthDirectionPhasor();//宽的方向
                                    Phasor HD = rect.getHeightDirectionPhasor();//高的方向
                                    float proDv1WD = v1.point(WD);
                                    float proDv2HD = v2.point(HD);
                                    float proDv1HD = v1.point(HD);
                                    float proDv2WD = v2.point(WD);

                                    boolean widthScale = false;
                                    boolean heightScale = false;
                                    //计算宽高
                                    Phasor widthPhasor = new Phasor(rect.A, rect.B);
                                    Phasor heightPhasor = new Phasor(rect.A, rect.D);
                                    float w = widthPhasor.length();
                                    float h = heightPhasor.length();
                                    // Direction 0: finger 1 holds the A end and finger 2 the C
                                    // end. Along the width, A and D follow finger 1 and B and C
                                    // follow finger 2. Along the height, A and B follow finger 1
                                    // and C and D follow finger 2.
                                    if (direction == 0) {
                                        // Once a side is at or under its minimum, it may move only
                                        // if the finger deltas differ with this sign. In every
                                        // direction the sign is set by which finger is on the B/C
                                        // side for width, or the C/D side for height.
                                        if (w > MIN_LEN) {
                                            widthScale = true;
                                        } else if (proDv2WD - proDv1WD > 0) {
                                            widthScale = true;
                                        }
                                        if (h > MIN_HEG) {
                                            heightScale = true;
                                        } else if (proDv2HD - proDv1HD > 0) {
                                            heightScale = true;
                                        }
                                        if (widthScale) {
                                            rect.A.moveTo(WD, proDv1WD, true);
                                            rect.C.moveTo(WD, proDv2WD, true);
                                            rect.D.moveTo(WD, proDv1WD, true);
                                            rect.B.moveTo(WD, proDv2WD, true);
                                        }
                                        if (heightScale) {
                                            rect.A.moveTo(HD, proDv1HD, true);
                                            rect.C.moveTo(HD, proDv2HD, true);
                                            rect.D.moveTo(HD, proDv2HD, true);
                                            rect.B.moveTo(HD, proDv1HD, true);
                                        }
                                    } else if (direction == 1) {
                                        if (w > MIN_LEN) {
                                            widthScale = true;
                                        } else if (proDv1WD - proDv2WD > 0) {
                                            widthScale = true;
                                        }
                                        if (h > MIN_HEG) {
                                            heightScale = true;
                                        } else if (proDv1HD - proDv2HD > 0) {
                                            heightScale = true;
                                        }
                                        if (widthScale) {
                                            rect.A.moveTo(WD, proDv2WD, true);
                                            rect.B.moveTo(WD, proDv1WD, true);
                                            rect.C.moveTo(WD, proDv1WD, true);
                                            rect.D.moveTo(WD, proDv2WD, true);
                                        }
                                        if (heightScale) {
                                            rect.A.moveTo(HD, proDv2HD, true);
                                            rect.C.moveTo(HD, proDv1HD, true);
                                            rect.B.moveTo(HD, proDv2HD, true);
                                            rect.D.moveTo(HD, proDv1HD, true);
                                        }
                                    } else if (direction == 2) {
                                        // Every direction tests the width against MIN_LEN and
                                        // the height against MIN_HEG.
                                        if (w > MIN_LEN) {
                                            widthScale = true;
                                        } else if (proDv1WD - proDv2WD > 0) {
                                            widthScale = true;
                                        }
                                        if (h > MIN_HEG) {
                                            heightScale = true;
                                        } else if (proDv2HD - proDv1HD > 0) {
                                            heightScale = true;
                                        }
                                        if (widthScale) {
                                            rect.B.moveTo(WD, proDv1WD, true);
                                            rect.D.moveTo(WD, proDv2WD, true);
                                            rect.C.moveTo(WD, proDv1WD, true);
                                            rect.A.moveTo(WD, proDv2WD, true);
                                        }
                                        if (heightScale) {
                                            rect.B.moveTo(HD, proDv1HD, true);
                                            rect.D.moveTo(HD, proDv2HD, true);
                                            rect.A.moveTo(HD, proDv1HD, true);
                                            rect.C.moveTo(HD, proDv2HD, true);
                                        }
                                    } else {
                                        if (w > MIN_LEN) {
                                            widthScale = true;
                                        } else if (proDv2WD - proDv1WD > 0) {
                                            widthScale = true;
                                        }
                                        if (h > MIN_HEG) {
                                            heightScale = true;
                                        } else if (proDv1HD - proDv2HD > 0) {
                                            heightScale = true;
                                        }
                                        if (widthScale) {
                                            rect.B.moveTo(WD, proDv2WD, true);
                                            rect.D.moveTo(WD, proDv1WD, true);
                                            rect.C.moveTo(WD, proDv2WD, true);
                                            rect.A.moveTo(WD, proDv1WD, true);
                                        }
                                        if (heightScale) {
                                            rect.B.moveTo(HD, proDv2HD, true);
                                            rect.D.moveTo(HD, proDv1HD, true);
                                            rect.A.moveTo(HD, proDv2HD, true);
                                            rect.C.moveTo(HD, proDv1HD, true);
                                        }
                                    }
                                }
                                // The highlight path is not rebuilt here; only rotate, scaleWidth
                                // and scaleHeight call calculateView.
                                invalidate();
                            }
                            // Always stored, so the next move measures its rotation angle and
                            // deltas from this event.
                            tmp1 = new MyPointF(x1, y1);
                            tmp2 = new MyPointF(x2, y2);
                        }
                        break;
                }
                break;

            // After one of two fingers lifts, mode becomes NONE, so the remaining finger does not
            // drag until a new ACTION_DOWN.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                tmp1 = null;
                tmp2 = null;
                mode = NONE;
                direction = NONE;
                break;
        }
        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Turns every corner about o, the midpoint of diagonal AC, by angle, and replaces the corner
     * objects with new points.
     */
    private void rotateReact(double angle) {
        MyPointF o = rect.A.clone();
        Phasor ac = new Phasor(rect.A, rect.C);
        o.moveTo(ac.getDirectionPhasor(), ac.length() / 2);
        Phasor oA = new Phasor(o, rect.A);
        Phasor oB = new Phasor(o, rect.B);
        Phasor oC = new Phasor(o, rect.C);
        Phasor oD = new Phasor(o, rect.D);
        oA.rotate(angle);
        oB.rotate(angle);
        oC.rotate(angle);
        oD.rotate(angle);
        rect.A = o.clone().moveTo(oA);
        rect.B = o.clone().moveTo(oB);
        rect.C = o.clone().moveTo(oC);
        rect.D = o.clone().moveTo(oD);
    }

    /**
     * Turns the shape from code by angle, then rebuilds the highlight outline and redraws.
     */
    @Override
    public void rotate(double angle) {
        rotateReact(angle);
        calculateView();
        invalidate();
    }

    /**
     * Moves A and D along BA and B and C along AB, each by dis, so the short edges move apart for
     * positive dis and together for negative dis.
     */
    @Override
    public void scaleWidth(int dis) {
        Phasor AB = new Phasor(rect.A, rect.B);
        Phasor BA = new Phasor(rect.B, rect.A);
        // Shrinking is refused once AB's length along its own direction is at or under MIN_LEN
        // (200). The check comes before the move, so a width of 201 with dis −10 still shrinks to
        // below the limit.
        if (dis < 0 && AB.point(AB.getDirectionPhasor()) <= MIN_LEN) {
            return;
        }
        rect.A.moveTo(BA, dis, false);
        rect.B.moveTo(AB, dis, false);
        rect.C.moveTo(AB, dis, false);
        rect.D.moveTo(BA, dis, false);
        calculateView();
        invalidate();
    }

    /**
     * Moves A and B along DA and C and D along AD, each by dis, with the same shrink guard against
     * MIN_HEG.
     */
    @Override
    public void scaleHeight(int dis) {
        Phasor DA = new Phasor(rect.D, rect.A);
        Phasor AD = new Phasor(rect.A, rect.D);
        if (dis < 0 && AD.point(AD.getDirectionPhasor()) <= MIN_HEG) {
            return;
        }
        rect.A.moveTo(DA, dis, false);
        rect.B.moveTo(DA, dis, false);
        rect.C.moveTo(AD, dis, false);
        rect.D.moveTo(AD, dis, false);
        calculateView();
        invalidate();
    }

    public Rhomboid getRhomboid() {
        return rect;
    }
}
