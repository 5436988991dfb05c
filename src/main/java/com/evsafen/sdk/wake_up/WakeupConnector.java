package com.evsafen.sdk.wake_up;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.HandlerProvider;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Connection to one other app's wake-up service. It tracks bind state and recent connect times so
 * that rapid reconnect loops stop.
 */
public class WakeupConnector implements ServiceConnection {

  public final String packageName;
  public final String serviceClass;

  /**
   * connected and opting are read and written only under flagLock. opting stays true while a bind
   * or unbind is pending, so repeated calls return early.
   */
  private boolean connected = false;
  private boolean opting = false;
  private final Object flagLock = new Object();
  private String uuid;

  public LinkedList<Long> disTimes = new LinkedList<>();

  public WakeupConnector(String packageName, String serviceClass) {
    this.packageName = packageName;
    this.serviceClass = serviceClass;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    synchronized (flagLock) {
      connected = true;
      opting = false;
    }
    WakeupManager.log("connected : " + packageName + " : " + uuid);
  }

  /**
   * Unbinds this connection and tries to reconnect 5 s later on the main handler.
   */
  @Override
  public void onServiceDisconnected(ComponentName name) {
    synchronized (flagLock) {
      connected = false;
      opting = false;
    }
    try {
      WakeupManager.application.unbindService(this);
    } catch (Throwable throwable) {
      WakeupManager.log("disconnect error: " + ErrorStackUtil.getCrashStack(throwable));
    }
    WakeupManager.log("disconnected : " + packageName + " : " + uuid);
    HandlerProvider.getMainHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        connectIfNeed();
      }
    }, 5000);
  }

  /**
   * Returns false only when the last MAX_TIME attempts all fell within DURING. Otherwise it starts
   * and binds the target service, or does nothing if a connection already exists or is pending.
   */
  boolean connectIfNeed() {
    synchronized (flagLock) {
      if (connected || opting) return true;
      opting = true;
    }
    if (isContinuousWakeup()) {
      synchronized (flagLock) {
        opting = false;
      }
      WakeupManager.log("continuous_wake_up_fail : " + packageName);
      return false;
    }
    // Keeps only the newest MAX_TIME attempt times.
    disTimes.add(SystemClock.elapsedRealtime());
    while (disTimes.size() > WakeupManager.MAX_TIME) {
      disTimes.poll();
    }
    Intent intent = new Intent();
    intent.setClassName(packageName, serviceClass);

    Context context = WakeupManager.application;

    intent.putExtra(WakeupManager.FROM_PACKAGE, context.getPackageName());
    uuid = UUID.randomUUID().toString();
    intent.putExtra(WakeupManager.FROM_UUID, uuid);

    try {
      // On API 26 and above, a service started from the background must use
      // startForegroundService, and the target must then call startForeground.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(intent);
      } else {
        context.startService(intent);
      }
      if (!context.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
        synchronized (flagLock) {
          opting = false;
        }
      }
      WakeupManager.log("start_bind_service : " + packageName + " : " + uuid);
    } catch (Throwable error) {
      synchronized (flagLock) {
        opting = false;
      }
      WakeupManager.log("start_bind_service_error : " + packageName + " : " + uuid + " : " + ErrorStackUtil.getCrashStack(error));
    }
    return true;
  }

  void disconnect() {
    synchronized (flagLock) {
      if (!connected && !opting) return;
      opting = true;
    }
    try {
      WakeupManager.application.unbindService(this);
    } catch (Throwable throwable) {
      WakeupManager.log("disconnect error: " + ErrorStackUtil.getCrashStack(throwable));
    }
  }

  /**
   * True when MAX_TIME attempts span less than DURING. Example: with 5 and 30000 ms, five attempts
   * within 30 s count as continuous.
   */
  private boolean isContinuousWakeup() {
    if (disTimes.size() < WakeupManager.MAX_TIME) return false;
    Long first = disTimes.peekFirst();
    Long last = disTimes.peekLast();
    return last - first < WakeupManager.DURING;
  }

  /**
   * Called when the target reports back. It clears the history only if it had reached the
   * throttle.
   */
  public void cleanTimesIfNeed() {
    if (isContinuousWakeup()) {
      disTimes.clear();
      WakeupManager.log("clean_time : " + packageName);
    }
  }
}
