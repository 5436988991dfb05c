package com.evsafen.sdk.errors;

/**
 * The errors package's name for the stack formatter of com.evsafen.sdk.errors.util.
 */
public class ErrorStackUtil extends com.evsafen.sdk.errors.util.ErrorStackUtil {
}
