// Stand-in for Baidu's com.baidu.mapapi.map.BaiduMap (native map engine, not available): the
// map's state without rendering - overlays in the order added, the camera (target, zoom, overlook,
// rotate, zoom limits, padding), the info window, the my-location layer and the listeners. Camera
// changes apply at once; the status-change callbacks follow on the main thread. Taps and long
// presses on the view reach the marker / map listeners through hit tests of the marker icons.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    /** Reason passed to onMapStatusChangeStart for a change made by a gesture on the view. */
    static final int REASON_GESTURE = 1;

    private static final LatLng DEFAULT_TARGET = new LatLng(39.914935, 116.403119);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final Projection mProjection = new Projection(this);
    private final List<Overlay> mOverlays = new ArrayList<>();

    private LatLng mTarget = DEFAULT_TARGET;
    private float mZoom = 12;
    private float mOverlook;
    private float mRotate;
    private float mMaxZoom = 21;
    private float mMinZoom = 4;
    private int mWidth;
    private int mHeight;
    private int mPadLeft, mPadTop, mPadRight, mPadBottom;
    private int mMapType = 1;

    private boolean mLoaded;
    private OnMapLoadedCallback mLoadedCallback;
    private OnMapLongClickListener mLongClickListener;
    private OnMapClickListener mClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapStatusChangeListener mStatusListener;

    private InfoWindow mInfoWindow;
    private boolean mMyLocationEnabled;
    private MyLocationData mLocationData;
    private MyLocationConfiguration mLocationConfig;
    private boolean mLocationLayerClickable = true;
    private boolean mLocationLayerOnTop;

    BaiduMap() {
    }

    // ---- view size, loading, gestures (called by the map view) ----

    void onViewSized(int width, int height) {
        mWidth = width;
        mHeight = height;
        if (!mLoaded && width > 0 && height > 0) {
            mLoaded = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadedCallback != null) {
                        mLoadedCallback.onMapLoaded();
                    }
                }
            });
        }
    }

    double centerX() {
        return mPadLeft + (mWidth - mPadLeft - mPadRight) / 2.0;
    }

    double centerY() {
        return mPadTop + (mHeight - mPadTop - mPadBottom) / 2.0;
    }

    void onTap(float x, float y) {
        Marker hit = markerAt(x, y);
        if (hit != null && mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(hit)) {
            return;
        }
        if (mClickListener != null) {
            mClickListener.onMapClick(mProjection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onLongPress(float x, float y) {
        if (mLongClickListener != null) {
            mLongClickListener.onMapLongClick(mProjection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    void onScroll(float dx, float dy) {
        if (!mUiSettings.scrollGestures) {
            return;
        }
        LatLng target = mProjection.at(currentStatus(), centerX() + dx, centerY() + dy);
        apply(new MapStatusUpdate(new MapStatus.Builder().target(target).build(), null, 0, 0), REASON_GESTURE);
    }

    /** The visible marker whose icon is under the point; the one drawn on top wins. */
    private Marker markerAt(float x, float y) {
        Marker best = null;
        for (Overlay o : mOverlays) {
            if (!(o instanceof Marker) || !o.isVisible()) {
                continue;
            }
            Marker m = (Marker) o;
            if (m.getIcon() == null || m.getPosition() == null) {
                continue;
            }
            Point p = mProjection.toScreenLocation(m.getPosition());
            int w = m.getIcon().getBitmap().getWidth();
            int h = m.getIcon().getBitmap().getHeight();
            float left = p.x - m.getAnchorX() * w;
            float top = p.y - m.getAnchorY() * h;
            if (x >= left && x < left + w && y >= top && y < top + h
                    && (best == null || m.getZIndex() >= best.getZIndex())) {
                best = m;
            }
        }
        return best;
    }

    // ---- camera ----

    MapStatus currentStatus() {
        return new MapStatus(mTarget, mZoom, true, mOverlook, true, mRotate, true, null);
    }

    public MapStatus getMapStatus() {
        MapStatus s = currentStatus();
        LatLng sw = mProjection.at(s, 0, mHeight);
        LatLng ne = mProjection.at(s, mWidth, 0);
        LatLngBounds bound = new LatLngBounds.Builder().include(sw).include(ne).build();
        return new MapStatus(mTarget, mZoom, true, mOverlook, true, mRotate, true, bound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update, -1);
    }

    /** No animation here: the camera moves at once, as with setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update, -1);
    }

    private void apply(MapStatusUpdate update, final int reason) {
        if (update == null) {
            return;
        }
        if (update.bounds != null) {
            int w = update.width >= 0 ? update.width : mWidth - mPadLeft - mPadRight;
            int h = update.height >= 0 ? update.height : mHeight - mPadTop - mPadBottom;
            fit(update.bounds, w, h);
        }
        MapStatus s = update.status;
        if (s != null) {
            if (s.target != null) {
                mTarget = s.target;
            }
            if (s.hasZoom) {
                mZoom = clampZoom(s.zoom);
            }
            if (s.hasOverlook) {
                mOverlook = s.overlook;
            }
            if (s.hasRotate) {
                mRotate = s.rotate;
            }
        }
        final MapStatus status = getMapStatus();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = mStatusListener;
                if (l == null) {
                    return;
                }
                if (reason >= 0) {
                    l.onMapStatusChangeStart(status, reason);
                } else {
                    l.onMapStatusChangeStart(status);
                }
                l.onMapStatusChange(status);
                l.onMapStatusChangeFinish(status);
            }
        });
    }

    private void fit(LatLngBounds bounds, int w, int h) {
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;
        double world1 = Projection.worldSize(0);
        double dx = Projection.mercX(ne.longitude, world1) - Projection.mercX(sw.longitude, world1);
        double dy = Projection.mercY(sw.latitude, world1) - Projection.mercY(ne.latitude, world1);
        float zoom = mMaxZoom;
        if (w > 0 && h > 0) {
            double zx = dx > 0 ? Math.log(w / dx) / Math.log(2) : mMaxZoom;
            double zy = dy > 0 ? Math.log(h / dy) / Math.log(2) : mMaxZoom;
            zoom = (float) Math.min(zx, zy);
        }
        double cy = (Projection.mercY(sw.latitude, world1) + Projection.mercY(ne.latitude, world1)) / 2;
        mTarget = new LatLng(Projection.latOf(cy, world1), (ne.longitude + sw.longitude) / 2);
        mZoom = clampZoom(zoom);
    }

    private float clampZoom(float zoom) {
        return Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
    }

    public float getMaxZoomLevel() {
        return mMaxZoom;
    }

    public float getMinZoomLevel() {
        return mMinZoom;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        if (min > max) {
            return;
        }
        mMaxZoom = max;
        mMinZoom = min;
        mZoom = clampZoom(mZoom);
    }

    public void setViewPadding(int left, int top, int right, int bottom) {
        mPadLeft = left;
        mPadTop = top;
        mPadRight = right;
        mPadBottom = bottom;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    // ---- listeners ----

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    // ---- overlays ----

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        mOverlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions o : options) {
            added.add(addOverlay(o));
        }
        return added;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay o : mOverlays) {
            o.map = null;
        }
        mOverlays.clear();
        mInfoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
    }

    // ---- my-location layer ----

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mLocationConfig = configuration;
    }

    /** In following and compass modes the camera moves to each new location. */
    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
        if (mMyLocationEnabled && data != null && mLocationConfig != null
                && mLocationConfig.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            setMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().target(new LatLng(data.latitude, data.longitude)).build()));
        }
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }

    public void setLayerClickable(MapLayer layer, boolean clickable) {
        if (layer == MapLayer.MAP_LAYER_LOCATION) {
            mLocationLayerClickable = clickable;
        }
    }

    public void changeLocationLayerOrder(boolean onTop) {
        mLocationLayerOnTop = onTop;
    }
}
