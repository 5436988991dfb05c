/*
 * Persists statistics events to disk and feeds them back for sending. Serialized, optionally
 * encrypted event lines pass through a 200-slot queue to one background writer thread, which
 * appends them to a .tmp file named by creation time and renames it to .log after a set number of
 * lines. A timer scans for .log files, loads each into a new batch on the LogMsgLine queue and
 * deletes it once loaded. init must run before startScanning, and stop flushes pending lines and
 * closes out the open file; writeLocalFile, loadLogToLine and the drain in stop all lock this
 * instance.
 */
package com.garronix.im.base.statistics.transit;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.garronix.im.base.common.BackgroundExecutor;
import com.garronix.im.base.statistics.bean.StatisticsBean;
import com.garronix.im.base.statistics.bean.StatisticsBeanFactory;
import com.garronix.im.base.statistics.utils.CrcUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class LogStoreManager {
    private static final String TAG = "LogStoreManager";
    private static LogStoreManager instance;
    //区分到达存储上线写入文件
    private final int MAX_LOG_STORE_LINE = 200;
    private final String writtingExtension = ".tmp";
    private final String writtedExtension = ".log";
    private final int interval = 1000 * 60 * 5;
    /**
     * Log directory under the chosen files dir; every file this class reads, writes or renames
     * lives here.
     */
    private File currentDir;
    private Context context;
    /**
     * Name of the .tmp file receiving lines; the file itself is created lazily on the first
     * append.
     */
    private String currentFile;
    /**
     * Lines written to currentFile since its last rotation.
     */
    private volatile AtomicInteger count = new AtomicInteger(0);
    private long latestWriteTime = 0;
    private Timer timer;
    /**
     * Holds serialized lines awaiting the writer thread; put blocks once 200 are queued.
     */
    private BlockingQueue<String> writeLine = new ArrayBlockingQueue<String>(MAX_LOG_STORE_LINE);
    private LogMsgLine logLine = LogMsgLine.getInstance();
    /**
     * Set once init has a usable directory and has started the writer; cleared by stop, after
     * which writeLocalFile refuses data and the writer exits on the empty sentinel.
     */
    private boolean flag = false;

    private LogStoreManager() {
    }

    public static LogStoreManager getInstance() {
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }

    private static synchronized LogStoreManager createInstance() {
        if (instance == null) {
            instance = new LogStoreManager();
        }

        return instance;
    }

    /**
     * Prefers external app storage when the external medium reports mounted, otherwise the
     * internal files dir; returns null if either lookup throws.
     */
    public File getFilesDir(Context context) {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return getExternalFilesDir(context);
            } else {
                return context.getFilesDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public File getExternalFilesDir(Context context) {

        // From API 8 the platform call gives the app's external files dir; if it returns null, or
        // on older releases, the path is assembled by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File appCacheDir = context.getExternalFilesDir(null);
            if (appCacheDir != null) {
                return appCacheDir;
            }
        }
        String cacheDirPath = "/Android/data/" + context.getPackageName() + "/files/";
        File externalStorageDir = Environment.getExternalStorageDirectory();
        return new File(externalStorageDir.getPath() + cacheDirPath);
    }

    /**
     * Runs only until it succeeds once; a failed directory check returns without setting flag, so
     * a later call retries the whole setup.
     */
    public void init(Context context) {
        if (!flag) {
            this.context = context;
            File filesDir = getFilesDir(context);
            currentDir = new File(filesDir, LogConfig.LOG_DIRECTORY);

            if (currentDir != null && !currentDir.exists()) {
                currentDir.mkdirs();
            }
            latestWriteTime = System.currentTimeMillis();
            // The file is only named here; writeLocalFile creates it on the first append.
            currentFile = latestWriteTime + writtingExtension;

            // Runs before the new file exists on disk, so only .tmp files left from an earlier run
            // are renamed to .log and become eligible for upload.
            checkoutTmpFile();

            if (currentDir == null || !currentDir.exists()) {
                return;
            }
            flag = true;
            //初始化写入线程
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Consumer loop: take blocks until a line arrives; exceptions are printed and
                    // the loop goes on with the next line.
                    while (!Thread.interrupted()) {
                        try {
                            String data = writeLine.take();
                            if (!TextUtils.isEmpty(data)) {
                                writeLocalFile(data);
                            } else {
                                // An empty string while flag is still set is skipped; after stop
                                // has cleared flag it ends the thread.
                                if (flag) {
                                    continue;
                                }
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private void checkoutTmpFile() {
        File[] files = currentDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(writtingExtension);
            }
        });
        if (files != null && files.length > 0) {
            for (File file : files) {
                rename(file.getName());
            }
        }
    }

    /**
     * Does nothing before a successful init. The task runs at once and then every 300000 ms (five
     * minutes), queuing each .log file found as its own batch.
     */
    public void startScanning() {
        if (flag) {
            timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    File[] files = currentDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return pathname.getName().endsWith(writtedExtension);
                        }
                    });
                    // listFiles returns null when the directory cannot be listed, so both null and
                    // empty end this run.
                    if (files == null || files.length <= 0) {
                        return;
                    }
                    for (File file : files) {
                        if (file.exists() && file.isFile()) {
                            StatisticsBean statisticsBean = StatisticsBeanFactory.createBean();
                            loadLogToLine(file, statisticsBean);
                        }
                    }
                }

            };

            timer.schedule(task, 0, interval);
        }


    }

    /**
     * Turns a .tmp name into its .log counterpart so the scanner will pick it up; empty names and
     * files that do not exist are ignored.
     */
    private void rename(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }


        File file = new File(currentDir, name);
        if (file.exists()) {
            file.renameTo(new File(file.getPath().replace(writtingExtension, writtedExtension)));
        }
    }

    /**
     * Lines still queued are written before flag is cleared, and flag is cleared before the
     * sentinel is queued so the writer exits on it instead of skipping it. put blocks while the
     * write queue is full. The open .tmp file is renamed last so the next scan finds it.
     */
    public void stop() {
        synchronized (this) {
            String pending;
            while ((pending = writeLine.poll()) != null) {
                writeLocalFile(pending);
            }
            flag = false;
        }
        if (timer != null) {
            timer.cancel();
        }

        try {
            writeLine.put("");
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        rename(currentFile);
    }

    /**
     * Returns false for a null or empty list, or when interrupted while waiting for space; events
     * queued before the interrupt stay queued. Each event becomes one Gson line, encrypted with
     * LogConfig.KEY when encryption is enabled.
     */
    public boolean putWriteLine(List<StatisticsBean.StatisticsEvent> datas) {
        if (datas != null && !datas.isEmpty()) {
            for (StatisticsBean.StatisticsEvent event : datas) {
                if (writeLine.size() <= MAX_LOG_STORE_LINE) {
                    String item = JsonUtils.getGson().toJson(event);
                    if (LogConfig.enableEcrypt) {
                        item = CrcUtils.encrypt(item, LogConfig.KEY);
                    }

                    try {
                        // Blocks while 200 lines are waiting for the writer.
                        writeLine.put(item);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        return false;
                    }
                }
            }


        } else {
            return false;
        }
        return true;

    }

    /**
     * Single-event variant of the list method, without the null or empty check; returns false only
     * when interrupted.
     */
    public boolean putWriteLine(StatisticsBean.StatisticsEvent data) {
        if (writeLine.size() <= MAX_LOG_STORE_LINE) {
            String s = JsonUtils.getGson().toJson(data);
            if (LogConfig.enableEcrypt) {
                s = CrcUtils.encrypt(s, LogConfig.KEY);
            }

            try {
                writeLine.put(s);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false for empty data or once stop has cleared flag. Each call opens the file in
     * append mode, writes one line, flushes and closes it.
     */
    private synchronized boolean writeLocalFile(String data) {
        if (!flag || TextUtils.isEmpty(data)) return false;

        // Rotation check before writing: counts 1 to 29 append to the current file; the 30th call
        // renames it to .log, names a new .tmp file and resets the counter to 0, and that line
        // opens the new file, which then takes 29 more before the next rotation.
        if (count.incrementAndGet() >= LogConfig.LOG_MAX_PER_FILE) {
            rename(currentFile);
            latestWriteTime = System.currentTimeMillis();
            currentFile = "" + latestWriteTime + writtingExtension;
            count.set(0);
        }
        // This local shadows the field flag and only records whether the append succeeded.
        boolean flag = false;
        BufferedWriter bw = null;
        try {
            File file = new File(currentDir, currentFile);
            // Creates the file on its first line; if it is neither present nor creatable, nothing
            // is written and false is returned.
            if (file.exists() || file.createNewFile()) {
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
                bw.write(data + "\n");
                bw.flush();
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Reads one .log file into the given batch line by line and queues the batch whole; an empty
     * file still yields a batch with no events.
     */
    private synchronized void loadLogToLine(File file, StatisticsBean statisticsBean) {
        if (file == null || !file.exists()) return;
        BufferedReader br = null;
        // a file that failed to load is kept for the next scan
        boolean failed = false;
        try {
            br = new BufferedReader(new FileReader(file));
            String data = null;
            while ((data = br.readLine()) != null) {
                LogUtil.d(TAG, data);
                // Each stored line is decrypted on its own, matching the per-event encryption in
                // putWriteLine, using the current enableEcrypt setting; a null result skips that
                // line.
                if (LogConfig.enableEcrypt) {
                    data = CrcUtils.decrypt(data, LogConfig.KEY);
                }

                if (data != null) {
                    StatisticsBean.StatisticsEvent event = JsonUtils.getGson().fromJson(data, StatisticsBean.StatisticsEvent.class);
                    statisticsBean.events.add(event);
                    LogUtil.d(TAG, "put data from LogStoreManager:"+ statisticsBean.events);
                }
            }

            try {
                // Blocks while the send queue holds 30 batches; this runs on the timer thread and
                // keeps this instance's lock meanwhile.
                logLine.put(statisticsBean);

            } catch (InterruptedException e) {
                LogUtil.e(TAG, "写入发送队列异常", e);
                // On interrupt the events go back to the write queue, and since failed stays false
                // the file is still deleted, so those lines are rewritten into a new file.
                putWriteLine(statisticsBean.events);
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Deletes only after the batch was queued or fell back to the write queue; the delete
            // result is just logged.
            if (!failed) {
                LogUtil.d(TAG, Boolean.toString(file.delete()));
            }
        }
    }
}
