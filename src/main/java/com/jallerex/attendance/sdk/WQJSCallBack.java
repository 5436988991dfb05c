/*
 * Callback interface that receives a map of values through evaluate.
 */
package com.jallerex.attendance.sdk;

import java.util.Map;

public interface WQJSCallBack {
    public void evaluate(Map<String, Object> jsonObject);
}
