/*
 * Wraps view clicks as an RxJava Observable that emits the clicked view.
 */
package com.evsafen.sdk.preview.utils;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxUtil {
    public static Observable<View> clickView(View view) {
        // A null view fails right away with NullPointerException rather than at subscription.
        checkNoNull(view);
        return Observable.create(new ViewClick(view));
    }

    private static <T> void checkNoNull(T value) {
        if (value == null) {
            throw new NullPointerException("generic value here is null");
        }
    }

    private static class ViewClick implements ObservableOnSubscribe<View> {

        private View view;

        public ViewClick(View view) {
            this.view = view;
        }

        @Override
        public void subscribe(final ObservableEmitter<View> emitter) throws Exception {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(view);
                    }
                }
            };
            view.setOnClickListener(listener);

        }
    }
}
