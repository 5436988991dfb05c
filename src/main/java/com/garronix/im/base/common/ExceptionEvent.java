/*
 * Carries a single Throwable in a public, mutable field.
 */
package com.garronix.im.base.common;

public class ExceptionEvent {
    public Throwable throwable;

    public ExceptionEvent(Throwable throwable) {
        this.throwable = throwable;
    }
}
