package com.obdetro.debugbutton.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a debug configuration file: a JSON object mapping each build type to an object of its
 * key-value pairs, e.g. {"dev": {"HOST": "a"}, "release": {"HOST": "b"}}.
 */
public class ConfigLoader {

    public static ConfigModel parseConfigJson(String json) throws ConfigLoadingException {
        if (json == null) {
            throw new ConfigLoadingException("empty config");
        }
        ConfigModel model = new ConfigModel();
        try {
            JSONObject root = new JSONObject(json);
            Iterator<String> types = root.keys();
            while (types.hasNext()) {
                String type = types.next();
                JSONObject values = root.getJSONObject(type);
                Map<String, String> map = new HashMap<>();
                Iterator<String> keys = values.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, values.getString(key));
                }
                model.mBuildTypeNameAndValues.put(type, map);
                model.mBuildInType.add(type);
            }
        } catch (JSONException e) {
            throw new ConfigLoadingException("bad config: " + e.getMessage(), e);
        }
        return model;
    }

    public static ConfigModel parseConfigJson(File file) throws ConfigLoadingException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return parseConfigJson(new String(data, 0, off, "UTF-8"));
        } catch (IOException e) {
            throw new ConfigLoadingException("cannot read " + file, e);
        }
    }

    /**
     * Adds the user's own build types to the model; a built-in build type is never replaced.
     */
    public static void mergeConfigModel(ConfigModel model, Map<String, Map<String, String>> customConfigs) {
        if (model == null || customConfigs == null) {
            return;
        }
        for (Map.Entry<String, Map<String, String>> entry : customConfigs.entrySet()) {
            if (!model.mBuildInType.contains(entry.getKey())) {
                model.mBuildTypeNameAndValues.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
