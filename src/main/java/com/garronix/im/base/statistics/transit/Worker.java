/*
 * Takes StatisticsBean items from a LogMsgLine in a loop and turns each into JSON. When
 * LogConfig.enableEcrypt is set, the JSON is encrypted with CrcUtils, then wrapped in a
 * SendingString and posted asynchronously to LogConfig.TARGET_URL. A request that cannot be built,
 * a network failure or a non-success response hands the bean's events to LogStoreManager instead.
 * Each pass raises workerServed under the worker's monitor. A scheduler can pause the worker with
 * doSomethingElse and resume it with servedMsgLine, and compareTo ranks workers by that count.
 */
package com.garronix.im.base.statistics.transit;

import com.garronix.im.base.statistics.bean.SendingString;
import com.garronix.im.base.statistics.bean.StatisticsBean;
import com.garronix.im.base.statistics.utils.CrcUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Worker implements Runnable, Comparable<Worker> {

    private static final String TAG = "Worker";

    private LogMsgLine msgLine;
    /**
     * Passes counted since the last doSomethingElse; compareTo reads it and doSomethingElse resets
     * it.
     */
    private int workerServed = 0;
    private boolean servingMegLine = true;

    public Worker(LogMsgLine msgLine) {
        this.msgLine = msgLine;
    }

    @Override
    public int compareTo(Worker one) {
        // Ascending by served count: a worker at 3 compared with one at 5 gives -1, so
        // Collections.min selects the worker that has served fewer passes.
        return this.workerServed < one.workerServed ? -1 : this.workerServed == one.workerServed ? 0 : 1;
    }

    @Override
    public void run() {
        while (!Thread.interrupted()) {
            try {
                LogUtil.d(TAG, "msgLine Count:" + msgLine.size());
                final StatisticsBean bean = msgLine.take();
                // A null item skips sending but still counts as a served pass in the block below.
                if (bean != null) {
                    String value = JsonUtils.getGson().toJson(bean,StatisticsBean.class);
                    if(LogConfig.enableEcrypt){
                        value = CrcUtils.encrypt(value,"REPLACE_WITH_24_BYTE_KEY");
                    }
                    try {
                        String newBody = generateSendData(value);
                        LogUtil.d(TAG, "ThreadId:"+Thread.currentThread().getId()+"\ndata:" + newBody);
                        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), newBody);
                        Request request = new Request.Builder().url(LogConfig.TARGET_URL).post(body).build();
                        // enqueue returns at once and the callback runs later on OkHttp's thread,
                        // so the loop moves on to the next item without waiting; bean is final so
                        // both callbacks can capture it.
                        OkHttpClientProvider.getOkHttpClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                writeLog(bean);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    LogUtil.d(TAG, response.toString());
                                    if (!response.isSuccessful()) {
                                        writeLog(bean);
                                    }
                                } finally {
                                    // Closing in finally releases the response even if writeLog
                                    // throws.
                                    response.close();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        writeLog(bean);
                    }
                }
                // The counter update and the pause check share the monitor that doSomethingElse
                // and servedMsgLine lock; wait releases it, and the while loop re-checks the flag
                // after every wakeup.
                synchronized (this) {
                    workerServed++;
                    while (!servingMegLine) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // restore the flag so the loop condition sees the interruption
                Thread.currentThread().interrupt();
            }
        }
    }

    private String generateSendData(String value) {
        SendingString body = new SendingString(value);
        return JsonUtils.getGson().toJson(body);
    }

    private void writeLog(StatisticsBean bean) {
        // Only the events field is stored; a false return means the write was rejected and is only
        // logged.
        if (!LogStoreManager.getInstance().putWriteLine(bean.events)) {
            LogUtil.e(TAG,"写入本地Log队列失败"+bean.events);
        }
    }

    /**
     * Called by the scheduler; the worker finishes its current pass, then blocks in wait before
     * taking another item.
     */
    public synchronized void doSomethingElse() {
        servingMegLine = false;
        this.workerServed = 0;
    }

    /**
     * notifyAll wakes the worker thread blocked in run's wait loop.
     */
    public synchronized void servedMsgLine() {
        servingMegLine = true;
        notifyAll();
    }
}
