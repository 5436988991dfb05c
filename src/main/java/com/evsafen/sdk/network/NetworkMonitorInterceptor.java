/*
 * OkHttp interceptor that times each request and reports it through WmonitorUtils.average under a
 * single metric name. intercept measures wall-clock time around chain.proceed and hands the
 * request, response or failure to saveMonitorLog, which posts the report-building work to the main
 * thread via HandlerProvider. Fast successful requests report only a basic extra object; failures
 * and slow responses also get an error object with diagnostics. Callers can attach a free-text
 * note with putExtraMessage; it travels in the request's tags and is read back when the report is
 * built.
 */
package com.evsafen.sdk.network;

import android.text.TextUtils;

import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.NetworkUtils;
import com.evsafen.sdk.utils.WiFiUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMonitorInterceptor implements Interceptor {

    public static final String METRIC_NAME = "network_request_duration";
    private static final String NETWORK_MONITOR_EXTRA_TAG = "network";

    @Override
    public Response intercept(Chain chain) throws IOException {
        long startTime = System.currentTimeMillis();
        Request request = chain.request();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            saveMonitorLog(request, null, e, -1);
            throw e;
        }
        long duration = System.currentTimeMillis() - startTime;
        // Uses response.request(), the request as it reached the end of the chain, rather than the
        // one originally passed in.
        saveMonitorLog(response.request(), response, null, duration);
        return response;
    }

    /**
     * The tag is keyed by ExtraMessage.class, so a second call on the same builder replaces the
     * first. Null or empty text adds nothing.
     */
    public static void putExtraMessage(Request.Builder builder, String extraMessage) {
        if (TextUtils.isEmpty(extraMessage)) {
            return;
        }
        builder.tag(ExtraMessage.class, new ExtraMessage(extraMessage));
    }

    private static void saveMonitorLog(final Request request, final Response response,
                                       final Exception e, final long duration) {
        // Requests to the log upload URL are not monitored, so uploading reports does not create
        // further reports.
        if (request.url().equals(UELogHelper.getInstance().getHttpUrl())) {
            return;
        }

        final String host = request.url().host();
        // The host is read before posting, but the rest of the request and the network state are
        // read when the Runnable runs on the main thread.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String requestUrl = host + request.url().encodedPath();

                //网络类型
                String networkType;
                // Maps the integer network code to a label; any code not listed becomes "UNKNOWN".
                int netTypeInt = NetworkUtils.getCurrentNetType();
                switch (netTypeInt) {
                    case NetworkUtils.NET_NULL:
                        networkType = "NULL";
                        break;
                    case NetworkUtils.NET_WIFI:
                        networkType = "WIFI";
                        break;
                    case NetworkUtils.NET_2G:
                        networkType = "2G";
                        break;
                    case NetworkUtils.NET_3G:
                        networkType = "3G";
                        break;
                    case NetworkUtils.NET_4G:
                        networkType = "4G";
                        break;
                    default:
                        networkType = "UNKNOWN";
                        break;
                }
                JSONObject extra = new JSONObject();
                try {
                    extra.put("url", requestUrl);
                    extra.put("networkType", networkType);
                    if (null != response) {
                        extra.put("code", response.code());
                    }
                    ExtraMessage extraMessage = request.tag(ExtraMessage.class);
                    if (null != extraMessage) {
                        extra.put("extraMessage", extraMessage);
                    }
                } catch (JSONException ignored) {}
                // Successful requests taking 200 ms or less are reported without an error object.
                // For example, a 150 ms success returns here, while a 350 ms success continues and
                // sends an error object holding only the query and, on WiFi, the SSID and RSSI. A
                // failure always continues, because e is set.
                if (null == e && duration <= 200) {
                    WmonitorUtils.average(METRIC_NAME, duration, extra, null);
                    return;
                }
                JSONObject error = new JSONObject();
                if (null != e) {
                    try {
                        error.put("errMessage", e.getMessage());
                        StackTraceElement[] stackTrackElements;
                        try {
                            stackTrackElements = e.getStackTrace();
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                            stackTrackElements = new StackTraceElement[0];
                        }
                        // Joins the frames one per CRLF-terminated line, or uses placeholder text
                        // when the trace is empty.
                        StringBuilder stackTrace = new StringBuilder();
                        if (stackTrackElements.length > 0) {
                            for (StackTraceElement stackTraceElement : stackTrackElements) {
                                stackTrace.append(stackTraceElement.toString()).append("\r\n");
                            }
                        } else {
                            stackTrace.append("no stacktrace");
                        }
                        error.put("errStackTrace", stackTrace.toString());
                    } catch (JSONException ignored) {}
                }
                try {
                    error.put("query", request.url().encodedQuery());
                    // SSID and RSSI are added only when the network type resolved to "WIFI".
                    if ("WIFI".equals(networkType)) {
                        error.put("ssid", "" + WiFiUtils.getSSID(ApplicationUtil.getApplication()));
                        error.put("rssi", WiFiUtils.getRssi(ApplicationUtil.getApplication()));
                    }
                } catch (JSONException ignored) {}

                WmonitorUtils.average(METRIC_NAME, duration, extra, error);
            }
        });
    }

    private static class ExtraMessage {

        private final String message;

        private ExtraMessage(String message) {
            this.message = message;
        }

        /**
         * Returns the raw message, so putting the tag into the JSON object yields the note text.
         */
        @Override
        public String toString() {
            return message;
        }
    }
}
