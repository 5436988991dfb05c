/*
 * Routes Lifecycle events to an AppStateObserver: ON_START calls onStart and ON_STOP calls onStop.
 * Calls made for the onAny pass do nothing, and other events are ignored. When a MethodCallsLogger
 * is supplied, it must approve each call by method name and call type 1 before the observer is
 * invoked.
 */
package com.evsafen.sdk.utils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppStateUtil_AppStateObserver_LifecycleAdapter implements GeneratedAdapter {
  final AppStateUtil.AppStateObserver mReceiver;

  AppStateUtil_AppStateObserver_LifecycleAdapter(AppStateUtil.AppStateObserver receiver) {
    this.mReceiver = receiver;
  }

  @Override
  public void callMethods(
      LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        mReceiver.onStart();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("onStop", 1)) {
        mReceiver.onStop();
      }
      return;
    }
  }
}
