/*
 * Converts JavaScript-side maps and arrays into Baidu map values: coordinates, bounds, annotations
 * and polygon, circle and polyline options. The readX helpers accept a number or a string for most
 * keys and fall back to the given default for a missing key, another type or text that does not
 * parse. Any coordinate whose latitude or longitude is exactly zero counts as missing and yields
 * null, and list builders drop such entries. Colours are built by getColor from an "#RRGGBB"
 * string plus an opacity from 0 to 1, with some shape types overriding the supplied style.
 */
package com.garronix.goldshop.android.utils;

import android.content.Context;
import android.graphics.Color;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.garronix.goldshop.android.bmapview.MapAnnotation;
import com.garronix.goldshop.android.customview.MapMaskLayer;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import java.util.ArrayList;
import java.util.List;

public class BDMapUtils {

    /**
     * A number is used as is and a string is parsed, so "12.5" gives 12.5 while "abc" or a boolean
     * gives defaultValue.
     */
    public static double readDouble(ReadableMap map, String key, double defaultValue) {
        double value = defaultValue;
        if(!map.hasKey(key)) return value;
        if (ReadableType.Number == map.getType(key)) {
            value = map.getDouble(key);
        } else if (ReadableType.String == map.getType(key)) {
            try {
                value = Double.parseDouble(map.getString(key));
            } catch (Throwable ignore) {
            }
        }
        return value;
    }

    /**
     * Numbers are not converted: a numeric value returns defaultValue.
     */
    public static String readString(ReadableMap map, String key, String defaultValue) {
        if(!map.hasKey(key)) return defaultValue;
        if (ReadableType.String == map.getType(key)) {
            return map.getString(key);
        }
        return defaultValue;
    }

    /**
     * A string that is not a whole number, such as "3.5", fails to parse and gives defaultValue.
     */
    public static int readInt(ReadableMap map, String key, int defaultValue) {
        int value = defaultValue;
        if(!map.hasKey(key)) return value;
        if (ReadableType.Number == map.getType(key)) {
            value = map.getInt(key);
        } else if (ReadableType.String == map.getType(key)) {
            try {
                value = Integer.parseInt(map.getString(key));
            } catch (Throwable ignore) {
            }
        }
        return value;
    }

    /**
     * Numbers count as true only above zero; a string gives true only for "true" in any letter
     * case, and any other string gives false rather than defaultValue.
     */
    public static boolean readBoolean(ReadableMap map, String key, boolean defaultValue) {
        boolean value = defaultValue;
        if(!map.hasKey(key)) return value;
        if (ReadableType.Boolean == map.getType(key)) {
            value = map.getBoolean(key);
        } else if (ReadableType.Number == map.getType(key)) {
            value = map.getInt(key) > 0;
        } else if (ReadableType.String == map.getType(key)) {
            try {
                value = Boolean.parseBoolean(map.getString(key));
            } catch (Throwable ignore) {
            }
        }
        return value;
    }

    public static LatLng latLngFrom(ReadableMap map) {
        if (!(map.hasKey("latitude") && map.hasKey("longitude"))) {
            return null;
        }
        double latitude = readDouble(map, "latitude", 0);
        double longitude = readDouble(map, "longitude", 0);
        // Zero in either axis means no location: latitude 0 with longitude 120 returns null.
        if (Math.abs(latitude) > 0 && Math.abs(longitude) > 0) {
            LatLng latLng = new LatLng(latitude, longitude);
            return latLng;
        }
        return null;
    }

    /**
     * Invalid points are dropped, so the result can be shorter than the input and indexes need not
     * line up.
     */
    public static List<LatLng> latLngListFrom(ReadableArray array) {
        List<LatLng> result = new ArrayList<LatLng>();
        for (int i = 0; i < array.size(); i++) {
            ReadableMap map = array.getMap(i);
            LatLng latLng = latLngFrom(map);

            if (latLng != null) {
                result.add(latLng);
            }
        }
        return result;
    }

    /**
     * Builds a box around the centre: latitude 30 with latitudeDelta 2 spans 29 to 31. All four
     * keys are read directly with no defaults.
     */
    public static LatLngBounds latLngBoundsFrom(ReadableMap map) {
        double longitude = map.getDouble("longitude");
        double latitude = map.getDouble("latitude");
        double longitudeDelta = map.getDouble("longitudeDelta");
        double latitudeDelta = map.getDouble("latitudeDelta");
        LatLng sw = new LatLng(latitude - latitudeDelta / 2, longitude - longitudeDelta / 2);
        LatLng ne = new LatLng(latitude + latitudeDelta / 2, longitude + longitudeDelta / 2);
        LatLngBounds result = new LatLngBounds.Builder().include(sw).include(ne).build();
        return result;
    }

    /**
     * Prefers a nested "coordinate" map and fills title, id, sizes, image and opacity; otherwise
     * falls back to top-level latitude and longitude, setting only title, id and disable.
     */
    public static MapAnnotation annotationFrom(ReadableMap map, Context context) {
        ReadableMap coordinate = map.hasKey("coordinate") ? map.getMap("coordinate") : null;
        ReadableMap imageSrc = map.hasKey("imageSrc") ? map.getMap("imageSrc") : null;
        ReadableMap imageSize = map.hasKey("imageSize") ? map.getMap("imageSize") : null;
        ReadableMap activedSize = map.hasKey("activedSize") ? map.getMap("activedSize") : null;
        double latitude = coordinate != null ? readDouble(coordinate, "latitude", 0) : 0;
        double longitude = coordinate != null ? readDouble(coordinate, "longitude", 0) : 0;

        if (Math.abs(latitude) > 0 && Math.abs(longitude) > 0) {
            MapAnnotation annotation = new MapAnnotation(context);
            annotation.setCoordinate(new LatLng(latitude, longitude));
            annotation.setTitle(readString(map, "title", ""));
            annotation.setSerial(readString(map, "id", ""));
            annotation.setDisable(readBoolean(map, "disable", false));
            int activedWidth = activedSize != null ? readInt(activedSize, "width", 0) : 0;
            int activedHeight = activedSize != null ? readInt(activedSize, "height", 0) : 0;
            annotation.setActivedSize(activedWidth, activedHeight);
            int width = imageSize != null ? readInt(imageSize, "width", 0) : 0;
            int height = imageSize != null ? readInt(imageSize, "height", 0) : 0;
            annotation.setImageSize(width, height);
            if (imageSrc != null) annotation.setImageSrc(imageSrc);
            annotation.setOpacity((float) readDouble(map, "opacity", 1.0));
            return annotation;
        } else if (map.hasKey("latitude") && map.hasKey("longitude")) {
            double latitudeSelected = readDouble(map, "latitude", 0);
            double longitudeSelected = readDouble(map, "longitude", 0);
            if (Math.abs(latitudeSelected) > 0 && Math.abs(longitudeSelected) > 0) {
                MapAnnotation annotation = new MapAnnotation(context);
                annotation.setCoordinate(new LatLng(latitudeSelected, longitudeSelected));
                annotation.setTitle(readString(map, "title", ""));
                annotation.setSerial(readString(map, "id", ""));
                annotation.setDisable(readBoolean(map, "disable", false));
                return annotation;
            }
        }
        return null;
    }

    /**
     * Fewer than three points cannot form a polygon and give null. The outline is 0xFFFFFF00 at
     * width 5 and the fill has alpha 0, so only the frame is visible.
     */
    public static PolygonOptions polygonFrameFrom(List<LatLng> points) {
        if (points.size() < 3) return null;
        int colorOpaque = getColor((int) (1.00 * 255), 0x00ffff00);
        int colorClear = getColor((int) (0.0), 0x00ffff00);
        Stroke stroke = new Stroke(5, colorOpaque);
        PolygonOptions polygon = new PolygonOptions().points(points).fillColor(colorClear)
                .stroke(stroke).zIndex(10);
        return polygon;
    }

    public static PolygonOptions polygonFrom(ReadableMap map) {
        List<LatLng> points;
        ReadableArray coords;
        double strokeOpacity;
        int strokeWidth;
        double fillOpacity;
        int fillColor = 0x00ffff00;
        int strokeColor = 0x00ffff00;
        int type;
        type = readInt(map, "type", 0);
        coords = map.getArray("coordinates");
        points = latLngListFrom(coords);
        // Polygons with fewer than three valid points return null before any style is read.
        if (points.size() < 3) return null;

        int zIndex = 9;

        strokeOpacity = 0.5D;
        strokeWidth = 1;
        fillOpacity = 0.5D;
        strokeOpacity = readDouble(map, "strokeOpacity", strokeOpacity);
        strokeWidth = readInt(map, "strokeWidth", strokeWidth);
        // A stroke width of 0, given or parsed, is raised to 1.
        if (strokeWidth == 0) strokeWidth = 1;
        fillOpacity = readDouble(map, "fillOpacity", fillOpacity);
        String fillColorString = "#EAB488";
        String strokeColorString = "#EAB488";
        // This type always gets a clear fill, whatever fillOpacity was passed.
        if (type == MapMaskLayer.RECTANGLE_SHANGQUAN) {
            fillOpacity = 0.0;
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot read, so a bad
        // colour string fails the whole call.
        fillColor = Color.parseColor(readString(map, "fillColor", fillColorString));
        strokeColor = Color.parseColor(readString(map, "strokeColor", strokeColorString));
        // The remaining type checks replace the caller's style: a fixed opaque outline of width 5,
        // or a fixed grey shadow with 0.2 fill opacity.
        if (type == MapMaskLayer.RECTANGLE_SHANGQUAN) {
            strokeColor = Color.parseColor("#3034F8");
            strokeOpacity = 1.0;
            strokeWidth = 5;
        }
        if (type == MapMaskLayer.RECTANGLE_SHADOW) {
            strokeColor = Color.parseColor("#515151");
            fillColor = Color.parseColor("#515151");
            fillOpacity = 0.2;
            strokeOpacity = 0.5D;
            strokeWidth = 1;
        }
        if (type == MapMaskLayer.DOUBLE_HEADED_ARROW || type == MapMaskLayer.SINGLE_HEADED_ARROW) {
            zIndex = 10;
        } else {
            zIndex = 9;
        }

        // Opacity 0.5 becomes alpha (int)(0.5 × 255) = 127, so the default "#EAB488" stroke is
        // 0x7FEAB488.
        int colorOpaque = getColor((int) (strokeOpacity * 255), strokeColor);
        int colorClear = getColor((int) (fillOpacity * 255), fillColor);
        Stroke stroke = new Stroke(strokeWidth, colorOpaque);
        PolygonOptions polygon = new PolygonOptions().points(points).fillColor(colorClear)
                .stroke(stroke).zIndex(zIndex);
        return polygon;
    }

    public static CircleOptions circleFrom(ReadableMap map) {
        int type;
        type = readInt(map, "type", 0);
        // Without "center" the first entry of "coordinates" is the centre; a zero or missing
        // latitude or longitude returns null.
        ReadableMap center = map.hasKey("center") ? map.getMap("center") : map.getArray("coordinates").getMap(0);
        double latitude = readDouble(center, "latitude", 0);
        double longitude = readDouble(center, "longitude", 0);
        double radius = readDouble(map, "radius", 100);
        if (!(Math.abs(latitude) > 0 && Math.abs(longitude) > 0)) {
            return null;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        int fillColor = 0x00ffff00;
        int strokeColor = 0x00ffff00;
        double strokeOpacity = 1.00;
        int strokeWidth = 0;
        double fillOpacity = 1.00;
        strokeOpacity = readDouble(map, "strokeOpacity", strokeOpacity);
        strokeWidth = readInt(map, "strokeWidth", strokeWidth);
        fillOpacity = readDouble(map, "fillOpacity", fillOpacity);
        // With no fillColor the fill stays RGB ffff00, shown at the read fillOpacity, which
        // defaults to fully opaque.
        String fillColorString = readString(map, "fillColor", null);
        if (fillColorString != null) fillColor = Color.parseColor(fillColorString);
        strokeColor = Color.parseColor(readString(map, "strokeColor", "#EAB488"));

        if (type == MapMaskLayer.NEW_TOUCHIMAGEVIEW_GRAY) {
            fillColor = Color.parseColor("#3034F8");
            strokeColor = Color.parseColor("#3034F8");
        }
        int colorOpaque = getColor((int) (strokeOpacity * 255), strokeColor);
        int colorClear = getColor((int) (fillOpacity * 255), fillColor);
        Stroke stroke = new Stroke(strokeWidth, colorOpaque);
        CircleOptions circle = new CircleOptions().center(latLng).fillColor(colorClear)
                .stroke(stroke).radius((int) Math.round(radius));
        return circle;
    }

    public static PolylineOptions polylineFrom(ReadableMap map, int type) {
        ReadableArray coords = map.getArray("coordinates");
        List<LatLng> points = latLngListFrom(coords);
        double strokeOpacity = 0.5D;
        int strokeWidth = 1;
        strokeOpacity = BDMapUtils.readDouble(map, "strokeOpacity", strokeOpacity);
        strokeWidth = readInt(map, "strokeWidth", strokeWidth);
        final boolean isDottedLine = readBoolean(map, "isDottedLine", false);
        LatLng p = points.isEmpty() ? null : points.get(0);
        // For a dotted line the first point is appended again to close the shape, except for
        // RECTANGLE_YES_ZHALAN or an empty list.
        if (isDottedLine && type != MapMaskLayer.RECTANGLE_YES_ZHALAN && p != null) points.add(p);
        // Lines for RECTANGLE_SHADOW and RECTANGLE sit at z-index 10, all others at 9.
        int zIndex = (type == MapMaskLayer.RECTANGLE_SHADOW || type == MapMaskLayer.RECTANGLE) ? 10 : 9;
        int colorOpaque = getColor((int) (strokeOpacity * 255), Color.parseColor(readString(map, "strokeColor", "#000000")));
        PolylineOptions polyline = new PolylineOptions().dottedLine(isDottedLine).points(points)
                .color((colorOpaque)).width(strokeWidth).zIndex(zIndex);
        return polyline;
    }

    public static List<MapAnnotation> annotationListFrom(ReadableArray array, Context context) {
        List<MapAnnotation> result = new ArrayList<MapAnnotation>();
        for (int i = 0; i < array.size(); i++) {
            ReadableMap map = array.getMap(i);
            MapAnnotation annotation = annotationFrom(map, context);
            if (annotation != null) {
                result.add(annotation);
            }
        }
        return result;
    }

    /**
     * Same filtering as annotationListFrom, but returns each annotation's map options.
     */
    public static List<OverlayOptions> overlaysListFrom(ReadableArray array, Context context) {
        List<OverlayOptions> result = new ArrayList<OverlayOptions>();
        for (int i = 0; i < array.size(); i++) {
            ReadableMap map = array.getMap(i);
            MapAnnotation annotation = annotationFrom(map, context);
            if (annotation != null) {
                result.add(annotation.options());
            }
        }
        return result;
    }

    /**
     * Puts alpha in the top byte and keeps only the low 24 bits of rgb: alpha 127 with 0xEAB488
     * gives 0x7FEAB488. Only alpha values 0 to 255 fit that byte.
     */
    public static int getColor(int alpha, int rgb) {
        return (alpha << 24) | (rgb & 0x00ffffff);
    }

}
