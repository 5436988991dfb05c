package com.evsafen.sdk.rxbus;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out event type keys; each call gives a new one. The label only describes the key.
 */
public class KeyGenerator {
    private static final AtomicInteger sNext = new AtomicInteger(1);

    public static int getUniqueKey(String label) {
        return sNext.getAndIncrement();
    }
}
