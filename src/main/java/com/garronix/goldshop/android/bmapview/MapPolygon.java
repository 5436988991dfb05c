/*
 * Holds a polygon's points, stroke and fill for the map. setCoordinates converts a bridge array
 * through BDMapUtils.latLngListFrom and redraws the whole overlay with forceUpdate, since the
 * point list is only applied through options. The color, opacity and width setters store their
 * value and, if a Polygon is already drawn, change it in place.
 */
package com.garronix.goldshop.android.bmapview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.garronix.goldshop.android.utils.BDMapUtils;
import com.facebook.react.bridge.ReadableArray;

import java.util.List;

public class MapPolygon extends MapOverlay {
  private List<LatLng> points;

  /**
   * Opacity is held apart from color, as 0 to 255, and both are passed to BDMapUtils.getColor when
   * a Stroke or fill is built.
   */
  private int strokeWidth = 1;
  private int strokeColor = 0x00000000;
  private int strokeOpacity = 255;
  
  private int fillColor = 0x00000000;
  private int fillOpacity = 255;

  public MapPolygon(Context context) {
    super(context);
  }

  public MapPolygon(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MapPolygon(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setCoordinates(ReadableArray coordinates) {
    this.points = BDMapUtils.latLngListFrom(coordinates);
    forceUpdate();
  }

  public void setStrokeColor(String color) {
    // Null means color 0. Any other text goes through Color.parseColor, which throws on a string
    // it cannot read.
    this.strokeColor = color == null ? 0x00000000 : Color.parseColor(color);
    if (getPolygon() != null) {
      Stroke stroke = getStroke();
      getPolygon().setStroke(stroke);
    }
  }

  public void setFillColor(String color) {
    this.fillColor = color == null ? 0x00000000 : Color.parseColor(color);
    if (getPolygon() != null) {
      getPolygon().setFillColor(
        BDMapUtils.getColor(this.fillOpacity, this.fillColor)
      );
    }
  }

  public void setStrokeOpacity(double opacity) {
    // Scales 0-1 to 0-255 with truncation, so 0.3 gives 76.
    this.strokeOpacity = (int) (255 * opacity);
    if (getPolygon() != null) {
      Stroke stroke = getStroke();
      getPolygon().setStroke(stroke);
    }
  }

  public void setFillOpacity(double opacity) {
    this.fillOpacity = (int) (255 * opacity);
    if (getPolygon() != null) {
      getPolygon().setFillColor(
        BDMapUtils.getColor(this.fillOpacity, this.fillColor)
      );
    }
  }

  public void setStrokeWidth(int width) {
    this.strokeWidth = width;
    if (getPolygon() != null) {
      Stroke stroke = getStroke();
      getPolygon().setStroke(stroke);
    }
  }

  /**
   * Returns null until the first draw and again after removeFromMap. The setters check for null
   * before touching the map.
   */
  public Polygon getPolygon() {
    return (Polygon) getMapOverlay();
  }

  private Stroke getStroke() {
    int strokeColor = BDMapUtils.getColor(this.strokeOpacity, this.strokeColor);
    return new Stroke(strokeWidth, strokeColor);
  }

  @Override
  public PolygonOptions options() {
    Stroke stroke = getStroke();
    int fillColor = BDMapUtils.getColor(this.fillOpacity, this.fillColor);
    return new PolygonOptions().points(this.points).fillColor(fillColor).stroke(stroke);
  }
}
