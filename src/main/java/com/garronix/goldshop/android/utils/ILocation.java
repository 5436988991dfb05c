package com.garronix.goldshop.android.utils;

import com.baidu.location.BDLocation;

/**
 * Receives each new location fix of BackgroundLocationService.
 */
public interface ILocation {
    void getYourLocation(BDLocation location);
}
