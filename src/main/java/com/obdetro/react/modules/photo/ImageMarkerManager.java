/*
 * Links a watermark request to the JavaScript side. A caller first binds a Marker holding a
 * project id, watermark uuid, enable flag, picture type and an owning promise or callback. Later,
 * jsMarkResult finds that marker by its owner or by uuid, removes it, and asks the project through
 * RnxBridgeManager for the mark text. The reply becomes either a Result or a reason string passed
 * to MarkResult. The wrapper promise and callback classes remove their own binding when they
 * reject or are invoked, and all bindings share one list on a single instance.
 */
package com.obdetro.react.modules.photo;

import android.text.TextUtils;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.init.RnxAdrInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.utils.JsonUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.StringUtils;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMarkerManager {

    private static final String TAG = "ImageMarkerManager";
    /**
     * Created eagerly, so getInstance never returns null and every caller shares the same markers
     * list.
     */
    private static final ImageMarkerManager instance = new ImageMarkerManager();

    public static ImageMarkerManager getInstance() {
        return instance;
    }

    private ImageMarkerManager() {
    }

    /**
     * Request key sent to the JS project when asking for the watermark result.
     */
    public static final String RESULT_KEY = "image.watermark.calculate.result";
    public static final String PICTURE_TYPE_PICTURE = "picture";
    public static final String PICTURE_TYPE_PHOTO = "photo";
    public static final String PICTURE_TYPE_SCREENSHOT = "screenshot";

    /**
     * Implemented by bound promises and callbacks; the implementing object itself is the key used
     * to find its Marker.
     */
    public interface AutoUnbind {
        void unbind();
    }

    /**
     * Delegates every call to the wrapped promise. Each reject variant then drops this promise's
     * binding; resolve does not, so the marker stays available for a later jsMarkResult lookup.
     */
    public static class AutoUnbindPromise implements Promise, AutoUnbind {
        private final Promise originPromise;

        public AutoUnbindPromise(Promise originPromise) {
            this.originPromise = originPromise;
        }

        @Override
        public void resolve(Object value) {
            originPromise.resolve(value);
        }

        @Override
        public void reject(String code, String message) {
            originPromise.reject(code, message);
            unbind();
        }

        @Override
        public void reject(String code, Throwable throwable) {
            originPromise.reject(code, throwable);
            unbind();
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            originPromise.reject(code, message, throwable);
            unbind();
        }

        @Override
        public void reject(Throwable throwable) {
            originPromise.reject(throwable);
            unbind();
        }

        @Override
        public void reject(Throwable throwable, WritableMap writableMap) {
            originPromise.reject(throwable, writableMap);
            unbind();
        }

        @Override
        public void reject(String code, WritableMap writableMap) {
            originPromise.reject(code, writableMap);
            unbind();
        }

        @Override
        public void reject(String code, Throwable throwable, WritableMap writableMap) {
            originPromise.reject(code, throwable, writableMap);
            unbind();
        }

        @Override
        public void reject(String code, String message, WritableMap writableMap) {
            originPromise.reject(code, message, writableMap);
            unbind();
        }

        @Override
        public void reject(String code, String message, Throwable throwable, WritableMap writableMap) {
            originPromise.reject(code, message, throwable, writableMap);
            unbind();
        }

        @Override
        public void reject(String message) {
            originPromise.reject(message);
            unbind();
        }


        @Override
        public void unbind() {
            // Calls jsMarkResult with a null MarkResult. If a marker matches this object it is
            // removed and the outcome is only logged, because there is no callback to report to.
            ImageMarkerManager.getInstance().jsMarkResult((AutoUnbind) this, null);
        }
    }

    /**
     * Callback wrapper that drops its own binding right after the wrapped callback has been
     * invoked.
     */
    public static class AutoUnbindCallback implements Callback, AutoUnbind {
        private final Callback originCallback;

        public AutoUnbindCallback(Callback originCallback) {
            this.originCallback = originCallback;
        }

        @Override
        public void invoke(Object... args) {
            originCallback.invoke(args);
            unbind();
        }


        @Override
        public void unbind() {
            ImageMarkerManager.getInstance().jsMarkResult((AutoUnbind) this, null);
        }
    }

    public static class Result {
        public final String markString;
        public final String exifString;
        /**
         * Taken from the reply's lineCharNum, or 70 when the reply has none.
         */
        public final int lineCharNum;

        public Result(String markString, String exifString, int lineCharNum) {
            this.markString = markString;
            this.exifString = exifString;
            this.lineCharNum = lineCharNum;
        }
    }

    /**
     * Immutable binding. unbindObj is compared by identity, and enable is checked together with
     * the global RnxAdrInitHelper.imageMarkerEnable switch.
     */
    public static class Marker {
        public final String uuid;
        public final String projectId;
        public final boolean enable;
        public final AutoUnbind unbindObj;
        public final String pictureType;

        public Marker(String projectId, String uuid, boolean enable,String pictureType, AutoUnbind obj) {
            this.projectId = projectId;
            this.uuid = uuid;
            this.enable = enable;
            unbindObj = obj;
            this.pictureType = pictureType;
        }
    }

    /**
     * Copy-on-write list, so the lookup loops can iterate while other calls add or remove markers
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Marker> markers = new CopyOnWriteArrayList<>();

    /**
     * Adds a marker every time, even when one with the same uuid or owner already exists; lookups
     * use the first match.
     */
    public boolean bind(String projectId, boolean enable, String uuid, String pictureType, AutoUnbind obj) {
        return markers.add(new Marker(projectId, uuid, enable, pictureType, obj));
    }

    /**
     * Looks up the first marker whose unbindObj is this exact object. With no match, the
     * null-marker path reports "no matched bound marker" to the callback.
     */
    public void jsMarkResult(AutoUnbind obj, MarkResult callback) {
        for (Marker marker : markers) {
            if (marker.unbindObj == obj) {
                jsMarkResult(marker, callback);
                return;
            }
        }
        jsMarkResult((Marker) null, callback);
    }

    /**
     * A promise that is not an AutoUnbind can never match a binding, so it goes straight to the
     * no-match path.
     */
    public void jsMarkResult(Promise promise, MarkResult callback) {
        if (promise instanceof AutoUnbind) {
            jsMarkResult((AutoUnbind) promise, callback);
        } else {
            jsMarkResult((Marker) null, callback);
        }
    }

    public void jsMarkResult(Callback callback, MarkResult result) {
        if (callback instanceof AutoUnbind) {
            jsMarkResult((AutoUnbind) callback, result);
        } else {
            jsMarkResult((Marker) null, result);
        }
    }

    /**
     * Same as the owner lookup, but matches on the watermark uuid through StringUtils.isEqual.
     */
    public void jsMarkResult(String uuid, MarkResult callback) {
        for (Marker marker : markers) {
            if (StringUtils.isEqual(marker.uuid, uuid)) {
                jsMarkResult(marker, callback);
                return;
            }
        }
        jsMarkResult((Marker) null, callback);
    }

    /**
     * Reports hasResult true with a Result and a null reason, or false with a null Result and a
     * reason message.
     */
    public interface MarkResult {
        void onFinished(boolean hasResult, Result result, String reason);
    }

    /**
     * The reason is always logged, even when there is no callback to receive it.
     */
    private void noNeedMark(String msg, MarkResult callback) {
        if (callback != null) {
            callback.onFinished(false, null, msg);
        }
        Log.u(TAG, msg);
    }

    public void jsMarkResult(Marker marker, final MarkResult callback) {
        // A null callback also lands here; the marker is still removed, so unbind() uses this path
        // to drop a binding without any request.
        if (callback == null || marker == null) {
            noNeedMark("no matched bound marker", callback);
            if (marker != null) {
                markers.remove(marker);
            }
            return;
        }
        // Removed before the enable check and the request, so each binding yields at most one
        // request, whatever the reply is.
        markers.remove(marker);
        if (!marker.enable || !RnxAdrInitHelper.imageMarkerEnable) {
            noNeedMark("image marker is disabled", callback);
            return;
        }
        // Builds the request {"watermarkUuid": uuid, "params": {"pictureType": type}} using
        // JsonUtil.putKVsIgnoreNull.
        JSONObject params = new JSONObject();
        JSONObject innerParams = new JSONObject();
        JsonUtil.putKVsIgnoreNull(innerParams, "pictureType", marker.pictureType);
        JsonUtil.putKVsIgnoreNull(params, "watermarkUuid", marker.uuid, "params", innerParams);
        RnxBridgeManager.getInstance().request(marker.projectId, RESULT_KEY, params, new RnxBridgeManager.RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException {
                // A missing status reads as -1 and counts as failure; for example, {"status":2}
                // reports "jsMarkResult status:2".
                final int status = data.optInt("status", -1);
                if (status != 0) {
                    noNeedMark("jsMarkResult status:" + status, callback);
                    return;
                }
                data = data.optJSONObject("data");
                if (data == null) {
                    noNeedMark("jsMarkResult data is null", callback);
                    return;
                }
                Log.i(TAG, "jsMarkResult data:" + data);
                String markString = data.optString("markString", "");
                String exifString = data.optString("exifString", "");
                // The exif text is Base64-encoded from its default-charset bytes without line
                // breaks; an empty exif text stays empty.
                if (!TextUtils.isEmpty(exifString)) {
                    exifString = Base64.encodeToString(exifString.getBytes(), Base64.NO_WRAP);
                }
                final int lineCharNum = data.optInt("lineCharNum", 70);

                // A result is delivered only when markString is non-empty. For example,
                // {"status":0,"data":{"markString":"abc"}} yields Result("abc", "", 70).
                if (!TextUtils.isEmpty(markString)) {
                    callback.onFinished(true, new Result(markString, exifString, lineCharNum), null);
                } else {
                    noNeedMark("jsMarkResult markString is empty", callback);
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                noNeedMark("jsMarkResult onFail code:" + errCode + " msg:" + errMsg, callback);
            }
        });
    }
}
