/*
 * Returns the result of Jni.getNetworkStack, or logs a warning and returns 0 if that call throws.
 */
package com.tencent.msdk.dns.base.jni;

import com.tencent.msdk.dns.base.c.c;

public final class a {

    public static int a() {
        try {
            return Jni.getNetworkStack();
        } catch (Throwable e) {
            c.b("Get network stack failed", e);
        }
        return 0;
    }

}
