/*
 * Draws a filled red arrow, with one head or two depending on type, inside a four-corner shape
 * held in rect, and lets the user drag, pinch-resize and twist-rotate it. Every change to rect
 * goes through calculateView, which rebuilds the arrow outline from rect's corners and then builds
 * moveRect, a frame enlarged by highLightDistance that is used for hit tests, the highlight
 * outline and the close icon. Touch handling keeps mode, direction, tmp1 and tmp2 across events
 * and resets them on pointer up or cancel. rect and moveRect stay null until the first onMeasure
 * calls initLocation, so layout must run before touches or drawing use them.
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
import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ArrowView extends BaseGraphView {

    private static final String TAG = "ArrowView";
    private static final int NONE = -1;
    private static final int MOVE = 0;
    private static final int SCALE = 2;
    private MyPointF sp1, sp2;  //初始坐标
    /**
     * tmp1 and tmp2 hold each finger's position at the last handled event, so each move applies
     * only the change since then; tmp2 stays null until the first two-finger move, which only
     * records positions.
     */
    private MyPointF tmp1, tmp2;
    /**
     * MOVE is set only when the first finger lands inside moveRect, SCALE once a second finger
     * lands (covering both resize and rotate), and NONE after pointer up or cancel, so a drag
     * started outside the frame does nothing.
     */
    private int mode = NONE;

    /**
     * Corners A, B, C, D of the arrow's box: AB runs along the arrow's length and AD across it,
     * and every drawn point is derived from them.
     */
    private Rhomboid rect;
    private Paint rectPaint;
    private Bitmap closeBitmap;

    private Rhomboid moveRect;
    private int closeRadius = (int) PixelUtil.toPixelFromDIP(15); //关闭按钮关闭的半径
    private float lineLen;  //箭头纵截线长度
    private int MIN_LEN = (int) PixelUtil.toPixelFromDIP(10);   //最小长宽边长
    private int MIN_LINE_LEN = (int) PixelUtil.toPixelFromDIP(20);   //箭头纵截线最短长度

    private Path arrowPath;
    private Path highLightPath;
    private Rect closeRect;
    /**
     * Margin by which moveRect extends past rect on every side, giving a larger touch target than
     * the arrow itself.
     */
    private int highLightDistance = (int) PixelUtil.toPixelFromDIP(15);
    private MyPointF highLightA, highLightB, highLightC, highLightD;
    // 箭头图形上的点
    private MyPointF shaftStart;
    private MyPointF headOuterStart;
    private MyPointF headInnerStart;
    private MyPointF shaftTop;
    private MyPointF shaftCorner;
    private MyPointF shaftMidBottom;
    private MyPointF shaftCornerOpposite;
    private MyPointF headOuterEnd;
    private MyPointF headInnerEnd;
    private MyPointF headTip;

    /**
     * Set from 0 to 3 when a second finger lands, naming the diagonal and sense the fingers line
     * up with; -1 while no pinch is active.
     */
    private int direction = -1;

    private boolean isShowDotted = false;

    /**
     * type decides one or two heads and is read on every path rebuild, so it is set before init
     * and before any layout.
     */
    public ArrowView(Context context, int type) {
        super(context);
        this.type = type;
        init();
    }

    private void init() {
        arrowPath = new Path();
        highLightPath = new Path();
        closeRect = new Rect();

        rectPaint = new Paint();
        rectPaint.setColor(Color.RED);
        rectPaint.setAntiAlias(true);
        rectPaint.setStrokeWidth(1);
        rectPaint.setStyle(Paint.Style.FILL);

        closeBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.view_delete);
    }

    public static final int DEFAULT_WIDTH = (int) PixelUtil.toPixelFromDIP(100); // 箭头默认长度

    public static final int DEFAULT_HEIGHT = (int) PixelUtil.toPixelFromDIP(20);   // 箭头默认宽度

    /**
     * Acts only on the first onMeasure, centring a default-sized box with integer division; if
     * DEFAULT_WIDTH were 300 px and DEFAULT_HEIGHT 60 px in a 1080x1920 view, A=(390,930),
     * B=(690,930), C=(690,990), D=(390,990).
     */
    protected void initLocation() {
        if (rect != null) return;
        // 在视图中心放置默认大小的矩形
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        MyPointF A, B, C, D;
        A = new MyPointF((width - DEFAULT_WIDTH) / 2, (height - DEFAULT_HEIGHT) / 2);
        B = new MyPointF((width + DEFAULT_WIDTH) / 2, (height - DEFAULT_HEIGHT) / 2);
        C = new MyPointF((width + DEFAULT_WIDTH) / 2, (height + DEFAULT_HEIGHT) / 2);
        D = new MyPointF((width - DEFAULT_WIDTH) / 2, (height + DEFAULT_HEIGHT) / 2);
        rect = new Rhomboid(A, B, C, D);
        calculateView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initLocation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            canvas.drawPath(arrowPath, rectPaint);
            if (isShowDotted) {
                canvas.drawPath(highLightPath, borderPaint);
                // The delete icon is centred on moveRect's B corner.
                canvas.drawBitmap(closeBitmap, (int) moveRect.B.x - closeBitmap.getWidth() / 2, (int) moveRect.B.y - closeBitmap.getHeight() / 2, borderPaint);
                // closeRect is refreshed only here while highlighted, so shouldDelete tests the
                // spot from the last highlighted draw; before that the Rect is empty and contains
                // returns false.
                closeRect.set((int) moveRect.B.x - closeRadius, (int) moveRect.B.y - closeRadius, (int) moveRect.B.x + closeRadius, (int) moveRect.B.y + closeRadius);
            }
        } catch (Exception e) {
            // A failure leaves this frame partly drawn instead of crashing; both shapes are logged
            // to show the geometry that failed.
            Log.u(TAG, "onDraw() error with params " + moveRect + " " + rect, e);
        }
    }

    /**
     * Builds moveRect by pushing A up by highLightDistance and back along the length by it, B
     * likewise outward, then C and D across by AD's length plus both margins, so the frame is rect
     * grown by the margin on all four sides.
     */
    private void initHighLightPath(Phasor AB, Phasor BA, Phasor AD, Phasor DA) {
        highLightA = rect.A.clone().moveTo(DA, highLightDistance).moveTo(BA, highLightDistance);
        highLightB = rect.B.clone().moveTo(AB, highLightDistance).moveTo(DA, highLightDistance);
        highLightC = highLightB.clone().moveTo(AD, AD.length() + highLightDistance * 2);
        highLightD = highLightA.clone().moveTo(AD, AD.length() + highLightDistance * 2);
        // moveRect is replaced here on every rebuild, so isInView, shouldDelete and onDraw always
        // follow the latest corners.
        moveRect = new Rhomboid(highLightA, highLightB, highLightC, highLightD);

        if (highLightPath == null) {
            highLightPath = new Path();
        } else {
            highLightPath.reset();
        }

        highLightPath.moveTo(highLightA.x, highLightA.y);
        highLightPath.lineTo(highLightB.x, highLightB.y);
        highLightPath.lineTo(highLightC.x, highLightC.y);
        highLightPath.lineTo(highLightD.x, highLightD.y);
        highLightPath.close();
    }

    /**
     * Places the outline points as fractions of AD and AB; with AD=60 and AB=300, headLength is
     * about 52, the shaft spans 20 to 40 across AD, headTip lands 60 across on edge DC, and
     * shaftStart is the midpoint of AD, where the main head's point sits.
     */
    private void initArrowPath(Phasor AB, Phasor BA, Phasor AD, Phasor DA) {

        // Head depth grows with the arrow's height, so widening AD shortens the shaft; the resize
        // guards depend on this.
        final float headLength = (float) (AD.length() * Math.sin(Math.PI / 3)); // 箭头头部沿AB方向的长度
        headOuterStart = rect.A.clone().moveTo(AB, headLength);
        headInnerStart = headOuterStart.clone().moveTo(AD, AD.length() / 3);
        // For two heads, the shaft ends headLength short of edge BC so a second head can fit
        // there.
        if (type == MapMaskLayer.DOUBLE_HEADED_ARROW) {
            shaftCorner = rect.B.clone().moveTo(BA, headLength);
            shaftCornerOpposite = rect.C.clone().moveTo(BA, headLength);
        } else {
            shaftCorner = rect.B;
            shaftCornerOpposite = rect.C;
        }
        shaftTop = shaftCorner.clone().moveTo(AD, AD.length() / 3);
        // Midpoint of edge BC, used as the point of the second head.
        shaftMidBottom = rect.B.clone().moveTo(AD, AD.length() / 2);
        headOuterEnd = shaftCornerOpposite.clone().moveTo(DA, AD.length() / 3);
        // headInnerEnd sits 2/3 across AD, opposite headInnerStart at 1/3, so the shaft is a third
        // of the height.
        headInnerEnd = headOuterStart.clone().moveTo(AD, AD.length() * 2 / 3);
        headTip = headInnerEnd.clone().moveTo(AD, AD.length() / 3);
        shaftStart = rect.A.clone().moveTo(AD, AD.length() / 2);

        if (arrowPath == null) {
            arrowPath = new Path();
        } else {
            arrowPath.reset();
        }

        // The outline runs from the main head's point over the top of the head and shaft, round
        // the far end, and back under the shaft and head; the same order is returned by
        // getArrowPoints.
        arrowPath.moveTo(shaftStart.x, shaftStart.y);

        arrowPath.lineTo(headOuterStart.x, headOuterStart.y);
        arrowPath.lineTo(headInnerStart.x, headInnerStart.y);

        arrowPath.lineTo(shaftTop.x, shaftTop.y);
        // The second head adds three points between the shaft's top and bottom edges: the top
        // corner, the point at BC's midpoint and the bottom corner.
        if (type == MapMaskLayer.DOUBLE_HEADED_ARROW) {
            arrowPath.lineTo(shaftCorner.x, shaftCorner.y);
            arrowPath.lineTo(shaftMidBottom.x, shaftMidBottom.y);
            arrowPath.lineTo(shaftCornerOpposite.x, shaftCornerOpposite.y);
        }

        arrowPath.lineTo(headOuterEnd.x, headOuterEnd.y);
        arrowPath.lineTo(headInnerEnd.x, headInnerEnd.y);
        arrowPath.lineTo(headTip.x, headTip.y);

        arrowPath.close();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //得到单点/多点触控事件
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: //单点
                float x0 = event.getX();
                float y0 = event.getY();
                sp1 = new MyPointF(x0, y0);
                tmp1 = sp1;
                // Testing against moveRect rather than rect lets a drag start within the margin
                // around the arrow.
                if (moveRect.isInRhomboid(tmp1)) {
                    mode = MOVE;
                } else {
                    mode = NONE;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN://多点
                // Compares the finger-to-finger vector with both diagonals; with fingers at (0,0)
                // and (100,10) and AC=(300,60), BD=(-300,60), the dot products are 30600 and
                // -29400, so AC wins and direction is 0.
                sp2 = new MyPointF(event.getX(1), event.getY(1));
                Phasor sp1sp2 = new Phasor(new MyPointF(event.getX(0), event.getY(0)), sp2);   //从第一根手指指向第二根手指
                Phasor AC = new Phasor(rect.A, rect.C); //矩形对角线AC
                Phasor BD = new Phasor(rect.B, rect.D); //矩形对角线BD
                float SP1SP2_DOT_AC = sp1sp2.point(AC);
                float SP1SP2_DOT_BD = sp1sp2.point(BD);
                if (Math.abs(SP1SP2_DOT_AC) >= Math.abs(SP1SP2_DOT_BD)) {
                    if (SP1SP2_DOT_AC >= 0) {
                        direction = 0;
                    } else {
                        direction = 1;
                    }
                } else {
                    if (SP1SP2_DOT_BD >= 0) {
                        direction = 2;
                    } else {
                        direction = 3;
                    }
                }
                mode = SCALE;
                break;
            case MotionEvent.ACTION_MOVE: // 移动
                if (mode == MOVE) {//拖动
                    // 当mode为MOVE时, 只有一个触摸点, 触摸点的事件则为最新的触摸点事件
                    float x = event.getX();
                    float y = event.getY();
                    // Only the change since the previous event is applied, so rect follows the
                    // finger without drift.
                    float dx = x - tmp1.x;
                    float dy = y - tmp1.y;
                    tmp1 = new MyPointF(x, y);
                    Phasor movePhasor = new Phasor(dx, dy);
                    rect.move(movePhasor);
                    calculateView();
                    invalidate();
                } else if (mode == SCALE) {
                    // 表示当前为拉伸
                    if (event.getPointerCount() <= 1) {
                        // 触摸事件的点为一个时
                        // 判定为错误的操作, 忽略此拉伸操作
                        // 拉伸事件不响应拖动
                        break;
                    }
                    // 如果是初始双点触控事件, 则不会改变当前正方形
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    // tmp1 is overwritten here, replacing the single-finger position from
                    // ACTION_DOWN.
                    if (tmp2 == null) {
                        // 为初始的两点触摸事件
                        // 将按下的2个点作为组成移动向量的参考点
                        tmp1 = new MyPointF(x1, y1);
                        tmp2 = new MyPointF(x2, y2);
                        break;
                    }
                    // 不为初始的双点触摸事件
                    Phasor tmp1tmp2 = new Phasor(tmp2.x - tmp1.x, tmp2.y - tmp1.y);
                    Phasor point1ToPoint2 = new Phasor(x2 - x1, y2 - y1);
                    // The turn of the line between the fingers since the last event, in radians,
                    // is compared against 1 degree below.
                    double radian = tmp1tmp2.angleBy(point1ToPoint2);
                    double degree = Math.toDegrees(radian);
                    // A finger line turning more than 1° between events counts as rotation. The
                    // shape turns by the measured angle, and the sign of the cross product's
                    // z picks the side.
                    if (degree > 1) {
                        // 双点触摸事件大于1°认为是旋转事件

                        // 两个点在旋转图形的基础能够确定一个角度, 将此角度进行旋转操作
                        if (tmp1tmp2.x(point1ToPoint2).z > 0) {
                            // tmp1tmp2 叉乘 point12 > 0 point12 在 tmp1tmp2 右边, 则图形应当向左旋转
                            radian = -radian;
                        }

                        rotateArrow(radian);
                    } else {
                        // 双点触控事件小于1°认为是拉伸事件
                        // 注意 移动点的事件必须为两个以上手指触摸屏幕才能够响应
                        float x1Move = x1 - tmp1.x;
                        float y1Move = y1 - tmp1.y;
                        float x2Move = x2 - tmp2.x;
                        float y2Move = y2 - tmp2.y;
                        Phasor p1p1 = new Phasor(x1Move, y1Move);
                        Phasor p2p2 = new Phasor(x2Move, y2Move);
                        // Each finger's movement is split into parts along rect's width and
                        // height, so a diagonal pinch can change both sides in one event.
                        Phasor XT = rect.getWidthDirectionPhasor();
                        Phasor YT = rect.getHeightDirectionPhasor();
                        float XT1 = p1p1.point(XT);
                        float XT2 = p2p2.point(XT);
                        float YT1 = p1p1.point(YT);
                        float YT2 = p2p2.point(YT);
                        Phasor AB = new Phasor(rect.A, rect.B);
                        Phasor AD = new Phasor(rect.A, rect.D);
                        float ABLength = AB.length();
                        float ADLength = AD.length();
                        // 箭头图形线的长度
                        lineLen = new Phasor(headInnerStart, shaftTop).point(AB.getDirectionPhasor());
                        if (direction == 0) {
                            // 第一象限
                            boolean widthScale = ABLength > MIN_LEN || (XT2 - XT1) > 0;
                            boolean heightScale = ADLength > MIN_LEN || (YT2 - YT1) > 0;
                            // Near the shortest shaft, height may not grow (it would deepen the
                            // head) and width may only grow, so the shaft cannot shrink further.
                            if (lineLen <= MIN_LINE_LEN) {
                                heightScale = (YT1 - YT2) < 0 ? false : heightScale;
                                widthScale = (XT1 - XT2) > 0 ? false : true;
                            }
                            // If finger 0 moves -5 along the width and finger 1 moves +5, A and D
                            // shift -5 and B and C +5, widening the box by 10.
                            if (widthScale) {
                                rect.A.moveTo(XT, XT1, true);
                                rect.C.moveTo(XT, XT2, true);
                                rect.D.moveTo(XT, XT1, true);
                                rect.B.moveTo(XT, XT2, true);
                            }
                            if (heightScale) {
                                rect.A.moveTo(YT, YT1, true);
                                rect.C.moveTo(YT, YT2, true);
                                rect.D.moveTo(YT, YT2, true);
                                rect.B.moveTo(YT, YT1, true);
                            }
                        } else if (direction == 1) {
                            // 第二象限
                            boolean widthScale = ABLength > MIN_LEN || (XT1 - XT2) > 0;
                            boolean heightScale = ADLength > MIN_LEN || (YT1 - YT2) > 0;
                            if (lineLen <= MIN_LINE_LEN) {
                                heightScale = (YT1 - YT2) > 0 ? false : heightScale;
                                widthScale = (XT1 - XT2) < 0 ? false : true;
                            }
                            if (widthScale) {
                                rect.A.moveTo(XT, XT2, true);
                                rect.B.moveTo(XT, XT1, true);
                                rect.C.moveTo(XT, XT1, true);
                                rect.D.moveTo(XT, XT2, true);
                            }
                            if (heightScale) {
                                rect.A.moveTo(YT, YT2, true);
                                rect.C.moveTo(YT, YT1, true);
                                rect.B.moveTo(YT, YT2, true);
                                rect.D.moveTo(YT, YT1, true);
                            }
                        } else if (direction == 2) {
                            // 第三象限
                            boolean widthScale = ABLength > MIN_LEN || (XT1 - XT2) > 0;
                            boolean heightScale = ADLength > MIN_LEN || (YT2 - YT1) > 0;
                            if (lineLen <= MIN_LINE_LEN) {
                                heightScale = (YT1 - YT2) < 0 ? false : heightScale;
                                widthScale = (XT1 - XT2) < 0 ? false : true;
                            }
                            if (widthScale) {
                                rect.B.moveTo(XT, XT1, true);
                                rect.D.moveTo(XT, XT2, true);
                                rect.C.moveTo(XT, XT1, true);
                                rect.A.moveTo(XT, XT2, true);
                            }
                            if (heightScale) {
                                rect.B.moveTo(YT, YT1, true);
                                rect.D.moveTo(YT, YT2, true);
                                rect.A.moveTo(YT, YT1, true);
                                rect.C.moveTo(YT, YT2, true);
                            }
                        } else {
                            // 第四象限
                            boolean widthScale = ABLength > MIN_LEN || (XT2 - XT1) > 0;
                            boolean heightScale = ADLength > MIN_LEN || (YT1 - YT2) > 0;
                            if (lineLen <= MIN_LINE_LEN) {
                                heightScale = (YT1 - YT2) > 0 ? false : heightScale;
                                widthScale = (XT1 - XT2) > 0 ? false : true;
                            }
                            if (widthScale) {
                                rect.B.moveTo(XT, XT2, true);
                                rect.D.moveTo(XT, XT1, true);
                                rect.C.moveTo(XT, XT2, true);
                                rect.A.moveTo(XT, XT1, true);
                            }
                            if (heightScale) {
                                rect.B.moveTo(YT, YT2, true);
                                rect.D.moveTo(YT, YT1, true);
                                rect.A.moveTo(YT, YT2, true);
                                rect.C.moveTo(YT, YT1, true);
                            }
                        }
                    }
                    // Rotation and scaling both change rect, so the outline and frame are rebuilt
                    // before the positions are stored for the next event.
                    calculateView();
                    invalidate();
                    tmp1 = new MyPointF(x1, y1);
                    tmp2 = new MyPointF(x2, y2);
                }
                break;
            // Lifting the last finger leaves mode and tmp1 as they are; the next ACTION_DOWN
            // overwrites both.
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
            // Any finger lifting ends the pinch; the remaining finger will not drag until a new
            // ACTION_DOWN sets MOVE.
            case MotionEvent.ACTION_POINTER_UP: //多点松开
                tmp1 = null;
                tmp2 = null;
                mode = NONE;
                direction = -1; //宽高方向重置
                break;
        }
        // All events are consumed so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Turns all four corners by radian about the midpoint of diagonal AC; the caller must then run
     * calculateView, since the outline points still hold the old geometry.
     */
    private void rotateArrow(double radian) {
        // 以矩形中心作为旋转原点
        MyPointF Original = rect.A.clone();
        Phasor AC = new Phasor(rect.A, rect.C);
        Original.moveTo(AC.getDirectionPhasor(), AC.length() / 2);
        // 中心指向各顶点的向量
        Phasor originalA = new Phasor(Original, rect.A);
        Phasor originalB = new Phasor(Original, rect.B);
        Phasor originalC = new Phasor(Original, rect.C);
        Phasor originalD = new Phasor(Original, rect.D);
        // 旋转向量
        originalA.rotate(radian);
        originalB.rotate(radian);
        originalC.rotate(radian);
        originalD.rotate(radian);
        // The corners are replaced with new objects rather than changed in place.
        rect.A = Original.clone().moveTo(originalA);
        rect.B = Original.clone().moveTo(originalB);
        rect.C = Original.clone().moveTo(originalC);
        rect.D = Original.clone().moveTo(originalD);
    }

    /**
     * initArrowPath must run before lineLen is read, because it sets headInnerStart and shaftTop.
     */
    private void calculateView() {
        Phasor AB = new Phasor(rect.A, rect.B);
        Phasor BA = new Phasor(rect.B, rect.A);
        Phasor AD = new Phasor(rect.A, rect.D);
        Phasor DA = new Phasor(rect.D, rect.A);
        initArrowPath(AB, BA, AD, DA);
        initHighLightPath(AB, BA, AD, DA);
        lineLen = new Phasor(headInnerStart, shaftTop).point(AB.getDirectionPhasor());
    }

    /**
     * Moves each end outward by length, so the total length changes by twice length; shrinking is
     * refused once the shaft is at or below MIN_LINE_LEN.
     */
    @Override
    public void scaleWidth(int length) {
        // 宽度缩放, 对矩形的AB和CD边同时缩放
        Phasor AB = new Phasor(rect.A, rect.B);
        Phasor BA = new Phasor(rect.B, rect.A);
        if (length < 0) {
            // 判断线的长度
            lineLen = new Phasor(headInnerStart, shaftTop).point(AB.getDirectionPhasor());
            if (lineLen <= MIN_LINE_LEN) {
                // 当线的长度小于特定值时
                // 不操作
                return;
            }
        }
        rect.A.moveTo(BA, length, false);
        rect.B.moveTo(AB, length, false);
        rect.C.moveTo(AB, length, false);
        rect.D.moveTo(BA, length, false);
        calculateView();
        invalidate();
    }

    /**
     * A positive length pushes A and B one way across the arrow and C and D the other, growing the
     * height by twice length; growth is refused near the shortest shaft because a taller head eats
     * into it, and shrinking stops at MIN_LEN.
     */
    @Override
    public void scaleHeight(int length) {
        // 高度缩放, 对矩形的BC和AD边同时缩放
        Phasor DA = new Phasor(rect.D, rect.A);
        Phasor AD = new Phasor(rect.A, rect.D);
        Phasor AB = new Phasor(rect.A, rect.B);
        if (length > 0) {
            // 判断线的长度
            lineLen = new Phasor(headInnerStart, shaftTop).point(AB.getDirectionPhasor());
            if (lineLen <= MIN_LINE_LEN) {
                // 当线的长度小于特定值时
                // 不操作
                return;
            }
        } else {
            // 当对箭头相反线进行收缩操作时, 根据矩形AD边的长度进行判定
            float ADLen = AD.point(AD.getDirectionPhasor());
            if (ADLen <= MIN_LEN) {
                return;
            }
        }
        rect.A.moveTo(DA, length, false);
        rect.B.moveTo(DA, length, false);
        rect.C.moveTo(AD, length, false);
        rect.D.moveTo(AD, length, false);
        calculateView();
        invalidate();
    }

    /**
     * Rotates about the box centre and redraws; angle is in radians, as passed straight to
     * rotateArrow.
     */
    @Override
    public void rotate(double angle) {
        // 旋转
        rotateArrow(angle);
        calculateView();
        invalidate();
    }

    /**
     * Hits use the enlarged frame, so touches within highLightDistance of the arrow count.
     */
    @Override
    public boolean isInView(float x, float y) {
        MyPointF tmp = new MyPointF(x, y);
        return moveRect.isInRhomboid(tmp);
    }

    @Override
    public void setHighLight(boolean isShowDotted) {
        this.isShowDotted = isShowDotted;
        invalidate();
    }

    /**
     * True only inside the square of side twice closeRadius around the delete icon, as last set by
     * a highlighted draw.
     */
    @Override
    public boolean shouldDelete(float x, float y) {
        return closeRect.contains((int) x, (int) y);
    }

    /**
     * Fill and stroke colour repeat the red of rectPaint; the points are the outline in drawing
     * order.
     */
    @Override
    public GraphDataModel getGraphDataModel() {
        GraphDataModel dataModel = new GraphDataModel().setType(type)
                .setFillColor("#FF0000").setStrokeColor("#FF0000").setPoints(getArrowPoints()).setStrokeWidth(0);
        return dataModel;
    }

    /**
     * Returns 7 points for one head and 10 for two, in the same order as arrowPath.
     */
    public List<Point> getArrowPoints() {
        List<Point> list = new ArrayList<>();
        list.add(shaftStart.toPoint());
        list.add(headOuterStart.toPoint());
        list.add(headInnerStart.toPoint());
        list.add(shaftTop.toPoint());
        if (type == MapMaskLayer.DOUBLE_HEADED_ARROW) {
            list.add(shaftCorner.toPoint());
            list.add(shaftMidBottom.toPoint());
            list.add(shaftCornerOpposite.toPoint());
        }
        list.add(headOuterEnd.toPoint());
        list.add(headInnerEnd.toPoint());
        list.add(headTip.toPoint());
        return list;
    }
}
