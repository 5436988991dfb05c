// Stand-in for Baidu's com.baidu.mapapi.map.TextureMapView (native renderer, not available): a plain view
// holding the map's state (see MapViewBase, BaiduMap).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapViewBase {

    public TextureMapView(Context context) {
        super(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
