package com.obdetro.reswizard.rxevent;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the first package update of this process has finished, whatever its result.
 */
public class FirstUpdateInfoProvider {
    private static final FirstUpdateInfoProvider INSTANCE = new FirstUpdateInfoProvider();

    private final List<FirstUpdateFinishLisener> mListeners = new ArrayList<>();
    private boolean mFinished;

    public interface FirstUpdateFinishLisener {
        void onFirstUpdateFinished();
    }

    public static FirstUpdateInfoProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The listener is called once: at once when the first update has already finished, else
     * when it finishes.
     */
    public void addFirstUpdateListenerWithStick(FirstUpdateFinishLisener listener) {
        synchronized (this) {
            if (!mFinished) {
                mListeners.add(listener);
                return;
            }
        }
        listener.onFirstUpdateFinished();
    }

    public void notifyFirstUpdateFinished() {
        List<FirstUpdateFinishLisener> listeners;
        synchronized (this) {
            if (mFinished) {
                return;
            }
            mFinished = true;
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (FirstUpdateFinishLisener listener : listeners) {
            listener.onFirstUpdateFinished();
        }
    }
}
