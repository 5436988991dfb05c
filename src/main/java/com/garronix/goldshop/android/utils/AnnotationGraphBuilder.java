/*
 * Adds one rotated marker to a Baidu map for an annotation that comes from React Native. Callers
 * set the annotation with setAnnotions and the map with setMap, then call insertAnnotions, which
 * converts the annotation through parser and adds the overlay. The icon is a resource bitmap
 * chosen by the constructor's type and scaled to 25 by 25 dp. It is generated once per type and
 * afterwards taken from the BitmapHolder cache, keyed by the type followed by graph.
 */
package com.garronix.goldshop.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.garronix.goldshop.android.R;
import com.garronix.goldshop.android.customview.MapMaskLayer;
import com.facebook.react.bridge.ReadableMap;

public class AnnotationGraphBuilder {

    private static final String TAG = "AnnotationGraphBuilder";
    Bitmap mBitmap;
    // annotation from react native
    private ReadableMap mReadableMap;
    private Context context;
    private BaiduMap map;
    private int type;

    public AnnotationGraphBuilder(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public AnnotationGraphBuilder setAnnotions(ReadableMap annotion) {
        mReadableMap = annotion;
        return this;
    }

    /**
     * Unknown types fall back to the red arrow; the decoded bitmap is also kept in mBitmap.
     */
    private Bitmap getBitmapbyType(int type) {
        int id = R.mipmap.dlg_red_arrower;
        switch (type) {
            case MapMaskLayer.TOUCHIMAGEVIEW_RED:
                id = R.mipmap.dlg_red_arrower;
                break;
            case MapMaskLayer.TOUCHIMAGEVIEW_GRAY:
                id = R.mipmap.dlg_gray_arrower;
                break;
            case MapMaskLayer.TOUCHIMAGEVIEW_CHAHAO:
                id = R.mipmap.dlg_hinder;
                break;
        }
        mBitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return mBitmap;
    }

    public AnnotationGraphBuilder setMap(BaiduMap map) {
        this.map = map;
        return this;
    }

    private MarkerOptions parser(ReadableMap annotion) {


        // Only the first entry of coordinates is used, as the marker position.
        ReadableMap coordinate = annotion.getArray("coordinates").getMap(0);
        int width = dpToPx(25);
        int height = dpToPx(25);
        // The marker rotation is 360 minus this value, so a degree of 90 becomes a rotation of
        // 270.
        float degree = (float) annotion.getDouble("degree");
        Bundle bundle = new Bundle();
        bundle.putBoolean("isClickEnable", false);



        LatLng latLng = BDMapUtils.latLngFrom(coordinate);
        // The cache key holds only the type, so the size of the first icon generated for a type is
        // reused for every later marker of that type.
        BitmapDescriptor icon = BitmapHolder.getInstance().getIcon(type + "graph");

        if (icon == null) {
            icon = generateIconByBmp(type, width, height);
        }


        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .rotate(360 - degree)      //设置旋转角度
                .anchor(0.5f, 0.5f).zIndex(9).icon(icon).extraInfo(bundle);


        return markerOptions;
    }

    public void insertAnnotions() {

        MarkerOptions markerOptions = parser(mReadableMap);

        map.addOverlay(markerOptions);

    }


    /**
     * dp转px
     */
    public int dpToPx(int dp) {
        // Uses densityDpi over the 160 dpi baseline. On a 320 dpi screen, 25 dp becomes round(25 *
        // 320 / 160) = 50 px.
        return Math.round(dp
                * (context.getResources().getDisplayMetrics().densityDpi /
                (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * 按宽和高动态生成一个有效的bitmap
     *
     * @param width  目标宽
     * @param height 目标高
     */

    private BitmapDescriptor generateIconByBmp(int type, int width, int height) {


        Bitmap bmp = getBitmapbyType(type);
        BitmapDescriptor result = null;
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // Scaling happens only when the resource size differs from the target. For example, a 50
        // by 50 bitmap with a 75 px target on a 480 dpi screen gets a factor of 1.5 on both axes.
        if (((height > 0) && (h != height))
                || ((width > 0) && (w != width))) {

            Matrix matrix = new Matrix();
            float sh = (float) height / h;
            float sw = (float) width / w;
            matrix.setScale(sw, sh);
            Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);

            result = BitmapDescriptorFactory.fromBitmap(bmp2);
            bmp2.recycle();
        } else {
            result = BitmapDescriptorFactory.fromBitmap(bmp);
        }
        // Caching the descriptor lets later builders of the same type skip decoding and scaling.
        BitmapHolder.getInstance().addIconIfNotExist(type + "graph", result);
        return result;
    }
}
