package com.garronix.pushcenter;

/**
 * Logs push messages itself. type: 1 received, 2 arrived, 3 clicked. Returning true means the
 * message has been logged, so the default log line is left out.
 */
public interface LogInterceptor {
    boolean interceptor(int type, String channel, Message message);
}
