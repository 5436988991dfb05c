// Stand-in for React Native's ReactCookieJarContainer: an okhttp CookieJar that hands on to a cookie jar set later.
package com.facebook.react.modules.network;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class ReactCookieJarContainer implements CookieJar {
    private CookieJar cookieJar = null;

    public void setCookieJar(CookieJar cookieJar) {
        this.cookieJar = cookieJar;
    }

    public void removeCookieJar() {
        this.cookieJar = null;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookieJar != null) {
            cookieJar.saveFromResponse(url, cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (cookieJar != null) {
            return cookieJar.loadForRequest(url);
        }
        return Collections.emptyList();
    }
}
