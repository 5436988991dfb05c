// Stand-in for com.tencent.msdk.dns.base.jni.Jni, the native bridge of the HTTP DNS SDK whose
// classes the app carries. getNetworkStack tells which IP stacks the device has now, from the
// addresses of its network interfaces that are up: 1 for IPv4 only, 2 for IPv6 only, 3 for both,
// 0 for none (loopback and link-local addresses do not count).
package com.tencent.msdk.dns.base.jni;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class Jni {

    public static final int NETWORK_STACK_NONE = 0;
    public static final int NETWORK_STACK_V4 = 1;
    public static final int NETWORK_STACK_V6 = 2;

    public static int getNetworkStack() throws SocketException {
        int stack = NETWORK_STACK_NONE;
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        if (interfaces == null) {
            return stack;
        }
        for (NetworkInterface networkInterface : Collections.list(interfaces)) {
            if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                continue;
            }
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress()) {
                    continue;
                }
                if (address instanceof Inet4Address) {
                    stack |= NETWORK_STACK_V4;
                } else if (address instanceof Inet6Address) {
                    stack |= NETWORK_STACK_V6;
                }
            }
        }
        return stack;
    }
}
