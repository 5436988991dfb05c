package com.evsafen.sdk.uelog;

import java.util.UUID;

/**
 * The session of this process: one id from the process start, sent with each UELog.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private final String mSession = UUID.randomUUID().toString();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public String getSession() {
        return mSession;
    }
}
