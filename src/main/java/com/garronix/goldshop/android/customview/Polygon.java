package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.garronix.goldshop.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon drawn vertex by vertex on the mask layer: vertices are added, dragged and taken back
 * while it is editable, and the whole polygon moves once it is not. Its fill follows the graph type
 * of MapMaskLayer.
 */
public class Polygon {
    /** How near (px) a touch must be to select a vertex. */
    private static final float TOUCH_RADIUS = 30f;

    public static class Vertex extends MyPointF {
        public Vertex(float x, float y) {
            super(x, y);
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean editable = true;

    public Polygon(Context context) {
        this(context, MapMaskLayer.RECTANGLE);
    }

    public Polygon(Context context, int type) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor(type));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4f);
        strokePaint.setColor(0xFF3034F8);
    }

    private static int fillColor(int type) {
        switch (type) {
            case MapMaskLayer.RECTANGLE_SHADOW:
                return 0x55000000;
            case MapMaskLayer.RECTANGLE_SHANGQUAN:
                return 0x55FB8C00;
            case MapMaskLayer.RECTANGLE_LOUYU:
                return 0x551E88E5;
            case MapMaskLayer.RECTANGLE_XIEZILOU:
                return 0x558E24AA;
            case MapMaskLayer.RECTANGLE_XIAOQU:
                return 0x5543A047;
            default:
                return 0x553034F8;
        }
    }

    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public List<Vertex> getVertices() {
        return vertices;
    }

    public void addVertex(float x, float y) {
        vertices.add(new Vertex(x, y));
    }

    public void deleteLastPoint() {
        if (!vertices.isEmpty()) {
            vertices.remove(vertices.size() - 1);
        }
    }

    /** The vertex within reach of the touch, or null. */
    public Vertex selectVertex(float x, float y) {
        for (Vertex vertex : vertices) {
            if (Math.hypot(vertex.x - x, vertex.y - y) <= TOUCH_RADIUS) {
                return vertex;
            }
        }
        return null;
    }

    public void moveTo(Phasor phasor) {
        for (Vertex vertex : vertices) {
            vertex.moveTo(phasor);
        }
    }

    private RectF bounds() {
        RectF rect = new RectF();
        if (vertices.isEmpty()) {
            return rect;
        }
        rect.set(vertices.get(0).x, vertices.get(0).y, vertices.get(0).x, vertices.get(0).y);
        for (Vertex vertex : vertices) {
            rect.union(vertex.x, vertex.y);
        }
        return rect;
    }

    /** Whether the point lies in the rectangle that bounds the polygon. */
    public boolean isInPolygonRect(float x, float y) {
        return bounds().contains(x, y);
    }

    private Path path() {
        Path path = new Path();
        for (int i = 0; i < vertices.size(); i++) {
            if (i == 0) {
                path.moveTo(vertices.get(i).x, vertices.get(i).y);
            } else {
                path.lineTo(vertices.get(i).x, vertices.get(i).y);
            }
        }
        path.close();
        return path;
    }

    public void draw(Canvas canvas) {
        if (vertices.size() > 2) {
            canvas.drawPath(path(), fillPaint);
        }
        canvas.drawPath(path(), strokePaint);
        for (Vertex vertex : vertices) {
            canvas.drawCircle(vertex.x, vertex.y, 6f, strokePaint);
        }
    }

    /** The bounding rectangle as highlight wall, with the delete icon on its top right corner. */
    public void drawWall(Context context, Canvas canvas, Paint paint) {
        RectF rect = bounds();
        canvas.drawRect(rect, paint);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.view_delete);
        if (icon != null) {
            canvas.drawBitmap(icon, rect.right - icon.getWidth() / 2f, rect.top - icon.getHeight() / 2f, null);
        }
    }

    public boolean isInDeleteIcon(Context context, MyPointF p) {
        RectF rect = bounds();
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.view_delete);
        float half = icon == null ? 0 : Math.max(icon.getWidth(), icon.getHeight()) / 2f;
        return Math.abs(p.x - rect.right) <= half && Math.abs(p.y - rect.top) <= half;
    }
}
