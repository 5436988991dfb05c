/*
 * Reads query parameters from a URL string. It takes the text after the first '?', splits it on
 * '&' and splits each pair at its first '='. Both methods return empty results, never null, for
 * empty input, for a URL without '?' and for one ending in '?'. Values come back exactly as
 * written, with no URL decoding.
 */
package com.garronix.im.btalk.util;

import android.text.TextUtils;

import com.garronix.im.base.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    public static final String TAG = "UrlUtils";
    //获取url 中指定参数的值
    public static String getUrlParamValue(String url,String targetParam) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(targetParam)) {
            return "";
        }
        // indexOf gives -1 without a '?', so startIndex becomes 0 and fails the check; a trailing
        // '?' makes startIndex equal the length. "a?x=1&y=2" gives startIndex 2 and the string
        // "x=1&y=2".
        int startIndex = url.indexOf("?") + 1;
        if (startIndex <= 0 || startIndex >= url.length()) {
            return "";
        }
        String paramslistStr = url.substring(startIndex);
        LogUtil.d(TAG,"paramsStr:" + paramslistStr);
        String[] paramslist = paramslistStr.split("&");
        for (String param : paramslist) {
            LogUtil.d(TAG,"param:" + param);
            // The limit 2 keeps any later '=' inside the value, so "k=a=b" gives "a=b". A pair
            // without '=' is skipped, and the first matching key wins.
            String[] keyValue = param.split("=", 2);
            if (keyValue.length == 2) {
                if(targetParam.equals(keyValue[0])){
                    LogUtil.d(TAG,"return:" + keyValue[1]);
                    return keyValue[1];
                }
            }
        }
        return "";
    }

    //把url中的参数生成map
    public static Map<String, String> getUrlParamValueMap(String url) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return map;
        }
        int startIndex = url.indexOf("?") + 1;
        if (startIndex <= 0 || startIndex >= url.length()) {
            return map;
        }
        String paramslistStr = url.substring(startIndex);
        LogUtil.d(TAG,"paramsStr:" + paramslistStr);
        String[] paramslist = paramslistStr.split("&");
        for (String param : paramslist) {
            LogUtil.d(TAG,"param:" + param);
            String[] keyValue = param.split("=", 2);
            if (keyValue.length == 2) {
                // A repeated key keeps its last value, because later puts overwrite earlier ones.
                map.put(keyValue[0], keyValue[1]);
            }
        }
        return map;
    }


}
