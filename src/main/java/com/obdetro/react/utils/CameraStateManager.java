package com.obdetro.react.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the one camera to its users in turn: the latest requester gets it; the one it was taken
 * from is told it cannot use it, and gets it back when the later one stops.
 */
public class CameraStateManager {
    public interface CameraStateListener {
        void onCameraCanUse(boolean canUse);
    }

    private static final List<CameraStateListener> sUsers = new ArrayList<>();

    public static void sendStartCameraRequest(CameraStateListener listener) {
        CameraStateListener previous;
        synchronized (sUsers) {
            previous = sUsers.isEmpty() ? null : sUsers.get(sUsers.size() - 1);
            sUsers.remove(listener);
            sUsers.add(listener);
        }
        if (previous != null && previous != listener) {
            previous.onCameraCanUse(false);
        }
        listener.onCameraCanUse(true);
    }

    public static void sendStopCameraRequest(CameraStateListener listener) {
        CameraStateListener next = null;
        synchronized (sUsers) {
            boolean wasActive = !sUsers.isEmpty() && sUsers.get(sUsers.size() - 1) == listener;
            sUsers.remove(listener);
            if (wasActive && !sUsers.isEmpty()) {
                next = sUsers.get(sUsers.size() - 1);
            }
        }
        if (next != null) {
            next.onCameraCanUse(true);
        }
    }
}
