package com.obdetro.react.common.exception;

/**
 * Errors a module rejects with; the code JavaScript sees is the error's name.
 */
public enum ErrorType {
    /** The device or build has no such API. */
    API_NOT_EXISTS;

    public String getCode() {
        return name();
    }
}
