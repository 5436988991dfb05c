/*
 * Routes SDK log lines either to the local logger or to the metrics monitor, according to a
 * numeric type.
 */
package com.garronix.im.base.util;

import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.Log;

import org.json.JSONObject;

/**
 * Desc:SDK的日志类
 */

public class SDKLogUtil {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_JSON = 1;
    private static final int TYPE_MONITOR = 2;

    private static final String TAG = "SDKLogUtil";

    private static final String KEY_METRIC_NAME = "metricName";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_VALUE = "value";
    private static final String KEY_EXTRA = "extras";

    /**
     * Type 0 logs the text under category, and type 1 parses it as JSON before logging. Type 2
     * reads a metric from the JSON and reports it as a percent, counter or average, chosen by
     * category. Any other category or type does nothing. Any parse error, including a missing
     * metricName or value, is caught and logged under TAG rather than thrown to the caller.
     */
    public static void saveSdkLog(int type, String category, String log) {
        try {
            switch (type) {
                case TYPE_NORMAL:
                    Log.u(category, log);
                    break;
                case TYPE_JSON:
                    Log.u(new JSONObject(log));
                    break;
                case TYPE_MONITOR: {
                    // For example, {"metricName":"m","value":3} with category "counter" reports
                    // counter m with value 3 and null tags and extras.
                    JSONObject jsonObject = new JSONObject(log);
                    String metricName = jsonObject.getString(KEY_METRIC_NAME);
                    double value = jsonObject.getDouble(KEY_VALUE);
                    JSONObject tags = null;
                    JSONObject extras = null;

                    if (jsonObject.has(KEY_TAGS)) {
                        tags = jsonObject.getJSONObject(KEY_TAGS);
                    }
                    if (jsonObject.has(KEY_EXTRA)) {
                        extras = jsonObject.getJSONObject(KEY_EXTRA);
                    }

                    if ("percent".equals(category)) {
                        WmonitorUtils.percent(metricName, value, tags, extras);
                    } else if ("counter".equals(category)) {
                        WmonitorUtils.counter(metricName, value, tags, extras);
                    } else if ("average".equals(category)) {
                        WmonitorUtils.average(metricName, value, tags, extras);
                    }
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.u(TAG, e.toString());
        }
    }
}
