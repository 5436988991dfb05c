package com.garronix.goldshop.android.customview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A polygon that also holds the lines of its shadow, listed with the graph data.
 */
public class ShadowPolygon extends Polygon {
    private final List<Line> lines = new ArrayList<>();

    public ShadowPolygon(Context context, int type) {
        super(context, type);
    }

    public List<Line> getLines() {
        return lines;
    }
}
