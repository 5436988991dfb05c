package com.evsafen.sdk.wake_up;

import android.app.Application;

import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

public class WakeupIniter {

  /**
   * Starts the manager on the shadow handler 30 s after the application is created.
   */
  @OnApplicationCreate
  public static void init(final Application application) {
    HandlerProvider.getShadowHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        WakeupManager.init(application);
      }
    }, 30 * 1000);
  }
}
