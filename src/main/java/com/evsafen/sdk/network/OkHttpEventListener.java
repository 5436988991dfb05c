/*
 * OkHttp EventListener that records per-call timing and network context, then logs it when the
 * call ends or fails. callStart creates an OkHttpRequestModel for each call not filtered by
 * ignoreUrls, stores the start as wall-clock milliseconds and copies network facts from
 * NetworkManager. Every later event looks the model up in the static logMap and stores its own
 * time as milliseconds elapsed since callStart. callEnd and callFailed both call send, which
 * removes the model, emits an http_metrics entry built by httpMetrics, then logs the whole model
 * as JSON. For calls with no model (ignored URLs, or already sent), every callback returns early.
 */
package com.evsafen.sdk.network;

import android.os.Build;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.JsonUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.ObjectMapperProvider;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpEventListener extends EventListener {

    private static final String TAG = "okhttp_log";
    /**
     * Static, so all listener instances share one map keyed by Call. An entry lives from callStart
     * until send removes it.
     */
    protected static Map<Call, OkHttpRequestModel> logMap = new ConcurrentHashMap<>();
    /**
     * Optional; when null, no DNS recording is done and fromHttpDns is logged as false.
     */
    private EvsafenDns dns;

    private ClientGetter clientGetter;

    public OkHttpEventListener(EvsafenDns dns) {
        this.dns = dns;
    }

    public OkHttpEventListener(EvsafenDns dns, ClientGetter clientGetter) {
        this(dns);
        this.clientGetter = clientGetter;
    }

    public interface ClientGetter {
        OkHttpClient getClient();
    }

    @Override
    public void callStart(Call call) {
        Request request = call.request();
        HttpUrl httpUrl = request.url();
        // Ignored calls get no model, which turns every later event for them into a no-op.
        if (ignoreUrls(httpUrl)) {
            return;
        }
        OkHttpRequestModel model = new OkHttpRequestModel();
        model.callStart = System.currentTimeMillis();
        model.url = httpUrl.toString();

        RequestBody requestBody = request.body();
        // Request header size is recorded only when there is a body. contentLength() reports -1
        // for an unknown length; if it throws IOException, the error is logged and the remaining
        // request fields stay unset.
        if (null != requestBody) {
            try {
                model.requestContentLength = requestBody.contentLength();
                MediaType mediaType = requestBody.contentType();
                if (mediaType != null) {
                    model.requestContentType = mediaType.toString();
                }
                Headers headers = request.headers();
                if (null != headers) {
                    model.requestHeaderLength = headers.byteCount();
                }
            } catch (IOException e) {
                Log.i(TAG, ErrorStackUtil.getCrashStack(e));
            }
        }

        // The model goes into the map before the network fields are filled; the lines below mutate
        // the same object.
        logMap.put(call, model);

        // A non-empty network type counts as connected, so the IP and, on API 21 and above, the
        // DNS, subnet mask and gateway are copied from NetworkManager's cache.
        String type = (String) NetworkManager.getInstance().getValue(NetworkEnum.NetType);
        model.netType = type;
        if (!TextUtils.isEmpty(type)) {
            model.ip = (String) NetworkManager.getInstance().getValue(NetworkEnum.IP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                model.dns = (String) NetworkManager.getInstance().getValue(NetworkEnum.DNS);
                model.subnetMask = (String) NetworkManager.getInstance().getValue(NetworkEnum.SubnetMask);
                model.gateway = (String) NetworkManager.getInstance().getValue(NetworkEnum.GateWay);
            }
        }
        // Wireless details are captured only when the type string is exactly "WiFi".
        if ("WiFi".equals(type)) {
            model.ssid = (String) NetworkManager.getInstance().getValue(NetworkEnum.SSID);
            model.bssid = (String) NetworkManager.getInstance().getValue(NetworkEnum.BSSID);
            model.rssi = (int) NetworkManager.getInstance().getValue(NetworkEnum.RSSI);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        // Pairs with the fromHttpDns read in dnsEnd; both calls are skipped when no dns was
        // supplied.
        if (dns != null) {
            dns.recordDns();
        }
        // Example: with callStart at 1 000 000 and dnsStart firing at 1 000 012, this stores 12.
        model.dnsStart = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.fromHttpDns = dns != null && dns.fromHttpDns();
        // Stored as the list's toString form, holding every resolved address.
        model.targetIp = inetAddressList.toString();
        model.dnsEnd = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.connectStart = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void secureConnectStart(Call call) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.secureConnectStart = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.secureConnectEnd = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.connectEnd = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        // Set in place of connectEnd when an attempt fails, and httpMetrics prefers it for the
        // reported connectEnd. Each callback overwrites its field, so repeated attempts keep the
        // latest offset.
        model.connectFailed = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.connectionAcquired = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.connectionReleased = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void requestHeadersStart(Call call) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.requestHeadersStart = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.requestHeadersEnd = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void requestBodyStart(Call call) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.requestBodyStart = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.requestBodyEnd = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void responseHeadersStart(Call call) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.responseHeadersStart = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.code = response.code();
        // Location is kept only for redirect responses.
        if (response.isRedirect()) {
            model.location = response.header("Location");
        }
        // Content-Length is stored as the raw header string and parsed only in httpMetrics; a
        // missing header leaves it null.
        model.contentLength = response.header("Content-Length");
        model.contentType = response.header("Content-Type");
        model.responseHeadersEnd = System.currentTimeMillis() - model.callStart;
        Headers headers = response.headers();
        if (null != headers) {
            model.responseHeaderLength = headers.byteCount();
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.responseBodyStart = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.responseBodyEnd = System.currentTimeMillis() - model.callStart;
    }

    @Override
    public void callEnd(Call call) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.callEnd = System.currentTimeMillis() - model.callStart;
        // send removes the model, so whichever of callEnd or callFailed arrives first is the only
        // one that logs.
        send(call);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        OkHttpRequestModel model = logMap.get(call);
        if (model == null) {
            return;
        }
        model.callFailed = System.currentTimeMillis() - model.callStart;
        model.errorMessage = ioe.getMessage();
        send(call);
    }

    /**
     * httpMetrics runs before the model is serialized. If it throws, the model log is skipped and
     * send_error is logged instead; if serialization throws, the metrics entry has already been
     * written.
     */
    protected void send(Call call) {
        OkHttpRequestModel model = logMap.remove(call);
        if (model == null) {
            return;
        }
        try {
            HttpUrl httpUrl = call.request().url();
            httpMetrics(model, httpUrl.host(), httpUrl.encodedPath());
            Log.u(TAG, ObjectMapperProvider.getObjectMapper().writeValueAsString(model));
        } catch (Throwable error) {
            Log.u(TAG + "_error", "send_error", error);
        }
    }

    public boolean ignoreUrls(HttpUrl httpUrl) {
        if ("119.29.29.29".equals(httpUrl.host())) {
            return true;
        }

        HttpUrl wmonitorUrl = UELogHelper.getInstance().getHttpUrl();
        if (httpUrl.toString().startsWith(wmonitorUrl.toString())) {
            return true;
        }

        if (httpUrl.encodedPath().startsWith("/stat/app/log")) {
            return true;
        }
        return false;
    }

    private void httpMetrics(OkHttpRequestModel model, String host, String path) {
        JSONObject entry_detail = new JSONObject();
        JSONObject extra = new JSONObject();
        // hdns is 1 only when fromHttpDns is true. If it is false, or null because no dnsEnd event
        // fired, the value is 0.
        JsonUtil.putKVsIgnoreNull(extra,
                "hdns", null != model.fromHttpDns && model.fromHttpDns ? 1 : 0,
                "type", model.netType,
                "rssi", model.rssi,
                "ssid", model.ssid);
        // start is an absolute wall-clock time and every other timing is an offset from it.
        // firstNotNull picks the more specific stage: a GET with no body has no requestBodyEnd, so
        // reqEnd takes requestHeadersEnd, and a failed call reports callFailed as end.
        // bodyReceived comes from the parsed Content-Length header and is null when the header is
        // absent.
        JsonUtil.putKVsIgnoreNull(entry_detail,
                "host", host,
                "path", path,
                "start", model.callStart,
                "dnsStart", model.dnsStart,
                "dnsEnd", model.dnsEnd,
                "connectStart", model.connectStart,
                "sslStart", model.secureConnectStart,
                "sslEnd", model.secureConnectEnd,
                "connectEnd", firstNotNull(model.connectFailed, model.connectEnd),
                "reqStart", model.requestHeadersStart,
                "reqEnd", firstNotNull(model.requestBodyEnd, model.requestHeadersEnd),
                "resStart", model.responseHeadersStart,
                "resEnd", firstNotNull(model.responseBodyEnd, model.responseHeadersEnd),
                "end", firstNotNull(model.callFailed, model.callEnd),
                "code", model.code,
                "error", model.errorMessage,
                "headerSent", model.requestHeaderLength,
                "bodySent", model.requestContentLength,
                "bodyReceived", TextUtils.isEmpty(model.contentLength) ? null : Long.parseLong(model.contentLength),
                "headerReceived", model.responseHeaderLength,
                "extra", extra);

        JSONObject jsonObject = new JSONObject();
        JsonUtil.putKVsIgnoreNull(jsonObject,
                "entry_key", "http_metrics",
                "entry_detail", entry_detail);
        Log.u(jsonObject);
    }

    /**
     * Returns the first non-null argument in order, or null when all are null or the array itself
     * is null.
     */
    private Object firstNotNull(Object... objects) {
        if (objects == null) {
            return null;
        }
        for (Object o : objects) {
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    private int getDnsCnt(String result) {
        if (result == null) {
            return 0;
        }
        return (result.split("\\.").length + 1) / 4;
    }

    /**
     * NON_NULL makes Jackson drop fields whose events never fired, so the logged JSON holds only
     * the stages that happened.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class OkHttpRequestModel {

        /**
         * The only absolute timestamp; the other Long timing fields are millisecond offsets from
         * it.
         */
        public Long callStart;
        public Long dnsStart;
        public Long dnsEnd;
        public Long connectStart;
        public Long secureConnectStart;
        public Long secureConnectEnd;
        public Long connectEnd;
        public Long connectFailed;
        public Long connectionAcquired;
        public Long connectionReleased;
        public String ip;
        public String dns;
        public String subnetMask;
        public String gateway;
        public String bssid;
        public String ssid;
        public Integer rssi;
        public Boolean fromHttpDns;
        public String netType;
        public String targetIp;
        public Long requestHeadersStart;
        public Long requestHeadersEnd;
        public Long requestHeaderLength;
        public Long requestBodyStart;
        public Long requestBodyEnd;
        public String url;
        public Long requestContentLength;
        public String requestContentType;
        public String location;
        public Integer code;
        public Long responseHeadersStart;
        public Long responseHeadersEnd;
        public Long responseHeaderLength;
        public Long responseBodyStart;
        public Long responseBodyEnd;
        public Long callEnd;
        public Long callFailed;
        public String errorMessage;
        public String contentType;
        public String contentLength;

    }
}
