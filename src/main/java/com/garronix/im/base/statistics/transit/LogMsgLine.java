/*
 * Shares one bounded blocking queue of StatisticsBean batches between the code that records or
 * reloads events and the WorkerScheduler that SendService hands it to; each put and take logs the
 * queue size and one caller stack frame.
 */
package com.garronix.im.base.statistics.transit;

import com.garronix.im.base.statistics.bean.StatisticsBean;
import com.garronix.im.base.util.LogUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LogMsgLine {
    private static final String TAG = "LogMsgLine";
    private static LogMsgLine instance ;
    private BlockingQueue<StatisticsBean> line;

    private LogMsgLine() {
        line = new ArrayBlockingQueue<StatisticsBean>(LogConfig.LINE_MAX_SIZE);
    }

    public static LogMsgLine getInstance() {
        if(instance == null) {
            instance = createInstance();
        }

        return instance;
    }

    /**
     * Synchronized recheck so that concurrent first calls to getInstance create only one queue.
     */
    private static synchronized LogMsgLine createInstance() {
        if(instance == null) {
            instance = new LogMsgLine();
        }

        return instance;
    }


    /**
     * Blocks while 30 batches are queued.
     */
    public void put(StatisticsBean data) throws InterruptedException{
        line.put(data);
        LogUtil.d(TAG, "size = " + line.size() + " PUT  data:" + data.events);
        // Which caller index 3 reaches depends on how the runtime builds the stack trace.
        StackTraceElement st = Thread.currentThread().getStackTrace()[3];
        LogUtil.d(TAG, st.toString() + "\n");

    }

    public StatisticsBean take() throws InterruptedException {
        StatisticsBean statisticsBean = line.take();
        LogUtil.d(TAG, "size = " + line.size() + " TAKE data:" + statisticsBean.events.toString());
        StackTraceElement st = Thread.currentThread().getStackTrace()[3];
        LogUtil.d(TAG, st.toString() + "\n");
        return statisticsBean;
    }

    public int size(){
        return line.size();
    }

}
