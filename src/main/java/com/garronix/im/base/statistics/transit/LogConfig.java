/*
 * Holds process-wide logging settings: fixed sizes, periods and the encryption key, plus mutable
 * values that SendService init and its Builder write and that beans and LogStoreManager read.
 */
package com.garronix.im.base.statistics.transit;

public class LogConfig {
    public static final String LOG_DIRECTORY = "/opt_logs/";
    //消息队列大小
    public static final int LINE_MAX_SIZE = 30;
    /**
     * A file is rotated when its line counter reaches 30.
     */
    public static final int LOG_MAX_PER_FILE = 30;
    public static final int MAX_WORKERS = 5;
    public static final String KEY = "LOG_ENCRYPTION_KEY_24CHR";
    public static final int ADJUSTMENT_PERIOD = 1000 * 5;
    public static final int INTERVAL = 1000 * 60 * 5;

    public static String version = "v1.0";
    public static String clientName;
    public static String TARGET_URL;
    public static boolean enableEcrypt;
    public static String platform;
    public static int appVersion;
    public static boolean varifyWifi;



}
