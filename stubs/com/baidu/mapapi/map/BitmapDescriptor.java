// Stand-in for Baidu's com.baidu.mapapi.map.BitmapDescriptor (map SDK not available): an icon
// bitmap owned by the map (BitmapDescriptorFactory copies what it is given).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
