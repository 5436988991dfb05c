package com.jallerex.attendance.sdk.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * What the page's onSegmentChanged callback receives: the chosen tab index and all segments.
 */
public class SegmentChangedCallBackInfo implements Serializable {
    private int index;
    private List<Map<String, String>> segments;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSegments(List<Map<String, String>> segments) {
        this.segments = segments;
    }
}
