/*
 * Holds the description of one shape for the map layer: type, vertex list, range points, optional
 * circle centre and radius, and stroke and fill style. Each setter assigns one field and returns
 * the same instance, so callers can build a model in one chained expression, as
 * FullLineView.getGraphDataModel does. Lists are stored as the reference passed in, and null is
 * accepted as is.
 */
package com.garronix.goldshop.android.customview;

import android.graphics.Point;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GraphDataModel {
  public boolean isDottedLine;
  public String id;
  public int type;
  public Point circlePoint;
  public double radius;
  /**
   * Lets one model carry another.
   */
  public GraphDataModel mGraphDataModel;
  public List<Point> nsPoints;
  public List<Pair<Point, Point>> mPairs;
  public List<Point> rangePoints;
  public double degree;
  public int strokeWidth;
  public String strokeColor;
  public String fillColor;
  public double fillOpacity;
  public double strokeOpacity;
  public List<Point> mPoints;
  /**
   * Defaults are an opaque black stroke and fill, stroke width 8, radius 10, angle 0 and empty
   * lists, so a model built with few setters still has usable values.
   */
  public GraphDataModel(){
    this.mPoints = new ArrayList<>();
    this.degree = 0.0;
    this.fillColor = "#000000";

    this.nsPoints = new ArrayList<>();
    this.mPairs = new ArrayList<>();
    this.strokeOpacity = 1.0;
    this.strokeWidth = 8;
    this.strokeColor = "#000000";
    this.fillOpacity = 1.0;
    this.radius = 10;
    this.rangePoints = new ArrayList<>();
    // A random UUID gives every instance its own id, even when two are built with identical
    // settings.
    this.id = UUID.randomUUID().toString();
  }

  public GraphDataModel setDottedLine(boolean dottedLine) {
    isDottedLine = dottedLine;
    return this;
  }

  public GraphDataModel setRangePoints(List<Point> rangePoints) {
    this.rangePoints = rangePoints;
    return this;
  }

  public GraphDataModel setNsPoints(List<Point> nsPoints) {
    this.nsPoints = nsPoints;
    return this;
  }

  public GraphDataModel setCirclePoint(Point circlePoint) {
    this.circlePoint = circlePoint;
    return this;
  }

  public GraphDataModel setRadius(double radius) {
    this.radius = radius;
    return this;
  }

  public GraphDataModel setGraphDataModel(GraphDataModel graphDataModel) {
    mGraphDataModel = graphDataModel;
    return this;
  }

  public GraphDataModel setStrokeOpacity(double strokeOpacity) {
    this.strokeOpacity = strokeOpacity;
    return this;
  }

  public GraphDataModel setStrokeWidth(int strokeWidth) {
    this.strokeWidth = strokeWidth;
    return this;
  }

  public GraphDataModel setFillOpacity(double fillOpacity) {
    this.fillOpacity = fillOpacity;
    return this;
  }

  public GraphDataModel setStrokeColor(String strokeColor) {
    this.strokeColor = strokeColor;
    return this;
  }

  public GraphDataModel setPairs(List<Pair<Point, Point>> pairs) {
    mPairs = pairs;
    return this;
  }

  public GraphDataModel setType(int type) {
    this.type = type;
    return this;
  }

  public GraphDataModel setPoints(List<Point> points) {
    mPoints = points;
    return this;
  }

  public GraphDataModel setDegree(double degree) {
    this.degree = degree;
    return this;
  }

  public GraphDataModel setFillColor(String fillColor) {
    this.fillColor = fillColor;
    return this;
  }
}
