package com.evsafen.sdk.rxbus;

/**
 * An event on the RxBus: its type key (see KeyGenerator) and an optional payload.
 */
public class RxEvent {
    public final int type;
    public final Object data;

    public RxEvent(int type) {
        this(type, null);
    }

    public RxEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
