package com.evsafen.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facts of the current network. Getters never answer null: "" (or 0, or an empty list) when the
 * fact is not known.
 */
public class NetworkUtils {
    public static final int NET_NULL = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_OTHER = 5;

    private static ConnectivityManager cm(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The kind of the active network: 0 none, 1 wifi, 2/3/4 for 2G/3G/4G mobile, 5 other
     * (ethernet, 5G, ...).
     */
    public static int getCurrentNetType() {
        Context context = ApplicationUtil.getContext();
        if (context == null) {
            return NET_NULL;
        }
        NetworkInfo info = cm(context).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NULL;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (mobileGeneration(info.getSubtype())) {
                case "2G": return NET_2G;
                case "3G": return NET_3G;
                case "4G": return NET_4G;
                default: return NET_OTHER;
            }
        }
        return NET_OTHER;
    }

    /**
     * The active network's name: "WIFI", "ETHERNET", "2G"/"3G"/"4G"/"5G"/"MOBILE", other type
     * names as Android gives them; "" when not connected.
     */
    public static String getCurrentNetType(Context context) {
        NetworkInfo info = cm(context).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case ConnectivityManager.TYPE_MOBILE:
                return mobileGeneration(info.getSubtype());
            default:
                return info.getTypeName() == null ? "OTHER" : info.getTypeName();
        }
    }

    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /**
     * The first non-loopback address of an interface that is up (IPv4 or IPv6 as asked).
     */
    public static String getIpAddress(boolean useIPv4) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;
                    boolean v4 = address instanceof Inet4Address;
                    if (useIPv4 == v4) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        return zone < 0 ? host : host.substring(0, zone);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private static LinkProperties linkProperties(Context context) {
        ConnectivityManager cm = cm(context);
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getLinkProperties(network);
    }

    public static List<String> getDNS(Context context) {
        List<String> list = new ArrayList<>();
        LinkProperties lp = linkProperties(context);
        if (lp != null) {
            for (InetAddress dns : lp.getDnsServers()) {
                list.add(dns.getHostAddress());
            }
        }
        return list;
    }

    public static List<String> getGateway(Context context) {
        List<String> list = new ArrayList<>();
        LinkProperties lp = linkProperties(context);
        if (lp != null) {
            for (RouteInfo route : lp.getRoutes()) {
                if (route.isDefaultRoute() && route.getGateway() != null) {
                    list.add(route.getGateway().getHostAddress());
                }
            }
        }
        return list;
    }

    /**
     * The IPv4 subnet mask of the active network, e.g. "255.255.255.0".
     */
    public static String getSubnetMask(Context context) {
        LinkProperties lp = linkProperties(context);
        if (lp != null) {
            for (LinkAddress la : lp.getLinkAddresses()) {
                if (la.getAddress() instanceof Inet4Address) {
                    int prefix = la.getPrefixLength();
                    long mask = prefix == 0 ? 0 : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
                    return ((mask >> 24) & 0xff) + "." + ((mask >> 16) & 0xff) + "." + ((mask >> 8) & 0xff) + "." + (mask & 0xff);
                }
            }
        }
        return "";
    }

    public static String list2String(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) sb.append(',');
            sb.append(s);
        }
        return sb.toString();
    }

    @SuppressLint("MissingPermission")
    private static WifiInfo wifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The wifi name without quotes; "" when not on wifi or not known.
     */
    public static String getSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getBSSID(Context context) {
        WifiInfo info = wifiInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    /**
     * Signal strength of the wifi in dBm; 0 when not known.
     */
    public static int getRssi(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? 0 : info.getRssi();
    }
}
