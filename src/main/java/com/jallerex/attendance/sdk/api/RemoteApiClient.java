/*
 * Sends HTTP POST requests through one shared AsyncHttpClient and turns the server's JSON reply
 * into typed results for a ResponseHandler. init must run first: it sets the common headers,
 * attaches a persistent cookie store that is also handed to WebViewUtils, and keeps the Context
 * used for error strings. The uploadImage overloads build multipart params with a "file" part and
 * call the private post. post applies any system proxy, moves query parameters from the URL into
 * the params, makes the URL absolute and parses the reply. A result of 0 has its data URL-decoded
 * and converted with Gson; other results pass the server's message to onFailure.
 */
package com.jallerex.attendance.sdk.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.jallerex.attendance.sdk.R;
import com.jallerex.attendance.sdk.utils.Installation;
import com.jallerex.attendance.sdk.utils.ToastUtils;
import com.jallerex.attendance.sdk.utils.WebViewUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 服务器接口
 *
 */
public class RemoteApiClient {

    /**
     * Set by init and used for localized error messages, so any failure path before init has no
     * context to read strings from.
     */
    private static Context CONTEXT;

    // 保留SSL证书校验
    public static final AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
    private static PersistentCookieStore cookieStore = null;

    private RemoteApiClient() {
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        client.addHeader("Charset", "UTF-8");
        client.addHeader("Invoke-Type", "ajax");
        client.addHeader("Client-Type", "android");
        client.addHeader("Client-Model", Build.BRAND + " " + Build.MODEL);
        client.addHeader("Client-OS", Build.VERSION.RELEASE);
        client.addHeader("Client-UUID", Installation.id());
        cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
        WebViewUtils.syncCookieToHttp(cookieStore);

        CONTEXT = context;
    }

    public static void logout() {
        // Before init there is no store, so logout does nothing.
        if (cookieStore != null) {
            cookieStore.clear();
        }
    }

    interface Api {
        String uploadImage = "/app/workflow/upload.htm";

    }

    /**
     * 上传图片
     *
     * @param url
     * @param file
     * @param params
     * @param responseHandler
     */
    public static void uploadImage(String url, File file, Map<String, Object> params, ResponseHandler<Map<String, Object>> responseHandler) {
        // An empty or null url falls back to the default upload path.
        url = TextUtils.isEmpty(url) ? Api.uploadImage : url;
        RequestParams requestParams = new RequestParams();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                requestParams.put(key, params.get(key));
            }
        }
        try {
            requestParams.put("file", file);
        } catch (FileNotFoundException e) {
            // A missing file is reported through the handler and no request is sent.
            responseHandler.onFailure(CONTEXT.getString(R.string.error_image_file_not_exist));
            return;
        }
        // The anonymous TypeToken subclass keeps the generic Map type, so Gson returns a Map
        // rather than raw text.
        post(url, requestParams, responseHandler, new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    public static void uploadImage(String url, File file, ResponseHandler<Map<String, Object>> responseHandler) {
        uploadImage(url, file, null, responseHandler);
    }

    public static void uploadImage(File file, ResponseHandler<Map<String, Object>> responseHandler) {
        uploadImage(null, file, responseHandler);
    }

    public static <T> void post(String url, RequestParams params, ResponseHandler<T> responseHandler, Type type) {
        // Both public overloads pass showMessage as false, so the server message is never toasted
        // on success through them.
        post(url, params, responseHandler, type, null, false);
    }

    public static <T> void post(String url, RequestParams params, ResponseHandler<T> responseHandler, Class<T> clazz) {
        post(url, params, responseHandler, null, clazz, false);
    }

    @SuppressWarnings("unchecked")
    private static <T> void post(String url, RequestParams params, final ResponseHandler<T> responseHandler, final Type type, final Class<T> clazz, boolean showMessage) {

        // An empty url returns without calling the handler at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // A JVM proxy setting is applied to the shared client; a port that is not a number is
        // ignored.
        if(!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)){
            try {
                client.setProxy(proxyHost, Integer.parseInt(proxyPort));
            } catch (Exception e) {
            }
        }
        // 把url中的查询参数转为请求参数
        try {
            // For "/a.htm?x=1&y=&z=2" the params gain x=1 and z=2, "y=" is skipped because its '='
            // is last, and the url becomes "/a.htm"; a url ending in "?" is left unchanged.
            int qp = url.indexOf("?");
            if (qp != -1 && qp < url.length() - 1) {
                String[] parts = url.substring(qp + 1).split("&");
                if (parts.length > 0) {
                    for (String part : parts) {
                        if (!TextUtils.isEmpty(part)) {
                            int ep = part.indexOf("=");
                            if (ep != -1 && ep != part.length() - 1) {
                                if (params == null) {
                                    params = new RequestParams();
                                }
                                params.put(part.substring(0, ep), part.substring(ep + 1));
                            }
                        }
                    }
                }
                url = url.substring(0, qp);
            }

        } catch (Exception e) {
        }

        try {

            client.post(getAbsoluteUrl(url), params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A missing "result", "message" or "data" field throws and ends in the
                        // data-analysis failure below.
                        int result = response.getInt("result");
                        String message = response.getString("message");
                        if (result == 0) {
                            Object dataObj = response.getString("data");
                            try {
                                // Decoding turns "a%20b" into "a b"; if decoding throws, the raw
                                // text is kept.
                                String decode = URLDecoder.decode((String) dataObj, "UTF-8");
                                dataObj = decode;
                            } catch (Exception e) {
                            }

                            // type takes precedence over clazz; String.class keeps the decoded
                            // text, Void.class and no target give null.
                            if (type != null) {
                                dataObj = new Gson().fromJson((String) dataObj, type);
                            } else if (clazz != null) {
                                if (clazz == String.class) {

                                } else if (clazz == Void.class) {
                                    dataObj = null;
                                } else {
                                    dataObj = new Gson().fromJson((String) dataObj, clazz);
                                }
                            } else {
                                dataObj = null;
                            }

                            if (showMessage) {
                                ToastUtils.showLongToast(message);
                            }
                            // An exception thrown by the caller's onSuccess is caught below and
                            // reported to the same handler as a data-analysis failure.
                            responseHandler.onSuccess((T) dataObj);
                        } else {
                            responseHandler.onFailure(message);
                        }
                    } catch (Exception e) {
                        responseHandler.onFailure(CONTEXT.getString(R.string.error_network_data_analysis));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Status 0 means no HTTP status was received and maps to the connection error;
                    // a non-zero status with a null throwable calls no handler method.
                    if (statusCode == 0) {
                        responseHandler.onFailure(CONTEXT.getString(R.string.error_network_connection_unavailable));
                    } else if (throwable != null) {
                        responseHandler.onFailure(CONTEXT.getString(R.string.error_network_data_analysis));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Text-body failures are routed to the JSON overload with no body, so both
                    // share the same status handling.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        } catch (Exception e) {
            // If the post call itself throws, only a toast is shown and the handler is not called.
            ToastUtils.showShortToast(CONTEXT.getString(R.string.REQUEST_ERROR));
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // Full http and https URLs are used as given; anything else gets the fixed string prefix.
        if(relativeUrl.startsWith("http://") || relativeUrl.startsWith("https://")){
            return relativeUrl;
        }
        return "16842792" + relativeUrl;
    }

    public interface ResponseHandler<T> {
        void onFailure(String message);

        /**
         * onSuccess may throw; post catches that and turns it into an onFailure call.
         */
        void onSuccess(T data) throws Exception;
    }
}
