/*
 * A view that holds one polygon and lets the user either build it by tapping out vertices or drag
 * the finished shape around, then exports it as a styled data model. initPolygonView must run
 * before any drawing, touch or query method, because the polygon field stays null until then.
 * While editable, a down event either grabs a nearby vertex or appends a new one, and later moves
 * drag the grabbed vertex. While not editable, moves inside the polygon's rect translate the whole
 * shape by a Phasor offset. tmpPoint carries the previous pointer position between move events and
 * is cleared when the gesture ends.
 */
package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class PolygonView extends BaseGraphView{

    private Polygon polygon;
    /**
     * Vertex grabbed by the latest down event; null when that down added a vertex instead, so the
     * following moves drag nothing.
     */
    private Polygon.Vertex selection = null;
    /**
     * Previous pointer position within a gesture; while it is null, a move only records its
     * position and shifts nothing.
     */
    private PointF tmpPoint = null;
    private boolean isHighLight = false;

    public PolygonView(Context context) {
        this(context, null);
        // Only this constructor sets the inherited flag, and it does so after chaining; the
        // polygon's own flag is not touched because the polygon does not exist yet.
        editable = true;
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isInView(float x, float y) {
        // While editing, the view claims every point so a tap anywhere can add a vertex; otherwise
        // only points inside the polygon's rect count as hits.
        if (polygon.getEditable()) {
            return true;
        } else {
            return polygon.isInPolygonRect(x, y);
        }
    }

    @Override
    public void setHighLight(boolean isHighLight) {
        this.isHighLight = isHighLight;
        invalidate();
    }

    @Override
    public boolean shouldDelete(float x, float y) {
        // Deletion is blocked while editing; otherwise only a touch on the polygon's delete icon
        // counts.
        if (polygon.getEditable()) {
            return false;
        } else {
            return polygon.isInDeleteIcon(getContext(), new MyPointF(x, y));
        }
    }

    @Override
    public GraphDataModel getGraphDataModel() {
        // Each branch pairs the current vertices with a fixed style for its type; only the shadow
        // type also carries line pairs.
        if (type == MapMaskLayer.RECTANGLE) {
            return new GraphDataModel()
                    .setType(MapMaskLayer.RECTANGLE)
                    .setPoints(getVertices())
                    .setFillOpacity(0.0)
                    .setDottedLine(true)
                    .setStrokeWidth(4)
                    .setStrokeOpacity(0.5);
        } else if (type == MapMaskLayer.RECTANGLE_SHADOW) {
            return new GraphDataModel()
                    .setType(MapMaskLayer.RECTANGLE_SHADOW)
                    .setPoints(getVertices())
                    .setPairs(getShadowLines())
                    .setFillOpacity(0.2)
                    .setFillColor("#515151")
                    .setStrokeWidth(0)
                    .setStrokeColor("#515151")
                    .setStrokeOpacity(0.5);
        } else if (type == MapMaskLayer.RECTANGLE_LOUYU) {
            return new GraphDataModel()
                    .setType(MapMaskLayer.RECTANGLE_LOUYU)
                    .setPoints(getVertices())
                    .setStrokeWidth(0)
                    .setFillColor("#4A90E2")
                    .setFillOpacity(0.5)
                    .setStrokeColor("#4A90E2");
        } else if (type == MapMaskLayer.RECTANGLE_XIEZILOU) {
            return new GraphDataModel()
                    .setType(MapMaskLayer.RECTANGLE_XIEZILOU)
                    .setPoints(getVertices())
                    .setStrokeWidth(0)
                    .setFillColor("#92D050")
                    .setFillOpacity(0.7)
                    .setStrokeColor("#92D050");
        } else if (type == MapMaskLayer.RECTANGLE_XIAOQU) {
            return new GraphDataModel()
                    .setType(MapMaskLayer.RECTANGLE_XIAOQU)
                    .setPoints(getVertices())
                    .setStrokeWidth(0)
                    .setFillColor("#FFC000")
                    .setFillOpacity(0.7)
                    .setStrokeColor("#FFC000");
        } else if (type == MapMaskLayer.RECTANGLE_SHANGQUAN) {
            return new GraphDataModel()
                    .setType(MapMaskLayer.RECTANGLE_SHANGQUAN)
                    .setPoints(getVertices())
                    .setFillOpacity(0.0)
                    .setDottedLine(false)
                    .setStrokeWidth(4)
                    .setStrokeColor("#3034F8")
                    .setStrokeOpacity(1);
        }
        // Reached for any type outside the six handled above, so callers must cope with null.
        return null;
    }

    /**
     * The shadow type needs a ShadowPolygon because getShadowLines reads lines only from that
     * subclass; any unlisted type gets an untyped Polygon, and getGraphDataModel then returns null
     * for it.
     */
    public void initPolygonView(int type) {
        this.type = type;
        if (type == MapMaskLayer.RECTANGLE) {
            polygon = new Polygon(getContext(), type);
        } else if (type == MapMaskLayer.RECTANGLE_SHADOW) {
            polygon = new ShadowPolygon(getContext(), type);
        } else if (type == MapMaskLayer.RECTANGLE_XIEZILOU ||
                type == MapMaskLayer.RECTANGLE_XIAOQU ||
                type == MapMaskLayer.RECTANGLE_LOUYU ||
                type == MapMaskLayer.RECTANGLE_SHANGQUAN){
            polygon = new Polygon(getContext(), type);
        } else {
            polygon = new Polygon(getContext());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wall is drawn before the polygon so the polygon paints over it.
        if (isHighLight)
            polygon.drawWall(getContext(), canvas, borderPaint);
        polygon.draw(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (polygon.getEditable()) {
                    float x = event.getX();
                    float y = event.getY();

                    // A null result means no vertex was hit, so this tap becomes a new vertex.
                    selection = polygon.selectVertex(x, y);
                    if(selection == null) {
                        polygon.addVertex(x, y);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (polygon.getEditable()) {
                    float x = event.getX();
                    float y = event.getY();
                    if(selection != null) {
                        // Example: the first move stores (10,10); a next move at (13,8) shifts the
                        // vertex by (3,-2) and stores (13,8) as the new reference.
                        if(tmpPoint != null) {
                            float offX = event.getX() - tmpPoint.x;
                            float offY = event.getY() - tmpPoint.y;

                            selection.x += offX;
                            selection.y += offY;

                            tmpPoint.x = x;
                            tmpPoint.y = y;

                            invalidate();
                        } else {
                            tmpPoint = new PointF(x,y);
                        }
                    }
                } else {
                    if (polygon.isInPolygonRect(event.getX(), event.getY())) {
                        if (tmpPoint == null) {
                            tmpPoint = new PointF(event.getX(), event.getY());
                        } else {
                            float offX = event.getX() - tmpPoint.x;
                            float offY = event.getY() - tmpPoint.y;

                            // The reference is replaced on every step, so each offset covers only
                            // the distance since the previous move, not since the gesture began.
                            tmpPoint = new PointF(event.getX(), event.getY());
                            Phasor phasor = new Phasor(offX, offY);
                            polygon.moveTo(phasor);
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the reference makes the next gesture start fresh, so its first move
                // records a position and does not jump; selection is left as it is.
                tmpPoint = null;
                break;
        }
        return true;
    }

    @Override
    public void rollback() {
        // Undoes the most recent vertex through the polygon and redraws.
        polygon.deleteLastPoint();
        invalidate();
    }

    @Override
    public void setEditable(boolean editable) {
        // Keeps the view's flag and the polygon's flag in step, since hit testing and touch
        // handling read the polygon's flag.
        super.editable = editable;
        polygon.setEditable(editable);
        invalidate();
    }

    /**
     * Builds a new list of Points in the polygon's own vertex order.
     */
    public List<Point> getVertices() {
        List<Polygon.Vertex> vertices = polygon.getVertices();
        List<Point> points = new ArrayList<>();
        for (Polygon.Vertex vertex : vertices) {
            points.add(vertex.toPoint());
        }
        return points;
    }

    /**
     * Returns an empty list, not null, when the polygon is not a ShadowPolygon.
     */
    public List<Pair<Point, Point>> getShadowLines() {
        List<Pair<Point, Point>> linePairs = new ArrayList<>();
        if (polygon instanceof ShadowPolygon) {
            List<Line> lines = ((ShadowPolygon) polygon).getLines();
            for (Line line : lines) {
                linePairs.add(line.toPair());
            }
        }
        return linePairs;
    }
}
