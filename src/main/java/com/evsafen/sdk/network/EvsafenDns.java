package com.evsafen.sdk.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * OkHttp's DNS through HttpDns while it is available, else the system DNS. Per thread it notes
 * whether the last lookup after recordDns came from HttpDns.
 */
public class EvsafenDns implements Dns {
    private final ThreadLocal<Boolean> mFromHttpDns = new ThreadLocal<>();

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (HttpDns.available()) {
            HttpDns.HttpDnsIP ip = HttpDns.getIpListByHost(hostname);
            mFromHttpDns.set(ip.fromDns);
            return ip.addresses;
        }
        mFromHttpDns.set(false);
        return Dns.SYSTEM.lookup(hostname);
    }

    public void recordDns() {
        mFromHttpDns.set(false);
    }

    public boolean fromHttpDns() {
        Boolean from = mFromHttpDns.get();
        return from != null && from;
    }
}
