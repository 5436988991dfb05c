// Stand-in for libhttpdns_adr (with libgnustl_shared), the native HTTP DNS resolver behind
// HttpDns, and the HTTP DNS server it asks: a Robolectric shadow of its natives. There is no HTTP
// DNS server here, so a host is resolved by the system resolver, within the time-out given to
// init, and its addresses are kept until expireAllCache. getIps answers as the native does:
// {"ips":[...],"httpDns":false} (false: the answer did not come from an HTTP DNS server); an
// excluded host, a host that does not resolve, or a call before init gets an empty "ips".
package com.evsafen.sdk.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Implements(HttpDns.class)
public class ShadowHttpDns {

    private static final Object LOCK = new Object();
    private static final Map<String, List<String>> sCache = new HashMap<>();
    private static final Set<String> sExcluded = new HashSet<>();
    private static String sCacheDir;
    private static int sTimeOutSeconds;

    @Resetter
    public static void reset() {
        synchronized (LOCK) {
            sCache.clear();
            sExcluded.clear();
            sCacheDir = null;
            sTimeOutSeconds = 0;
        }
    }

    @Implementation
    protected static void init(String netCache, int timeOut) {
        synchronized (LOCK) {
            sCacheDir = netCache;
            sTimeOutSeconds = timeOut;
        }
    }

    @Implementation
    protected static String getIps(String host) {
        List<String> ips = Collections.emptyList();
        boolean ask;
        int timeOut;
        synchronized (LOCK) {
            ask = sCacheDir != null && host != null && !sExcluded.contains(host);
            timeOut = sTimeOutSeconds;
            if (ask && sCache.containsKey(host)) {
                ips = sCache.get(host);
                ask = false;
            }
        }
        if (ask) {
            ips = resolve(host, timeOut);
            if (!ips.isEmpty()) {
                synchronized (LOCK) {
                    sCache.put(host, ips);
                }
            }
        }
        try {
            return new JSONObject().put("ips", new JSONArray(ips)).put("httpDns", false).toString();
        } catch (JSONException e) {
            return "{\"ips\":[]}";
        }
    }

    @Implementation
    protected static void addExcludeHost(String[] hosts) {
        if (hosts == null) {
            return;
        }
        synchronized (LOCK) {
            sExcluded.addAll(Arrays.asList(hosts));
            for (String host : hosts) {
                sCache.remove(host);
            }
        }
    }

    @Implementation
    protected static void removeExcludeHost(String[] hosts) {
        if (hosts == null) {
            return;
        }
        synchronized (LOCK) {
            sExcluded.removeAll(Arrays.asList(hosts));
        }
    }

    @Implementation
    protected static void expireAllCache() {
        synchronized (LOCK) {
            sCache.clear();
        }
    }

    private static List<String> resolve(final String host, int timeOutSeconds) {
        FutureTask<InetAddress[]> task = new FutureTask<>(new Callable<InetAddress[]>() {
            @Override
            public InetAddress[] call() throws Exception {
                return InetAddress.getAllByName(host);
            }
        });
        Thread thread = new Thread(task, "HttpDns-resolve");
        thread.setDaemon(true);
        thread.start();
        List<String> ips = new ArrayList<>();
        try {
            InetAddress[] addresses = timeOutSeconds > 0 ? task.get(timeOutSeconds, TimeUnit.SECONDS) : task.get();
            for (InetAddress address : addresses) {
                ips.add(address.getHostAddress());
            }
        } catch (ExecutionException | TimeoutException e) {
            task.cancel(true);
        } catch (InterruptedException e) {
            task.cancel(true);
            Thread.currentThread().interrupt();
        }
        return ips;
    }
}
