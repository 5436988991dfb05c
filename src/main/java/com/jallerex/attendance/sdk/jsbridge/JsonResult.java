package com.jallerex.attendance.sdk.jsbridge;

/**
 * The answer a BridgeHandler sends to the page: result 0 is success (as in the service's own
 * replies), the others say why there is no data. removeCallback says whether the page may drop
 * its callback now; callbacks that answer again later (menus, segments, broadcasts, an upload
 * that first reports it has started) keep it.
 */
public class JsonResult {
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;
    public static final int CANCEL = 2;
    public static final int REQUEST = 3;
    public static final int UN_SUPPORT = 4;

    private int result;
    private String message;
    private Object data;
    private transient boolean removeCallback = true;

    private JsonResult(int result, String message, Object data, boolean removeCallback) {
        this.result = result;
        this.message = message;
        this.data = data;
        this.removeCallback = removeCallback;
    }

    public static JsonResult success(Object data) {
        return success(data, true);
    }

    public static JsonResult success(Object data, boolean removeCallback) {
        return new JsonResult(SUCCESS, null, data, removeCallback);
    }

    public static JsonResult failed(String message) {
        return new JsonResult(FAILED, message, null, true);
    }

    public static JsonResult cancel(String message) {
        return new JsonResult(CANCEL, message, null, true);
    }

    public static JsonResult cancel(Object data) {
        return new JsonResult(CANCEL, null, data, true);
    }

    /**
     * The request is on its way; the final answer follows on the same callback.
     */
    public static JsonResult request() {
        return new JsonResult(REQUEST, null, null, false);
    }

    public static JsonResult unSupport() {
        return new JsonResult(UN_SUPPORT, null, null, true);
    }

    public boolean isRemoveCallback() {
        return removeCallback;
    }
}
