/*
 * Resolves host names through a native HTTP DNS library and falls back to the system resolver. The
 * static block loads the native libraries. init(Context,int) sets up the native side with the app
 * files directory and a timeout, then registers a connectivity receiver that expires the native
 * cache when the network changes, and only then marks the class initialized. available() also
 * requires the SDK enable flag. Lookups parse the native result as JSON with an "ips" array and an
 * optional "httpDns" flag. Two further helpers resolve through system DNS or fetch a URL, both
 * returning text.
 */
package com.evsafen.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.SdkInitHelper;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.utils.Tick;
import com.evsafen.standardwormpex.initutils.QUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入httpdns解析服务，解析失败时回退到系统dns。
 */

public class HttpDns {
    public static final  String TAG = "HttpDns";

    /**
     * Compile-time switch for log() and Tick timing. log() also stays silent when the environment
     * is production.
     */
    private static final boolean OPEN_LOG = true;

    static {
        // Both libraries are loaded in this order when the class initializes, before any native
        // method can run. A load failure makes class initialization fail.
        QUtil.traceBegin("dnsLoadSo");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("httpdns_adr");
        QUtil.traceEnd();
    }

    private static native String getIps(String host);

    private static native void init(String netCache, int timeOut);

    private static native void addExcludeHost(String[] hosts);

    private static native void expireAllCache();

    private static native void removeExcludeHost(String[] hosts);


    /**
     * Set only at the end of init(Context,int), after the receiver is registered.
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Time of the last cache expiry. It is written from the receiver and drives the 5 second
     * throttle.
     */
    private static long lastChangeTime = 0;

    public static void init(Context context, int timeOutSecond) {
        init(context.getFilesDir().getAbsolutePath(), timeOutSecond);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final long currentTimeMillis = System.currentTimeMillis();
                // Expire the dns cache on network change, at most once every 5 seconds
                if (currentTimeMillis - lastChangeTime > 5 * 1000){
                    lastChangeTime = currentTimeMillis;
                    // The native expiry runs on its own thread so the receiver's onReceive does
                    // not wait on it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long time1 = System.currentTimeMillis();
                            expireAllCache();
                            long time2 = System.currentTimeMillis();
                            log("expireAllCache time:" + (time2 - time1));
                        }
                    }).start();
                }
            }
        }, intentFilter);
        isInit.set(true);
    }

    public static boolean available(){
        return isInit.get() && SdkInitHelper.sHttpDnsEnable;
    }

    /**
     * Converts the list to an array for the native call. A null list throws NullPointerException.
     */
    public static void addExcludeHost(List<String> hosts){
        addExcludeHost(hosts.toArray(new String[0]));
    }

    public static void removeExcludeHost(List<String> hosts){
        removeExcludeHost(hosts.toArray(new String[0]));
    }

    /**
     * Joins the arguments with no separator.
     */
    private static void log(Object... log){
        if (OPEN_LOG && !GlobalEnv.isProduct()) {
            StringBuilder sb = new StringBuilder();
            for (Object str : log) {
                sb.append(str);
            }
            Log.d(TAG, sb.toString());
        }
    }

    public static HttpDnsIP getIpListByHost(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }
        log("开始请求dns:", hostname);
        Tick tick = null;
        // The Tick is created and ended under the same constant, so end is never called on null.
        if(OPEN_LOG) tick = new Tick(TAG ,true);
        String result = getIps(hostname);
        if(OPEN_LOG) tick.end("getIpListByHost:hostName=%s,result=%s", hostname, result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray ips = jsonObject.optJSONArray("ips");
            if (ips == null){
                return new HttpDnsIP(Arrays.asList(InetAddress.getAllByName(hostname)), false);
            }
            if (ips.length() == 0){
                return new HttpDnsIP(Arrays.asList(InetAddress.getAllByName(hostname)), false);
            }
            List<InetAddress> addresses = new ArrayList<>();
            for (int i = 0; i < ips.length(); i++) {
                // If any single entry fails to resolve, the catch below discards the whole list
                // and uses the system resolver.
                addresses.add(InetAddress.getByName(ips.getString(i)));
            }
            return new HttpDnsIP(addresses, jsonObject.optBoolean("httpDns", false));
        } catch (Exception e){
            e.printStackTrace();
            return new HttpDnsIP(Arrays.asList(InetAddress.getAllByName(hostname)), false);
        }
    }


    /**
     * Returns the first IP string or null. Unlike getIpListByHost, it does not fall back to system
     * DNS.
     */
    public static String getIPByHost(String hostname){
        if (hostname == null)
            return null;
        log("开始请求dns:", hostname);
        Tick tick = null;
        if(OPEN_LOG) tick = new Tick(TAG ,true);
        String result = getIps(hostname);
        if(OPEN_LOG) tick.end("getIPByHost:hostName=%s,result=%s", hostname, result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray ips = jsonObject.optJSONArray("ips");
            if (ips == null || ips.length() == 0){
                return null;
            }

            return ips.getString(0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getLocalDnsFromDomainName(String hostName){
        log("localdns开始请求：", hostName);
        try {
            InetAddress[] inetAddresses = InetAddress.getAllByName(hostName);
            StringBuilder result = new StringBuilder();
            if(inetAddresses != null){
                for (InetAddress inetAddress : inetAddresses){
                    result.append(inetAddress.getHostAddress()).append(";");
                }
            }
            log("localdns请求：", hostName, "结果为:", result.toString());
            return result.toString();
        } catch (Exception e){
            e.printStackTrace();
        }
        log("localdns请求：", hostName, "失败");
        return "";
    }

    /**
     * Makes a plain GET through the shared OkHttp client. Returns the body text on a successful
     * response, otherwise "".
     */
    public static String getHttpDnsFromUrl(String url){
        log("httpdns开始请求：", url);
        Response response = null;
        try {
            response = OkHttpClientProvider.getOkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            ResponseBody body;
            if (response.isSuccessful() && (body = response.body()) != null){
                String result = body.string();
                log("httpdns请求：", url, "结果为:", result);
                return result;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The response is closed on every path, including after the body has been read.
            if (response != null){
                response.close();
            }
        }
        log("httpdns请求：", url, "失败");
        return "";
    }

    /**
     * fromDns tells whether the addresses came from HTTP DNS, as the native flag reports, rather
     * than from the system fallback.
     */
    public static class HttpDnsIP{
        public final List<InetAddress> addresses;
        public final boolean fromDns;

        public HttpDnsIP(List<InetAddress> addresses, boolean fromDns) {
            this.addresses = addresses;
            this.fromDns = fromDns;
        }
    }
}
