package com.garronix.im.base.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs work off the main thread on a shared pool. Tasks given an id can be cancelled together by
 * that id.
 */
public class BackgroundExecutor {

    public static final Executor DEFAULT_EXECUTOR =
            Executors.newFixedThreadPool(2 * Runtime.getRuntime().availableProcessors());

    private static final List<Task> TASKS = new ArrayList<>();

    private static final class Task {
        final String id;
        final String serial;
        Future<?> future;

        Task(String id, String serial) {
            this.id = id;
            this.serial = serial;
        }
    }

    public static void execute(Runnable runnable) {
        DEFAULT_EXECUTOR.execute(runnable);
    }

    /**
     * Runs the task and remembers it under id (when not empty) until it ends, so cancelAll(id, ...)
     * can stop it.
     */
    public static void execute(final Runnable runnable, String id, String serial) {
        if (id == null || id.isEmpty()) {
            execute(runnable);
            return;
        }
        final Task task = new Task(id, serial);
        synchronized (TASKS) {
            TASKS.add(task);
            task.future = ((ExecutorService) DEFAULT_EXECUTOR).submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        synchronized (TASKS) {
                            TASKS.remove(task);
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancels every remembered task with this id; mayInterruptIfRunning also stops running ones.
     */
    public static void cancelAll(String id, boolean mayInterruptIfRunning) {
        synchronized (TASKS) {
            Iterator<Task> it = TASKS.iterator();
            while (it.hasNext()) {
                Task task = it.next();
                if (task.id.equals(id)) {
                    if (task.future != null) task.future.cancel(mayInterruptIfRunning);
                    it.remove();
                }
            }
        }
    }
}
