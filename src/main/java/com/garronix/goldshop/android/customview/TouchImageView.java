/*
 * Shows a resource bitmap that the user can drag with one finger and, when rotation is allowed,
 * turn with two fingers. As a BaseGraphView item it also handles hit tests, highlighting,
 * delete-icon checks and export to a GraphDataModel. The bitmap is drawn through matrix, while its
 * four corners are kept separately in x1..y4 for hit tests and the selection outline. onMeasure
 * centers the bitmap once. onTouchEvent builds each new transform in matrix1 from savedMatrix,
 * which is captured when the gesture starts; matrixCheck recomputes the corners from that
 * transform, and the result is copied into matrix. The order of the corner slots depends on isFlag
 * and isMove, which every corner reader checks.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class TouchImageView extends BaseGraphView {
    /**
     * Whether the current one-finger gesture started inside the image; reset on ACTION_DOWN.
     */
    boolean flag;
    /**
     * Set in onDraw once the item is drawn selected; together with isMove it picks which corner
     * slot order the readers use.
     */
    boolean isFlag;
    /**
     * Set once a drag or two-finger rotation has gone through matrixCheck, after which the corners
     * come from it.
     */
    boolean isMove;
    boolean isRotate;
    float x_down = 0;
    float y_down = 0;
    PointF start = new PointF();
    /**
     * Rotation pivot: the image center taken from the corner diagonal, not the midpoint of the
     * fingers.
     */
    PointF mid = new PointF();
    float oldDist = 1f;
    /**
     * Angle in degrees of the two-finger line at ACTION_POINTER_DOWN; moves rotate by the
     * difference from it.
     */
    double oldRotation = 0;
    Matrix matrix = new Matrix();
    Matrix matrix1 = new Matrix();
    /**
     * matrix as it was when the gesture began, so each move applies the full offset from the start
     * instead of adding up per-event deltas.
     */
    Matrix savedMatrix = new Matrix();
    private Path mPath = new Path();
    private static final int NONE = 0;  //初始状态
    private static final int DRAG = 1;  //拖动
    private static final int ZOOM = 2;  //缩放
    int mode = NONE;
    boolean matrixCheck = false;
    int widthScreen;
    int heightScreen;
    boolean isInit = false;
    /**
     * Fixed size exported by getGraphDataModel, independent of the bitmap's pixel size.
     */
    int height = 200, width = 200;   //定义宽,,高
    /**
     * Before any move the slots hold top-left, top-right, bottom-right and bottom-left;
     * matrixCheck writes bottom-left into slot 3 and bottom-right into slot 4.
     */
    private float x1, y1, x2, y2, x3, y3, x4, y4;   //图片四个角的坐标
    /**
     * Last two-finger rotation in degrees relative to the gesture start; it is added to degree
     * when a pointer lifts.
     */
    double rotation = 0;
    private double degree;      //存储图片到显示到界面图片的时候的角度
    private boolean isCouldRotate;
    private float oldDegree;
    private boolean isSelected;

    Bitmap mBitmap;

    /**
     * The bitmap is decoded here, and onMeasure and matrixCheck read its pixel size, so the
     * resource must decode to a bitmap.
     */
    public TouchImageView(Context context,int resId,boolean isCouldRotate, int type) {
        super(context);
        this.type = type;
        this.isCouldRotate=isCouldRotate;
        mBitmap=BitmapFactory.decodeResource(getResources(),resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only on the first measure, so later measures do not recenter the image and undo
        // moves. Example: a 1080x1920 view and a 200x100 bitmap give left 440, top 910 and corners
        // (440,910), (640,910), (640,1010), (440,1010).
        if (!isInit) {
            widthScreen = getMeasuredWidth();
            heightScreen = getMeasuredHeight();
            isInit = true;
            int left = widthScreen / 2 - mBitmap.getWidth() / 2;
            int top = heightScreen / 2 - mBitmap.getHeight() / 2;
            matrix = new Matrix();
            x1 = left + 0;
            y1 = top + 0;
            x2 = mBitmap.getWidth() + left;
            y2 = top + 0;
            x3 = mBitmap.getWidth() + left;
            y3 = mBitmap.getHeight() + top;
            x4 = left + 0;
            y4 = mBitmap.getHeight() + top;
            matrix.postTranslate(left, top);
        }
    }

    @Override
    public boolean isInView(float x, float y) {
        Rhomboid rhomboid;
        // The shape takes the corners in outline order; after a move the bottom corners are stored
        // swapped, so they are swapped back here.
        if (isFlag && isMove) {
            MyPointF point1 = new MyPointF(x1, y1);
            MyPointF point2 = new MyPointF(x2, y2);
            MyPointF point3 = new MyPointF(x4, y4);
            MyPointF point4 = new MyPointF(x3, y3);
            rhomboid = new Rhomboid(point1, point2,
                    point3, point4);
        } else {
            MyPointF point1 = new MyPointF(x1, y1);
            MyPointF point2 = new MyPointF(x2, y2);
            MyPointF point3 = new MyPointF(x3, y3);
            MyPointF point4 = new MyPointF(x4, y4);
            rhomboid = new Rhomboid(point1, point2,
                    point3, point4);
        }

        MyPointF targetPoint = new MyPointF(x, y);
        return rhomboid.getWallRect().isInRhomboid(targetPoint);
    }

    @Override
    public void setHighLight(boolean dIsHighlight) {
        // An unchanged state returns early, avoiding a redraw.
        if (isSelected == dIsHighlight) {
            return;
        }
        if (dIsHighlight) {
            isSelected = true;
        }else{
            isSelected=false;
        }
        invalidate();
    }

    @Override
    public boolean shouldDelete(float x, float y) {
        MyPointF point1 = new MyPointF(x1, y1);
        MyPointF point2 = new MyPointF(x2, y2);
        // Same slot-order choice as isInView.
        MyPointF point3 = (isFlag && isMove) ? new MyPointF(x4, y4) : new MyPointF(x3, y3);
        MyPointF point4 = (isFlag && isMove) ? new MyPointF(x3, y3) : new MyPointF(x4, y4);
        Rhomboid rhomboid = new Rhomboid(point1, point2,
                point3, point4);
        MyPointF targetPoint = new MyPointF(x, y);
        return rhomboid.isInDeleteIcon(getContext(), targetPoint);
    }

    @Override
    public GraphDataModel getGraphDataModel() {
        Point centerPoint = new Point();
        List<Point> centerPoints = new ArrayList<>();
        //计算出图片的中心点
        if (isFlag && isMove) {
            // The center is the midpoint of the diagonal from the top-left corner, whose opposite
            // corner is in slot 4 after a move and in slot 3 before.
            centerPoint.set(Math.round((x1 + x4) / 2), Math.round((y1 + y4) / 2));
        } else {
            centerPoint.set(Math.round((x1 + x3) / 2), Math.round((y1 + y3) / 2));
        }
        centerPoints.add(centerPoint);

        Point point1 = new Point(), point2 = new Point();
        List<Point> points = new ArrayList<>();
        //计算出图片一半的宽,高
        point1.set(centerPoint.x + width / 2, centerPoint.y - height / 2);
        // Example: center (540,960) with the fixed 200x200 size gives (640,860) and (440,1060),
        // the top-right and bottom-left corners of an unrotated box.
        point2.set(centerPoint.x - width / 2, centerPoint.y + height / 2);

        points.add(point1);
        points.add(point2);
        return new GraphDataModel()
                .setType(type)
                .setNsPoints(points)
                .setDegree(degree)
                .setPoints(centerPoints);
    }

    @Override
    public void rotate(double angle) {
        // Items created without rotation permission ignore this call.
        if(!isCouldRotate) return;
        MyPointF leftTop = new MyPointF(x1, y1);
        MyPointF rightTop = new MyPointF(x2, y2);
        MyPointF leftBottom;
        MyPointF rightBottom;
        // In both branches leftBottom ends up as the corner diagonal to (x1,y1), so the center
        // computed next is the midpoint of that diagonal.
        if (isFlag && isMove) {
            leftBottom = new MyPointF(x4, y4);
            rightBottom = new MyPointF(x3, y3);
        } else {
            leftBottom = new MyPointF(x3, y3);
            rightBottom = new MyPointF(x4, y4);
        }
        MyPointF centerPoint = leftTop.clone();
        Phasor phasor = new Phasor(leftTop, leftBottom);
        // Moving half the diagonal's length from the top-left along it lands on the image center.
        centerPoint.moveTo(phasor.getDirectionPhasor(), phasor.length() / 2);

        // Each corner is rotated as a vector from the center, so the image turns about its center.
        Phasor r_leftTop = new Phasor(centerPoint, leftTop);
        Phasor r_rightTop = new Phasor(centerPoint, rightTop);
        Phasor r_leftBottom = new Phasor(centerPoint, leftBottom);
        Phasor r_rightBottom = new Phasor(centerPoint, rightBottom);

        r_leftTop.rotate(angle);
        r_rightTop.rotate(angle);
        r_leftBottom.rotate(angle);
        r_rightBottom.rotate(angle);

        MyPointF new_leftTop = centerPoint.clone().moveTo(r_leftTop);
        MyPointF new_rightTop = centerPoint.clone().moveTo(r_rightTop);
        MyPointF new_leftBottom = centerPoint.clone().moveTo(r_leftBottom);
        MyPointF new_rightBottom = centerPoint.clone().moveTo(r_rightBottom);

        x1 = new_leftTop.x;
        y1 = new_leftTop.y;
        x2 = new_rightTop.x;
        y2 = new_rightTop.y;
        // Results go back into the slots they were read from, keeping the current slot order.
        if (isFlag && isMove) {
            x4 = new_leftBottom.x;
            y4 = new_leftBottom.y;
            x3 = new_rightBottom.x;
            y3 = new_rightBottom.y;
            mid.set((x1 + x4) / 2, (y1 + y4) / 2);

        } else {
            x3 = new_leftBottom.x;
            y3 = new_leftBottom.y;
            x4 = new_rightBottom.x;
            y4 = new_rightBottom.y;
            mid.set((x1 + x3) / 2, (y1 + y3) / 2);
        }

        // angle is in radians. The matrix and degree both receive its negated value in degrees.
        float degrees = (float) -Math.toDegrees(angle);
        degree += degrees;
        // The bitmap transform turns about the same center so the drawing stays aligned with the
        // corners.
        matrix.postRotate(degrees, mid.x, mid.y);
        // invalidate display and call onDraw
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // save and restore leave the canvas state unchanged for whatever draws after this view.
        canvas.drawBitmap(mBitmap, matrix, null);
        if (isSelected) {
            if (isFlag && isMove) {
                MyPointF point1 = new MyPointF(x1, y1);
                MyPointF point2 = new MyPointF(x2, y2);
                MyPointF point3 = new MyPointF(x4, y4);
                MyPointF point4 = new MyPointF(x3, y3);
                Rhomboid rhomboid = new Rhomboid(point1, point2,
                        point3, point4);
                rhomboid.drawWall(getContext(), canvas, borderPaint);
            } else {
                MyPointF point1 = new MyPointF(x1, y1);
                MyPointF point2 = new MyPointF(x2, y2);
                MyPointF point3 = new MyPointF(x3, y3);
                MyPointF point4 = new MyPointF(x4, y4);
                Rhomboid rhomboid = new Rhomboid(point1, point2,
                        point3, point4);
                rhomboid.drawWall(getContext(), canvas, borderPaint);
            }
            // From now on, readers use the slot order that moves produce.
            isFlag = true;
        }
        canvas.restore();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears the inside-image result and the rotation marker, and
                // snapshots matrix as the base for moves.
                isRotate = false;
                flag = false;
                mode = DRAG;
                x_down = event.getX();
                y_down = event.getY();
                savedMatrix.set(matrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to rotation, records the angle of the finger line, and
                // fixes the pivot at the image center.
                mode = ZOOM;
                oldDist = spacing(event);
                oldRotation = rotation(event);
                savedMatrix.set(matrix);
                midPoint(mid, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Without rotation permission, moves in ZOOM mode change nothing.
                if (mode == ZOOM && isCouldRotate) {
                    isMove = true;
                    matrix1.set(savedMatrix);
                    // Example: fingers at 30° at pointer down and at 75° now give 45°, applied to
                    // the start matrix, so repeated moves do not compound.
                    rotation = rotation(event) - oldRotation;
                    float newDist = spacing(event);
                    matrix1.postRotate((float) rotation, mid.x, mid.y);

                    isRotate = true;
                    Log.d("test", "rotation=" + rotation);
                    // matrixCheck also refreshes the corner coordinates from matrix1, and hit
                    // tests rely on them.
                    matrixCheck = matrixCheck();
                    if (matrixCheck == false) {
                        matrix.set(matrix1);
                        invalidate();
                    }
                } else if (mode == DRAG) {
                    Rhomboid rhomboid;
                    if (isFlag && isMove) {
                        MyPointF point1 = new MyPointF(x1, y1);
                        MyPointF point2 = new MyPointF(x2, y2);
                        MyPointF point3 = new MyPointF(x4, y4);
                        MyPointF point4 = new MyPointF(x3, y3);
                        rhomboid = new Rhomboid(point1, point2,
                                point3, point4);
                    } else {
                        MyPointF point1 = new MyPointF(x1, y1);
                        MyPointF point2 = new MyPointF(x2, y2);
                        MyPointF point3 = new MyPointF(x3, y3);
                        MyPointF point4 = new MyPointF(x4, y4);
                        rhomboid = new Rhomboid(point1, point2,
                                point3, point4);
                    }
                    // If the down point is inside, the image follows the finger for the rest of
                    // the gesture; otherwise each move retests the same point.
                    if (!flag) {
                        MyPointF targetPoint = new MyPointF(x_down, y_down);
                        flag = rhomboid.getWallRect().isInRhomboid(targetPoint);
                    }
                    Log.d("test", "flag=" + flag + "   isFlag=" + isFlag + "   isMove=" + isMove);
                    if (flag) {
                        matrix1.set(savedMatrix);
                        // The offset runs from the down point to the current finger and is applied
                        // to the start matrix.
                        matrix1.postTranslate(event.getX() - x_down, event.getY()
                                - y_down); // create the transformation in the matrix of points
                        isMove = true;
                        matrixCheck = matrixCheck();
                        if (matrixCheck == false) {
                            matrix.set(matrix1);
                            invalidate();
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The rotation from this gesture is folded into degree; mode NONE stops further
                // moves until the next ACTION_DOWN.
                if (isRotate) {
                    degree = degree+rotation;
                }
                mode = NONE;
                break;
        }
        // indicate event was handled
        return true;
    }

    /**
     * 按 matrix1 更新四个角的坐标；越界判断不拦截变换，始终返回 false
     */
    private boolean matrixCheck() {
        // Maps the bitmap corners (0,0), (w,0), (0,h) and (w,h) through the affine part of
        // matrix1: x' = f[0]*x + f[1]*y + f[2], y' = f[3]*x + f[4]*y + f[5].
        float[] f = new float[9];
        matrix1.getValues(f);
        x1 = f[0] * 0 + f[1] * 0 + f[2];
        y1 = f[3] * 0 + f[4] * 0 + f[5];
        x2 = f[0] * mBitmap.getWidth() + f[1] * 0 + f[2];
        y2 = f[3] * mBitmap.getWidth() + f[4] * 0 + f[5];
        x3 = f[0] * 0 + f[1] * mBitmap.getHeight() + f[2];
        y3 = f[3] * 0 + f[4] * mBitmap.getHeight() + f[5];
        x4 = f[0] * mBitmap.getWidth() + f[1] * mBitmap.getHeight() + f[2];
        y4 = f[3] * mBitmap.getWidth() + f[4] * mBitmap.getHeight() + f[5];
        // Length of the top edge, that is, the on-screen width of the image after scaling and
        // rotation.
        double image_home = Math.sqrt((x1 - x2) * (x1 - x2)
                + (y1 - y2) * (y1 - y2));

        if ((image_home < widthScreen / 3) || (image_home > widthScreen * 3)) {
            return false;
        }
        if (x1 < widthScreen / 3 && x2 < widthScreen / 3 && x3 < widthScreen / 3
                && x4 < widthScreen / 3) {
            return false;
        }
        if (x1 > widthScreen * 2 / 3 && x2 > widthScreen * 2 / 3
                && x3 > widthScreen * 2 / 3 && x4 > widthScreen * 2 / 3) {
            return false;
        }
        if (y1 < heightScreen / 3 && y2 < heightScreen / 3
                && y3 < heightScreen / 3 && y4 < heightScreen / 3) {
            return false;
        }
        if (y1 > heightScreen * 2 / 3 && y2 > heightScreen * 2 / 3
                && y3 > heightScreen * 2 / 3 && y4 > heightScreen * 2 / 3) {
            return false;
        }
        return false;
    }

    /**
     * Distance between the first two pointers; the event needs at least two.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Ignores both arguments and sets the mid field to the image center from the corner diagonal.
     */
    private void midPoint(PointF point, MotionEvent event) {
        if (isFlag && isMove) {
            mid.set((x1 + x4) / 2, (y1 + y4) / 2);
        } else {
            mid.set((x1 + x3) / 2, (y1 + y3) / 2);
        }
    }

    /**
     * Angle in degrees of the vector from pointer 1 to pointer 0, in (-180, 180]. Example: pointer
     * 0 at (200,100) and pointer 1 at (100,0) give atan2(100,100) = 45°.
     */
    private double rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return Math.toDegrees(radians);
    }
}
