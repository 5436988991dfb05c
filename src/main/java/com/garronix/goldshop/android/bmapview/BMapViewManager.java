/*
 * Exposes a Baidu map view to React Native as BDMapView: it creates and drops views, applies
 * props, and runs commands that JS sends by numeric id. Props and most commands convert bridge
 * maps and arrays with the BDMapUtils helpers and forward the result to BMapView or straight to
 * its underlying map. Overlays that can be removed later are kept in each view's bundle data, so
 * add and remove commands on one view work through that shared state. The bundle data holds the
 * last polygon, circle and polyline, a list of all polygons, and a lazily created annotations
 * builder. Two commands hit-test or outline the mask-layer graphs from JS by building one polygon
 * per graph type. The hit test answers through a global device event rather than a return value.
 */
package com.garronix.goldshop.android.bmapview;

import android.view.View;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.SpatialRelationUtil;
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
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import static com.garronix.goldshop.android.utils.BDMapUtils.annotationFrom;
import static com.garronix.goldshop.android.utils.BDMapUtils.annotationListFrom;
import static com.garronix.goldshop.android.utils.BDMapUtils.circleFrom;
import static com.garronix.goldshop.android.utils.BDMapUtils.latLngBoundsFrom;
import static com.garronix.goldshop.android.utils.BDMapUtils.latLngFrom;
import static com.garronix.goldshop.android.utils.BDMapUtils.latLngListFrom;
import static com.garronix.goldshop.android.utils.BDMapUtils.polygonFrameFrom;
import static com.garronix.goldshop.android.utils.BDMapUtils.polygonFrom;
import static com.garronix.goldshop.android.utils.BDMapUtils.polylineFrom;
import static com.garronix.goldshop.android.utils.BDMapUtils.readInt;

/**
 * A single manager instance serves every BDMapView, so its fields and its synchronized methods are
 * shared across views.
 */
public class BMapViewManager extends ViewGroupManager<BMapView> {

    /**
     * JS looks up the native component by this name, so it must match the name passed to
     * requireNativeComponent.
     */
    private static final String REACT_CLASS = "BDMapView";

    /**
     * Half the side, in degrees of latitude and longitude, of the square built around a
     * single-point icon graph that has no nspoints. The square spans twice this value on each
     * axis.
     */
    private static final double differ = 4.1533506962565525e-05;

    /**
     * Maps mapType prop strings to the integers handed to BMapView.setMapType. Looking up any
     * other string yields null.
     */
    public static final Map<String, Integer> MAP_TYPES = MapBuilder.of(
            "standard", 1,
            "satellite", 2,
            "none", 3
    );

    /**
     * Maps userTrackingMode strings to Baidu location modes. An unknown string yields null, and
     * that lookup result is what the view receives.
     */
    private static final Map<String, MyLocationConfiguration.LocationMode> USER_TRACKING_MODES = MapBuilder.of(
            "normal", MyLocationConfiguration.LocationMode.NORMAL,
            "follow", MyLocationConfiguration.LocationMode.FOLLOWING,
            "compass", MyLocationConfiguration.LocationMode.COMPASS);

    /**
     * These command ids are returned by getCommandsMap and matched in receiveCommand, and both
     * must use these constants. Each id must stay unique even though the numbering is not in
     * declaration order: setZoom is 25 and is declared before 22 to 24.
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
    private static final int COMMAND_SET_ZOOM = 25;
    private static final int COMMAND_REMOVE_POLYGONS = 22;
    private static final int COMMAND_GET_GRAPHICSYMBOL = 23;
    private static final int COMMAND_SELECT_GRAPHICSYMBOL = 24;

    /**
     * Holds the context of the most recently created view and is shared by all views. It is used
     * to unregister lifecycle listeners and to emit the graphic hit-test event.
     */
    private ReactContext mReactContext;

    @Override
    protected BMapView createViewInstance(ThemedReactContext reactContext) {
        mReactContext = reactContext;
        BMapView mapView = new BMapView(reactContext, reactContext);
        // Registering the view as a lifecycle listener lets it follow host resume, pause and
        // destroy. onDropViewInstance unregisters it so the context stops calling into a dropped
        // view.
        reactContext.addLifecycleEventListener(mapView);

        return mapView;
    }

    @Override
    public void onDropViewInstance(BMapView mapView) {
        super.onDropViewInstance(mapView);
        // Unregisters from the context stored by the latest createViewInstance. The null check
        // covers a drop when no view has been created yet.
        if (mReactContext != null) {
            mReactContext.removeLifecycleEventListener(mapView);
        }
    }

    @ReactProp(name = "location")
    public void setLocation(BMapView mapView, ReadableMap location) {
        // If the location map cannot be turned into a LatLng, the prop is ignored and the view
        // keeps its previous location.
        LatLng latLng = latLngFrom(location);
        if (latLng != null) {
            mapView.setLocation(latLng);
        }
    }

    @ReactProp(name = "annotations")
    public void setAnnotations(BMapView mapView, ReadableArray annotations) {
    }

    @ReactProp(name = "zoomEnabled")
    public void setZoomEnabled(BMapView mapView, boolean enabled) {
        mapView.setZoomEnabled(enabled);
    }

    @ReactProp(name = "zoomLevel")
    public void setZoomLevel(BMapView mapView, float zoomLevel) {
        mapView.setZoomLevel(zoomLevel);
    }

    @ReactProp(name = "maxZoomLevel")
    public void setMaxZoomLevel(BMapView mapView, float maxZoomLevel) {
        mapView.setMaxZoomLevel(maxZoomLevel);
    }

    @ReactProp(name = "minZoomLevel")
    public void setMinZoomLevel(BMapView mapView, float minZoomLevel) {
        mapView.setMinZoomLevel(minZoomLevel);
    }

    @ReactProp(name = "scrollEnabled")
    public void setScrollEnabled(BMapView mapView, boolean enabled) {
        mapView.setScrollEnabled(enabled);
    }

    @ReactProp(name = "rotateEnabled")
    public void setRetateEnabled(BMapView mapView, boolean enabled) {
        mapView.setRetateEnabled(enabled);
    }

    @ReactProp(name = "mapType")
    public void setMapType(BMapView mapView, String mapType) {
        mapView.setMapType(MAP_TYPES.get(mapType));
    }

    @ReactProp(name = "userTrackingMode")
    public void setUserTrackingMode(BMapView mapView, String userTrackingMode) {
        mapView.setUserTrackingMode(USER_TRACKING_MODES.get(userTrackingMode));
    }

    @ReactProp(name = "mapPadding")
    public void setMapPadding(BMapView mapView, ReadableMap mapPadding) {
        // All four edges are required, since ReadableMap.getInt throws on a missing key. They are
        // read as dp integers and converted to pixels by the view before the padding is applied.
        int left = mapPadding.getInt("left");
        int top = mapPadding.getInt("top");
        int right = mapPadding.getInt("right");
        int bottom = mapPadding.getInt("bottom");
        mapView.setMapPadding(mapView.dpToPx(left), mapView.dpToPx(top),
                mapView.dpToPx(right), mapView.dpToPx(bottom));
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Keys are the command names JS dispatches and values are the ids receiveCommand switches
        // on. Adding a command means adding an id constant, an entry here and a case in
        // receiveCommand.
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
    public void receiveCommand(BMapView mapView, int commandId, @Nullable ReadableArray args) {
        // args is the argument list JS sent with the command. Commands that need arguments index
        // it directly, so those positions must be present. An id with no case does nothing.
        switch (commandId) {
            case COMMAND_ON_ACTIVED: {
                mapView.onActived();
                break;
            }
            case COMMAND_ON_DEACTIVED: {
                mapView.onDeactived();
                break;
            }
            case COMMAND_ANIMATE_TO_COORDINATE: {
                // The first argument is a single coordinate map, converted with latLngFrom.
                LatLng latLng = latLngFrom(args.getMap(0));
                mapView.animateToCoordinate(latLng);
                break;
            }
            case COMMAND_ANIMATE_TO_REGION: {
                LatLngBounds bounds = latLngBoundsFrom(args.getMap(0));
                mapView.animateToRegion(bounds);
                break;
            }
            case COMMAND_ANIMATE_TO_MY_LOCATION: {
                mapView.animateToMyLocation();
                break;
            }
            case COMMAND_FIT_TO_SUPPLIED_ANNOTATIONS: {
                // The annotation array is at index 0 and the animate flag at index 1. Annotations
                // are parsed with the view's context, the same way addAnnotation parses one.
                boolean animate = args.getBoolean(1);
                mapView.fitToSuppliedAnnotations(annotationListFrom(args.getArray(0), mapView.getContext()), animate);
                break;
            }
            case COMMAND_FIT_TO_COORDINATES: {
                List<LatLng> latLngList = latLngListFrom(args.getArray(0));
                boolean animate = args.getBoolean(1);
                mapView.fitToCoordinates(latLngList, animate);
                break;
            }
            case COMMAND_ADD_ANNOTATION: {
                // Add and remove each parse the annotation map afresh, so removeAnnotation gets a
                // newly built object, not the one that was added. Matching it to what is on the
                // map is left to BMapView.
                mapView.addAnnotation(annotationFrom(args.getMap(0), mapView.getContext()));
                break;
            }
            case COMMAND_REMOVE_ANNOTATION: {
                mapView.removeAnnotation(annotationFrom(args.getMap(0), mapView.getContext()));
                break;
            }
            case COMMAND_ZOOM_IN: {
                mapView.zoomIn();
                break;
            }
            case COMMAND_ZOOM_OUT: {
                mapView.zoomOut();
                break;
            }
            case COMMAND_ADD_ANNOTATIONS: {
                handleAddAnnotations(mapView, args.getArray(0));
                break;
            }
            case COMMAND_REMOVE_ANNOTATIONS: {
                handleRemoveAnnotations(mapView, args.getArray(0));
                break;
            }
            case COMMAND_CLEAR_ALL: {
                handleClearAnnotations(mapView);
                break;
            }
            case COMMAND_ADD_POLYGON: {
                handleAddPolygon(args.getMap(0), mapView);
                break;
            }
            case COMMAND_REMOVE_POLYGON: {
                handleRemovePolygon(mapView);
                break;
            }
            case COMMAND_ADD_CIRCLE: {
                handleAddCircle(args.getMap(0), mapView);
                break;
            }
            case COMMAND_REMOVE_CIRCLE: {
                handleRemoveCircle(args.getMap(0), mapView);
                break;
            }
            case COMMAND_ADD_POLYLINE: {
                // Polylines from this command are built with the fixed type 999. addGraph passes
                // the graph's own mask-layer type to the same handler.
                handleAddPolyline(args.getMap(0), mapView, 999);
                break;
            }
            case COMMAND_REMOVE_POLYLINE: {
                handleRemovePolyline(args.getMap(0), mapView);
                break;
            }
            case COMMAND_ADD_MASKLAYER_GRAPH: {
                addGraph(mapView, args.getArray(0));
                break;
            }
            case COMMAND_REMOVE_POLYGONS: {
                handleRemovePolygons(mapView);
                break;
            }
            case COMMAND_GET_GRAPHICSYMBOL: {
                handlerGraphicSymbol(mapView, args.getArray(0), args.getMap(1));
                break;
            }
            case COMMAND_SELECT_GRAPHICSYMBOL: {
                handlerSelectGraphicSymbol(mapView, args.getMap(0));
                break;
            }
            case COMMAND_SET_ZOOM:
                // The zoom command's single map argument carries both the zoom level and the
                // coordinate that setCommandZoom reads.
                setCommandZoom(args.getMap(0),mapView);
                break;
        }
    }

    /**
     * Hit-tests a point against the graphs from JS. For each graph it builds a polygon suited to
     * the graph's type and keeps the graph if the point lies inside. All kept graphs go out in one
     * GetGraphicSymbolEvent through the device event emitter, shaped {nativeEvent: {graphic:
     * [...]}}. The event carries no view tag, so every JS listener receives it. It is sent even
     * when nothing matched, with an empty array.
     */
    public void handlerGraphicSymbol(BMapView mapView, ReadableArray array, ReadableMap latLng) {
        WritableArray graphic = Arguments.createArray();
        for (int i = 0; i < array.size(); i++) {
            ReadableMap graph = array.getMap(i);
            // readInt falls back to 0 when type is missing. A type that matches none of the cases
            // adds nothing.
            int drawType = readInt(graph, "type", 0);
            switch (drawType) {
                case MapMaskLayer.DOUBLE_HEADED_ARROW:
                case MapMaskLayer.SINGLE_HEADED_ARROW:
                case MapMaskLayer.RECTANGLE:
                case MapMaskLayer.RECTANGLE_SHADOW:
                case MapMaskLayer.RECTANGLE_SHANGQUAN:
                case MapMaskLayer.RECTANGLE_LOUYU:
                case MapMaskLayer.RECTANGLE_XIEZILOU:
                case MapMaskLayer.RECTANGLE_XIAOQU:
                case MapMaskLayer.RECTANGLE_ZHUGANDAO:
                    // Shape graphs are tested against their own coordinates, taken as the polygon
                    // outline.
                    List<LatLng> latLngListFrom = latLngListFrom(graph.getArray("coordinates"));
                    boolean contains = SpatialRelationUtil.isPolygonContainsPoint(latLngListFrom, latLngFrom(latLng));
                    if (contains) {
                        WritableMap writableMap = Arguments.createMap();
                        // Copies every field of the matched graph into a fresh writable map, so
                        // the event returns the whole original entry.
                        writableMap.merge(graph);
                        graphic.pushMap(writableMap);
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

                    // Icon graphs with a non-empty nspoints list use its first two points as
                    // opposite corners of a box. For example, nspoints (lat 30, lng 120) and (lat
                    // 31, lng 121) give the corners (31,120), (30,120), (30,121), (31,121) in that
                    // order, which walks the box edge by edge. The break inside this branch skips
                    // the single-point square below.
                    if (graph.hasKey("nspoints") && graph.getArray("nspoints").size() > 0) {
                        ReadableArray latLngList = graph.getArray("nspoints");
                        ReadableMap map = latLngList.getMap(0);
                        ReadableMap map1 = latLngList.getMap(1);
                        double latitude = map.getDouble("latitude");
                        double longitude = map.getDouble("longitude");
                        double latitude1 = map1.getDouble("latitude");
                        double longitude1 = map1.getDouble("longitude");

                        List<LatLng> latLngs = new ArrayList<>();
                        latLngs.add(new LatLng(latitude1, longitude));
                        latLngs.add(new LatLng(latitude, longitude));
                        latLngs.add(new LatLng(latitude, longitude1));
                        latLngs.add(new LatLng(latitude1, longitude1));
                        boolean contain = SpatialRelationUtil.isPolygonContainsPoint(latLngs, latLngFrom(latLng));
                        if (contain) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.merge(graph);
                            graphic.pushMap(writableMap);
                        }
                        break;
                    }
                    // Without nspoints, the first coordinate is the icon's centre and the box is a
                    // square of plus or minus differ around it. The corners are added D, C, B, A
                    // (low/low, high/low, high/high, low/high) so they run around the square
                    // rather than across it.
                    ReadableMap arrLatLng = graph.getArray("coordinates").getMap(0);
                    double latitudePoint = arrLatLng.getDouble("latitude");
                    double longitudePoint = arrLatLng.getDouble("longitude");
                    LatLng pointB = new LatLng(latitudePoint + differ, longitudePoint + differ);
                    LatLng pointA = new LatLng(latitudePoint - differ, longitudePoint + differ);
                    LatLng pointD = new LatLng(latitudePoint - differ, longitudePoint - differ);
                    LatLng pointC = new LatLng(latitudePoint + differ, longitudePoint - differ);
                    List<LatLng> pointList = new ArrayList<>();
                    pointList.add(pointD);
                    pointList.add(pointC);
                    pointList.add(pointB);
                    pointList.add(pointA);

                    boolean inSquare = SpatialRelationUtil.isPolygonContainsPoint(pointList, latLngFrom(latLng));
                    if (inSquare) {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.merge(graph);
                        graphic.pushMap(writableMap);
                    }
                    break;
                case MapMaskLayer.RECTANGLE_NO_ZHALAN:
                case MapMaskLayer.RECTANGLE_YES_ZHALAN:
                    // Fenced rectangles are tested only when they carry a range outline. Without
                    // range they are skipped, not matched against their coordinates.
                    if (graph.hasKey("range")) {
                        List<LatLng> lineArr = latLngListFrom(graph.getArray("range"));
                        boolean inRange = SpatialRelationUtil.isPolygonContainsPoint(lineArr, latLngFrom(latLng));
                        if (inRange) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.merge(graph);
                            graphic.pushMap(writableMap);
                        }
                    }
                    break;
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO:
                    List<Double> listA = new ArrayList<>();
                    List<Double> listB = new ArrayList<>();

                    // For this type the outline comes from the nested polygon map if present,
                    // otherwise from the graph itself. It is reduced to its axis-aligned bounding
                    // box. For example, points (30,120), (30.5,121) and (31,120.2) give the box
                    // from lat 30 to 31 and lng 120 to 121. Collections.min and max throw
                    // NoSuchElementException if the list has no points.
                    List<LatLng> pointArr = latLngListFrom((graph.hasKey("polygon") ? graph.getMap("polygon") : graph).getArray("coordinates"));
                    for (LatLng item : pointArr) {
                        listA.add(item.latitude);
                        listB.add(item.longitude);
                    }
                    List<LatLng> gridArr = new ArrayList<>();

                    //最小纬度
                    double minLatitude = Collections.min(listA);
                    //最小经度
                    double minLongitude = Collections.min(listB);
                    //最大纬度
                    double maxLatitude = Collections.max(listA);
                    //最大经度
                    double maxLongitude = Collections.max(listB);

                    // The corners go min/min, max/min, max/max, min/max, an edge-by-edge walk
                    // around the box.
                    gridArr.add(new LatLng(minLatitude, minLongitude));
                    gridArr.add(new LatLng(maxLatitude, minLongitude));
                    gridArr.add(new LatLng(maxLatitude, maxLongitude));
                    gridArr.add(new LatLng(minLatitude, maxLongitude));
                    boolean inBox = SpatialRelationUtil.isPolygonContainsPoint(gridArr, latLngFrom(latLng));
                    if (inBox) {
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.merge(graph);
                        graphic.pushMap(writableMap);
                    }
                    break;
            }
        }

        WritableMap nativeEvent = Arguments.createMap();
        WritableMap event = Arguments.createMap();
        nativeEvent.putArray("graphic", graphic);
        event.putMap("nativeEvent", nativeEvent);

        // The event is emitted on the context of the last view created, not on one tied to
        // mapView.
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("GetGraphicSymbolEvent", event);

    }

    /**
     * Outlines the picked graph using the same per-type geometry as handlerGraphicSymbol, but
     * draws the polygon as a frame on the map instead of testing a point. The two switches must
     * stay in step so the frame covers the same area the hit test used. Frames go straight to the
     * Baidu map and are not stored in bundle data, so removePolygon and removePolygons do not
     * reach them.
     */
    public void handlerSelectGraphicSymbol(BMapView mapView, ReadableMap graph) {
        int drawType = readInt(graph, "type", 0);
        switch (drawType) {
            case MapMaskLayer.DOUBLE_HEADED_ARROW:
            case MapMaskLayer.SINGLE_HEADED_ARROW:
            case MapMaskLayer.RECTANGLE:
            case MapMaskLayer.RECTANGLE_SHADOW:
            case MapMaskLayer.RECTANGLE_SHANGQUAN:
            case MapMaskLayer.RECTANGLE_LOUYU:
            case MapMaskLayer.RECTANGLE_XIEZILOU:
            case MapMaskLayer.RECTANGLE_XIAOQU:
            case MapMaskLayer.RECTANGLE_ZHUGANDAO:
                List<LatLng> latLngListFrom = latLngListFrom(graph.getArray("coordinates"));
                addPolygonFrame(latLngListFrom, mapView);
                break;
            case MapMaskLayer.TOUCHIMAGEVIEW_RED:
            case MapMaskLayer.TOUCHIMAGEVIEW_GRAY:
            case MapMaskLayer.TOUCHIMAGEVIEW_CHAHAO:
            case MapMaskLayer.NEW_TOUCHIMAGEVIEW_RED:
            case MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY:
            case MapMaskLayer.TOUCHIMAGEVIEW_SUBWAY:
            case MapMaskLayer.TOUCHIMAGEVIEW_BUS:
            case MapMaskLayer.TOUCHIMAGEVIEW_LIGHT:

                // Same two-corner box as the hit test: the first two nspoints are opposite
                // corners. The break skips the single-point square.
                if (graph.hasKey("nspoints") && graph.getArray("nspoints").size() > 0) {
                    ReadableArray latLngList = graph.getArray("nspoints");
                    ReadableMap map = latLngList.getMap(0);
                    ReadableMap map1 = latLngList.getMap(1);
                    double latitude = map.getDouble("latitude");
                    double longitude = map.getDouble("longitude");
                    double latitude1 = map1.getDouble("latitude");
                    double longitude1 = map1.getDouble("longitude");

                    List<LatLng> latLngs = new ArrayList<>();
                    latLngs.add(new LatLng(latitude1, longitude));
                    latLngs.add(new LatLng(latitude, longitude));
                    latLngs.add(new LatLng(latitude, longitude1));
                    latLngs.add(new LatLng(latitude1, longitude1));
                    addPolygonFrame(latLngs, mapView);
                    break;
                }

                // Same square of plus or minus differ around the first coordinate as the hit test,
                // with the corners in the same D, C, B, A order.
                ReadableMap arrLatLng = graph.getArray("coordinates").getMap(0);
                double latitudePoint = arrLatLng.getDouble("latitude");
                double longitudePoint = arrLatLng.getDouble("longitude");
                LatLng pointB = new LatLng(latitudePoint + differ, longitudePoint + differ);
                LatLng pointA = new LatLng(latitudePoint - differ, longitudePoint + differ);
                LatLng pointD = new LatLng(latitudePoint - differ, longitudePoint - differ);
                LatLng pointC = new LatLng(latitudePoint + differ, longitudePoint - differ);
                List<LatLng> pointList = new ArrayList<>();
                pointList.add(pointD);
                pointList.add(pointC);
                pointList.add(pointB);
                pointList.add(pointA);
                addPolygonFrame(pointList, mapView);
                break;

            case MapMaskLayer.RECTANGLE_NO_ZHALAN:
            case MapMaskLayer.RECTANGLE_YES_ZHALAN:
                if (graph.hasKey("range")) {
                    List<LatLng> lineArr = latLngListFrom(graph.getArray("range"));
                    addPolygonFrame(lineArr, mapView);
                }
                break;
            case MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO:
                List<Double> listA = new ArrayList<>();
                List<Double> listB = new ArrayList<>();

                // Bounding box of the nested polygon's coordinates, or of the graph's own, built
                // exactly as in the hit test.
                List<LatLng> pointArr = latLngListFrom((graph.hasKey("polygon") ? graph.getMap("polygon") : graph).getArray("coordinates"));
                for (LatLng item : pointArr) {
                    listA.add(item.latitude);
                    listB.add(item.longitude);
                }
                List<LatLng> gridArr = new ArrayList<>();

                //最小纬度
                double minLatitude = Collections.min(listA);
                //最小经度
                double minLongitude = Collections.min(listB);
                //最大纬度
                double maxLatitude = Collections.max(listA);
                //最大经度
                double maxLongitude = Collections.max(listB);

                gridArr.add(new LatLng(minLatitude, minLongitude));
                gridArr.add(new LatLng(maxLatitude, minLongitude));
                gridArr.add(new LatLng(maxLatitude, maxLongitude));
                gridArr.add(new LatLng(minLatitude, maxLongitude));
                addPolygonFrame(gridArr, mapView);

                break;
        }
    }

    /**
     * If polygonFrameFrom yields null, nothing is drawn. The Overlay that addOverlay returns is
     * not kept.
     */
    private void addPolygonFrame(List<LatLng> latLngListFrom, BMapView mapView) {
        PolygonOptions polygonOptions = polygonFrameFrom(latLngListFrom);
        if (polygonOptions != null) {
            mapView.getMapView().getMap().addOverlay(polygonOptions);
        }
    }

    /**
     * 添加蒙版图形
     */
    public void addGraph(BMapView mapView, ReadableArray data) {
        // Draws each mask-layer graph with the renderer for its type. The arrow types and the
        // listed rectangle types become polygons, while RECTANGLE and the two fenced rectangles
        // become polylines that keep their type. The icon types become ground-overlay graphs, and
        // RECTANGLE_ZHUGANDAO goes through the React ground-overlay builder.
        for (int k = 0; k < data.size(); k++) {
            ReadableMap item = data.getMap(k);
            // Unlike the hit test, type is read with getInt, so an item without type throws
            // instead of being skipped. A type with no case is ignored.
            int type = item.getInt("type");
            switch (type) {
                case MapMaskLayer.DOUBLE_HEADED_ARROW:
                case MapMaskLayer.SINGLE_HEADED_ARROW:
                case MapMaskLayer.RECTANGLE_SHADOW:
                case MapMaskLayer.RECTANGLE_SHANGQUAN:
                case MapMaskLayer.RECTANGLE_LOUYU:
                case MapMaskLayer.RECTANGLE_XIEZILOU:
                case MapMaskLayer.RECTANGLE_XIAOQU:
                    handleAddPolygon(item, mapView);
                    break;
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_CHAHAO:
                    // The shape may be nested under polygon, the same fallback the hit test and
                    // the frame drawing use.
                    if (item.hasKey("polygon")) {
                        handleAddPolygon(item.getMap("polygon"), mapView);
                    } else {
                        handleAddPolygon(item, mapView);
                    }
                    break;
                case MapMaskLayer.RECTANGLE:
                case MapMaskLayer.RECTANGLE_YES_ZHALAN:
                case MapMaskLayer.RECTANGLE_NO_ZHALAN:
                    // Each polyline replaces overlayPolyline in bundle data, so after several
                    // graphs removePolyline reaches only the last one drawn.
                    handleAddPolyline(item, mapView, type);
                    break;
                case MapMaskLayer.TOUCHIMAGEVIEW_LIGHT:
                case MapMaskLayer.TOUCHIMAGEVIEW_SUBWAY:
                case MapMaskLayer.TOUCHIMAGEVIEW_BUS:
                case MapMaskLayer.TOUCHIMAGEVIEW_RED:
                case MapMaskLayer.TOUCHIMAGEVIEW_GRAY:
                case MapMaskLayer.TOUCHIMAGEVIEW_CHAHAO:
                    // Each icon type passes its own type to the ground-overlay builder.
                    // NEW_TOUCHIMAGEVIEW_RED and NEW_TOUCHIMAGEVIEW_GRAY below go to the same
                    // builder the same way.
                    handleAddAnnotationGroundOverlayGraph(mapView, item, type);
                    break;
                case MapMaskLayer.RECTANGLE_ZHUGANDAO:
                    handleAddReactGroundOverlayGraph(mapView, item);
                    break;
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_RED:
                case MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY:
                    handleAddAnnotationGroundOverlayGraph(mapView, item, type);
                    break;
            }

        }

    }

    /**
     * 加点线面标注
     */
    public void handleAddAnnotationGraph(BMapView mapView, ReadableMap graph, int type) {
        // Creates a one-off builder for the given type, gives it the graph and the map, and
        // inserts the annotations. The builder is not kept, so these annotations are not tracked
        // by the bundle-data builder.
        AnnotationGraphBuilder annotationsBuilder = new AnnotationGraphBuilder(mapView.getContext(), type);
        annotationsBuilder.setAnnotions(graph).setMap(mapView.getMapView().getMap()).insertAnnotions();
    }

    /**
     * 添加点线面标注
     */
    public void handleAddAnnotationGroundOverlayGraph(BMapView mapView, ReadableMap graph, int type) {
        // Same one-off pattern with the ground-overlay builder. The type is passed to its
        // constructor, and nothing is stored afterwards.
        GroundOverlayGraphBuilder annotationsBuilder = new GroundOverlayGraphBuilder(mapView.getContext(), type);
        annotationsBuilder.setAnnotions(graph).setMap(mapView.getMapView().getMap()).insertAnnotions();
    }

    /**
     * 添加点线面标注
     */
    public void handleAddReactGroundOverlayGraph(BMapView mapView, ReadableMap graph) {
        // Same one-off pattern with the React ground-overlay builder, which takes no type.
        ReactGroundOverlayGraphBuilder annotationsBuilder = new ReactGroundOverlayGraphBuilder(mapView.getContext());
        annotationsBuilder.setAnnotions(graph).setMap(mapView.getMapView().getMap()).insertAnnotions();
    }

    /**
     * Uses one builder per view, created on first use and kept in bundle data so later removals by
     * id and clearAll reach what was inserted. synchronized locks the manager, which all views
     * share, so adds and removes on any views run one at a time.
     */
    public synchronized void handleAddAnnotations(BMapView mapView, ReadableArray annotations) {
        if (mapView.getBundleData().builder == null) {
            mapView.getBundleData().builder = new AnnotationsBuilder(mapView.getContext());
        }
        // The setters return the builder, so the new batch, the view, the map and setFind(false)
        // are applied in this chain before insertAnnotions runs.
        mapView.getBundleData().builder.setAnnotions(annotations)
                .setFind(false)
                .setbMapView(mapView)
                .setMap(mapView.getMapView().getMap())
                .insertAnnotions();
    }

    public synchronized void handleRemoveAnnotations(BMapView mapView, ReadableArray annotations) {
        if (mapView.getBundleData().builder != null) {
            for (int i = 0; i < annotations.size(); i++) {
                ReadableMap annotation = annotations.getMap(i);
                // Each entry must carry a string id, and only the id is used to delete. If no
                // builder exists yet, nothing was added through it and the loop is skipped.
                String markId = annotation.getString("id");
                mapView.getBundleData().builder.deleteAnnotationByID(markId);
            }
        }
    }

    /**
     * 设置倍数
     */
    private void setCommandZoom(ReadableMap zoom, BMapView mapView) {

        // A map without zoom zooms to 18.0f, and one with zoom 15 zooms to 15.0f. The coordinate
        // read from the same map is passed along with the level.
        double zoomLevel = 18.0;
        if (zoom.hasKey("zoom")) {
            zoomLevel = zoom.getDouble("zoom");
        }
        LatLng  ll= BDMapUtils.latLngFrom(zoom);
        mapView.setZoomLevel((float) zoomLevel, ll);
    }

    public void handleClearAnnotations(BMapView mapView) {
        // Clears the whole underlying map first, then empties the builder's list so it no longer
        // holds annotations that are gone.
        mapView.getMapView().getMap().clear();
        if (mapView.getBundleData().builder != null) {
            mapView.getBundleData().builder.deleteAllAnnotationsList();
        }
    }

    public void handleAddPolygon(ReadableMap polygon, BMapView mapView) {
        PolygonOptions polygonOptions = polygonFrom(polygon);
        if (polygonOptions != null) {
            // The newest polygon becomes the one removePolygon removes, and it is also appended to
            // the list that removePolygons walks.
            mapView.getBundleData().overlayPolygon = mapView.getMapView().getMap().addOverlay(polygonOptions);
            mapView.getBundleData().overlaysPolygons.add(mapView.getBundleData().overlayPolygon);
        }
    }

    public void handleRemovePolygon(BMapView mapView) {
        if (mapView.getBundleData().overlayPolygon != null) {
            // Removes only the most recently added polygon. Earlier ones stay on the map and in
            // overlaysPolygons.
            mapView.getBundleData().overlayPolygon.remove();
        }
    }

    public void handleRemovePolygons(BMapView mapView) {
        // Removes every polygon recorded by handleAddPolygon, skipping null entries. The list is
        // then emptied so the same overlays are not removed again.
        for (Overlay overlay : mapView.getBundleData().overlaysPolygons) {
            if (overlay != null) {
                overlay.remove();
            }
        }
        mapView.getBundleData().overlaysPolygons.clear();
    }

    public void handleAddCircle(ReadableMap circle, BMapView mapView) {
        CircleOptions circleOptions = circleFrom(circle);
        if (circleOptions != null) {
            // Only one circle is tracked. Adding another replaces the reference, so removeCircle
            // then removes the newest.
            mapView.getBundleData().overlayCircle = mapView.getMapView().getMap().addOverlay(circleOptions);
        }
    }

    public void handleRemoveCircle(ReadableMap circle, BMapView mapView) {
        if (mapView.getBundleData().overlayCircle != null) {
            mapView.getBundleData().overlayCircle.remove();
        }
    }

    public void handleAddPolyline(ReadableMap polyline, BMapView mapView, int type) {
        PolylineOptions polylineOptions = polylineFrom(polyline, type);
        if (polylineOptions != null) {
            // Same single-slot tracking as circles: the newest polyline is the one removePolyline
            // removes.
            mapView.getBundleData().overlayPolyline = mapView.getMapView().getMap().addOverlay(polylineOptions);
        }
    }

    public void handleRemovePolyline(ReadableMap polyline, BMapView mapView) {
        if (mapView.getBundleData().overlayPolyline != null) {
            mapView.getBundleData().overlayPolyline.remove();
        }
    }

    @Override
    public void addView(BMapView parent, View child, int index) {
        // These four overrides manage children through BMapView's React-child methods, so the
        // indices React sends are resolved by BMapView rather than by the default ViewGroup
        // handling.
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
