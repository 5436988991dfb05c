package com.evsafen.sdk.errors;

import com.evsafen.sdk.errors.util.ErrorStackUtil;
import com.evsafen.sdk.uelog.UELogHelper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The app's uncaught-exception handler: listeners add facts to a map, the crash goes to the UELog
 * (saved at once), then the previous handler gets the exception.
 */
public class UncaughtExceptionManager implements Thread.UncaughtExceptionHandler {
    private static final List<OnExceptionListener> sListeners = new CopyOnWriteArrayList<>();
    private static volatile boolean sInstalled;
    private final Thread.UncaughtExceptionHandler mPrevious;

    public interface OnExceptionListener {
        void onUncaughtException(Thread thread, Throwable ex, Map<String, String> map);
    }

    private UncaughtExceptionManager(Thread.UncaughtExceptionHandler previous) {
        mPrevious = previous;
    }

    /**
     * Installs the handler once, in front of the one set before.
     */
    public static synchronized void install() {
        if (sInstalled) {
            return;
        }
        sInstalled = true;
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionManager(Thread.getDefaultUncaughtExceptionHandler()));
    }

    public static void addExceptionListener(OnExceptionListener listener) {
        if (listener != null) {
            sListeners.add(listener);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            Map<String, String> map = new HashMap<>();
            for (OnExceptionListener listener : sListeners) {
                try {
                    listener.onUncaughtException(thread, ex, map);
                } catch (Throwable ignored) {
                }
            }
            if (UELogHelper.isInit()) {
                JSONObject log = new JSONObject(map);
                log.put("native_key", "uncaught_exception");
                log.put("thread", thread.getName());
                log.put("stack", ErrorStackUtil.getCrashStack(ex));
                UELogHelper helper = UELogHelper.getInstance();
                helper.saveLog(log);
                helper.saveForce();
            }
        } catch (Throwable ignored) {
        } finally {
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, ex);
            }
        }
    }

    /**
     * Name, state and stack of every live thread.
     */
    public static String getAllThreadInfos() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread t = entry.getKey();
            sb.append('"').append(t.getName()).append("\" ").append(t.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                sb.append("\tat ").append(element).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Runs a shell command and gives its output (stdout then stderr). The process is polled every
     * interval ms and destroyed after timeout ms.
     */
    public static String exec(String cmd, long interval, int timeout) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmd});
        StringBuilder out = new StringBuilder();
        StringBuilder err = new StringBuilder();
        Thread outReader = drain(process.getInputStream(), out);
        Thread errReader = drain(process.getErrorStream(), err);
        long deadline = System.currentTimeMillis() + timeout;
        while (!process.waitFor(Math.max(1, interval), TimeUnit.MILLISECONDS)) {
            if (System.currentTimeMillis() >= deadline) {
                process.destroy();
                break;
            }
        }
        outReader.join();
        errReader.join();
        out.append(err);
        return out.toString();
    }

    private static Thread drain(java.io.InputStream in, StringBuilder sb) {
        Thread t = new Thread(() -> {
            try {
                read(in, sb);
            } catch (IOException ignored) {
            }
        });
        t.start();
        return t;
    }

    private static void read(java.io.InputStream in, StringBuilder out) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
    }
}
