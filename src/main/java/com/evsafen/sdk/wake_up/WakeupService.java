package com.evsafen.sdk.wake_up;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.AppUtils;

import java.util.List;

/**
 * 保持进程活跃或者设置为前台进程
 */
public class WakeupService extends Service {

  /**
   * A fixed id means repeated startForeground calls replace one notification.
   */
  public static final int NOTIFICATION_ID = 47802;

  /**
   * Increments on every build, so each PendingIntent gets a distinct request code.
   */
  private static int requestCount = 0;

  public WakeupService() {
    super();
  }

  /**
   * Also initialises the manager in this process. It goes to the foreground on every start, as
   * startForegroundService callers require. It then reports the caller so its throttle history can
   * clear. START_NOT_STICKY means the system does not restart the service after a kill.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    WakeupManager.init(getApplication());

    Notification.Builder builder;
    //兼容8.0的写法
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      builder = new Notification.Builder(this, createAndGetChannel());
    } else {
      builder = new Notification.Builder(this);
    }

    buildNotification(builder);
    Notification notification = builder.build();
    try {
      startForeground(NOTIFICATION_ID, notification);

      if (intent != null) {
        String fromPackage = intent.getStringExtra(WakeupManager.FROM_PACKAGE);
        WakeupManager.log("onStartCommand : " + fromPackage + " : " + intent.getStringExtra(WakeupManager.FROM_UUID));
        WakeupManager.report(fromPackage);
      }

    } catch (Throwable throwable) {
      WakeupManager.log("start_main_process_error : " + ErrorStackUtil.getCrashStack(throwable));
    }
    return Service.START_NOT_STICKY;
  }

  /**
   * 8.0各版本适配
   */
  protected String createAndGetChannel() {
    // Creating a channel whose id already exists only updates its name and description; importance
    // and the other settings keep their first values.
    String CHANNEL_ID = "wake_up";
    CharSequence CHANNEL_NAME = "拉活服务";
    String CHANNEL_DESCRIPTION = "拉活服务";
    // 消息的重要性
    int importance = NotificationManager.IMPORTANCE_HIGH;
    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
    mChannel.setDescription(CHANNEL_DESCRIPTION);
    mChannel.enableLights(false);
    mChannel.enableVibration(false);
    //是否显示角标 Launcher
    mChannel.setShowBadge(false);
    mChannel.setVibrationPattern(new long[]{300, 200, 300, 200});
    mChannel.setLightColor(Color.GREEN);

    mChannel.setSound(null, null);
    mChannel.setBypassDnd(true);

    NotificationManager notificationManager = (NotificationManager) getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    if (null != notificationManager) {
      notificationManager.createNotificationChannel(mChannel);
    } else {
      Log.e("WakeupManager", "keep alive fail, NotificationManager is null");
    }

    return CHANNEL_ID;
  }

  /**
   * If the own package info can't be read, the notification gets no icon, title or text.
   */
  protected void buildNotification(Notification.Builder builder) {
    PackageManager packageManager = getPackageManager();
    try {
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      builder.setSmallIcon(applicationInfo.icon);
      builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), applicationInfo.icon));
      CharSequence appName = applicationInfo.loadLabel(packageManager);
      builder.setContentTitle(appName);
      builder.setContentText("运行中");
      builder.setTicker(appName + "已启动");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    builder.setAutoCancel(false);
    builder.setPriority(Notification.PRIORITY_LOW);
    builder.setSound(null);
    builder.setWhen(System.currentTimeMillis());

    Intent notificationIntent = packageManager.getLaunchIntentForPackage(getPackageName());
    PendingIntent contentIntent = PendingIntent.getActivity(getApplication(), ++requestCount, notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT
            | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    builder.setContentIntent(contentIntent);
  }

  /**
   * Returns a plain Binder because the binding only keeps the process alive; no calls are made
   * through it.
   */
  @Override
  public IBinder onBind(Intent intent) {
    WakeupManager.init(getApplication());
    String fromPackage = intent.getStringExtra(WakeupManager.FROM_PACKAGE);
    WakeupManager.log("onBind : " + fromPackage + " : " + intent.getStringExtra(WakeupManager.FROM_UUID));
    WakeupManager.report(fromPackage);
    return new Binder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    stopForeground(true);
  }

  /**
   * When the task is removed, leaves the foreground, stops itself, and kills every running process
   * whose name starts with the package name, this one last. If the process list can't be read, it
   * falls back to AppUtils.quitApp.
   */
  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    stopForeground(true);
    stopSelf();
    Log.i(WakeupManager.TAG, "onTaskRemoved");
    try {
      ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
      if (am == null) {
        AppUtils.quitApp(this);
        return;
      }
      List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
      if (list == null) {
        AppUtils.quitApp(this);
        return;
      }
      for (ActivityManager.RunningAppProcessInfo appProcess : list) {
        if (appProcess.processName.startsWith(getPackageName())
            && !(appProcess.pid == Process.myPid())) {
          Log.i(WakeupManager.TAG, "kill_pid: " + appProcess.pid + " process_name: " + appProcess.processName);
          Process.killProcess(appProcess.pid);
        }
      }
      Log.i(WakeupManager.TAG, "kill_my_pid: " + Process.myPid() + " process_name: " + getPackageName());
      Process.killProcess(Process.myPid());
    } catch (Exception e) {
      Log.i(WakeupManager.TAG, ErrorStackUtil.getCrashStack(e));
    }
  }
}
