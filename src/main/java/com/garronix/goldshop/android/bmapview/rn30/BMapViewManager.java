/*
 * Exposes a native map view to React Native, mapping JS props onto BMapView setters and numbered
 * JS commands onto map operations. receiveCommand is the single entry point for commands: it
 * switches on the id registered in getCommandsMap and hands positional arguments to handler
 * methods. These handlers build SDK overlay options through BDMapUtils or builder classes and add
 * them to the view's map. Overlays that later need removal are recorded in the per-view bundle
 * data, so remove commands act on what earlier add commands stored there. Hit-testing graphics
 * against a point reports its matches to JS through a device event rather than a return value.
 */
package com.garronix.goldshop.android.bmapview.rn30;

import android.util.Log;
import android.view.View;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.garronix.goldshop.android.bmapview.BMapView;
import com.garronix.goldshop.android.customview.MapMaskLayer;
import com.garronix.goldshop.android.utils.AnnotationGraphBuilder;
import com.garronix.goldshop.android.utils.AnnotationsBuilder;
import com.garronix.goldshop.android.utils.BDMapUtils;
import com.garronix.goldshop.android.utils.GroundOverlayGraphBuilder;
import com.garronix.goldshop.android.utils.ReactGroundOverlayGraphBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.rn30.react.uimanager.ViewGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class BMapViewManager extends ViewGroupManager<BMapView> {

    /**
     * The JS side must use this exact name to reach the native component; getName returns it.
     */
    private static final String REACT_CLASS = "BDMapView";
    // Half side length of the square hit area built around a single-point graphic
    private static final double differ = 4.1533506962565525e-05;

    /**
     * Translates the string values accepted by the mapType prop into the integers handed to
     * BMapView.setMapType; lookup is by exact string, so "satellite" gives 2.
     */
    public static final Map<String, Integer> MAP_TYPES = MapBuilder.of(
            "standard", 1,
            "satellite", 2,
            "none", 3
    );

    /**
     * Maps userTrackingMode prop strings to SDK location modes by exact key, e.g. "follow" gives
     * FOLLOWING and "compass" gives COMPASS.
     */
    private static final Map<String, MyLocationConfiguration.LocationMode> USER_TRACKING_MODES = MapBuilder.of(
            "normal", MyLocationConfiguration.LocationMode.NORMAL,
            "follow", MyLocationConfiguration.LocationMode.FOLLOWING,
            "compass", MyLocationConfiguration.LocationMode.COMPASS
    );

    /**
     * Command ids must stay unique and equal to the values registered under their JS names in
     * getCommandsMap, because receiveCommand switches on the integer alone.
     */
    private static final int COMMAND_ON_ACTIVED = 1;
    private static final int COMMAND_ON_DEACTIVED = 2;
    private static final int COMMAND_ANIMATE_TO_COORDINATE = 3;
    private static final int COMMAND_ANIMATE_TO_REGION = 4;
    private static final int COMMAND_ANIMATE_TO_MY_LOCATION = 5;
    private static final int COMMAND_FIT_TO_SUPPLIED_ANNOTATIONS = 6;
    private static final int COMMAND_FIT_TO_COORDINATES = 7;
    private static final int COMMAND_ADD_ANNOTATION = 8;
    private static final int COMMAND_REMOVE_ANNOTATION = 9;
    private static final int COMMAND_ZOOM_IN = 10;
    private static final int COMMAND_ZOOM_OUT = 11;
    private static final int COMMAND_ADD_ANNOTATIONS = 12;
    private static final int COMMAND_REMOVE_ANNOTATIONS = 13;
    private static final int COMMAND_CLEAR_ALL = 14;
    private static final int COMMAND_ADD_POLYGON = 15;
    private static final int COMMAND_REMOVE_POLYGON = 16;
    private static final int COMMAND_ADD_CIRCLE = 17;
    private static final int COMMAND_REMOVE_CIRCLE = 18;
    private static final int COMMAND_ADD_POLYLINE = 19;
    private static final int COMMAND_REMOVE_POLYLINE = 20;
    private static final int COMMAND_ADD_MASKLAYER_GRAPH = 21;
    private static final int COMMAND_REMOVE_POLYGONS = 22;
    private static final int COMMAND_GET_GRAPHICSYMBOL = 23;
    private static final int COMMAND_SELECT_GRAPHICSYMBOL = 24;
    private static final int COMMAND_SET_ZOOM = 25;


    /**
     * Context of the most recently created view. onDropViewInstance uses it to unregister
     * lifecycle listeners and handlerGraphicSymbol uses it to reach the JS event emitter, so
     * createViewInstance must run before either of them.
     */
    private ReactContext mReactContext;

    @Override
    protected BMapView createViewInstance(ThemedReactContext reactContext) {
        // Stored so later commands can emit events back to JS through this context.
        mReactContext = reactContext;
        BMapView view = new BMapView(reactContext, reactContext);
        // Registering the view lets it receive the host's resume, pause and destroy callbacks;
        // onDropViewInstance undoes this.
        reactContext.addLifecycleEventListener(view);
        return view;
    }

    @Override
    public void onDropViewInstance(BMapView view) {
        super.onDropViewInstance(view);
        if (mReactContext != null) {
            // Unregistering stops the context from calling into a view that has been dropped; the
            // null check covers a drop before this manager has created any instance.
            mReactContext.removeLifecycleEventListener(view);
        }
    }

    @ReactProp(name = "annotations")
    public void setAnnotations(BMapView view, ReadableArray annotations) {

    }

    @ReactProp(name = "location")
    public void setLocation(BMapView view, ReadableMap location) {
        // A null result leaves the view's current location untouched.
        LatLng latLng = BDMapUtils.latLngFrom(location);
        if (latLng != null) {
            view.setLocation(latLng);
        }
    }

    @ReactProp(name = "zoomEnabled")
    public void setZoomEnabled(BMapView view, boolean zoomEnabled) {
        view.setZoomEnabled(zoomEnabled);
    }

    @ReactProp(name = "zoomLevel")
    public void setZoomLevel(BMapView view, float zoomLevel) {
        view.setZoomLevel(zoomLevel);
    }

    @ReactProp(name = "maxZoomLevel")
    public void setMaxZoomLevel(BMapView view, float maxZoomLevel) {
        view.setMaxZoomLevel(maxZoomLevel);
    }

    @ReactProp(name = "minZoomLevel")
    public void setMinZoomLevel(BMapView view, float minZoomLevel) {
        view.setMinZoomLevel(minZoomLevel);
    }

    @ReactProp(name = "scrollEnabled")
    public void setScrollEnabled(BMapView view, boolean scrollEnabled) {
        view.setScrollEnabled(scrollEnabled);
    }

    @ReactProp(name = "rotateEnabled")
    public void setRetateEnabled(BMapView view, boolean rotateEnabled) {
        view.setRetateEnabled(rotateEnabled);
    }

    @ReactProp(name = "mapType")
    public void setMapType(BMapView view, String mapType) {
        view.setMapType(MAP_TYPES.get(mapType));
    }


    @ReactProp(name = "userTrackingMode")
    public void setUserTrackingMode(BMapView view, String userTrackingMode) {
        // The string is converted through USER_TRACKING_MODES before it reaches the view.
        view.setUserTrackingMode(USER_TRACKING_MODES.get(userTrackingMode));
    }

    @ReactProp(name = "mapPadding")
    public void setMapPadding(BMapView view, ReadableMap mapPadding) {
        // All four keys are read with getInt, so a missing key throws instead of defaulting. The
        // values are in dp and go through view.dpToPx before reaching setMapPadding.
        int left = mapPadding.getInt("left");
        int top = mapPadding.getInt("top");
        int right = mapPadding.getInt("right");
        int bottom = mapPadding.getInt("bottom");
        view.setMapPadding(view.dpToPx(left), view.dpToPx(top),
                view.dpToPx(right), view.dpToPx(bottom));
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Each entry pairs the name JS uses to dispatch a command with the integer later passed to
        // receiveCommand. JS names and constant names do not always line up: "addGraph" maps to
        // COMMAND_ADD_MASKLAYER_GRAPH.
        Map<String, Integer> commandsMap = MapBuilder.of();

        commandsMap.put("onActived", COMMAND_ON_ACTIVED);
        commandsMap.put("onDeactived", COMMAND_ON_DEACTIVED);

        commandsMap.put("animateToCoordinate", COMMAND_ANIMATE_TO_COORDINATE);
        commandsMap.put("animateToRegion", COMMAND_ANIMATE_TO_REGION);
        commandsMap.put("animateToMyLocation", COMMAND_ANIMATE_TO_MY_LOCATION);
        commandsMap.put("fitToSuppliedAnnotations", COMMAND_FIT_TO_SUPPLIED_ANNOTATIONS);
        commandsMap.put("fitToCoordinates", COMMAND_FIT_TO_COORDINATES);
        commandsMap.put("addAnnotation", COMMAND_ADD_ANNOTATION);
        commandsMap.put("removeAnnotation", COMMAND_REMOVE_ANNOTATION);
        commandsMap.put("zoomIn", COMMAND_ZOOM_IN);
        commandsMap.put("zoomOut", COMMAND_ZOOM_OUT);
        commandsMap.put("addAnnotations", COMMAND_ADD_ANNOTATIONS);
        commandsMap.put("removeAnnotations", COMMAND_REMOVE_ANNOTATIONS);
        commandsMap.put("clearAll", COMMAND_CLEAR_ALL);
        commandsMap.put("addPolygon", COMMAND_ADD_POLYGON);
        commandsMap.put("removePolygon", COMMAND_REMOVE_POLYGON);
        commandsMap.put("addCircle", COMMAND_ADD_CIRCLE);
        commandsMap.put("removeCircle", COMMAND_REMOVE_CIRCLE);
        commandsMap.put("addPolyline", COMMAND_ADD_POLYLINE);
        commandsMap.put("removePolyline", COMMAND_REMOVE_POLYLINE);
        commandsMap.put("addGraph", COMMAND_ADD_MASKLAYER_GRAPH);
        commandsMap.put("setZoom", COMMAND_SET_ZOOM);
        commandsMap.put("removePolygons", COMMAND_REMOVE_POLYGONS);
        commandsMap.put("getGraphicSymbol", COMMAND_GET_GRAPHICSYMBOL);
        commandsMap.put("selectGraphicSymbol", COMMAND_SELECT_GRAPHICSYMBOL);

        return commandsMap;
    }

    @Override
    public void receiveCommand(BMapView view, int commandId, @Nullable ReadableArray args) {
        // Logs every incoming command with the view's hash code; if building the message from args
        // fails, the catch logs the error message instead so that dispatch still goes ahead.
        try {
            Log.e("BMap", view.hashCode() + " " + commandId + " " + args);
        } catch (Throwable tr) {
            Log.e("BMap", view.hashCode() + " " + commandId + " " + tr.getMessage());
        }
        // Arguments are read by position: index 0 holds the main map or array and, where present,
        // index 1 holds a flag or a point. An id without a case falls through the switch and does
        // nothing.
        switch (commandId) {
            case COMMAND_ON_ACTIVED:
                view.onActived();
                break;

            case COMMAND_ON_DEACTIVED:
                view.onDeactived();
                break;

            case COMMAND_ANIMATE_TO_COORDINATE:
                LatLng latLng = BDMapUtils.latLngFrom(args.getMap(0));
                view.animateToCoordinate(latLng);
                break;

            case COMMAND_ANIMATE_TO_REGION:
                view.animateToRegion(BDMapUtils.latLngBoundsFrom(args.getMap(0)));
                break;

            case COMMAND_ANIMATE_TO_MY_LOCATION:
                view.animateToMyLocation();
                break;

            case COMMAND_FIT_TO_SUPPLIED_ANNOTATIONS:
                // args[0] is an annotation array converted using the view's context, and args[1]
                // is a boolean passed to the view with it.
                view.fitToSuppliedAnnotations(
                        BDMapUtils.annotationListFrom(args.getArray(0), view.getContext()),
                        args.getBoolean(1));
                break;

            case COMMAND_FIT_TO_COORDINATES:
                // Same argument layout as the annotations case, but args[0] holds bare coordinates
                // converted by latLngListFrom.
                view.fitToCoordinates(
                        BDMapUtils.latLngListFrom(args.getArray(0)),
                        args.getBoolean(1));
                break;

            case COMMAND_ADD_ANNOTATION:
                view.addAnnotation(BDMapUtils.annotationFrom(args.getMap(0), view.getContext()));
                break;

            case COMMAND_REMOVE_ANNOTATION:
                view.removeAnnotation(BDMapUtils.annotationFrom(args.getMap(0), view.getContext()));
                break;

            case COMMAND_ZOOM_IN:
                view.zoomIn();
                break;
            case COMMAND_ZOOM_OUT:
                view.zoomOut();
                break;

            case COMMAND_ADD_ANNOTATIONS:
                handleAddAnnotations(view, args.getArray(0));
                break;

            case COMMAND_REMOVE_ANNOTATIONS:
                handleRemoveAnnotations(view, args.getArray(0));
                break;

            case COMMAND_CLEAR_ALL:
                handleClearAnnotations(view);
                break;

            case COMMAND_ADD_POLYGON:
                handleAddPolygon(args.getMap(0), view);
                break;
            case COMMAND_REMOVE_POLYGON:
                handleRemovePolygon(view);
                break;

            case COMMAND_ADD_CIRCLE:
                handleAddCircle(args.getMap(0), view);
                break;
            case COMMAND_REMOVE_CIRCLE:
                handleRemoveCircle(args.getMap(0), view);
                break;


            case COMMAND_ADD_POLYLINE:
                // Standalone polylines pass the fixed type 999 to polylineFrom, whereas addGraph
                // passes each graphic's own type.
                handleAddPolyline(args.getMap(0), view, 999);
                break;
            case COMMAND_REMOVE_POLYLINE:
                handleRemovePolyline(args.getMap(0), view);
                break;

            case COMMAND_ADD_MASKLAYER_GRAPH:
                addGraph(view, args.getArray(0));
                break;

            case COMMAND_REMOVE_POLYGONS:
                handleRemovePolygons(view);
                break;

            case COMMAND_GET_GRAPHICSYMBOL:
                // args[0] is the list of graphics to test and args[1] the point; the answer comes
                // back through GetGraphicSymbolEvent, not through this call.
                handlerGraphicSymbol(view, args.getArray(0), args.getMap(1));
                break;
            case COMMAND_SELECT_GRAPHICSYMBOL:
                handlerSelectGraphicSymbol(view, args.getMap(0));
                break;
            case COMMAND_SET_ZOOM:
                setCommandZoom(args.getMap(0), view);
                break;
        }
    }


    /**
     * Tests each graphic in jsArgs against point and emits, in input order, a copy of every
     * graphic whose hit area contains it. The hit area depends on type: polygon shapes use their
     * coordinates as given. Image markers use the nspoints box or, when nspoints is absent, a
     * square of differ on each side of their first coordinate. NEW_TOUCHIMAGEVIEW_CHAHAO uses the
     * bounding box of its coordinates, and the two ZHALAN types use their range. Types without a
     * case are skipped, and an empty jsArgs still emits an event holding an empty array.
     */
    public void handlerGraphicSymbol(BMapView view, ReadableArray jsArgs, ReadableMap point) {
        WritableArray wArray = Arguments.createArray();
        for (int i = 0; i < jsArgs.size(); i++) {

            ReadableMap map = jsArgs.getMap(i);
            switch (BDMapUtils.readInt(map, "type", 0)) {
                case MapMaskLayer.DOUBLE_HEADED_ARROW:
                case MapMaskLayer.SINGLE_HEADED_ARROW:
                case MapMaskLayer.RECTANGLE:
                case MapMaskLayer.RECTANGLE_SHADOW:
                case MapMaskLayer.RECTANGLE_SHANGQUAN:
                case MapMaskLayer.RECTANGLE_LOUYU:
                case MapMaskLayer.RECTANGLE_XIEZILOU:
                case MapMaskLayer.RECTANGLE_XIAOQU:
                case MapMaskLayer.RECTANGLE_ZHUGANDAO:
                    if (SpatialRelationUtil.isPolygonContainsPoint(BDMapUtils.latLngListFrom(map.getArray("coordinates")), BDMapUtils.latLngFrom(point))) {
                        WritableMap writableMap = Arguments.createMap();
                        // pushMap takes a WritableMap, so the graphic's entries are merged into a
                        // new one and the JS map goes back unchanged.
                        writableMap.merge(map);
                        wArray.pushMap(writableMap);
                    }
                    break;
                case MapMaskLayer.TOUCHIMAGEVIEW_RED:
                case MapMaskLayer.TOUCHIMAGEVIEW_GRAY:
                case MapMaskLayer.TOUCHIMAGEVIEW_CHAHAO:
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_RED:
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY:
                case MapMaskLayer.TOUCHIMAGEVIEW_SUBWAY:
                case MapMaskLayer.TOUCHIMAGEVIEW_BUS:
                case MapMaskLayer.TOUCHIMAGEVIEW_LIGHT:
                    // nspoints is read as [SW, NE], and the four corners are listed NW, SW, SE, NE
                    // to trace the box outline. For example, SW (30.0, 120.0) and NE (30.1, 120.1)
                    // give (30.1,120.0), (30.0,120.0), (30.0,120.1), (30.1,120.1).
                    if (map.hasKey("nspoints") && map.getArray("nspoints").size() > 0) {
                        ReadableArray nspoints = map.getArray("nspoints");
                        ReadableMap readableMapSW = nspoints.getMap(0);
                        ReadableMap readableMapNE = nspoints.getMap(1);
                        List<LatLng> latLngs = new ArrayList<>();
                        double latitudeSW = readableMapSW.getDouble("latitude");
                        double longitudeSW = readableMapSW.getDouble("longitude");
                        double latitudeNE = readableMapNE.getDouble("latitude");
                        double longitudeNE = readableMapNE.getDouble("longitude");
                        latLngs.add(new LatLng(latitudeNE, longitudeSW));
                        latLngs.add(new LatLng(latitudeSW, longitudeSW));
                        latLngs.add(new LatLng(latitudeSW, longitudeNE));
                        latLngs.add(new LatLng(latitudeNE, longitudeNE));
                        if (SpatialRelationUtil.isPolygonContainsPoint(latLngs, BDMapUtils.latLngFrom(point))) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.merge(map);
                            wArray.pushMap(writableMap);
                        }

                    } else {
                        // Without nspoints, the first coordinate is the centre of a square listed
                        // SW, NW, NE, SE. A centre at latitude 30.0 spans about 29.99995847 to
                        // 30.00004153, and longitude is widened by the same amount.
                        ReadableMap tempMap = map.getArray("coordinates").getMap(0);
                        double latitude = tempMap.getDouble("latitude");
                        double longitude = tempMap.getDouble("longitude");
                        LatLng NE = new LatLng(latitude + differ, longitude + differ);
                        LatLng SE = new LatLng(latitude - differ, longitude + differ);
                        LatLng SW = new LatLng(latitude - differ, longitude - differ);
                        LatLng NW = new LatLng(latitude + differ, longitude - differ);
                        List<LatLng> points = new ArrayList<>();
                        points.add(SW);
                        points.add(NW);
                        points.add(NE);
                        points.add(SE);

                        if (SpatialRelationUtil.isPolygonContainsPoint(points, BDMapUtils.latLngFrom(point))) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.merge(map);
                            wArray.pushMap(writableMap);
                        }
                    }
                    break;
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO:
                    List<Double> lats = new ArrayList<>();
                    List<Double> lngs = new ArrayList<>();
                    // The shape may be nested under a polygon key or sit on the graphic itself.
                    // Its axis-aligned bounding box becomes the hit area, so a point inside a
                    // concave notch of the outline still matches. Collections.min and max throw on
                    // an empty list, so the coordinates must not be empty.
                    List<LatLng> latlngs = BDMapUtils.latLngListFrom((map.hasKey("polygon") ? map.getMap("polygon") : map).getArray("coordinates"));
                    for (LatLng latLng : latlngs) {
                        lats.add(latLng.latitude);
                        lngs.add(latLng.longitude);
                    }
                    List<LatLng> latLngList = new ArrayList<>();
                    latLngList.add(new LatLng(Collections.min(lats), Collections.min(lngs)));
                    latLngList.add(new LatLng(Collections.max(lats), Collections.min(lngs)));
                    latLngList.add(new LatLng(Collections.max(lats), Collections.max(lngs)));
                    latLngList.add(new LatLng(Collections.min(lats), Collections.max(lngs)));
                    if (SpatialRelationUtil.isPolygonContainsPoint(latLngList, BDMapUtils.latLngFrom(point))) {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.merge(map);
                        wArray.pushMap(writableMap);
                    }
                    break;
                case MapMaskLayer.RECTANGLE_YES_ZHALAN:
                case MapMaskLayer.RECTANGLE_NO_ZHALAN:
                    // hasKey is checked first so a graphic without range is skipped rather than
                    // tested.
                    if (map.hasKey("range") && SpatialRelationUtil.isPolygonContainsPoint(BDMapUtils.latLngListFrom(map.getArray("range")), BDMapUtils.latLngFrom(point))) {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.merge(map);
                        wArray.pushMap(writableMap);
                    }
                    break;
            }
        }

        // The result is wrapped as nativeEvent.graphic and broadcast through the device event
        // emitter. Every JS listener for GetGraphicSymbolEvent receives it, and the payload does
        // not say which map view was queried.
        WritableMap params = Arguments.createMap();
        WritableMap event = Arguments.createMap();
        params.putArray("graphic", wArray);
        event.putMap("nativeEvent", params);


        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("GetGraphicSymbolEvent", event);

    }

    /**
     * Draws a highlight frame around one graphic, building the same outline per type that
     * handlerGraphicSymbol uses for hit-testing, so the frame matches the area that was tapped.
     * Frames are added straight to the map and are not stored in the bundle data, so no remove
     * command here tracks them; the map clear in handleClearAnnotations does take them off.
     */
    public void handlerSelectGraphicSymbol(BMapView view, ReadableMap map) {
        switch (BDMapUtils.readInt(map, "type", 0)) {
            case MapMaskLayer.DOUBLE_HEADED_ARROW:
            case MapMaskLayer.SINGLE_HEADED_ARROW:
            case MapMaskLayer.RECTANGLE:
            case MapMaskLayer.RECTANGLE_SHADOW:
            case MapMaskLayer.RECTANGLE_SHANGQUAN:
            case MapMaskLayer.RECTANGLE_LOUYU:
            case MapMaskLayer.RECTANGLE_XIEZILOU:
            case MapMaskLayer.RECTANGLE_XIAOQU:
            case MapMaskLayer.RECTANGLE_ZHUGANDAO:
                addPolygonFrame(BDMapUtils.latLngListFrom(map.getArray("coordinates")), view);
                break;
            case MapMaskLayer.TOUCHIMAGEVIEW_RED:
            case MapMaskLayer.TOUCHIMAGEVIEW_GRAY:
            case MapMaskLayer.TOUCHIMAGEVIEW_CHAHAO:
            case MapMaskLayer.NEW_TOUCHIMAGEVIEW_RED:
            case MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY:
            case MapMaskLayer.TOUCHIMAGEVIEW_SUBWAY:
            case MapMaskLayer.TOUCHIMAGEVIEW_BUS:
            case MapMaskLayer.TOUCHIMAGEVIEW_LIGHT:
                // Same [SW, NE] reading and NW, SW, SE, NE corner order as in
                // handlerGraphicSymbol, so the frame and the hit area coincide.
                if (map.hasKey("nspoints") && map.getArray("nspoints").size() > 0) {
                    ReadableArray nspoints = map.getArray("nspoints");
                    ReadableMap readableMapSW = nspoints.getMap(0);
                    ReadableMap readableMapNE = nspoints.getMap(1);
                    List<LatLng> latLngs = new ArrayList<>();
                    double latitudeSW = readableMapSW.getDouble("latitude");
                    double longitudeSW = readableMapSW.getDouble("longitude");
                    double latitudeNE = readableMapNE.getDouble("latitude");
                    double longitudeNE = readableMapNE.getDouble("longitude");
                    latLngs.add(new LatLng(latitudeNE, longitudeSW));
                    latLngs.add(new LatLng(latitudeSW, longitudeSW));
                    latLngs.add(new LatLng(latitudeSW, longitudeNE));
                    latLngs.add(new LatLng(latitudeNE, longitudeNE));
                    addPolygonFrame(latLngs, view);
                } else {
                    // The fallback square around the first coordinate, identical to the one used
                    // for hit-testing.
                    ReadableMap tempMap = map.getArray("coordinates").getMap(0);
                    double latitude = tempMap.getDouble("latitude");
                    double longitude = tempMap.getDouble("longitude");
                    LatLng NE = new LatLng(latitude + differ, longitude + differ);
                    LatLng SE = new LatLng(latitude - differ, longitude + differ);
                    LatLng SW = new LatLng(latitude - differ, longitude - differ);
                    LatLng NW = new LatLng(latitude + differ, longitude - differ);
                    List<LatLng> points = new ArrayList<>();
                    points.add(SW);
                    points.add(NW);
                    points.add(NE);
                    points.add(SE);
                    addPolygonFrame(points, view);
                }
                break;
            case MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO:
                List<Double> lats = new ArrayList<>();
                List<Double> lngs = new ArrayList<>();
                // The frame is the bounding box of the polygon, not its outline, matching the hit
                // area used for this type.
                List<LatLng> latlngs = BDMapUtils.latLngListFrom((map.hasKey("polygon") ? map.getMap("polygon") : map).getArray("coordinates"));
                for (LatLng latLng : latlngs) {
                    lats.add(latLng.latitude);
                    lngs.add(latLng.longitude);
                }
                List<LatLng> latLngList = new ArrayList<>();
                latLngList.add(new LatLng(Collections.min(lats), Collections.min(lngs)));
                latLngList.add(new LatLng(Collections.max(lats), Collections.min(lngs)));
                latLngList.add(new LatLng(Collections.max(lats), Collections.max(lngs)));
                latLngList.add(new LatLng(Collections.min(lats), Collections.max(lngs)));
                addPolygonFrame(latLngList, view);
                break;
            case MapMaskLayer.RECTANGLE_YES_ZHALAN:
            case MapMaskLayer.RECTANGLE_NO_ZHALAN:
                if (map.hasKey("range")) {
                    addPolygonFrame(BDMapUtils.latLngListFrom(map.getArray("range")), view);
                }
                break;

        }

    }

    private void addPolygonFrame(List<LatLng> latLngs, BMapView view) {
        // A null options result adds nothing to the map.
        PolygonOptions options = BDMapUtils.polygonFrameFrom(latLngs);
        if (options != null) {
            view.getMapView().getMap().addOverlay(options);
        }
    }

    /**
     * Draws a batch of graphics, choosing per type between a filled polygon, a polyline, a
     * GroundOverlayGraphBuilder insert or a ReactGroundOverlayGraphBuilder insert. map.getInt
     * requires every element to carry a type, and types without a case are ignored. Polygons added
     * here are also appended to overlaysPolygons, so removePolygons clears them later, while each
     * polyline replaces the stored overlayPolyline reference.
     */
    public void addGraph(BMapView view, ReadableArray readableArray) {
        for (int i = 0; i < readableArray.size(); i++) {
            ReadableMap map = readableArray.getMap(i);
            int type = map.getInt("type");
            switch (type) {
                case MapMaskLayer.DOUBLE_HEADED_ARROW:
                case MapMaskLayer.SINGLE_HEADED_ARROW:
                case MapMaskLayer.RECTANGLE_SHANGQUAN:
                case MapMaskLayer.RECTANGLE_LOUYU:
                case MapMaskLayer.RECTANGLE_XIEZILOU:
                case MapMaskLayer.RECTANGLE_XIAOQU:
                    handleAddPolygon(map, view);
                    break;
                case MapMaskLayer.RECTANGLE:
                    // RECTANGLE and the two ZHALAN types become polylines, and their type is
                    // passed on so polylineFrom can style them per type.
                    handleAddPolyline(map, view, type);
                    break;
                case MapMaskLayer.RECTANGLE_SHADOW:
                    handleAddPolygon(map, view);
                    break;

                case MapMaskLayer.TOUCHIMAGEVIEW_RED:
                case MapMaskLayer.TOUCHIMAGEVIEW_GRAY:
                case MapMaskLayer.TOUCHIMAGEVIEW_CHAHAO:
                    handleAddAnnotationGroundOverlayGraph(view, map, type);
                    break;
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_RED:
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY:
                    handleAddAnnotationGroundOverlayGraph(view, map, type);
                    break;
                case MapMaskLayer.RECTANGLE_ZHUGANDAO:
                    handleAddReactGroundOverlayGraph(view, map);
                    break;
                case MapMaskLayer.RECTANGLE_NO_ZHALAN:
                    handleAddPolyline(map, view, type);
                    break;
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO:
                    // When a polygon key exists it holds the shape; otherwise the graphic map
                    // itself carries the polygon fields.
                    if (map.hasKey("polygon")) {
                        handleAddPolygon(map.getMap("polygon"), view);
                    } else {
                        handleAddPolygon(map, view);
                    }
                    break;
                case MapMaskLayer.RECTANGLE_YES_ZHALAN:
                    handleAddPolyline(map, view, type);
                    break;
                case MapMaskLayer.TOUCHIMAGEVIEW_SUBWAY:
                case MapMaskLayer.TOUCHIMAGEVIEW_BUS:
                case MapMaskLayer.TOUCHIMAGEVIEW_LIGHT:
                    handleAddAnnotationGroundOverlayGraph(view, map, type);
                    break;
            }

        }
    }


    /**
     * Each call creates a fresh builder, gives it the graphic map and the target map, then
     * inserts. The builder is not kept, unlike the one in handleAddAnnotations, so later remove
     * calls cannot reach it.
     */
    public void handleAddAnnotationGraph(BMapView view, ReadableMap args, int type) {

        AnnotationGraphBuilder builder = new AnnotationGraphBuilder(view.getContext(), type);
        builder.setAnnotions(args)
                .setMap(view.getMapView().getMap())
                .insertAnnotions();
    }

    public void handleAddAnnotationGroundOverlayGraph(BMapView view, ReadableMap args, int type) {

        // Same one-off builder pattern as handleAddAnnotationGraph, with the graphic's type passed
        // to the GroundOverlayGraphBuilder constructor.
        GroundOverlayGraphBuilder builder = new GroundOverlayGraphBuilder(view.getContext(), type);
        builder.setAnnotions(args)
                .setMap(view.getMapView().getMap())
                .insertAnnotions();
    }

    public void handleAddReactGroundOverlayGraph(BMapView view, ReadableMap args) {

        // Same pattern again, but this builder takes no type; addGraph uses it for
        // RECTANGLE_ZHUGANDAO.
        ReactGroundOverlayGraphBuilder builder = new ReactGroundOverlayGraphBuilder(view.getContext());
        builder.setAnnotions(args)
                .setMap(view.getMapView().getMap())
                .insertAnnotions();
    }


    /**
     * Creates one AnnotationsBuilder per view on first use and keeps it in the bundle data, so
     * later add, remove and clear calls act on the same builder and its record of annotations.
     * setFind(false), setbMapView and setMap configure the builder before insertAnnotions places
     * the batch. Because the method is synchronized on the manager, it cannot overlap
     * handleRemoveAnnotations for any view this manager serves.
     */
    public synchronized void handleAddAnnotations(BMapView view, ReadableArray args) {

        if (view.getBundleData().builder == null) {
            view.getBundleData().builder = new AnnotationsBuilder(view.getContext());
        }
        view.getBundleData().builder.setAnnotions(args)
                .setFind(false)
                .setbMapView(view)
                .setMap(view.getMapView().getMap())
                .insertAnnotions();
    }

    public synchronized void handleRemoveAnnotations(BMapView view, ReadableArray annotationList) {
        // If nothing was ever added the builder is null and the call does nothing. Only each
        // entry's id string is used to find the annotation; its other fields are ignored.
        if (view.getBundleData().builder != null) {
            for (int i = 0; i < annotationList.size(); i++) {
                ReadableMap readableMap = annotationList.getMap(i);
                String id = readableMap.getString("id");
                // 去掉marker
                view.getBundleData().builder.deleteAnnotationByID(id);
            }
        }
    }

    private void setCommandZoom(ReadableMap map, BMapView view) {
        // Zoom defaults to 18 when absent, and the centre is read from the same map through
        // latLngFrom. A map holding zoom 15 and a coordinate gives setZoomLevel(15f, that
        // coordinate), while one without zoom gives 18f.
        double zoom = map.hasKey("zoom") ? map.getDouble("zoom") : 18;
        LatLng latLng = BDMapUtils.latLngFrom(map);
        view.setZoomLevel((float) zoom, latLng);
    }

    public void handleClearAnnotations(BMapView view) {
        // Clears every overlay on the map, then empties the builder's annotation list so it holds
        // no entries for markers that were just removed.
        view.getMapView().getMap().clear();
        if (view.getBundleData().builder != null) {
            view.getBundleData().builder.deleteAllAnnotationsList();
        }
    }

    public void handleAddPolygon(ReadableMap args, BMapView view) {
        PolygonOptions options = BDMapUtils.polygonFrom(args);
        if (options != null) {
            // Both the latest polygon reference, used by removePolygon, and the cumulative list,
            // used by removePolygons, are updated. A polygon therefore stays in the list even
            // after removePolygon has taken it off the map.
            view.getBundleData().overlayPolygon = view.getMapView().getMap().addOverlay(options);
            view.getBundleData().overlaysPolygons.add(view.getBundleData().overlayPolygon);
        }
    }

    public void handleRemovePolygon(BMapView view) {


        // Only the most recently added polygon is removed; earlier ones remain until
        // removePolygons runs.
        if (view.getBundleData().overlayPolygon != null) {
            view.getBundleData().overlayPolygon.remove();
        }
    }

    public void handleRemovePolygons(BMapView view) {
        // Null entries are skipped, and the list is emptied afterwards so a second call has
        // nothing left to remove.
        for (Overlay overlay : view.getBundleData().overlaysPolygons) {
            if (overlay != null)
                overlay.remove();
        }
        view.getBundleData().overlaysPolygons.clear();
    }

    public void handleAddCircle(ReadableMap args, BMapView view) {
        CircleOptions options = BDMapUtils.circleFrom(args);
        // Only the latest circle is tracked; adding a second circle overwrites the reference, so
        // removeCircle then removes only the second one.
        if (options != null) {
            view.getBundleData().overlayCircle = view.getMapView().getMap().addOverlay(options);
        }
    }

    public void handleRemoveCircle(ReadableMap args, BMapView view) {
        if (view.getBundleData().overlayCircle != null) {
            view.getBundleData().overlayCircle.remove();
        }
    }


    public void handleAddPolyline(ReadableMap args, BMapView view, int type) {
        // type is forwarded to polylineFrom: 999 from the addPolyline command, or the graphic's
        // type from addGraph. Each call replaces overlayPolyline, so removePolyline affects only
        // the most recent line.
        PolylineOptions options = BDMapUtils.polylineFrom(args, type);
        if (options != null) {
            view.getBundleData().overlayPolyline = view.getMapView().getMap().addOverlay(options);
        }
    }

    public void handleRemovePolyline(ReadableMap args, BMapView view) {
        if (view.getBundleData().overlayPolyline != null) {
            view.getBundleData().overlayPolyline.remove();
        }
    }

    @Override
    public void addView(BMapView parent, View child, int index) {
        // React children are routed to BMapView's own child bookkeeping. This override and the
        // three below must stay consistent, because the framework counts, reads and removes
        // children through them by the same indices.
        parent.addReactChild(child, index);
    }

    @Override
    public int getChildCount(BMapView parent) {
        return parent.getReactChildCount();
    }

    @Override
    public View getChildAt(BMapView parent, int index) {
        return parent.getReactChildAt(index);
    }

    @Override
    public void removeViewAt(BMapView parent, int index) {
        parent.removeReactChildAt(index);
    }


    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
