/*
 * Callback contract that reports either a failure without details or a typed successful result.
 */
package com.garronix.im.base.callbacks;

public interface BasicCallback<T> {

    void onError();

    void onSuccess(T result);
}
