/*
 * Exposes map-drawing actions to JavaScript. Each bridge method resolves the BMapView for a React
 * view tag, then adds, removes or finishes its mask layer. completeMasklayer turns the drawn
 * shapes into bridge data: each GraphDataModel's screen points become latitude and longitude pairs
 * through the map projection. It adds style values, a radius, point pairs and an optional nested
 * polygon. The result is passed to the JavaScript callback.
 */
package com.garronix.goldshop.android.modules;

import android.graphics.Point;
import android.util.Pair;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.garronix.goldshop.android.bmapview.BMapView;
import com.garronix.goldshop.android.customview.GraphDataModel;
import com.garronix.goldshop.android.customview.MapMaskLayer;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.adapter.UIManagerAdapter;

import java.util.List;

public class AddGraphModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String MODULE_NAME     = "AddGraphModule";
    /**
     * Set by every bridge method before use; pointToLatLng reads through it, so conversions rely
     * on a view having been resolved first.
     */
    private BMapView              mBMapView;
    private ReactContext          mContext;

    public AddGraphModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
        mContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void addMasklayer(final int reactTag) {
        // The work runs inside the resolve callback, which receives the map view matching
        // reactTag.
        UIManagerAdapter.resolveViewUI(mContext, reactTag, new UIManagerAdapter.ResolveViewAdapter<BMapView>() {
            @Override
            public void onResolveView(BMapView view) {
                mBMapView = view;
                mBMapView.addMasklayer();
            }
        });
    }

    @ReactMethod
    public void removeMasklayer(final int reactTag) {
        UIManagerAdapter.resolveViewUI(mContext, reactTag, new UIManagerAdapter.ResolveViewAdapter<BMapView>() {
            @Override
            public void onResolveView(BMapView view) {
                mBMapView = view;
                mBMapView.removeMasklayer();
            }
        });
    }

    @ReactMethod
    public void completeMasklayer(final int reactTag, final Callback sucess) {
        UIManagerAdapter.resolveViewUI(mContext, reactTag, new UIManagerAdapter.ResolveViewAdapter<BMapView>() {
            @Override
            public void onResolveView(BMapView view) {
                mBMapView = view;
                // Shape data is read before the mask layer is removed, and mBMapView is assigned
                // first because the conversions inside use it.
                getCompleteData(mBMapView.getContainerMaskLayer().getMapMaskLayer(), sucess);
                mBMapView.removeMasklayer();
            }
        });
    }


    /**
     * Invokes success exactly once, with either an empty string or an array holding one map per
     * drawn shape.
     */
    private void   getCompleteData(MapMaskLayer mapMaskLayer, Callback success){
        List<GraphDataModel> list = mapMaskLayer.getGraphData();
        // With no shapes, JavaScript gets an empty string rather than an empty array.
        if(list.size() == 0){
            success.invoke("");
            return;
        }

        WritableArray moduleList = Arguments.createArray();

        for (GraphDataModel model : list) {//遍历列表元素
            WritableMap module = getSubModule(model);
            // Only one level of nesting is exported: the inner model becomes the "polygon" entry,
            // and any model nested inside that one is not followed.
            if(model.mGraphDataModel != null){
                WritableMap polygonArray = getSubModule(model.mGraphDataModel);
                module.putMap("polygon",polygonArray);
            }
            moduleList.pushMap(module);
        }
        success.invoke(moduleList);

    }

    /**
     * Flattens one shape into a bridge map; point lists are converted from screen pixels to
     * geographic coordinates using the map's projection at the time of the call.
     */
    private WritableMap getSubModule(GraphDataModel module){
        WritableMap cMap = Arguments.createMap();
        int type = module.type;
        double degree = module.degree;
        String fillColor = module.fillColor;
        String strokeColor = module.strokeColor;
        double strokeOpacity = module.strokeOpacity;
        int strokeWidth = module.strokeWidth;
        double fillOpacity = module.fillOpacity;
        boolean isDottedLine = module.isDottedLine;
        double radius = module.radius;

        cMap.putString("id", module.id);
        cMap.putInt("type",type);
        cMap.putDouble("degree",degree);
        cMap.putString("fillColor", fillColor);
        cMap.putString("strokeColor", strokeColor);
        cMap.putDouble("strokeOpacity", strokeOpacity);
        cMap.putDouble("fillOpacity", fillOpacity);
        cMap.putInt("strokeWidth", strokeWidth);
        cMap.putBoolean("isDottedLine",isDottedLine);
        List<Point> points = module.mPoints;
        List<Point> rangePoints = module.rangePoints;
        // "coordinates" holds the shape's main points, "nspoints" holds nsPoints and "range" holds
        // rangePoints, each as latitude and longitude maps.
        WritableArray shadowCoords = copyArray(points);
        WritableArray shadowCoords2 = copyArray(module.nsPoints);
        WritableArray shadowCoords3 = copyArray(rangePoints);
        cMap.putArray("coordinates",shadowCoords);
        if (shadowCoords2.size() >= 0) {
            cMap.putArray("nspoints",shadowCoords2);
        }

        // a single point is a circle centre; radius is its distance to the circle point
        if(points.size() == 1){
            radius = DistanceUtil.getDistance(pointToLatLng(points.get(0)),pointToLatLng(module.circlePoint));
        }

        if (shadowCoords3.size() >= 0) {
            cMap.putArray("range",shadowCoords3);
        }
        // radius is the model's own value unless a one-point shape replaced it with the computed
        // centre-to-circle-point distance.
        cMap.putDouble("radius",radius);


        // Each point pair becomes a two-point line segment that reuses the parent shape's stroke
        // color, opacity and width.
        List<Pair<Point, Point>> shadowPair = module.mPairs;
        WritableArray inArray = Arguments.createArray();
        for (Pair<Point, Point> pair : shadowPair) {
            WritableMap map = Arguments.createMap();
            WritableArray pairArray = copyArrayPair(pair);
            map.putArray("coordinates",pairArray);
            map.putString("strokeColor", strokeColor);
            map.putDouble("strokeOpacity", strokeOpacity);
            map.putInt("strokeWidth", strokeWidth);
            inArray.pushMap(map);
        }
        cMap.putArray("pairs",inArray);
        return cMap;
    }

    /**
     * Preserves order; for example, a list of three screen points gives a three-element array of
     * maps with "latitude" and "longitude" keys.
     */
    private WritableArray copyArray(List<Point> points){
        WritableArray shadowCoords = Arguments.createArray();
        for(int i =0;i<points.size();i++){
            WritableMap point = Arguments.createMap();
            Point point1 = points.get(i);
            point.putDouble("latitude", pointToLatLng(point1).latitude);
            point.putDouble("longitude", pointToLatLng(point1).longitude);
            shadowCoords.pushMap(point);
        }
        return shadowCoords;
    }

    /**
     * Always yields exactly two entries, the first point then the second.
     */
    private WritableArray copyArrayPair(Pair<Point, Point> pp){

        WritableArray inArray = Arguments.createArray();
        Point start = pp.first;
        WritableMap map = Arguments.createMap();
        map.putDouble("latitude", pointToLatLng(start).latitude);
        map.putDouble("longitude", pointToLatLng(start).longitude);
         Point end = pp.second;
        WritableMap map2 = Arguments.createMap();
        map2.putDouble("latitude", pointToLatLng(end).latitude);
        map2.putDouble("longitude", pointToLatLng(end).longitude);
        inArray.pushMap(map);
        inArray.pushMap(map2);
        return inArray;

    }

    private Point latLngToPoint(LatLng latLng){
        return  mBMapView.getMapView().getMap().getProjection().toScreenLocation(latLng);
    }

    /**
     * Depends on the map's current position and zoom, so the same pixel can map to different
     * coordinates after the map moves.
     */
    private LatLng pointToLatLng(Point point){
        return  mBMapView.getMapView().getMap().getProjection().fromScreenLocation(point);
    }



    /**
     * Registered as a lifecycle listener in the constructor, but the hooks do nothing.
     */
    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }
}
