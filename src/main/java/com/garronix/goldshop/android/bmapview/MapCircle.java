/*
 * Holds a circle's center, radius, stroke and fill for the map and keeps a drawn Circle in step
 * with them. options builds CircleOptions from the stored fields whenever MapOverlay draws or
 * redraws the overlay. Each setter stores its value and, only if a Circle is already on the map,
 * changes that Circle in place. Values set before the first draw are picked up by the next options
 * call.
 */
package com.garronix.goldshop.android.bmapview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.garronix.goldshop.android.utils.BDMapUtils;

public class MapCircle extends MapOverlay {
  private LatLng center;
  private int radius;

  /**
   * Stroke and fill colors keep their opacity apart, as 0 to 255. The color and opacity are both
   * passed to BDMapUtils.getColor only when a Stroke or fill color is built.
   */
  private int strokeWidth = 1;
  private int strokeColor = 0x00000000;
  private int strokeOpacity = 255;
  
  private int fillColor = 0x00000000;
  private int fillOpacity = 255;

  public MapCircle(Context context) {
    super(context);
  }

  public MapCircle(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MapCircle(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setCenter(LatLng center) {
    this.center = center;
    // Before the first draw only the field changes; options reads it later.
    if (getCircle() != null) {
      getCircle().setCenter(center);
    }
  }

  public void setRadius(int radius) {
    this.radius = radius;
    if (getCircle() != null) {
      getCircle().setRadius(radius);
    }
  }

  public void setStrokeColor(String color) {
    // A null color clears the color to 0. Any other string goes through Color.parseColor, which
    // throws IllegalArgumentException on text it cannot read.
    this.strokeColor = color == null ? 0x00000000 : Color.parseColor(color);
    if (getCircle() != null) {
      Stroke stroke = getStroke();
      getCircle().setStroke(stroke);
    }
  }

  public void setFillColor(String color) {
    this.fillColor = color == null ? 0x00000000 : Color.parseColor(color);
    if (getCircle() != null) {
      getCircle().setFillColor(
        BDMapUtils.getColor(this.fillOpacity, this.fillColor)
      );
    }
  }

  public void setStrokeOpacity(double opacity) {
    // An opacity from 0 to 1 is scaled to 0-255 and truncated: 0.5 gives 127 and 1.0 gives 255.
    this.strokeOpacity = (int) (255 * opacity);
    if (getCircle() != null) {
      getCircle().setStroke(getStroke());
    }
  }

  public void setFillOpacity(double opacity) {
    this.fillOpacity = (int) (255 * opacity);
    if (getCircle() != null) {
      getCircle().setFillColor(
        BDMapUtils.getColor(this.fillOpacity, this.fillColor)
      );
    }
  }

  public void setStrokeWidth(int width) {
    this.strokeWidth = width;
    if (getCircle() != null) {
      getCircle().setStroke(getStroke());
    }
  }

  @Override
  public CircleOptions options() {
    Stroke stroke = getStroke();
    int fillColor = BDMapUtils.getColor(fillOpacity, this.fillColor);
    return new CircleOptions()
        .fillColor(fillColor)
        .stroke(stroke)
        .center(center)
        .radius(radius);
  }

  /**
   * Builds a fresh Stroke from the current width, color and opacity, because every stroke change
   * replaces the whole Stroke on the Circle.
   */
  private Stroke getStroke() {
    int strokeColor = BDMapUtils.getColor(strokeOpacity, this.strokeColor);
    return new Stroke(strokeWidth, strokeColor);
  }

  /**
   * Returns null until the overlay is first drawn, and again after removeFromMap.
   */
  private Circle getCircle() {
    return (Circle) getMapOverlay();
  }
}
