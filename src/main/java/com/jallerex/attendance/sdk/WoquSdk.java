/*
 * Static entry point that holds the host's config and callback. init stores both, encrypts the
 * employee id into an auth URL, and passes either that URL or a caller-supplied openUrl to open,
 * which launches WebViewActivity. BaseActivity instances add themselves here when created and
 * remove themselves when destroyed, so activityStack tracks the live SDK screens and
 * closeActivityToFlag can unwind it. All state is static and shared across the process, and every
 * getter that reads config or callback needs a successful init first.
 */
package com.jallerex.attendance.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.jallerex.attendance.sdk.activity.BaseActivity;
import com.jallerex.attendance.sdk.activity.WebViewActivity;
import com.jallerex.attendance.sdk.utils.AESUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class WoquSdk {
  private static final String TAG = "WoquSdk";
  private static Context context;
  private static WoquConfig config;
  private static WoquCallback callback;

  /**
   * Live SDK activities, bottom to top in creation order; setCurrentActivity pushes them and
   * clearCurrentActivity removes them.
   */
  private static final Stack<BaseActivity> activityStack = new Stack<>();
  private static BaseActivity currentActivity;
  public static final String UTF_8 = "UTF-8";
  private static boolean isExemptLogin = false;
  private static boolean isInit = false;
  private static boolean needNewTask = true;
  /**
   * Cookies recorded by syncCookie, keyed by name; a repeated name replaces the earlier value.
   */
  private static Map<String,String> cookieMap = new HashMap<>();

  public static synchronized void init(
      Context aContext, WoquConfig aConfig, WoquCallback aCallback) {
    // Any null argument returns before isInit is set, so later open calls only log and return.
    if (aContext == null || aConfig == null || aCallback == null) {
      Log.e("-----------", "SDK初始化失败----------");
      return;
    }
    isInit = true;
    config = aConfig;
    callback = aCallback;
    // Only the first context is kept; later init calls replace config and callback but not
    // context.
    if (context == null) context = aContext;
    String employeeCode = WoquSdk.getEmployeeId();
    String sn = "YOUR_AES_KEY_16B";
    String content = AESUtils.encrypt(sn, employeeCode);
    try {
      String url =
          config.getHost()
              + config.getAuthUrl()
              + "?employeeCode="
              + URLEncoder.encode(content, UTF_8);
      Map<String, String> parameters = callback.parameters();
      if (parameters != null) {
        String openUrl = parameters.get("openUrl");
        // A non-empty openUrl parameter is opened instead of the auth URL.
        if (openUrl != null && openUrl.length() > 0) {
          WoquSdk.open(aContext, openUrl);
          return;
        }
      }
      WoquSdk.open(aContext, url);
    } catch (Exception e) {
      return;
    }
  }

  public static Context getContext() {
    return context;
  }

  public static Locale getLocal() {
    return Locale.getDefault();
  }

  public static void setCurrentActivity(BaseActivity activity) {
    // 设置当前所在的Activity
    currentActivity = activity;
    // activity 添加到栈中
    activityStack.push(activity);
  }

  /**
   * Matches by identity, scans from the top and removes only the first match. currentActivity is
   * cleared only when it is this same instance, so it can be null while other activities remain.
   */
  public static void clearCurrentActivity(BaseActivity activity) {
    if (activity == null) {
      return;
    }

    // 清理currentActivity
    if (activity == currentActivity) {
      currentActivity = null;
    }

    // 清理activityStack
    int pos = -1;
    for (int i = activityStack.size() - 1; i >= 0; i--) {
      BaseActivity activityItem = activityStack.get(i);
      if (activityItem == activity) {
        pos = i;
        break;
      }
    }
    if (pos != -1) {
      activityStack.remove(pos);
    }
  }

  /**
   * Unwinds the stack to the first activity whose flag matches, searching from the top, or from
   * the bottom when isReverse is set. Example: with stack A, B (flag X), C, D and isEliminateSelf
   * false, pos becomes 2, so D and C are popped. C is finished, and D, popped first, is pushed
   * back unless isClearMiddleOfOpen is set, which leaves A, B, D. With isEliminateSelf true, B is
   * popped as well.
   */
  public static boolean closeActivityToFlag(
      String flag, boolean isClearMiddleOfOpen, boolean isEliminateSelf, boolean isReverse) {
    if (TextUtils.isEmpty(flag)) {
      return false;
    }

    boolean isFinish = false;
    if (!activityStack.isEmpty()) {
      int size = activityStack.size();

      int pos = -1;
      int i;
      for (i = isReverse ? 0 : size - 1; isReverse ? i < size : i >= 0; i += isReverse ? 1 : -1) {
        BaseActivity activity = activityStack.get(i);
        if (flag.equals(activity.getFlag())) {
          pos = i;
          break;
        }
      }

      // An empty flag, an empty stack or no match returns false and leaves the stack unchanged.
      if (pos == -1) {
        return false;
      }

      // If the match is on top and not eliminated, pos equals size, nothing is popped and true is
      // still returned.
      pos = isEliminateSelf ? pos : pos + 1;

      // Pop 掉不要的activity
      BaseActivity excludeActivity = null;
      for (i = size - 1; i >= pos; i--) {
        BaseActivity activity = activityStack.pop();
        if (activity != null) {
          if (isClearMiddleOfOpen || excludeActivity != null) {
            // 执行销毁
            try {
              activity.finish();
            } catch (Exception e) {
            }
          } else {
            // 排出
            excludeActivity = activity;
          }
        }
      }

      if (excludeActivity != null) {
        activityStack.push(excludeActivity);
      }
      isFinish = true;
    }
    return isFinish;
  }

  /**
   * Requires a successful init. The intent carries the url argument unchanged;
   * FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context such as the one init
   * stores.
   */
  public static void open(Context context, String url) {
    if (!isInit) {
      Log.e("-----------", "SDK未初始化----------");
      return;
    }
    String host = getHost();
    String openUrl = host + config.getAuthUrl();
    try {
      String sdkCode = WoquSdk.getKey();
      String companyId = WoquSdk.getCompanyId();
      String employeeId = WoquSdk.getEmployeeId();
      String token = WoquSdk.getToken();
      // A null identity value or parameter value makes encode throw; the catch below logs it and
      // no activity is started.
      RequestParams requestParams =
          new RequestParams(
              "sdkCode",
              URLEncoder.encode(sdkCode, UTF_8),
              "companyId",
              URLEncoder.encode(companyId, UTF_8),
              "employeeId",
              URLEncoder.encode(employeeId, UTF_8),
              "token",
              URLEncoder.encode(token, UTF_8),
              "url",
              URLEncoder.encode(url, UTF_8),
              "apiType",
              "json");
      if (getIsExemptLogin()) {
        requestParams.put("test", true);
      }
      Map<String, String> parameters = parameters();
      if (parameters != null) {
        Set<Map.Entry<String, String>> entries = parameters.entrySet();
        for (Map.Entry<String, String> entry : entries) {
          String key = entry.getKey();
          String value = entry.getValue();
          String encodeValue = URLEncoder.encode(value, UTF_8);
          requestParams.put(key, encodeValue);
        }
      }
      Intent intent = new Intent(context, WebViewActivity.class);
      intent.putExtra("url", url);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (Exception e) {
      Log.e("---", e.getMessage());
    }
  }

  /**
   * These delegate to config or callback, which stay null until init succeeds, so calling them
   * earlier throws NullPointerException.
   */
  public static String getKey() {
    return config.getKey();
  }

  public static String getHost() {
    return config.getHost();
  }

  public static String getCompanyId() {
    return callback.companyId();
  }

  public static String getEmployeeId() {
    return callback.employeeId();
  }

  public static String getToken() {
    return callback.token();
  }

  public static Map<String, String> headers() {
    return callback.headers();
  }

  public static Map<String, String> parameters() {
    return callback.parameters();
  }

  public static void errorCallback(){
    callback.errorCallback();
  }

  public static void locationCallback(WQJSCallBack wqjsCallBack) {
    callback.locationCallback(wqjsCallBack);
  }

  public static void setIsExemptLogin(boolean isTest) {
    isExemptLogin = isTest;
  }

  public static WoquConfig getConfig() {
    return config;
  }


  public static boolean getIsExemptLogin() {
    return isExemptLogin;
  }

  public static boolean isNeedNewTask() {
    return needNewTask;
  }

  public static void setNeedNewTask(boolean needNewTask) {
    WoquSdk.needNewTask = needNewTask;
  }

  /**
   * Null or empty names are ignored; null values are stored.
   */
  public static void syncCookie(String name,String value){
    if (!TextUtils.isEmpty(name)){
      cookieMap.put(name,value);
    }
  }

  private static String getAbsoluteUrl(String relativeUrl) {
    return relativeUrl.startsWith(WoquConst.HTTP_PROTOCOL)
        || relativeUrl.startsWith(WoquConst.HTTPS_PROTOCOL)
        ? relativeUrl
        : getHost() + relativeUrl;
  }
}
