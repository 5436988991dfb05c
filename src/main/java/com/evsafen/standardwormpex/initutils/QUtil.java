/*
 * Runs tasks on three threads through a single instance built when the class is first used: the
 * main looper, a HandlerThread named RNXThread at urgent-display priority, and one named
 * ShadowThread. Each thread has Run, Delay and Idle forms. The first two post to that thread's
 * Handler, while Idle adds a one-shot IdleHandler to its MessageQueue, or posts at once if the
 * queue could not be obtained. When traceEnabled is set, a tagged task is recorded by its
 * toString, and a Printer on each Looper opens and closes a trace section around that task's
 * dispatch.
 */
package com.evsafen.standardwormpex.initutils;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.os.Trace;
import android.util.Log;
import android.util.Printer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QUtil {
    /**
     * Checked on every tagged call, so setting it later still turns on tagging for later posts. It
     * also gates traceInit and the printer setup in the constructor.
     */
    public static boolean traceEnabled;
    /**
     * Built during class initialization, which starts both HandlerThreads the first time any
     * static member is touched.
     */
    private final static QUtil inst = new QUtil();
    /**
     * Keyed by the runnable's toString, the same text the Looper writes in its dispatch log, so
     * the printer can match a log line to a tag.
     */
    private final Map<String, String> traceTagMap;
    private final Map<Runnable, MessageQueue.IdleHandler> idleRunnableMap;

    private final Holder mHolder;
    private final Holder rHolder;
    private final Holder sHolder;

    /**
     * Calls Trace.setAppTracingAllowed(true) through reflection. It does nothing unless
     * traceEnabled, and any failure is printed and then ignored.
     */
    public static void traceInit() {
        if (!traceEnabled) return;

        try {
            Class clazz = Class.forName("android.os.Trace");
            Method method = clazz.getDeclaredMethod("setAppTracingAllowed", boolean.class);
            method.invoke(null, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void mainRun(Runnable runnable, String tag) {
        if (traceEnabled && tag != null) inst.putTag(runnable, tag);
        inst.mHolder.handler.post(runnable);
    }

    public static void mainDelay(Runnable runnable, long delay, String tag) {
        if (traceEnabled && tag != null) inst.putTag(runnable, tag);
        inst.mHolder.handler.postDelayed(runnable, delay);
    }

    /**
     * The task runs once, on the main thread, the next time that queue has nothing left to do.
     * When no queue was found, it is posted at once instead.
     */
    public static void mainIdle(Runnable runnable, String tag) {
        if (checkOrAddIdleQueue(inst.mHolder, runnable, tag))
            return;
        mainRun(runnable, tag);
    }

    public static void rnxRun(Runnable runnable, String tag) {
        if (traceEnabled && tag != null) inst.putTag(runnable, tag);
        inst.rHolder.handler.post(runnable);
    }

    public static void rnxDelay(Runnable runnable, long delay, String tag) {
        if (traceEnabled && tag != null) inst.putTag(runnable, tag);
        inst.rHolder.handler.postDelayed(runnable, delay);
    }

    public static void rnxIdle(Runnable runnable, String tag) {
        if (checkOrAddIdleQueue(inst.rHolder, runnable, tag))
            return;
        rnxRun(runnable, tag);
    }

    public static void shadowRun(Runnable runnable, String tag) {
        if (traceEnabled && tag != null) inst.putTag(runnable, tag);
        inst.sHolder.handler.post(runnable);
    }

    public static void shadowDelay(Runnable runnable, long delay, String tag) {
        if (traceEnabled && tag != null) inst.putTag(runnable, tag);
        inst.sHolder.handler.postDelayed(runnable, delay);
    }

    public static void shadowIdle(Runnable runnable, String tag) {
        if (checkOrAddIdleQueue(inst.sHolder, runnable, tag))
            return;
        shadowRun(runnable, tag);
    }

    public static void traceBegin(String section) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            Trace.beginSection(section);
    }

    public static void traceEnd() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            Trace.endSection();
    }

    public static Handler mainHandler() {
        return inst.mHolder.handler;
    }

    public static Handler rnxHandler() {
        return inst.rHolder.handler;
    }

    public static Handler shadowHandler() {
        return inst.sHolder.handler;
    }

    /**
     * Returns false and adds nothing when the holder has no queue, which tells the Idle methods to
     * fall back to a plain post.
     */
    private static boolean checkOrAddIdleQueue(Holder holder, final Runnable runnable, final String tag) {
        if (holder.msgQueue == null)
            return false;

        // Returning false drops the handler after one run. The two-argument remove deletes the map
        // entry only while it still points to this handler, so a newer idle registration of the
        // same runnable keeps its entry. The trace section is opened here with the suffix _idle
        // because idle handlers are not dispatched as messages, so the printer never sees them.
        MessageQueue.IdleHandler handler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (tag != null && traceEnabled) traceBegin(tag + "_idle");
                runnable.run();
                if (tag != null && traceEnabled) traceEnd();
                ((ConcurrentHashMap<Runnable, MessageQueue.IdleHandler>) inst.idleRunnableMap).remove(runnable, this);
                return false;
            }
        };

        holder.msgQueue.addIdleHandler(handler);
        inst.idleRunnableMap.put(runnable, handler);

        return true;
    }

    /**
     * The caller does not say which thread r went to, so pending posts and idle handlers are
     * cleared on all three, and its trace tag is dropped.
     */
    public static void remove(Runnable r) {
        inst.mHolder.handler.removeCallbacks(r);
        inst.rHolder.handler.removeCallbacks(r);
        inst.sHolder.handler.removeCallbacks(r);
        if (inst.mHolder.msgQueue != null) inst.mHolder.msgQueue.removeIdleHandler(inst.idleRunnableMap.get(r));
        if (inst.rHolder.msgQueue != null) inst.rHolder.msgQueue.removeIdleHandler(inst.idleRunnableMap.get(r));
        if (inst.sHolder.msgQueue != null) inst.sHolder.msgQueue.removeIdleHandler(inst.idleRunnableMap.get(r));
        inst.traceTagMap.remove(r.toString());
    }

    private QUtil() {
        mHolder = new Holder();
        mHolder.handler = new Handler(Looper.getMainLooper());
        Looper mainLooper = mHolder.handler.getLooper();

        HandlerThread rThread = new HandlerThread("RNXThread", Process.THREAD_PRIORITY_URGENT_DISPLAY);
        rThread.start();
        rHolder = new Holder();
        rHolder.handler = new Handler(rThread.getLooper());
        Looper rLooper = rHolder.handler.getLooper();

        HandlerThread sThread = new HandlerThread("ShadowThread");
        sThread.start();
        sHolder = new Holder();
        sHolder.handler = new Handler(sThread.getLooper());
        Looper sLooper = sHolder.handler.getLooper();

        if (traceEnabled) {
            mainLooper.setMessageLogging(tracePrinter);
            rLooper.setMessageLogging(tracePrinter);
            sLooper.setMessageLogging(tracePrinter);
        }

        // Looper.getQueue exists from API 23; older versions read the private mQueue field. If
        // that read fails, the error is logged and the queues stay null, so every Idle call posts
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mHolder.msgQueue = mainLooper.getQueue();
            rHolder.msgQueue = rLooper.getQueue();
            sHolder.msgQueue = sLooper.getQueue();
        } else {
            try {
                Field f = Looper.class.getDeclaredField("mQueue");
                f.setAccessible(true);
                mHolder.msgQueue = (MessageQueue) f.get(mainLooper);
                rHolder.msgQueue = (MessageQueue) f.get(rLooper);
                sHolder.msgQueue = (MessageQueue) f.get(sLooper);
            } catch (Exception e) {
                Log.e("QUtil", e.getMessage());
            }
        }

        traceTagMap = new ConcurrentHashMap<>();
        idleRunnableMap = new ConcurrentHashMap<>();
    }

    /**
     * Reads each Looper log line. For a start line such as '>>>>> Dispatching to H x.Task@1f: 0',
     * the loop keeps the last space before the first colon, giving the key 'x.Task@1f', and a
     * matching tag opens a section. For a finish line, the key is the text after the last space.
     * Removing the tag there closes a section only when one was opened, and limits each tag to one
     * dispatch.
     */
    private Printer tracePrinter = new Printer() {
        @Override
        public void println(String x) {
            if (x.startsWith(">>>>>")) {
                int start = -1, end = -1;
                for (int i = 0; i < x.length(); i++) {
                    char c = x.charAt(i);
                    if (c == ' ')
                        start = i;
                    else if (c == ':') {
                        end = i;
                        break;
                    }
                }
                if (start >= 0 && end >= 0) {
                    String key = x.substring(start + 1, end);
                    String tag = traceTagMap.get(key);
                    if (tag != null)
                        traceBegin(tag);
                }
            } else if (x.startsWith("<<<<<")) {
                int start = x.lastIndexOf(" ");
                String key = x.substring(start + 1);
                String tag = traceTagMap.remove(key);
                if (tag != null)
                    traceEnd();
            }
        }
    };

    private boolean printersSet;

    /**
     * Synchronized so the printers go onto the three loopers once, on the first stored tag. Tagged
     * posts are therefore traced even when traceEnabled was false while the constructor ran.
     */
    private synchronized void putTag(Runnable runnable, String tag) {
        if (!printersSet) {
            printersSet = true;
            mHolder.handler.getLooper().setMessageLogging(tracePrinter);
            rHolder.handler.getLooper().setMessageLogging(tracePrinter);
            sHolder.handler.getLooper().setMessageLogging(tracePrinter);
        }
        traceTagMap.put(runnable.toString(), tag);
    }

    /**
     * Pairs a thread's Handler with its MessageQueue. msgQueue may be null, as the constructor
     * allows.
     */
    private class Holder {
        public Handler handler;
        public MessageQueue msgQueue;
    }

}
