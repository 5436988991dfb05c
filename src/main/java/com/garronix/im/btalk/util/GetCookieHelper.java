/*
 * Fetches login cookies from the user center and writes them into the WebView CookieManager for
 * every configured domain. unifyCookie is the entry point: it lets only one request run at a time,
 * calls getCookie with the session token and device id, and on success runs setCookie, records the
 * sync time and logs masked cookie values. On failure it retries on the main handler with a
 * growing delay. The flag, the retry counter and the pending retry Runnable are shared state, and
 * all of them are cleared again on completion.
 */
package com.garronix.im.btalk.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.jsonbean.GetCookieResult;
import com.garronix.im.base.protocol.HttpRequestCallback;
import com.garronix.im.base.protocol.HttpUrlConnectionHandler;
import com.garronix.im.base.protocol.Protocol;
import com.garronix.im.base.protocol.ProtocolCallback;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.DataUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.sharp.android.CookieMonitorManager;
import com.facebook.common.internal.Preconditions;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.MD5Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GetCookieHelper {
    private static final String TAG = "CookieActivityLifecyleCallbacks";

    private static final String TOKEN_COOKIE_TAG = "app_system_token_cookie";

    /**
     * session校验时拼的地址
     */
    private static final String REDIRECT_URL = GlobalEnv.isProduct() ? "https://usercenter.retail-prod.example/" :
            "http://usercenter.retail-beta.example/";

    /**
     * 查看cookie是否在域名规范内
     */
    private static final String[] betaDomains = {".retail-beta.example"};
    private static final String[] prodDomains = {".retail-prod.example", ".retail-im.example"};
    /**
     * Chosen once at class load from GlobalEnv.isProduct. Both setCookie and sendKibanaLog loop
     * over this same list, so the domains written are the domains logged.
     */
    private static final String[] domains = GlobalEnv.isProduct() ? prodDomains : betaDomains;

    /**
     * session校验返回结果的key值
     */
    private static final String DOMAIN = "Domain";
    private static final String PATH = "Path";
    private static final String HTTPONLY = "HttpOnly";

    /**
     * 拼的key时需要设置的属性值
     */
    private static List<String> parms = new ArrayList<>();

    /**
     * 控制强制更新时统一请求
     */
    private static AtomicBoolean flag = new AtomicBoolean(false);

    /**
     * Retry delays in seconds, indexed by the retry count and capped at the last entry. Attempts 0
     * to 5 wait 1, 2, 4, 8, 16 and 32 seconds, and every later attempt keeps waiting 32.
     */
    private static final int[] rs = new int[]{1, 2, 4, 8, 16, 32};

    /**
     * Counts failed attempts since the last completion and picks the entry in rs. It is reset to 0
     * in onCompleted.
     */
    private static final AtomicInteger retryCnt = new AtomicInteger(0);

    static {
        // The order of these adds decides the order in which appendParm writes the attributes.
        // Membership in this list is what keeps these keys out of the plain name=value pairs.
        parms.add(PATH);
        parms.add(DOMAIN);
        parms.add(HTTPONLY);
    }

    /**
     * Holder idiom: the instance is created the first time getInstance touches Holder.
     */
    private static class Holder {
        private static final GetCookieHelper INSTANCE = new GetCookieHelper();
    }

    public static GetCookieHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Starts one cookie sync. A call made while another is in flight returns at once, because the
     * flag stays true until the callback clears it.
     */
    public void unifyCookie(final Context context) {
        if (!flag.compareAndSet(false, true)) {
            return;
        }
        getCookie(new ProtocolCallback.UnitCallback<GetCookieResult>() {
            @Override
            public void onCompleted(GetCookieResult result) {
                // Cookies are written only when ret is true and status equals 0. Any other result,
                // including null, still falls through to the reset below without writing anything.
                if (result != null && result.getRet() && result.getStatus().equals(0)) {
                    List<Map<String, String>> datas = result.getData();
                    Preconditions.checkNotNull(datas);
                    setCookie(datas, context);
                    CookieMonitorManager.getInstance().synchCookieTime();
                    // Stores the sync moment as epoch milliseconds under the cookieTime preference
                    // key.
                    DataUtils.getInstance(context).putPreferences(COOKIE_TIME,
                            new Date().getTime());
                    sendKibanaLog();
                }
                // This reset also runs when the result is null or rejected. Because getCookie
                // reports a parse error through onCompleted(null), a parse error ends the cycle
                // and schedules no retry.
                flag.set(false);
                retryCnt.set(0);
                HandlerProvider.getMainHandler().removeCallbacks(retryRunable);
            }

            @Override
            public void onFailure() {
                flag.set(false);
                // 隔一段时间 再做一次统一cookie
                HandlerProvider.getMainHandler().removeCallbacks(retryRunable);
                // Any pending retry is removed before posting, so at most one delayed retry is
                // queued. With retryCnt at 3, the delay is rs[3] * 1000 = 8000 ms.
                HandlerProvider.getMainHandler().postDelayed(retryRunable,
                        rs[Math.min(retryCnt.getAndIncrement(), rs.length - 1)] * 1000);
            }
        });
    }

    private Runnable retryRunable = new Runnable() {
        @Override
        public void run() {
            // Uses the application context, because the context from the first call is not kept.
            unifyCookie(ApplicationUtil.getContext());
        }
    };

    /**
     * 打印cookie日志到kibana
     * 例如：{"operator_timestamp":"8ba979aa1d66fab2e","operator_sign":"91238bb1ede9d7df48d0f5bfde8902ba",
     * "operator_ticket":"8f6b4b00a5ac3bfcde4a3920b59b8499"}
     */
    private void sendKibanaLog() {
        // For each domain, reads the cookie header sent to https plus that domain and logs only
        // the masked operator fields, never the raw cookie.
        for (String domin : domains) {
            String cookie = CookieManager.getInstance().getCookie("https://" + domin);
            if (cookie != null) {
                Map<String, String> result = filterCookie(cookie);
                Log.u(TOKEN_COOKIE_TAG, JsonUtils.getGson().toJson(result));
            }
        }
    }

    /**
     * 敏感信息加密展示
     */
    private Map<String, String> filterCookie(String cookie) {
        // Splits the header on ';' and keeps only pairs whose trimmed text starts with one of the
        // OPERATOR names. Each kept value is masked by encryption and stored under that name.
        Map<String, String> map = new HashMap<>(4);
        String[] split = cookie.split(";");
        for (String strs : split) {
            String trim = strs.trim();
            for (String operator : OPERATOR) {
                if (trim.startsWith(operator)) {
                    // Skips the name and the '=' after it, so "user_name=bob" yields "bob".
                    String subStr = trim.substring(operator.length() + 1);
                    map.put(operator, encryption(subStr));
                }
            }
        }
        return map;
    }

    private String encryption(String str) {
        // Produces the MD5 of the whole value, then '_', then the value's second half. For
        // "abcdef", length 6 gives substring(3), so the result ends in "_def".
        return MD5Util.MD5(str) + "_" + str.substring(str.length() / 2);
    }

    private static final String[] OPERATOR = new String[]{"operator_ticket", "operator_sign", "user_name",
            "operator_timestamp"};

    private static final String COOKIE_TIME = "cookieTime";

    private static final String URL_PATH = "/usercenter/sso/operator/cookie/auth/v1";

    /**
     * 将获取到的cookie更新到用户地址上
     */
    private void setCookie(List<Map<String, String>> datas, Context context) {
        for (String domian : domains) {
            for (Map<String, String> cookie : datas) {
                String key = appendParm(domian, cookie);
                String vlue = cookie.get(PATH);
                if (vlue == null) {
                    // A cookie without a Path key is set on the domain root.
                    vlue = "/";
                }
                CookieManager.getInstance().setCookie("https://" + domian + vlue, key);
                LogUtil.d(TAG, "cookie  key:  https://" + domian + vlue);
            }
        }
        // From Lollipop on, flush persists the cookies directly. Older versions need
        // CookieSyncManager to be created before sync can be called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * "key=value;Domain=<domain>;Expires=<date>; Path=/; MaxAge=7200; HttpOnly"
     * 将拼好的key返回
     */
    private String appendParm(String domian, Map<String, String> cookie) {
        // Builds one Set-Cookie style string. First come all non-attribute entries as name=value
        // pairs, with the first written bare and the rest preceded by "; ". After them come Path,
        // Domain and HttpOnly in the order of parms.
        boolean isframth = true;
        StringBuffer key = new StringBuffer();
        for (Map.Entry<String, String> entry : cookie.entrySet()) {
            if (!isframth && !parms.contains(entry.getKey())) {
                appendParm(false, key, entry.getKey(), entry.getValue());
            } else if (!parms.contains(entry.getKey())) {
                appendParm(isframth, key, entry.getKey(), entry.getValue());
                isframth = false;
            }
        }
        // Domain is always written and always uses the target domain, never any Domain value the
        // map holds. Path and HttpOnly are written only if the map has them, as "Path=value" and
        // "HttpOnly=value". For {sid=abc, Path=/x} on domain d, the result is "sid=abc; Path=/x;
        // Domain=d".
        for (String parm : parms) {
            if (parm.equals("Domain")) {
                appendParm(isframth, key, parm, domian);
            } else if (cookie.containsKey(parm)) {
                appendParm(isframth, key, parm, cookie.get(parm));
            }
        }
        return key.toString();
    }

    /**
     * When isframth is true, the pair is written with no "; " separator in front of it.
     */
    private void appendParm(boolean isframth, StringBuffer key, String parm, String value) {
        if (!isframth) {
            key.append("; ").append(parm).append("=").append(value);
        } else {
            key.append(parm).append("=").append(value);
        }
    }

    /**
     * 请求获取cookie
     */
    private void getCookie(final ProtocolCallback.UnitCallback<GetCookieResult> callback) {
        // Posts JSON {"redirectURL": REDIRECT_URL} to the user-center cookie endpoint, with the
        // session token and synthetic device id sent as headers.
        Map<String, String> httpHeader = new HashMap<>(2);
        String token = CurrentPreference.getInstance().getSession();
        String deviceID = DeviceInfoUtils.getSyntheticDeviceID();
        // A null or empty token or device id fails right away. In unifyCookie this leads into the
        // same backoff retry as a network error.
        if (token == null || token.equals("") || deviceID == null || deviceID.equals("")) {
            LogUtil.d(TAG, "token  deviceid  数据异常");
            callback.onFailure();
            return;
        }
        httpHeader.put("token", token);
        httpHeader.put("deviceid", deviceID);
        Map<String, String> postdata = new HashMap<>(1);
        // Only the header names are logged, not the token or device id values.
        LogUtil.d(TAG, "header: " + JsonUtils.getGson().toJson(httpHeader.keySet()));
        postdata.put("redirectURL", REDIRECT_URL);
        HttpUrlConnectionHandler.executePostJson(Constants.Config.USERCENTER_HOST + URL_PATH, httpHeader,
                JsonUtils.getGson().toJson(postdata),
                new HttpRequestCallback() {

                    @Override
                    public void onComplete(InputStream inputStream) {
                        GetCookieResult data = null;
                        try {
                            String result = Protocol.parseStream(inputStream);
                            LogUtil.d(TAG, "请求tcookie成功");
                            data = JsonUtils.getGson().fromJson(result, GetCookieResult.class);
                        } catch (Exception e) {
                            LogUtil.d(TAG, "未登陆的状态去请求会解析失败");
                        } finally {
                            // Runs whether or not parsing succeeded, so callers get null when the
                            // body is not valid GetCookieResult JSON.
                            callback.onCompleted(data);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        callback.onFailure();
                        LogUtil.e(TAG, "请求失败", e);
                    }
                });
    }
}
