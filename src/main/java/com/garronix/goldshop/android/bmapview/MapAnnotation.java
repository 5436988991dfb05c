/*
 * A React Native view that describes one Baidu map marker. Props arrive through the setters, sizes
 * are converted from dp to pixels, and options() turns the stored state into MarkerOptions. Once
 * getMarker() returns a marker, most setters also push their change to it directly. Images come
 * from an http, https or file URI through Fresco. The decoded bitmap is rescaled to the current
 * size, cached in BitmapHolder under its URI, and then set on the marker. The controller listener
 * reads the shared dataSource field, which setImageSrc replaces for each new download.
 */
package com.garronix.goldshop.android.bmapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.garronix.goldshop.android.R;
import com.garronix.goldshop.android.utils.BitmapHolder;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

public class MapAnnotation extends MapOverlay {
  private static String TAG = "MapAnnotation";
  /**
   * Stays true until setImageSrc is called, and makes generateIcon use the store icon resources.
   */
  public boolean defaultIcon;
  /**
   * Set when generateIcon has to use BitmapHolder's default icon because nothing is cached for
   * imageSrc yet.
   */
  public boolean isDefaultIcon;
  public String imageSrc;
  private String title;
  private String serial;
  private float opacity;
  private boolean disable;

  /**
   * Pixel sizes used only as values in the marker's extra-info bundle.
   */
  private int widthWhenClick;
  private int heightWhenClick;
  private int width;
  private int height;
  private int centerOffsetX;
  private int centerOffsetY;
  private float anchorX;
  private float anchorY;
  private int zIndex;
  @Deprecated
  private boolean showTitle;

  private LatLng coordinate;

  /**
   * Hosts the Fresco controller whose listener receives download results. It follows this view's
   * attach and detach calls.
   */
  private DraweeHolder<?> logoHolder;

  private DataSource<CloseableReference<CloseableImage>> dataSource;

  /**
   * A controller listener to reflect the status of image downloading via UI.
   */
  private final ControllerListener<ImageInfo> mLogoControllerListener =
      new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
          // The bitmap is read from the separately fetched dataSource, not from imageInfo. It is
          // cached only if the URI has no icon yet, so the first decoded bitmap for a URI is kept
          // and shared by every marker using it.
          CloseableReference<CloseableImage> imageReference = null;
          try {
            imageReference = dataSource.getResult();
            if (imageReference != null) {
              CloseableImage image = imageReference.get();
              // Check image type, it should return CloseableStaticBitmap in the normal case
              if (image != null && image instanceof CloseableStaticBitmap) {
                CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) image;
                Bitmap bitmap = closeableStaticBitmap.getUnderlyingBitmap();
                if (bitmap != null) {
                  if (BitmapHolder.getInstance().getIcon(imageSrc) == null) {
                    BitmapDescriptor descriptor = generateIconByBmp(bitmap);
                    BitmapHolder.getInstance().addIconIfNotExist(imageSrc, descriptor);
                  }
                  Log.d(TAG, "bitmap set " + imageSrc);
                  if (getMarker() != null) {
                    BitmapDescriptor bmapIcon = BitmapHolder.getInstance().getIcon(imageSrc);
                    getMarker().setIcon(bmapIcon);
                  }
                }
              }
            }
          } finally {
            // Both the source and the reference are released whether or not an icon was produced.
            dataSource.close();
            if (imageReference != null) {
              CloseableReference.closeSafely(imageReference);
            }
          }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
          Log.e(TAG, "Get icon error", throwable);
          if (dataSource != null) {
            dataSource.close();
          }
        }
      };

  public MapAnnotation(Context context) {
    super(context);
    init(context);
  }

  public MapAnnotation(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MapAnnotation(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Each caller null-checks this result. Without a marker, a setter only stores its value, and
   * options() applies it later.
   */
  private Marker getMarker(){
    return (Marker) getMapOverlay();
  }

  /**
   * Concatenates the set parts. For example, coordinate (31.2, 121.5), serial "s1", image "a.png"
   * and zIndex 3 give "LAT31.2LNG121.5s1IMGa.pngZ3". The default zIndex of 1 adds nothing, and
   * with nothing set the result is "".
   */
  public String getHash() {
    String hash = "";
    if (coordinate != null) {
      hash = "LAT" + coordinate.latitude + "LNG" + coordinate.longitude;
    }
    if (!TextUtils.isEmpty(serial)) {
      hash += serial;
    }
    if (!TextUtils.isEmpty(imageSrc)) {
      hash += "IMG" + imageSrc;
    }
    if (zIndex > 1) {
      hash += "Z" + zIndex;
    }
    return hash;
  }

  /**
   * These default sizes are taken as pixels directly, while the setters convert dp values with
   * dpToPx.
   */
  private void init(Context context) {
    defaultIcon = true;
    width = 30;
    height = 41;
    centerOffsetX = 0;
    centerOffsetY = -20;
    updateAnchor();

    zIndex = 1;

    logoHolder = DraweeHolder.create(createDraweeHierarchy(), context);
    // Attached right away rather than only on onAttachedToWindow, so the holder is active from
    // construction.
    logoHolder.onAttach();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    logoHolder.onAttach();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    logoHolder.onDetach();
  }

  private GenericDraweeHierarchy createDraweeHierarchy() {
    // The hierarchy only satisfies the holder, because the marker icon comes from the fetched
    // bitmap and not from this hierarchy.
    return new GenericDraweeHierarchyBuilder(getResources())
        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
        .setFadeDuration(0)
        .build();
  }

  @Override
  public MarkerOptions options() {
    // These bundle data will be used to populate `marker` event.
    Bundle data = new Bundle();
    // Without a serial the bundle stays empty, so a press event on this marker has no "id".
    if (serial != null) {
      data.putString("id", serial);
      data.putInt("widthWhenClick", widthWhenClick);
      data.putInt("heightWhenClick", heightWhenClick);
      data.putInt("width", width);
      data.putInt("height", height);
      data.putBoolean("isEnlarge",false);
      data.putString("imageSrc", imageSrc);
      data.putInt("zIndex", zIndex);
    }

    // Without a coordinate, no marker is built and the result is null.
    BitmapDescriptor bmapIcon = generateIcon();
    if(coordinate != null) {
      MarkerOptions markerOptions = new MarkerOptions()
          .position(coordinate)
          .extraInfo(data)
          .zIndex(zIndex)
          .title(title)
          .icon(bmapIcon)
          .alpha(opacity)
          .anchor(anchorX, anchorY);
      Log.d(TAG, coordinate.latitude + "," + coordinate.longitude + " z:" + zIndex + " anchor:"+anchorX+","+anchorY
      + " width:"+width+" height:"+height+" widthWhenClick:"+widthWhenClick+" heightWhenClick:"+heightWhenClick);
      return markerOptions;
    }
    return null;
  }

  public LatLng coordinate() {
    return coordinate;
  }

  /**
   * Stored only, and used by options() and getHash().
   */
  public void setCoordinate(LatLng v) {
    coordinate = v;
  }

  public String title() {
    return title;
  }

  public void setTitle(String v) {
    title = v;
    if(getMarker() != null)
      getMarker().setTitle(title);
  }

  public String serial() {
    return serial;
  }

  public void setSerial(String v) {
    serial = v;
  }

  public void setOpacity(float v) {
    opacity = v;
  }

  public boolean disable() {
    return disable;
  }

  /**
   * An existing marker is hidden or shown at once, while the disabled resource icon is chosen only
   * when generateIcon next runs.
   */
  public void setDisable(boolean v) {
    disable = v;
    if (getMarker() != null) {
      getMarker().setVisible(!disable);
    }
  }

  /**
   * A cached icon is applied immediately. On a cache miss, only http, https and file URIs start a
   * download, so with other schemes generateIcon falls back to BitmapHolder's default icon. A
   * missing or non-string "uri" still clears defaultIcon but leaves imageSrc as it was.
   */
  public void setImageSrc(ReadableMap src) {
    defaultIcon = false;
    if (src.hasKey("uri") && ReadableType.String.equals(src.getType("uri"))) {
      String uri = src.getString("uri");
      imageSrc = uri;
      Log.d(TAG, "imageSrc:===" + imageSrc);
      BitmapDescriptor bitmapDescriptor = BitmapHolder.getInstance().getIcon(imageSrc);
      if (bitmapDescriptor == null) {   //如果本地map中图片没有此图标时
        if (uri.startsWith("http://") || uri.startsWith("https://") || uri.startsWith("file://")) {
          ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri)).build();
          // The previous fetch is closed first, so the listener, which reads this field, only ever
          // sees the newest request.
          if (dataSource != null) {
            dataSource.close();
          }
          // The listener is attached to the controller built below, but the bitmap it uses comes
          // from this fetch of the same request.
          dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
          AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
              .setImageRequest(imageRequest)
              .setControllerListener(mLogoControllerListener)
              .setOldController(logoHolder.getController())
              .build();
          logoHolder.setController(controller);
        }
      } else { //本地map中已经存在此图标时
        if (getMarker() != null) {
          getMarker().setIcon(bitmapDescriptor);
        }
      }
    }
  }

  /**
   * The icon is rebuilt only when a marker exists.
   */
  public void setImageSize(int width, int height) {
    this.width = dpToPx(width);
    this.height = dpToPx(height);
    updateAnchor();

    if(getMarker() != null) {
      BitmapDescriptor icon = generateIcon();
      // A null icon means the current icon already has the new size, so neither the icon nor the
      // anchor is changed.
      if (icon != null) {
        getMarker().setIcon(icon);
        getMarker().setAnchor(anchorX, anchorY);
      }
    }
  }

  /**
   * Used only when options() builds the extra-info bundle.
   */
  public void setActivedSize(int width, int height) {
    this.widthWhenClick = dpToPx(width);
    this.heightWhenClick = dpToPx(height);
  }

  /**
   * Both offsets are stored in pixels before the anchor is recomputed and applied.
   */
  public void setCenterOffset(int x, int y) {
    this.centerOffsetX = dpToPx(x);
    this.centerOffsetY = dpToPx(y);
    updateAnchor();

    if(getMarker() != null)
      getMarker().setAnchor(anchorX, anchorY);
  }

  /**
   * A value above 1 also becomes part of getHash().
   */
  public void setZIndex(int z) {
    this.zIndex = z;
    if(getMarker() != null)
      getMarker().setZIndex(z);
  }

  @Deprecated
  public void setShowTitle(boolean v) {
    showTitle = v;
  }

  private BitmapDescriptor generateIconByBmp (Bitmap bmp){
    int w = bmp.getWidth();
    int h = bmp.getHeight();
    // Rescales to width×height. For example, a 60×82 bitmap with a 30×41 target is scaled by 0.5
    // on each axis. Uses the bitmap as is when the size already matches.
    if ((this.height > 0 && h != this.height) || (this.width > 0 && w != this.width)) {
      Matrix matrix = new Matrix();
      matrix.setScale((float) (this.width > 0 ? this.width : w) / w, (float) (this.height > 0 ? this.height : h) / h);
      Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
      BitmapDescriptor resizedIcon = BitmapDescriptorFactory.fromBitmap(resizedBitmap);
      resizedBitmap.recycle();
      return resizedIcon;
    }
    return BitmapDescriptorFactory.fromBitmap(bmp);
  }

  // Builds the marker icon: default store icon, the current icon rescaled, or a cached one
  private BitmapDescriptor generateIcon() {
    BitmapDescriptor bmapIcon;
    if (defaultIcon) {
      bmapIcon = BitmapDescriptorFactory.fromResource(disable ? R.drawable.store_icon_disabled : R.drawable.store_icon);
    } else {
      if (getMarker() != null) {
        bmapIcon = getMarker().getIcon();
        int w = bmapIcon.getBitmap().getWidth();
        int h = bmapIcon.getBitmap().getHeight();
        if ((this.height > 0 && h != this.height) || (this.width > 0 && w != this.width)) {
          Matrix matrix = new Matrix();
          matrix.setScale((float) (this.width > 0 ? this.width : w) / w, (float) (this.height > 0 ? this.height : h) / h);
          Bitmap resizedBitmap = Bitmap.createBitmap(bmapIcon.getBitmap(), 0, 0, w, h, matrix, true);
          bmapIcon = BitmapDescriptorFactory.fromBitmap(resizedBitmap);
          resizedBitmap.recycle();
        } else {
          return null; // 这里再次执行icon就等同于无意义的重载
        }
      } else {
        // Before a marker exists, the icon comes from the cache under imageSrc. This can be the
        // holder's default when the download has not finished.
        bmapIcon = BitmapHolder.getInstance().getIcon(imageSrc);
        if (bmapIcon == null) {
          bmapIcon = BitmapHolder.getInstance().getDefaultIcon();
          isDefaultIcon = true;
          Log.d(TAG, "添加的是图标默认：： " + imageSrc);
        }
      }
    }

    return bmapIcon;
  }

  @Override
  public int dpToPx(int dp) {
    // Scales by densityDpi over 160. For example, densityDpi 320 turns 10 dp into 20 px.
    float density = getContext().getResources().getDisplayMetrics().densityDpi;
    return Math.round(dp * (density / DisplayMetrics.DENSITY_DEFAULT));
  }

  /**
   * The anchor is always bottom-center, so the icon's bottom edge sits on the coordinate.
   */
  private void updateAnchor() {
    anchorX = 0.5f;
    anchorY = 1;
  }
}
