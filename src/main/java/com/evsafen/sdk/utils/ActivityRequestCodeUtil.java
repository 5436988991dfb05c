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
    int requestCode = sJsRequestCode.getAndIncrement();
    // Values above 20000 are never returned. Once the counter passes 20000 it is replaced by a
    // fresh counter starting at 10000.
    if (requestCode > JS_MAX_REQUEST_CODE) {
      sJsRequestCode = new AtomicInteger(JS_MIN_REQUEST_CODE);
      requestCode = JS_MIN_REQUEST_CODE;
    }
    return requestCode;
  }
}
