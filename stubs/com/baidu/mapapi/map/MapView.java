// Stand-in for Baidu's com.baidu.mapapi.map.MapView (native renderer, not available): a plain view
// holding the map's state (see MapViewBase, BaiduMap).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class MapView extends MapViewBase {

    public MapView(Context context) {
        super(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
