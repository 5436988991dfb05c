package com.evsafen.sdk.wake_up;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import androidx.core.content.ContextCompat;

import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.ProcessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 检测所有支持拉活服务的app,并主动启动绑定保活
 */
public class WakeupManager {

  /**
   * Meta-data key whose value names an app's wake-up service class. Other apps declaring it become
   * targets, and this app's own value names its own service.
   */
  static final String META_NAME = "com.evsafen.sdk.wake_up.SERVICE_CLASS";
  static final String TAG = "WakeupManager";

  static final String FROM_PACKAGE = "from_package";
  static final String FROM_UUID = "from_uuid";

  /**
   * Throttle window in ms; see WakeupConnector.isContinuousWakeup.
   */
  static final int DURING = 30 * 1000;//30 seconds

  static final int MAX_TIME = 5;

  static Application application;

  private static Map<String, WakeupConnector> bindMap = new HashMap<>();

  private static boolean inited = false;
  static boolean isMainProcess = true;

  private static boolean enabled = true;


  public static void disable() {
    enabled = false;
  }

  /**
   * Runs at most once per process. application and isMainProcess are set even when disabled.
   */
  public static void init(Application application) {
    if (inited) return;
    inited = true;

    WakeupManager.application = application;
    isMainProcess = ProcessUtils.isInMainProcess(application);

    if (!enabled) return;

    try {
      PackageManager packageManager = application.getPackageManager();
      if (packageManager == null) return;
      String packageName = application.getPackageName();
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
          PackageManager.GET_META_DATA);
      if (applicationInfo == null) return;
      if (applicationInfo.metaData == null) return;
      String service = applicationInfo.metaData.getString(META_NAME, null);
      if (service == null) return;
      ServiceInfo serviceInfo = packageManager
          .getServiceInfo(new ComponentName(packageName, service),
              PackageManager.MATCH_DEFAULT_ONLY);
      if (serviceInfo == null) return;

      // When the main process finds its own service running in a separate ":" process, it only
      // starts that service and returns. The service calls init there, so scanning happens in that
      // process.
      if (isMainProcess && serviceInfo.processName != null && serviceInfo.processName
          .contains(":")) {
        Intent intent = new Intent();
        intent.setClassName(packageName, service);

        Context context = WakeupManager.application;

        intent.putExtra(WakeupManager.FROM_PACKAGE, packageName);
        String uuid = UUID.randomUUID().toString();
        intent.putExtra(WakeupManager.FROM_UUID, uuid);
        try {
          try {
            context.startService(intent);
          } catch (IllegalStateException notAllowed) {
            // From API 26 a plain start is refused while the app is in the background. The service
            // goes to the foreground on every start (WakeupService.onStartCommand).
            ContextCompat.startForegroundService(context, intent);
          }
          log("none_main_start_wake_up_service : " + packageName + " : " + uuid);
        } catch (Throwable error) {
          log("start_service_error : " + packageName + " : " + uuid + " : " + error.getMessage());
        }
        return;
      }
    } catch (Exception e) {
      log(ErrorStackUtil.getCrashStack(e));
      return;
    }

    // Scans now and then every 120 s until disable() is called.
    HandlerProvider.getShadowHandler().post(new Runnable() {
      @Override
      public void run() {
        if (!enabled) return;
        checkOrWakeupOther();
        HandlerProvider.getShadowHandler().postDelayed(this, DELAY_TIME);
      }
    });
  }

  private static final long DELAY_TIME = 120000L;

  /**
   * Syncs bindMap with the installed apps that declare META_NAME. A new app or changed service
   * class gets a new connector, and the old one is disconnected. Apps no longer found are removed
   * and disconnected. Every remaining entry is then asked to connect.
   */
  private static void checkOrWakeupOther() {

    PackageManager packageManager = application.getPackageManager();
    if (packageManager == null) return;
    List<ApplicationInfo> applications = packageManager
        .getInstalledApplications(PackageManager.GET_META_DATA);
    if (applications == null) return;
    String packageName = application.getPackageName();

    Set<String> packageNames = new HashSet<>();

    for (ApplicationInfo item : applications) {
      if (item.metaData == null) continue;
      if (packageName.equals(item.packageName)) continue;//不是自己
      String service = item.metaData.getString(META_NAME, null);
      if (service == null) continue;
      packageNames.add(item.packageName);

      WakeupConnector existing = bindMap.get(item.packageName);
      if (existing != null) {
        if (service.equals(existing.serviceClass)) {
          continue;
        } else {
          existing.disconnect();
        }
      }

      WakeupConnector connector = new WakeupConnector(item.packageName, service);

      bindMap.put(item.packageName, connector);
    }

    // Iterates over a copy because removing entries while iterating keySet would throw
    // ConcurrentModificationException.
    ArrayList<String> keys = new ArrayList<>(bindMap.keySet());

    for (String key : keys) {
      if (packageNames.contains(key)) continue;
      bindMap.remove(key).disconnect();
    }

    Set<String> remainingKeys = bindMap.keySet();
    for (String key : remainingKeys) {
      WakeupConnector connector = bindMap.get(key);
      connector.connectIfNeed();
    }

  }

  /**
   * Called when another app starts or binds this service. An unknown package is ignored.
   */
  static void report(String fromPackage) {
    WakeupConnector connector = bindMap.get(fromPackage);
    if (connector == null) return;
    connector.cleanTimesIfNeed();
  }

  /**
   * The main process logs through the SDK Log; other processes use android.util.Log.
   */
  static void log(String str) {
    if (isMainProcess) {
      Log.u(TAG, str);
    } else {
      android.util.Log.i(TAG, str);
    }
  }
}
