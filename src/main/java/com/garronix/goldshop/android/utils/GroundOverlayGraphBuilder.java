package com.garronix.goldshop.android.utils;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.GroundOverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.garronix.goldshop.android.R;
import com.garronix.goldshop.android.customview.MapMaskLayer;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;

/**
 * Lays the picture of an image graph (arrows, hinder, subway, bus, light) over the area its
 * "coordinates" span on a BaiduMap. Call setAnnotions and setMap before insertAnnotions.
 */
public class GroundOverlayGraphBuilder {
    private final Context context;
    private final int type;
    private ReadableMap mReadableMap;
    private BaiduMap map;

    public GroundOverlayGraphBuilder(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public GroundOverlayGraphBuilder setAnnotions(ReadableMap annotion) {
        mReadableMap = annotion;
        return this;
    }

    public GroundOverlayGraphBuilder setMap(BaiduMap map) {
        this.map = map;
        return this;
    }

    public void insertAnnotions() {
        List<LatLng> points = BDMapUtils.latLngListFrom(mReadableMap.getArray("coordinates"));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        // Icons are cached under type + "groundOverlay", so each picture is decoded once.
        BitmapDescriptor icon = BitmapHolder.getInstance().getIcon(type + "groundOverlay");
        if (icon == null) {
            icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), imageByType(type)));
            BitmapHolder.getInstance().addIconIfNotExist(type + "groundOverlay", icon);
        }
        map.addOverlay(new GroundOverlayOptions().positionFromBounds(builder.build()).image(icon).zIndex(9));
    }

    /** The pictures of MapMaskLayer's image graphs. */
    private static int imageByType(int type) {
        switch (type) {
            case MapMaskLayer.TOUCHIMAGEVIEW_GRAY:
            case MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY:
                return R.mipmap.dlg_gray_arrower;
            case MapMaskLayer.TOUCHIMAGEVIEW_CHAHAO:
                return R.mipmap.dlg_hinder;
            case MapMaskLayer.TOUCHIMAGEVIEW_SUBWAY:
                return R.mipmap.dtsubway;
            case MapMaskLayer.TOUCHIMAGEVIEW_BUS:
                return R.mipmap.gjbus;
            case MapMaskLayer.TOUCHIMAGEVIEW_LIGHT:
                return R.mipmap.hllight;
            default:
                return R.mipmap.dlg_red_arrower;
        }
    }
}
