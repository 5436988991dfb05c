/*
 * Carries a list of shape models, plus a status bar height set through a chained setter.
 */
package com.garronix.goldshop.android.customview;

import java.util.List;

public class GraphDataModelEvent {
  public List<GraphDataModel> mModels;
  public int statusBarHeight;

  public GraphDataModelEvent(List<GraphDataModel> models) {
    mModels = models;
  }

  public GraphDataModelEvent setStatusBarHeight(int height) {
    statusBarHeight = height;
    return this;
  }
}
