package com.garronix.im.btalk.util;

import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Turns view clicks into an Observable so callers can throttle them.
 */
public class RxUtil {

    /**
     * Emits null on every click of the view. Unsubscribing removes the click listener.
     */
    public static Observable<Void> clickView(final View view) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(null);
                        }
                    }
                });
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        view.setOnClickListener(null);
                    }
                }));
            }
        });
    }
}
