/*
 * Exposes test calls to JavaScript. getString reads a file's text with Okio and caches it by path.
 * receiveString and receiveJson ignore their input and reply with the current time in
 * milliseconds. The cache is a plain instance map that nothing in this class clears, so once a
 * path has been read, later calls return that same text even if the file changes.
 */
package com.garronix.sharp.android.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.evsafen.sdk.errors.ErrorStackUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class TestModule extends ReactContextBaseJavaModule {
    private Map<String, String> cacheMap = new HashMap<String, String>();

    public TestModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Serves a cached copy when one exists; otherwise the file is read as a whole string in the
     * platform default charset. A read that throws is not cached, so the next call tries the disk
     * again.
     */
    public String readFile(String filePath) throws IOException {

        String data = cacheMap.get(filePath);

        if (data != null) {
            return data;
        }
        Source fileSource = Okio.source(new File(filePath));
        BufferedSource bufferedSource = Okio.buffer(fileSource);
        try {
            data = bufferedSource.readString(Charset.defaultCharset());
            cacheMap.put(filePath, data);
        } finally {
            // Closing the buffered source also closes the underlying file source, and finally does
            // this even when reading fails.
            bufferedSource.close();
        }

        return data;
    }

    @ReactMethod
    public void getString(String filePath, Promise promise) {
        try {
            // Any read failure, such as a missing file, rejects with code -1 and the stack text.
            promise.resolve(readFile(filePath));
        } catch (Exception e) {
            promise.reject("-1", ErrorStackUtil.getCrashStack(e));
        }
    }

    @ReactMethod
    public void receiveString(String data, Promise promise) {
        try {
            // Adding 0.0 turns the long timestamp into a double, a number type the bridge can pass
            // back to JavaScript.
            promise.resolve(0.0 + new Date().getTime());
        } catch (Exception e) {
            promise.reject("-1", data.length() + ErrorStackUtil.getCrashStack(e));
        }
    }

    @ReactMethod
    public void receiveJson(ReadableMap data, Promise promise) {
        try {

            promise.resolve(0.0 + new Date().getTime());
        } catch (Exception e) {
            promise.reject("-1", data.hasKey("took") + ErrorStackUtil.getCrashStack(e));
        }
    }

    @Override
    public String getName() {
        return "TestModule";
    }

}
