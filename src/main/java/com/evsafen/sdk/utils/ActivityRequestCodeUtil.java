package com.evsafen.sdk.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes for JS callers from a range kept apart from REQUEST_CODE_SCREENSHOT.
 */
public class ActivityRequestCodeUtil {

  /** screenshot request code */
  public static final int REQUEST_CODE_SCREENSHOT = 20001;

  // short JS requestCode range:10000-20000
  private static final int JS_MIN_REQUEST_CODE = 10000;
  private static final int JS_MAX_REQUEST_CODE = 20000;

  private static AtomicInteger sJsRequestCode = new AtomicInteger(JS_MIN_REQUEST_CODE);

  public static int generateJsRequestCode() {
    int requestCode;
    int next;
    // Values above 20000 are never returned. Once the counter reaches 20000 it wraps back to
    // 10000.
    do {
      requestCode = sJsRequestCode.get();
      next = requestCode >= JS_MAX_REQUEST_CODE ? JS_MIN_REQUEST_CODE : requestCode + 1;
    } while (!sJsRequestCode.compareAndSet(requestCode, next));
    return requestCode;
  }
}
