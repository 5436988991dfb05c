package com.garronix.goldshop.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.GroundOverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.garronix.goldshop.android.customview.GroundOverlayView;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the four-cornered area of a main-road graph (type 17) with GroundOverlayView and lays the
 * picture over the area its "coordinates" span on a BaiduMap.
 */
public class ReactGroundOverlayGraphBuilder {
    /** Pixels on the longer side of the drawn picture. */
    private static final int SIZE = 256;
    private final Context context;
    private ReadableMap mReadableMap;
    private BaiduMap map;

    public ReactGroundOverlayGraphBuilder(Context context) {
        this.context = context;
    }

    public ReactGroundOverlayGraphBuilder setAnnotions(ReadableMap annotion) {
        mReadableMap = annotion;
        return this;
    }

    public ReactGroundOverlayGraphBuilder setMap(BaiduMap map) {
        this.map = map;
        return this;
    }

    public void insertAnnotions() {
        List<LatLng> latLngs = BDMapUtils.latLngListFrom(mReadableMap.getArray("coordinates"));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
            minLat = Math.min(minLat, latLng.latitude);
            maxLat = Math.max(maxLat, latLng.latitude);
            minLng = Math.min(minLng, latLng.longitude);
            maxLng = Math.max(maxLng, latLng.longitude);
        }
        double spanLat = Math.max(maxLat - minLat, 1e-9), spanLng = Math.max(maxLng - minLng, 1e-9);
        double scale = SIZE / Math.max(spanLat, spanLng);
        int width = Math.max(1, (int) Math.round(spanLng * scale));
        int height = Math.max(1, (int) Math.round(spanLat * scale));
        // North is up: the picture's y grows as the latitude falls.
        List<Point> points = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            points.add(new Point((int) Math.round((latLng.longitude - minLng) * scale),
                    (int) Math.round((maxLat - latLng.latitude) * scale)));
        }
        GroundOverlayView view = new GroundOverlayView(context, points);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        map.addOverlay(new GroundOverlayOptions().positionFromBounds(builder.build())
                .image(BitmapDescriptorFactory.fromBitmap(bitmap)).zIndex(9));
    }
}
