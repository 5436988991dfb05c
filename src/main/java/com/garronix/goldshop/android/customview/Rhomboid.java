package com.garronix.goldshop.android.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.garronix.goldshop.android.R;

/**
 * A four-cornered shape A-B-C-D (A to B is its width, A to D its height) drawn on the mask layer,
 * with a highlight wall around it and a delete icon on the wall's corner beside B.
 */
public class Rhomboid {
    /** Distance of the highlight wall from the shape. */
    private static final float WALL_MARGIN = 10f;

    public MyPointF A;
    public MyPointF B;
    public MyPointF C;
    public MyPointF D;

    public Rhomboid(MyPointF a, MyPointF b, MyPointF c, MyPointF d) {
        A = a;
        B = b;
        C = c;
        D = d;
    }

    public void move(Phasor phasor) {
        A.moveTo(phasor);
        B.moveTo(phasor);
        C.moveTo(phasor);
        D.moveTo(phasor);
    }

    public Phasor getWidthDirectionPhasor() {
        return new Phasor(A, B).getDirectionPhasor();
    }

    public Phasor getHeightDirectionPhasor() {
        return new Phasor(A, D).getDirectionPhasor();
    }

    /** Whether the point lies inside the shape (on the same side of all four edges). */
    public boolean isInRhomboid(MyPointF p) {
        MyPointF[] corners = {A, B, C, D};
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            MyPointF from = corners[i], to = corners[(i + 1) % 4];
            float cross = (to.x - from.x) * (p.y - from.y) - (to.y - from.y) * (p.x - from.x);
            if (cross == 0) {
                continue;
            }
            int s = cross > 0 ? 1 : -1;
            if (sign == 0) {
                sign = s;
            } else if (s != sign) {
                return false;
            }
        }
        return true;
    }

    /** The shape grown outwards by the wall margin on every side. */
    public Rhomboid getWallRect() {
        Phasor w = getWidthDirectionPhasor();
        Phasor h = getHeightDirectionPhasor();
        return new Rhomboid(
                A.clone().moveTo(w, -WALL_MARGIN, true).moveTo(h, -WALL_MARGIN, true),
                B.clone().moveTo(w, WALL_MARGIN, true).moveTo(h, -WALL_MARGIN, true),
                C.clone().moveTo(w, WALL_MARGIN, true).moveTo(h, WALL_MARGIN, true),
                D.clone().moveTo(w, -WALL_MARGIN, true).moveTo(h, WALL_MARGIN, true));
    }

    private Path path() {
        Path path = new Path();
        path.moveTo(A.x, A.y);
        path.lineTo(B.x, B.y);
        path.lineTo(C.x, C.y);
        path.lineTo(D.x, D.y);
        path.close();
        return path;
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawPath(path(), paint);
    }

    /** The highlight wall and, on its corner beside B, the delete icon. */
    public void drawWall(Context context, Canvas canvas, Paint paint) {
        Rhomboid wall = getWallRect();
        canvas.drawPath(wall.path(), paint);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.view_delete);
        if (icon != null) {
            canvas.drawBitmap(icon, wall.B.x - icon.getWidth() / 2f, wall.B.y - icon.getHeight() / 2f, null);
        }
    }

    /** Whether the point lies on the delete icon drawn by drawWall. */
    public boolean isInDeleteIcon(Context context, MyPointF p) {
        MyPointF corner = getWallRect().B;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.view_delete);
        float half = icon == null ? 0 : Math.max(icon.getWidth(), icon.getHeight()) / 2f;
        return Math.abs(p.x - corner.x) <= half && Math.abs(p.y - corner.y) <= half;
    }
}
