package com.evsafen.standardwormpex.toast;

import android.os.Looper;
import android.widget.Toast;

import com.evsafen.sdk.utils.HandlerProvider;

/**
 * Shows a toast from any thread: off the main thread it is posted to the main looper.
 */
public class ShadowToast {
    public static void show(final Toast toast) {
        if (toast == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.show();
        } else {
            HandlerProvider.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        }
    }
}
