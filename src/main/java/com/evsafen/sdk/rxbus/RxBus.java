package com.evsafen.sdk.rxbus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Process-wide event bus: send hands the event to every current subscriber of toObserver.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    private final Subject<RxEvent> mSubject = PublishSubject.<RxEvent>create().toSerialized();

    public static RxBus inst() {
        return INSTANCE;
    }

    public void send(RxEvent event) {
        mSubject.onNext(event);
    }

    public Observable<RxEvent> toObserver() {
        return mSubject;
    }
}
