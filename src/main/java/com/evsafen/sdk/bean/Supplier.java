package com.evsafen.sdk.bean;

/**
 * Gives a value on request (a java.util.function.Supplier for older API levels).
 */
public interface Supplier<T> {
    T get();
}
