/*
 * A plain Android View with no behavior of its own beyond its three constructors, which only pass
 * their arguments on to View.
 */
package com.garronix.goldshop.android.bmapview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapMyLocation extends View {

  public MapMyLocation(Context context) {
    super(context);
  }

  public MapMyLocation(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MapMyLocation(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
