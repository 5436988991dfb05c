/*
 * Supplies fixed request headers for SDK web content and moves cookies between the WebView cookie
 * manager and the HTTP client's persistent cookie store. The headers are built once in the static
 * initializer, so values from WoquSdk and Installation are captured when the class is first
 * loaded. initCookie copies stored cookies into the WebView. syncCookieToHttp replaces the store's
 * contents with the cookies the WebView holds for the top domain of the SDK host.
 */
package com.jallerex.attendance.sdk.utils;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;

import com.loopj.android.http.PersistentCookieStore;
import com.jallerex.attendance.sdk.WoquSdk;

import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewUtils {

    private static Map<String, String> headers;

    static {
        headers = new HashMap<>();
        headers.put("Charset", "UTF-8");
        headers.put("Client-Type", "android");
        headers.put("Client-Model", Build.BRAND + " " + Build.MODEL);
        headers.put("Client-OS", Build.VERSION.RELEASE);
        headers.put("Client-UUID", Installation.id());
        headers.put("SDK-Version", "1.0.0");
        headers.put("SDK-Code", WoquSdk.getKey());
        headers.put("App-Mode", "SDK");
        headers.put("SDK-Token", WoquSdk.getToken());
        headers.put("SDK-Ver", "sdk");

        // Extra headers from WoquSdk are applied last, so they replace default headers with the
        // same name.
        Map<String, String> map = WoquSdk.headers();
        if (map != null) {
            for (Map.Entry<String, String> item : map.entrySet()) {
                headers.put(item.getKey(), item.getValue());
            }
        }
    }

    public static Map<String, String> getRequestHeader() {
        // Returns the shared map itself, so a caller's changes affect every later caller.
        return headers;
    }

    public static void initCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        PersistentCookieStore cookieStore = new PersistentCookieStore(WoquSdk.getContext());
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie : cookies) {
            // Each cookie becomes one string carrying its own domain and path, set for the
            // cookie's domain.
            cookieManager.setCookie(cookie.getDomain(), cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain() + "; path=" + cookie.getPath());
        }
    }

    public static void syncCookieToHttp(PersistentCookieStore cookieStore) {
        // The store is emptied first, so cookies absent from the WebView are dropped; the log that
        // follows reports the size after clearing.
        cookieStore.clear();
        Log.d("TAG", "syncCookieToHttp: size " + cookieStore.getCookies().size());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        final String domain = DomainUtils.getTopDomain(WoquSdk.getHost());
        String cookiesString = cookieManager.getCookie(domain);
        if (cookiesString != null && cookiesString.length() > 0) {
            String[] cookies = cookiesString.split(";");
            for (String cookie : cookies) {
                if (cookie != null && cookie.trim().length() > 0) {
                    cookie = cookie.trim();
                    // Splits at the first '=' only: "a=b=c" gives name "a" and value "b=c". Parts
                    // without '=' are skipped.
                    int index = cookie.indexOf("=");
                    if (index < 0) {
                        continue;
                    }
                    String name = cookie.substring(0, index);
                    String value = cookie.substring(index + 1);
                    BasicClientCookie clientCookie = new BasicClientCookie(name, value);
                    // Attributes missing from the WebView string are filled in: path "/", the top
                    // domain and the secure flag.
                    clientCookie.setPath("/");
                    clientCookie.setDomain(domain);
                    clientCookie.setSecure(true);
                    cookieStore.addCookie(clientCookie);
                }
            }
        }
    }
}
