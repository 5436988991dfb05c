/*
 * Collects log entries into a shared error helper and uploads them in batches as gzipped JSON over
 * OkHttp. The save methods write entries under one lock. An upload starts either when the helper
 * reports a "ueLogs" file through mListener or when a java.util.Timer fires. At most one request
 * is in flight, guarded by mIsOnRequest. Each HTTP callback reschedules the timer, using the
 * urgent or the normal period depending on whether the helper still reports sendable logs.
 */
package com.evsafen.sdk.uelog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.evsafen.sdk.cutandroll.CRErrorHelper;
import com.evsafen.sdk.cutandroll.CRHelper;
import com.evsafen.sdk.uelog.okhttp.GZipUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UE统计的帮助类 <br>
 *
 */
public class UELogHelperShopImpl extends UELogHelper {

    /**
     * Period in milliseconds used while the helper reports sendable logs. It is package-visible
     * and must be set to a positive value before any timer method runs, since Timer.schedule
     * rejects a period of zero or less.
     */
    static long                  URGENT_TIME_INTERVAL;

    /**
     * Period in milliseconds used when the helper reports nothing to send. The same positive-value
     * rule applies.
     */
    static long                  NORMAL_TIME_INTERVAL;

    //POST 请求地址
    public static String         URL;

    //POST单次消息总数量
    private final static int     NUM_PER_SEND                  = 1;
    private Context              mContext;
    private static final String  TAG                           = "CRHelper";

    /**
     * True while an upload is in flight. sendSingleLog sets it; it is cleared when no logs are
     * returned or when the OkHttp callback finishes.
     */
    private AtomicBoolean        mIsOnRequest;                                                                      // 是否正在进行请求数据

    // obtained_uelog的工作线程
    private Handler              mHandler;

    private Timer                mTimer;

    private TimerTask            mTask;

    private List<String>         canSendFiles;

    /**
     * Serializes every write into the shared error helper, so concurrent save calls never
     * interleave.
     */
    private final Object         mLogLock;                                                                      // 日志写入锁

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile UELogHelperShopImpl sInstance;

    /**
     * Static and created only once, but each new instance's constructor points its save listener
     * at itself.
     */
    private static CRErrorHelper sErrorHelper;

        UELogHelperShopImpl(Context context) {
        mContext = context;
        mIsOnRequest = new AtomicBoolean();
        canSendFiles = new ArrayList<String>();
        mLogLock = new Object();
        if (sErrorHelper == null) {
            sErrorHelper = CRErrorHelper.createHelper();
        }
        sErrorHelper.setOnSaveListener(mListener);

        // The thread is started before getLooper so that a looper exists for the Handler returned
        // by obtainLogHandler.
        HandlerThread handlerThread = new HandlerThread("obtained_uelog_thread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Only the first call builds the instance, so any context passed on later calls is ignored.
     */
    public static UELogHelperShopImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UELogHelperShopImpl.class) {
                if (sInstance == null) {
                    sInstance = new UELogHelperShopImpl(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void saveForce() {
        sErrorHelper.saveForce();
    }

    @Override
    public Handler obtainLogHandler() {
        return mHandler;
    }

    @Override
    public HttpUrl getHttpUrl() {
        return HttpUrl.get(URL);
    }

    /**
     * 记录log日志 <br>
     *
     * @param key 记录日志的key
     * @param value 记录日志的value
     */
    @Override
    public void saveLog(String key, String value) {
        try {
            // Wraps the pair as {"native_key": key, "native_value": value} and reuses the JSON
            // path. A JSON error is logged and the entry is dropped.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("native_key", key);
            jsonObject.put("native_value", value);
            saveLog(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "Error while save log", e);
        }
    }

    /**
     * 记录js发来的日志
     *
     * @param jsonObject 日志内容
     */
    @Override
    public void saveJSLog(JSONObject jsonObject) {
        saveLog(jsonObject);
    }

    /**
     * 记录从本地发来的log日志
     *
     * @param jsonObject 键值对的数据 "key":"value"
     */
    @Override
    public void saveLog(JSONObject jsonObject) {
        if (jsonObject == null) { // 防空处理
            return;
        }
        synchronized (mLogLock) {
            sErrorHelper.saveErrorFromJS(jsonObject);
        }
    }

    /**
     * Unlike saveLog(String), only null is skipped here; an empty string still reaches the helper.
     */
    public void saveJSLog(String info) {
        if (info == null) { // 防空处理
            return;
        }
        synchronized (mLogLock) {
            sErrorHelper.saveErrorFromJS(info);
        }
    }

    /**
     * 记录从本地发来的log日志
     *
     * @param info 信息内容
     */
    @Override
    public void saveLog(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        synchronized (mLogLock) {
            sErrorHelper.saveErrorWithNative(info);
        }
    }

    private CRHelper.OnCheckHasSendListener mListener = new CRHelper.OnCheckHasSendListener() {
        /**
         * 有文件可以进行发送
         *
         * @param fileName 文件类型（目前为ueLogs）
         */
        @Override
        public void onHasSendFile(String fileName) {
            // Only the "ueLogs" category starts an upload; any other name is ignored.
            if (!fileName.equals("ueLogs")) {
                return;
            }
            sendSingleLog();
        }
    };

    /**
     * 发送单条日志到服务器 <br>
     */
    private void sendSingleLog() {
        // compareAndSet checks and claims the flag in one atomic step, so a timer tick and a
        // helper notification arriving together start only one request.
        if (!mIsOnRequest.compareAndSet(false, true)) {
            Log.d(TAG, "请求正在发送");
            return;
        }

        JSONArray logArrays = sErrorHelper.getJsonLogs();
        if (logArrays == null) {
            // The flag is released here because no callback will run for this attempt.
            mIsOnRequest.set(false);
            return;
        }

        sendLogs(logArrays);
    }

    private void sendLogs(JSONArray logArrays) {
        JSONObject data = new JSONObject();
        try {
            data.put("data", logArrays);
            // The JSON body is gzip-compressed, which is why a Content-Encoding: gzip header is
            // sent with it.
            final RequestBody body = GZipUtil.convertToRequestbodyWithGZip(RequestBody.create(MediaType.parse("application/json"), data.toString()));

            Request.Builder builder = new Request.Builder()
                    .url(URL)
                    .header("Content-Encoding", "gzip")
                    .header("Content-Type", "application/json")
                    .post(body);

            Request request = builder.build();
            // enqueue returns at once; mCallback later reschedules the timer and clears
            // mIsOnRequest on an OkHttp thread.
            OkHttpClientProvider.getOkHttpClient()
                    .newCall(request)
                    .enqueue(mCallback);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Callback mCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "Log发送失败", e);
            restartTimer();
            mIsOnRequest.set(false);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                if (response.isSuccessful()) {
                    Log.d(TAG, "传输成功");
                    // Only a successful reply removes NUM_PER_SEND (1) entries. On any other reply
                    // nothing is cleared, so the same logs go out again on the next tick.
                    sErrorHelper.clear(NUM_PER_SEND);
                }
            } finally {
                // Closing in finally releases the connection even if clear throws.
                response.close();
            }
            restartTimer();
            mIsOnRequest.set(false);
        }
    };

    /**
     * 检测否有需要发送的Log日志
     */
    private boolean hasCanSenFiles() {
        boolean canSend = sErrorHelper.hasCanSendFile();
        return canSend;
    }

    @Override
    public synchronized void startTimer() {
        // A cancelled or already scheduled TimerTask cannot be scheduled again, so the old task is
        // dropped and init builds a fresh one.
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        init();

        long timeInterval = hasCanSenFiles() ? URGENT_TIME_INTERVAL
                : NORMAL_TIME_INTERVAL;
        // Delay 0 makes the first attempt run at once; later attempts repeat at the chosen period.
        mTimer.schedule(mTask, 0, timeInterval);
    }

    @Override
    public synchronized void stopTimer() {
        throw new RuntimeException("Unsupported operation!");
    }

    /**
     * Runs on OkHttp threads after each request and shares this object's lock with startTimer.
     * Unlike startTimer, it waits one full period before the next attempt.
     */
    private synchronized void restartTimer() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        init();

        long timeInterval = hasCanSenFiles() ? URGENT_TIME_INTERVAL
                : NORMAL_TIME_INTERVAL;
        mTimer.schedule(mTask, timeInterval, timeInterval);
    }

    /**
     * Creates the single Timer lazily, plus a new task whenever mTask was cleared. The task's run
     * goes back through sendSingleLog and its in-flight guard.
     */
    private void init() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    sendSingleLog();
                }
            };
        }
    }

    @Override
    public JSONObject addNativeKey(JSONObject obj) {
        return obj;
    }
}
