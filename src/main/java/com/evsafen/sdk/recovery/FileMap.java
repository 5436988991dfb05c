package com.evsafen.sdk.recovery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A small key/value file (java Properties format) that is written through at once, so values
 * survive a process that dies right after.
 */
public class FileMap {
    private final File mFile;

    public FileMap(File file) {
        mFile = file;
    }

    /**
     * A copy of every entry; changing it changes nothing until wite.
     */
    public synchronized Map<String, String> getAll() {
        Map<String, String> map = new HashMap<>();
        if (!mFile.exists()) {
            return map;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(mFile)) {
            properties.load(in);
        } catch (IOException | IllegalArgumentException e) {
            return map;
        }
        for (String key : properties.stringPropertyNames()) {
            map.put(key, properties.getProperty(key));
        }
        return map;
    }

    /**
     * Replaces the whole file with the map.
     */
    public synchronized void wite(Map<String, String> map) {
        Properties properties = new Properties();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                properties.setProperty(entry.getKey(), entry.getValue());
            }
        }
        File parent = mFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(mFile)) {
            properties.store(out, null);
        } catch (IOException ignored) {
        }
    }

    public synchronized void put(String key, String value) {
        Map<String, String> map = getAll();
        map.put(key, value);
        wite(map);
    }

    public static int getInt(Map<String, String> map, String key, int defValue) {
        String value = map.get(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static String getString(Map<String, String> map, String key, String defValue) {
        String value = map.get(key);
        return value == null ? defValue : value;
    }
}
