// Stand-in for React Native's PromiseImpl: a Promise that hands its outcome to a resolve and a reject Callback.
// resolve(value) invokes resolve with (value); a rejection invokes reject with one map {code, message[, userInfo]}.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    private static final String DEFAULT_ERROR = "EUNSPECIFIED";

    private Callback mResolve;
    private Callback mReject;

    public PromiseImpl(Callback resolve, Callback reject) {
        mResolve = resolve;
        mReject = reject;
    }

    @Override
    public void resolve(Object value) {
        if (mResolve != null) {
            mResolve.invoke(value);
        }
        mResolve = null;
        mReject = null;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null, null);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        reject(code, throwable == null ? null : throwable.getMessage(), throwable);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, throwable == null ? null : throwable.getMessage(), throwable);
    }

    @Override
    public void reject(String message) {
        reject(null, message, null, null);
    }

    @Override
    public void reject(Throwable throwable, WritableMap userInfo) {
        reject(null, throwable == null ? null : throwable.getMessage(), throwable, userInfo);
    }

    @Override
    public void reject(String code, WritableMap userInfo) {
        reject(code, null, null, userInfo);
    }

    @Override
    public void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(code, throwable == null ? null : throwable.getMessage(), throwable, userInfo);
    }

    @Override
    public void reject(String code, String message, WritableMap userInfo) {
        reject(code, message, null, userInfo);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        reject(code, message, throwable, null);
    }

    /** Invokes reject with one map {code, message[, userInfo]}. */
    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        if (mReject != null) {
            WritableMap error = new WritableNativeMap();
            error.putString("code", code == null ? DEFAULT_ERROR : code);
            error.putString("message", message);
            if (userInfo != null) {
                error.putMap("userInfo", userInfo);
            }
            mReject.invoke(error);
        }
        mResolve = null;
        mReject = null;
    }
}
