/*
 * Base class for map shapes that live in a view tree but are drawn as overlays on a
 * TextureMapView's map. A subclass supplies options(), and forceUpdate turns them into an Overlay.
 * forceUpdate removes any earlier overlay first, so at most one overlay per view stays on the map.
 * addToMap records the map and draws, removeFromMap takes the overlay off, and subclasses use
 * getMapOverlay to edit the drawn overlay in place.
 */
package com.garronix.goldshop.android.bmapview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;

public abstract class MapOverlay extends View {
  protected Context mContext;
  private TextureMapView mMapView;
  private Overlay mOverlay;

  public TextureMapView getMapView() {
    return mMapView;
  }

  /**
   * Only stores the map; nothing is drawn until addToMap or forceUpdate runs.
   */
  public void setMapView(TextureMapView mapView) {
    this.mMapView = mapView;
  }

  public MapOverlay(Context context) {
    super(context);
    this.mContext = context;
  }

  public MapOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.mContext = context;
  }

  public MapOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.mContext = context;
  }


  public void addToMap(TextureMapView mapView) {
    mMapView = mapView;
    forceUpdate();
  }

  public void removeFromMap() {
    if (mOverlay != null) {
      mOverlay.remove();
      // Clearing the field makes getMapOverlay return null, so subclass setters stop editing a
      // removed overlay.
      mOverlay = null;
    }
  }

  protected abstract OverlayOptions options();

  protected void forceUpdate() {
    OverlayOptions options = options();
    // When there are no options, the current overlay, if any, stays as it is.
    if (options == null) return;
    if (mOverlay != null) {
      // The old overlay is taken off before a new one is added, so a redraw never leaves two
      // copies on the map.
      mOverlay.remove();
    }
    if (mMapView != null) {
      mOverlay = mMapView.getMap().addOverlay(options);
    }
  }

  /**
   * Converts density independent pixels to device pixels, based on the screen's density.
   *
   * @param dp A value in dp units
   * @return The rounded value in pixels
   */
  public int dpToPx(int dp) {
    // With a densityDpi of 320, the factor is 320 / 160 = 2, so 10 becomes 20.
    return Math.round(dp * (getContext().getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
  }

  public Overlay getMapOverlay() {
    return mOverlay;
  }
}
