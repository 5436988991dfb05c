/*
 * Shares one Gson instance for serializing objects and for testing whether text parses as JSON.
 */
package com.evsafen.sdk.preview.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

public class JsonUtils {
  private static final Gson gson = new Gson();

  public static Gson getGson() {
    return gson;
  }

  public static String toJsonString(Serializable serializable) {
    String gsonString = gson.toJson(serializable);
    return gsonString;
  }


  /**
   * Returns false for null or empty text and for text that Gson rejects with JsonSyntaxException.
   * Anything that parses into Object counts as valid.
   */
  public static boolean isJSONValid(String test) {
    if (TextUtils.isEmpty(test) ) return false;
    try {
      gson.fromJson(test, Object.class);
      return true;
    } catch (JsonSyntaxException ex) {
      return false;
    }
  }
}
