package com.obdetro.reswizard.core;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A value set once by one thread and waited for by others.
 */
public class SimpleSettableFuture<T> {
    private final CountDownLatch mReady = new CountDownLatch(1);
    private volatile T mResult;
    private volatile Exception mException;

    public void set(T result) {
        checkNotSet();
        mResult = result;
        mReady.countDown();
    }

    public void setException(Exception exception) {
        checkNotSet();
        mException = exception;
        mReady.countDown();
    }

    public boolean isDone() {
        return mReady.getCount() == 0;
    }

    public T get() throws InterruptedException, ExecutionException {
        mReady.await();
        if (mException != null) {
            throw new ExecutionException(mException);
        }
        return mResult;
    }

    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!mReady.await(timeout, unit)) {
            throw new TimeoutException();
        }
        if (mException != null) {
            throw new ExecutionException(mException);
        }
        return mResult;
    }

    /** Waits for the value; a failure or an interruption is thrown unchecked. */
    public T getOrThrow() {
        try {
            return get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    private void checkNotSet() {
        if (isDone()) {
            throw new IllegalStateException("Result has already been set!");
        }
    }
}
