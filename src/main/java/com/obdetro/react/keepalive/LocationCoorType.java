/*
 * Enum of three coordinate systems mapping each constant to its coordinate type string; bd09mc
 * maps to "bd09", not to its own name.
 */
package com.obdetro.react.keepalive;

/**
 * gcj02：国测局加密经纬度坐标
 * bd09ll：百度加密经纬度坐标
 * bd09mc：百度加密墨卡托坐标
 */

public enum LocationCoorType {
    gcj02,
    bd09mc,
    bd09ll;

    public String getCoorType() {
        switch (this) {
            case gcj02:
                return "gcj02";
            case bd09mc:
                return "bd09";
            case bd09ll:
                return "bd09ll";
        }
        throw new RuntimeException("缺失的CoorType");
    }
}
