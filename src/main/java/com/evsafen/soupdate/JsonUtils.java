package com.evsafen.soupdate;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * The object as JSON text (null gives "null").
     */
    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }
}
