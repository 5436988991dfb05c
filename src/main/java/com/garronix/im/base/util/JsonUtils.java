package com.garronix.im.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The shared Gson instance of the IM layer.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    public static String toJsonString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Empty text is not valid JSON; otherwise valid when Gson parses it.
     */
    public static boolean isJSONValid(String text) {
        if (TextUtils.isEmpty(text)) return false;
        try {
            gson.fromJson(text, Object.class);
            return true;
        } catch (JsonSyntaxException e) {
            return false;
        }
    }
}
