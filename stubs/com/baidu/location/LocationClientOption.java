// Stand-in for Baidu's com.baidu.location.LocationClientOption (location service not available):
// which Android providers LocationClient uses and how often it reports.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    String coorType = "gcj02";
    /** Milliseconds between fixes; below 1000 means a single fix per start(). */
    int scanSpan;
    boolean openGps;
    boolean needDeviceDirect;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    /**
     * Kept for reference only: positions come from the Android providers as they report them
     * (WGS84), whatever coordinate type is asked for.
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }
}
