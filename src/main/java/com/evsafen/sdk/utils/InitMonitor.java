/*
 * Holds one shared instance returned by inst(), with start and end hooks keyed by Step. As shown,
 * the hook bodies are empty, so calling them has no effect.
 */
package com.evsafen.sdk.utils;

/**
 * 启动监控
 */

public class InitMonitor {

    private static final InitMonitor instance = new InitMonitor();



    public static InitMonitor inst() {
        return instance;
    }

    public enum Step {
        INIT_BAIDU("",0L);
        Step(String msg, long threshold) {

        }
    }

    public void startLog(Step step) {

    }

    public void startLog(Step step, long delay) {

    }

    public void endLog(Step step) {

    }

}
