package com.obdetro.react.init;

import android.os.SystemClock;

import com.evsafen.sdk.utils.AppStateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers when the app was in the background, so timings can tell how much of a span was
 * spent there.
 */
public class BGLogger {
    private static final BGLogger INSTANCE = new BGLogger();
    private static final int MAX_PERIODS = 100;

    /** Closed periods as {start, end}, elapsedRealtime ms. */
    private final List<long[]> mPeriods = new ArrayList<>();
    private long mBackgroundSince = -1;

    public static BGLogger getInstance() {
        return INSTANCE;
    }

    private BGLogger() {
        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            @Override
            public boolean onForeground() {
                onStateChange(false);
                return false;
            }

            @Override
            public boolean onBackground() {
                onStateChange(true);
                return false;
            }
        });
    }

    synchronized void onStateChange(boolean background) {
        long now = SystemClock.elapsedRealtime();
        if (background) {
            if (mBackgroundSince < 0) {
                mBackgroundSince = now;
            }
        } else if (mBackgroundSince >= 0) {
            mPeriods.add(new long[]{mBackgroundSince, now});
            if (mPeriods.size() > MAX_PERIODS) {
                mPeriods.remove(0);
            }
            mBackgroundSince = -1;
        }
    }

    /**
     * Milliseconds of [begin, end] spent in the background; 0 when the app stayed in front.
     */
    public synchronized long bgTime(long begin, long end) {
        long total = 0;
        for (long[] period : mPeriods) {
            total += overlap(period[0], period[1], begin, end);
        }
        if (mBackgroundSince >= 0) {
            total += overlap(mBackgroundSince, Math.max(end, mBackgroundSince), begin, end);
        }
        return total;
    }

    private static long overlap(long s1, long e1, long s2, long e2) {
        long s = Math.max(s1, s2);
        long e = Math.min(e1, e2);
        return e > s ? e - s : 0;
    }
}
