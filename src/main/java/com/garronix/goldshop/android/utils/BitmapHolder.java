/*
 * Process-wide, lazily created cache of map icons keyed by image URL, starting with a "Default"
 * entry built from the store icon drawable. Reads and writes are synchronized, so OkHttp callback
 * threads and the main thread can share it.
 */
package com.garronix.goldshop.android.utils;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.garronix.goldshop.android.R;

import java.util.HashMap;
import java.util.Map;

public class BitmapHolder {

    private static BitmapHolder instance;
    private Map<String, BitmapDescriptor> holder;

    private BitmapHolder() {
        holder = new HashMap<>();
        BitmapDescriptor defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.store_icon);
        holder.put("Default", defaultIcon);
    }

    public static synchronized BitmapHolder getInstance() {
        if (instance == null) {
            instance = new BitmapHolder();
        }
        return instance;
    }

    public synchronized BitmapDescriptor getIcon(String key) {
        BitmapDescriptor o = holder.get(key);
        return o != null ? (o) : null;
    }

    /**
     * The first icon stored for a key wins; later values for the same key are ignored.
     */
    public synchronized void addIconIfNotExist(String key, BitmapDescriptor value) {
        BitmapDescriptor result = holder.get(key);
        if (result == null) holder.put(key, value);
    }

    public BitmapDescriptor getDefaultIcon() {
        return holder.get("Default");
    }

}
