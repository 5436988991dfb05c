package com.obdetro.react.utils.screencapture;

import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.io.File;

/**
 * Settles a JavaScript promise with a screenshot: {uri, path, width, height}, or the failure.
 */
public class ScreenCaptureCallBack {
    private final Promise mPromise;

    public ScreenCaptureCallBack(Promise promise) {
        mPromise = promise;
    }

    public void onSuccess(String path, int width, int height) {
        WritableMap result = Arguments.createMap();
        result.putString("uri", Uri.fromFile(new File(path)).toString());
        result.putString("path", path);
        result.putInt("width", width);
        result.putInt("height", height);
        mPromise.resolve(result);
    }

    public void onFailure(String code, String message) {
        mPromise.reject(code, message);
    }
}
