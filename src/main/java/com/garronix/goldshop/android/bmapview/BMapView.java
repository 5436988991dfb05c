/*
 * Hosts a Baidu TextureMapView inside a React Native view and turns map gestures into events for
 * JavaScript: long presses and map taps go out through the device event emitter, while marker
 * presses and camera changes go out as UIManagerAdapter events. Camera commands such as
 * setLocation, setRegion, animateToCoordinate and the two-argument setZoomLevel run at once when
 * the map has loaded; before that they are stored in one pending update that onMapLoaded applies,
 * so the last call before loading wins. Marker selection is kept in markerLastTime together with
 * flags in each marker's extra-info bundle. React children are tracked in a separate list, and
 * adding or removing one puts its annotation or overlay on the map or takes it off. Host resume,
 * pause and destroy calls are forwarded to the map.
 */
package com.garronix.goldshop.android.bmapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapLayer;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.garronix.goldshop.android.customview.ContainerMaskLayer;
import com.garronix.goldshop.android.customview.TitleView;
import com.garronix.goldshop.android.utils.AnnotationsBuilder;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obdetro.react.adapter.UIManagerAdapter;
import com.evsafen.sdk.uelog.LocationFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * A view group that stacks the Baidu map and an optional mask layer over the same bounds, and also
 * listens to the React host lifecycle.
 */
public class BMapView extends ViewGroup implements LifecycleEventListener {
  private Context mContext;
  private ContainerMaskLayer mContainerMaskLayer;
  private BDLocationListener locationListener;
  /**
   * React child bookkeeping kept apart from the Android view children; addReactChild and
   * removeReactChildAt use the indices React supplies.
   */
  private final List<View> children = new ArrayList<>();
  /**
   * The four paddings are stored in pixels, already converted from dp by setMapPadding, and are
   * subtracted from the map size when fitting bounds.
   */
  private int paddingTop;
  private int paddingLeft;
  private int paddingRight;
  private int paddingBottom;
  /**
   * Holder handed out through getBundleData; nothing in this class reads or writes its fields.
   */
  private final Data mBundleData;
  private TextureMapView mMapView;
  private ReactContext mReactContext;
  private LocationClient locationClient = null;
  /**
   * Last zoom seen by the status-change listener or by setZoomLevel(float). It starts at 0 and is
   * used to detect when zoom 18 is crossed.
   */
  float currentZoom;
  /**
   * Z-index for unselected markers; the selected marker gets markLevel + 1, which is 10.
   */
  private int markLevel = 9;
  /**
   * Stays true until a marker click either styles a new selection or reports a pre-selected centre
   * marker, so that the centre case is reported once.
   */
  private boolean isFirst = true;

  // Remembers the marker that was clicked last
  private Marker markerLastTime;
  /**
   * Pending camera change stored while the map has not loaded. Each deferred call replaces it, and
   * it is applied in onMapLoaded.
   */
  private MapStatusUpdate update;
  /**
   * Set to true by onMapLoaded and never reset; it decides whether camera calls run now or are
   * deferred.
   */
  private boolean loaded;
  /**
   * Status kept by fireLocationChange(LatLng) before the map loads, so the change can be
   * dispatched once loading finishes.
   */
  private MapStatus mStatus;

  public TextureMapView getTextureMapView(){
    return mMapView;
  }

  public BMapView(final Context context, final ReactContext reactContext) {
    super(context);
    this.mContext = context;
    this.mReactContext = reactContext;
    mMapView = new TextureMapView(context);
    // Turns off the tilt gesture, so users cannot change the overlook angle by hand.
    mMapView.getMap().getUiSettings().setOverlookingGesturesEnabled(false);
    this.addView(mMapView, new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // The listener is registered only when a React context is supplied; the map listeners created
    // in init still use mReactContext directly.
    if (mReactContext != null) {
      mReactContext.addLifecycleEventListener(this);
    }
    // init runs after the map has been created and added, because it attaches listeners to
    // mMapView.getMap().
    init();
    this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    mMapView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    mBundleData = new Data();
    mMapView.getMap().setMyLocationEnabled(true);
  }
  /**
   * remember last maker
   */
  public void setMarkerLastTime(Marker markerLastTime) {
    this.markerLastTime = markerLastTime;
  }

  /**
   * get maskLayer
   */
  public ContainerMaskLayer getContainerMaskLayer() {
    return mContainerMaskLayer;
  }

  // Re-measures and lays out the view after a layout request.
  private final Runnable measureAndLayout = new Runnable() {
    @Override
    public void run() {
      measure(
              MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
      layout(getLeft(), getTop(), getRight(), getBottom());
    }
  };

  @Override
  public void requestLayout() {
    super.requestLayout();
    // The pass is posted instead of run inline, so it happens after the current layout request
    // returns.
    this.post(measureAndLayout);
  }

  /**
   * Builds a descriptor, scaling the bitmap only when a positive requested size differs from the
   * actual one. A size of zero or less keeps that axis unchanged. Example: a 40x60 bitmap with
   * width 80 and height 0 gets scale factors 2.0 and 1.0, giving 80x60.
   */
  private BitmapDescriptor generateIcon(Bitmap bitmap, int width, int height){
    int actualWidth = bitmap.getWidth();
    int actualHeight = bitmap.getHeight();
    BitmapDescriptor bitmapDescriptor;
    if ((height > 0 && actualHeight != height) || (width > 0 && actualWidth != width)) {
      Matrix matrix = new Matrix();
      matrix.setScale((float) (width > 0 ? width : actualWidth)/actualWidth,
              (float) (height > 0 ? height : actualHeight)/actualHeight);
      Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, actualWidth, actualHeight, matrix, true);
      bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(scaled);
      // The scaled copy is recycled right after the descriptor is made from it; the original
      // bitmap is left alone.
      scaled.recycle();
    } else {
      bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
    }
    return bitmapDescriptor;
  }

  /**
   * add maskLayer
   */
  public void addMasklayer() {
    // Builds a new mask layer from the current zoom and the map's maximum zoom. It is added after
    // the map, so it draws on top of it.
    mContainerMaskLayer = new ContainerMaskLayer(mContext,currentZoom,mMapView.getMap().getMaxZoomLevel());
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
    ViewGroup parent = (ViewGroup) mContainerMaskLayer.getParent();
    if (parent!=null){
      parent.removeView(mContainerMaskLayer);
    }
    addView(mContainerMaskLayer, params);
  }

  /**
   * remove MaskLayer
   */
  public void removeMasklayer() {
    if (mContainerMaskLayer!=null){
      removeView(mContainerMaskLayer);
      mContainerMaskLayer=null;
    }
  }

  /**
   * Resets the paddings, hides the built-in scale and zoom controls, and attaches every map
   * listener. It must run after mMapView exists.
   */
  public void init() {
    paddingTop = paddingLeft = paddingRight = paddingBottom = 0;
    mMapView.showScaleControl(false);
    mMapView.showZoomControls(false);
    mMapView.getMap().setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
      @Override
      public void onMapLoaded() {
        // Marks the map loaded, then applies any camera change that was deferred before loading.
        loaded = true;
        if (update != null) {
          mMapView.getMap().setMapStatus(update);
        }
        // Makes the location layer ignore taps and changes its layer order on the map.
        mMapView.getMap().setLayerClickable(MapLayer.MAP_LAYER_LOCATION, false);
        mMapView.getMap().changeLocationLayerOrder(true);
        if (mStatus != null) {
          // The screen point (width, 0) is the map's top-right corner, so projecting it gives the
          // visible north-east coordinate sent with the deferred status.
          LatLng northeast = mMapView.getMap()
                  .getProjection()
                  .fromScreenLocation(new Point(mMapView.getWidth(), 0));
          fireLocationChange(mStatus, northeast);
        }
      }
    });
    mMapView.getMap().setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
      @Override
      public void onMapLongClick(LatLng latLng) {
        WritableMap event = Arguments.createMap();
        WritableMap payload = Arguments.createMap();
        payload.putDouble("latitude", latLng.latitude);
        payload.putDouble("longitude", latLng.longitude);
        // For LongPressEvent the coordinates sit under "nativeEvent"; ClickMapEvent below sends
        // them flat.
        event.putMap("nativeEvent", payload);
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("LongPressEvent", event);
      }
    });
    mMapView.getMap().setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
      @Override
      public void onMapStatusChangeStart(MapStatus mapStatus) {
      }

      @Override
      public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
      }

      @Override
      public void onMapStatusChange(MapStatus mapStatus) {
      }

      @Override
      public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // updateAnnotations runs only when zoom 18 is crossed. Going from 17.5 to 18.2 calls it
        // with true, from 18.2 to 17.9 with false, and from 18.2 to 18.5 not at all.
        if (mapStatus.zoom >= 18 && currentZoom < 18) {
          updateAnnotations(true);
        } else if (mapStatus.zoom < 18 && currentZoom >= 18) {
          updateAnnotations(false);
        }
        currentZoom = mapStatus.zoom;
        // Every finished gesture or animation reports the new status and the north-east corner of
        // its bounds.
        fireLocationChange(mapStatus, mapStatus.bound.northeast);
      }
    });
    mMapView.getMap().setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
      @Override
      public boolean onMarkerClick(final Marker marker) {

        // Clicks that come within 500 ms of the last accepted click are consumed without effect.
        // With an accepted click at t=1000, a click at t=1300 is dropped and one at t=1600 is
        // handled. lastclick moves only on accepted clicks.
        if (System.currentTimeMillis() - lastclick < timems)  //防止反复点击
          return true;
        lastclick = System.currentTimeMillis();

        // Markers flagged isClickEnable=false are consumed; a missing key counts as clickable. The
        // debounce time has already been updated at this point.
        if(!marker.getExtraInfo().getBoolean("isClickEnable",true)){
          return true;  //点击事件不接受地图级别变化仍然可以点击
        }

        // An already selected marker is not restyled. The one exception is a pre-selected centre
        // marker, which still reports a single press so the parent receives its data.
        if (marker.getExtraInfo().getBoolean("isSelected")) {

          //解决地图第一个被选中，但未经过点击事件，没有数据传给父组件
          if (isFirst && marker.getExtraInfo().getBoolean("isCenter")) {
            final AnnotationPressEvent event = new AnnotationPressEvent(getId(), marker);
            UIManagerAdapter.dispatchEvent(mReactContext, event);
            isFirst = false;
          }

          return true;
        }

        isFirst = false;

        mMapView.getMap().hideInfoWindow();
        // Missing keys read as 0, so generateIcon keeps that dimension unchanged.
        int width = marker.getExtraInfo().getInt("widthWhenClick");
        int height = marker.getExtraInfo().getInt("heightWhenClick");
        // Scales from the marker's current icon bitmap, so the selected size is derived from
        // whatever the marker shows now.
        BitmapDescriptor bitmapDescriptor = generateIcon(marker.getIcon().getBitmap(), width, height);
        if (bitmapDescriptor != null) {
          marker.setIcon(bitmapDescriptor);
          marker.setAlpha(marker.getExtraInfo().getFloat("activedOpacity"));
        }
        marker.getExtraInfo().putBoolean("isSelected", true);
        // Raises the selected marker above the unselected ones, which sit at markLevel.
        marker.setZIndex(markLevel + 1);
        final String title = marker.getTitle();
        if (!TextUtils.isEmpty(title)) {
          TitleView titleView = new TitleView(mContext);
          int padding = dpToPx(8);
          titleView.setPadding(padding, padding, padding, padding);
          titleView.setText(title);
          titleView.setBackgroundColor(0xfff8f8f8);
          int markerHeight = marker.getIcon().getBitmap().getHeight();
          // The title window is lifted by the icon height plus 8 pixels; a 60 px icon gives a y
          // offset of -68.
          InfoWindow infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(titleView),
                  marker.getPosition(),
                  -markerHeight - 8, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
            }
          });
          mMapView.getMap().showInfoWindow(infoWindow);
        }
        // The press event is dispatched only after the new marker is styled as selected.
        final AnnotationPressEvent event = new AnnotationPressEvent(getId(), marker);
        UIManagerAdapter.dispatchEvent(mReactContext, event);

        // Restores the previously selected marker to its base width, height and opacity, and puts
        // it back at the normal z-index.
        if (markerLastTime!=null && marker!=markerLastTime) {
          int lastMarkerWidth = markerLastTime.getExtraInfo().getInt("width");
          int lastMarkerHeight = markerLastTime.getExtraInfo().getInt("height");
          BitmapDescriptor oldBitmapDescriptor = generateIcon(markerLastTime.getIcon().getBitmap(), lastMarkerWidth, lastMarkerHeight);
          if (oldBitmapDescriptor != null) {
            markerLastTime.setIcon(oldBitmapDescriptor);
            markerLastTime.setAlpha(markerLastTime.getExtraInfo().getFloat("opacity"));
          }
          markerLastTime.getExtraInfo().putBoolean("isSelected", false);
          markerLastTime.setZIndex(markLevel);
        }

        if (marker != markerLastTime) {
          markerLastTime = marker;
        }

        return true;
      }
    });
    mMapView.getMap().setOnMapClickListener(new BaiduMap.OnMapClickListener() {
      @Override
      public void onMapClick(LatLng latLng) {
        // The tap is emitted first, and then any previous selection is reset. markerLastTime is
        // kept, so tapping that marker again selects it without restoring it first.
        final WritableMap event = Arguments.createMap();
        event.putDouble("latitude", latLng.latitude);
        event.putDouble("longitude", latLng.longitude);
        mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("ClickMapEvent", event);
        if (markerLastTime != null) {
          mMapView.getMap().hideInfoWindow();
          int markerWidth = markerLastTime.getExtraInfo().getInt("width");
          int markerHeight = markerLastTime.getExtraInfo().getInt("height");
          BitmapDescriptor bitmapDescriptor = generateIcon(markerLastTime.getIcon().getBitmap(), markerWidth, markerHeight);
          if (bitmapDescriptor != null) {
            markerLastTime.setIcon(bitmapDescriptor);
            markerLastTime.setAlpha(markerLastTime.getExtraInfo().getFloat("opacity"));
          }
          markerLastTime.getExtraInfo().putBoolean("isSelected", false);
          markerLastTime.setZIndex(markLevel);
        }
      }

      @Override
      public void onMapPoiClick(MapPoi mapPoi) {
      }
    });
  }

  /**
   * Builds a status that has only a target. Once loaded, it is dispatched with the current
   * north-east corner; before that, it replaces mStatus so onMapLoaded can send it.
   */
  private void fireLocationChange(LatLng le) {
    MapStatus status = new MapStatus
            .Builder()
            .target(le).build();
    if (loaded) {
      fireLocationChange(status, mMapView.getMap()
              .getProjection()
              .fromScreenLocation(new Point(mMapView.getWidth(), 0)));
    } else {
      mStatus = status;
    }
  }

  private void fireLocationChange(MapStatus status, LatLng northeast) {
    LocationChangeEvent event = new LocationChangeEvent(getId(), status, northeast);
    UIManagerAdapter.dispatchEvent(mReactContext, event);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    for (int index = 0; index < getChildCount(); index++) {
      View child = getChildAt(index);
      child.layout(left, top, right, bottom);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    for (int index = 0; index < getChildCount(); index++) {
      View child = getChildAt(index);
      measureChild(child, widthMeasureSpec, heightMeasureSpec);
    }
    // Children are measured first; super then sets this view's own size from the same specs.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void addChildrenForAccessibility(ArrayList<View> outChildren) {

  }

  /**
   * Scales by densityDpi / 160 and rounds. For example, 8 dp at 480 dpi becomes 8 * 3 = 24 px.
   */
  public int dpToPx(int dp) {
    float displayDensity = mReactContext.getResources().getDisplayMetrics().densityDpi;
    return Math.round((float) dp * (displayDensity / (float) DisplayMetrics.DENSITY_DEFAULT));
  }

  public TextureMapView getMapView() {
    return mMapView;
  }

  public void onActived() {
    mMapView.onResume();
  }

  public void onDeactived() {
    mMapView.onPause();
  }

  public void animateToCoordinate(LatLng location) {
    // The status sets only a target, so this pans without asking for a zoom change. Before
    // loading, it becomes the pending update.
    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
            new MapStatus.Builder().target(location).build());
    if (loaded) {
      mMapView.getMap().animateMapStatus(mapStatusUpdate);
    } else {
      update = mapStatusUpdate;
    }
  }

  /**
   * 移动到当前位置
   */
  public void animateToMyLocation() {
    // Uses the last location data given to the map, which comes from the location client that
    // startLocation registers.
    MyLocationData data = mMapView.getMap().getLocationData();
    animateToCoordinate(new LatLng(data.latitude, data.longitude));
  }

  public void animateToRegion(LatLngBounds latLngBounds) {
    if (loaded) {
      // Fits the bounds into the map area minus the padding, then also animates to the bounds
      // centre. Before loading, it stores a bounds update with no size.
      MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(latLngBounds,
              mMapView.getWidth() - paddingLeft - paddingRight,
              mMapView.getHeight() - paddingTop - paddingBottom);
      mMapView.getMap().setMapStatus(mapStatusUpdate);
      this.animateToCoordinate(latLngBounds.getCenter());
    } else {
      update = MapStatusUpdateFactory.newLatLngBounds(latLngBounds);
    }
  }

  public void fitToSuppliedAnnotations(List<MapAnnotation> annotations, boolean animated) {
    List<LatLng> arrayList = new ArrayList<>();
    for (int i = 0; i < annotations.size(); i++) {
      MapAnnotation annotation = annotations.get(i);
      if (annotation.coordinate() != null) {
        arrayList.add(annotation.coordinate());
      }
      // fitToCoordinates runs on every iteration with the coordinates gathered so far, so the last
      // call covers every annotation that has a coordinate. An empty list makes no call at all.
      fitToCoordinates(arrayList, animated);
    }
  }

  public void fitToCoordinates(List<LatLng> coordinates, boolean animated) {
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for (LatLng coordinate : coordinates) {
      builder = builder.include(coordinate);
    }
    LatLngBounds bounds = builder.build();
    if (animated) {
      animateToRegion(bounds);
    } else {
      setRegion(bounds);
    }
    // The centre of the fitted bounds is reported as a location change, or kept for onMapLoaded if
    // the map has not loaded.
    fireLocationChange(bounds.getCenter());
  }

  public void addAnnotation(MapAnnotation annotation) {
    // Default-icon annotations show their title only at zoom 18 or above, which matches the zoom
    // threshold used in the status listener.
    if (annotation.defaultIcon) {
      MapStatus status = mMapView.getMap().getMapStatus();
      if (status.zoom < 18) {
        annotation.setShowTitle(false);
      } else {
        annotation.setShowTitle(true);
      }
    }
    annotation.addToMap(mMapView);
  }

  public void removeAnnotation(MapAnnotation annotation) {
    annotation.removeFromMap();
  }

  public void zoomIn() {
    float zoomLevel = mMapView.getMap().getMapStatus().zoom;
    float maxLevel = mMapView.getMap().getMaxZoomLevel();
    if (zoomLevel < maxLevel) {
      // Adds exactly one to the current zoom without rounding, so 16.4 becomes 17.4. Nothing
      // happens once the maximum has been reached.
      MapStatus status = new MapStatus.Builder().zoom(zoomLevel + 1).build();
      MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(status);
      mMapView.getMap().animateMapStatus(update);
    }
  }

  public void zoomOut() {
    float zoomLevel = mMapView.getMap().getMapStatus().zoom;
    float minLevel = mMapView.getMap().getMinZoomLevel();
    if (zoomLevel > minLevel) {
      // Mirrors zoomIn: it subtracts one level, and only while the zoom is above the map's
      // minimum.
      MapStatus status = new MapStatus.Builder().zoom(zoomLevel - 1).build();
      MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(status);
      mMapView.getMap().animateMapStatus(update);
    }
  }

  public void setLocation(LatLng location) {
    MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
            new MapStatus.Builder().target(location).build());
    // Jumps without animation once loaded; otherwise it replaces the pending update.
    if (loaded) {
      mMapView.getMap().setMapStatus(update);
    } else {
      this.update = update;
    }
  }

  public void setRegion(LatLngBounds latLngBounds) {
    if (loaded) {
      // Same fit as animateToRegion, applied without animation and without the extra centring
      // step.
      MapStatusUpdate update = MapStatusUpdateFactory.newLatLngBounds(latLngBounds,
              mMapView.getWidth() - paddingLeft - paddingRight,
              mMapView.getHeight() - paddingTop - paddingBottom);
      mMapView.getMap().setMapStatus(update);
    } else {
      update = MapStatusUpdateFactory.newLatLngBounds(latLngBounds);
    }
  }

  public void setZoomEnabled(boolean iszoom) {
    mMapView.getMap().getUiSettings()
            .setZoomGesturesEnabled(iszoom);
  }

  public void setZoomLevel(float zoomLevel, LatLng location) {
    MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(location, zoomLevel);
    if (loaded) {
      mMapView.getMap().setMapStatus(update);
    } else {
      this.update = update;
    }
  }

  //设置地图缩放级别
  public void setZoomLevel(float zoomLevel) {
    MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
            new MapStatus.Builder().zoom(zoomLevel).build());
    mMapView.getMap().setMapStatus(update);
    if (zoomLevel >= 18 && currentZoom < 18) {
      updateAnnotations(true);
    } else if (zoomLevel < 18 && currentZoom >= 18) {
      updateAnnotations(false);
    }
    currentZoom = zoomLevel;
  }

  private void updateAnnotations(boolean icon) {

  }

  //设置地图最大缩放级别
  public void setMaxZoomLevel(float zoomLevel) {
    // The map takes both bounds together, so the current minimum is read and passed back
    // unchanged.
    float minZoomLevel = mMapView.getMap().getMinZoomLevel();
    mMapView.getMap().setMaxAndMinZoomLevel(zoomLevel, minZoomLevel);
  }

  //设置地图最小缩放级别
  public void setMinZoomLevel(float zoomLevel) {
    // Same as setMaxZoomLevel, keeping the current maximum.
    float maxZoomLevel = mMapView.getMap().getMaxZoomLevel();
    mMapView.getMap().setMaxAndMinZoomLevel(maxZoomLevel, zoomLevel);
  }

  public void setScrollEnabled(boolean isscroll) {
    mMapView.getMap().getUiSettings()
            .setScrollGesturesEnabled(isscroll);
  }

  //设置地图手势旋转
  public void setRetateEnabled(boolean israte) {
    mMapView.getMap().getUiSettings()
            .setRotateGesturesEnabled(israte);
  }

  public void setAnnotations(List<MapAnnotation> annotations) {
    for (MapAnnotation v : annotations) {
      this.addAnnotation(v);
    }
  }

  public void setMapType(int mapType) {
    mMapView.getMap().setMapType(mapType);
  }

  public void setUserTrackingMode(MyLocationConfiguration.LocationMode locationMode) {
    // Sets the mode with a direction indicator and no custom icon.
    MyLocationConfiguration config = new MyLocationConfiguration(locationMode, true, null);
    mMapView.getMap().setMyLocationConfigeration(config);
    // Every mode other than COMPASS resets tilt and rotation to 0, so the map faces north and lies
    // flat.
    if (!locationMode.equals(MyLocationConfiguration.LocationMode.COMPASS)) {
      MapStatus status = new MapStatus.Builder().overlook(0).rotate(0).build();
      MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(status);
      mMapView.getMap().animateMapStatus(update);
    }
  }

  public void setMapPadding(int left, int top, int right, int bottom) {
    paddingLeft = dpToPx(left);
    paddingTop = dpToPx(top);
    paddingRight = dpToPx(right);
    paddingBottom = dpToPx(bottom);
    // Converted pixels go to the map's view padding, and the same values are reused when fitting
    // bounds.
    mMapView.getMap().setViewPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
  }

  public void addReactChild(View child, int index) {
    // The map-side effect happens first; then the child is inserted into the children list at the
    // index React gives.
    if (child instanceof MapAnnotation) {
      MapAnnotation annotation = (MapAnnotation) child;
      Log.d("MapAnnotation", "add " + annotation.getHash());
      addAnnotation(((MapAnnotation) child));
      Log.d("MapAnnotation", "add " + annotation.getHash() + " end");
    } else if (child instanceof MapMyLocation) {
      // startLocation creates a client only once, so adding a second location child does not start
      // a second one.
      startLocation();
      mMapView.getMap().setMyLocationEnabled(true);
    } else if (child instanceof MapOverlay) {
      ((MapOverlay) child).addToMap(mMapView);
    }
    children.add(index, child);
  }

  public int getReactChildCount() {
    return children.size();
  }

  public View getReactChildAt(int index) {
    return children.get(index);
  }

  public void removeReactChildAt(int index) {
    // The child comes out of the list before its map-side cleanup. A location child leaves the
    // location client running.
    View child = children.remove(index);
    if (child instanceof MapAnnotation) {
      removeAnnotation((MapAnnotation) child);
    } else if (child instanceof MapMyLocation) {
      // the location child needs no removal
    } else if (child instanceof MapOverlay) {
      ((MapOverlay) child).removeFromMap();
    } else if (child instanceof MapView) {
      if (mReactContext != null) {
        mReactContext.removeLifecycleEventListener(this);
      }
    }
  }

  /**
   * Creates a single location client that asks for a fix every 1000 ms in Baidu bd09ll
   * coordinates, with device direction and battery-saving mode. Each fix is passed to
   * LocationFetcher and becomes the map's my-location data, with the fix radius used as accuracy.
   */
  private void startLocation() {
    if (locationClient == null) {
      try {
        locationClient = new LocationClient(this.mContext);
      } catch (Exception e) {
        // A failure to construct the client is rethrown unchecked, so the caller fails at once.
        throw new RuntimeException(e);
      }
      locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
          LocationFetcher.getInstance(getContext()).updateLocation(bdLocation);
          if (mMapView != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mMapView.getMap().setMyLocationData(locData);
          }
        }
      };
      locationClient.registerLocationListener(locationListener);
      LocationClientOption option = new LocationClientOption();
      option.setCoorType("bd09ll");
      option.setScanSpan(1000);
      option.setNeedDeviceDirect(true);
      option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
      locationClient.setLocOption(option);
      locationClient.start();
    }
  }

  private void stopLocation() {
    if (locationClient != null) {
      // The listener is unregistered before the client stops, and both references are cleared so
      // startLocation can create a new client.
      locationClient.unRegisterLocationListener(locationListener);
      locationListener = null;
      locationClient.stop();
      locationClient = null;
    }
  }

  @Override
  public void onHostResume() {
    if (mMapView != null) {
      mMapView.onResume();
    }
  }

  @Override
  public void onHostPause() {
    if (mMapView != null) {
      mMapView.onPause();
    }
  }

  @Override
  public void onHostDestroy() {
    if (mMapView != null) {
      // Location updates stop before the map is destroyed, so no fix is written to a destroyed
      // map.
      stopLocation();
      mMapView.getMap().setMyLocationEnabled(false);
      mMapView.onDestroy();
    }
  }

  public Data getBundleData() {
    return mBundleData;
  }

  /**
   * Debounce state for marker clicks: the time of the last accepted click and the 500 ms window.
   */
  private long lastclick = 0;
  private long timems = 500;

  /**
   * Public mutable holder for an annotations builder and overlay references; other code fills and
   * reads it.
   */
  public static class Data {
    public AnnotationsBuilder builder;
    public List<Overlay> overlaysPolygons = new ArrayList<>();
    public Overlay overlayCircle;
    public Overlay overlayPolygon;
    public Overlay overlayPolyline;
  }
}
