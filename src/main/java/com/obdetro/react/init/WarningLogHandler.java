/*
 * Runs a Runner once for each entry of grads, at beginTime plus grads[i] × baseTime on the
 * elapsed-realtime clock, using the shadow handler from HandlerProvider. The constructor posts the
 * first step, and each step posts the next, so one callback is pending at a time; cancel() sets
 * the flag and removes it. With baseTime 1000 and grads {1.0, 2.5}, the steps fire about 1000 ms
 * and 2500 ms after beginTime.
 */
package com.obdetro.react.init;

import android.os.Handler;
import android.os.SystemClock;

import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

/**
 * 异常回捞数据手机
 */
public class WarningLogHandler {
    final int baseTime;
    final long beginTime;
    final double[] grads;
    final Runner runner;
    private int index = 0;
    private boolean cancel = false;

    public WarningLogHandler(int baseTime, long beginTime, double[] grads, Runner runner) {
        this.baseTime = baseTime;
        this.beginTime = beginTime;
        this.grads = grads;
        this.runner = runner;
        // Time already spent since beginTime is subtracted, so with 300 ms gone the first wait is
        // 1000 − 300 = 700 ms, and a negative delay runs at once. An empty grads throws here.
        HandlerProvider.getShadowHandler().postDelayed(runnable, (long) (grads[index] * baseTime) - (SystemClock.elapsedRealtime() - beginTime));
    }

    public void cancel() {
        cancel = true;
        HandlerProvider.getShadowHandler().removeCallbacks(runnable);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Covers a run that was already dequeued when cancel() removed the callbacks.
            if (cancel) {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            long bgTime = BGLogger.getInstance().bgTime(beginTime, now);
            try {
                if (UELogHelper.isInit()) {
                    WarningLogHandler.this.runner.run(baseTime, beginTime, index, grads, bgTime);
                } else {
                    Log.e("WarningLogHandler", "run", new Exception("UELogHelper is not init"));
                }
            } catch (Exception e) {
                Log.e("WarningLogHandler", "run", e);
            }
            // A step counts whether runner.run threw or was skipped for an uninitialised
            // UELogHelper, so a throwing step is not posted again at once.
            index++;
            // A positive bgTime from BGLogger ends the chain, and no later step is posted.
            if (bgTime > 0) {
                return;
            }
            if (index < grads.length) {
                // Measured from the now read before the runner ran, so time spent in the runner
                // does not push later steps back.
                HandlerProvider.getShadowHandler().postDelayed(this, (long) (grads[index] * baseTime) - (now - beginTime));
            }
        }
    };

    public interface Runner {
        void run(int baseTime, long beginTime, int index, double[] grads, long bgTime);
    }
}
