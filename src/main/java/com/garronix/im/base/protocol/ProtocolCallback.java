package com.garronix.im.base.protocol;

public class ProtocolCallback {

    /**
     * One typed result of a server call, or its failure.
     */
    public interface UnitCallback<T> {

        void onCompleted(T result);

        void onFailure();
    }
}
