package com.garronix.im.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects launch timings (name -> ms) for the launch report.
 */
public class LaunchMonitor {
    private static final LaunchMonitor INSTANCE = new LaunchMonitor();
    private final Map<String, Long> times = new LinkedHashMap<>();

    public static LaunchMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String name, long time) {
        times.put(name, time);
    }

    public synchronized Map<String, Long> getTimes() {
        return new LinkedHashMap<>(times);
    }
}
