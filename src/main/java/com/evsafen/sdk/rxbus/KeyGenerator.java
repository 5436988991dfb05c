package com.evsafen.sdk.rxbus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out event type keys; each call gives a new one. The label only describes the key. Keys
 * start high so they never meet the fixed event numbers other senders on the bus use.
 */
public class KeyGenerator {
    private static final AtomicInteger sNext = new AtomicInteger(0x10000);

    public static int getUniqueKey(String label) {
        return sNext.getAndIncrement();
    }
}
