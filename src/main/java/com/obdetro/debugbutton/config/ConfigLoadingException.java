package com.obdetro.debugbutton.config;

/**
 * A debug configuration that cannot be read.
 */
public class ConfigLoadingException extends Exception {
    public ConfigLoadingException(String message) {
        super(message);
    }

    public ConfigLoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
