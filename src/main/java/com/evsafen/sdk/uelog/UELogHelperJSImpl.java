/*
 * Buffers JSON log records in memory, spills them to numbered, encrypted line files in a "uelogs"
 * directory and uploads them in gzip-compressed batches on a timer. Records enter through the
 * saveLog overloads, pass the filters and gain native fields; once more than 30 are pending,
 * writeFile appends them to a new file. A timer task calls sendLogs, which posts either the
 * records loaded from the current old file or the pending in-memory records. A successful response
 * deletes that file, or removes the sent records, and readNextOldFile loads the next non-empty
 * file. mLogLock guards the lists and file name, and mIsOnRequest keeps at most one upload in
 * flight.
 */
package com.evsafen.sdk.uelog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.encryption.EncryptionHelper;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.uelog.okhttp.GZipUtil;
import com.evsafen.sdk.uelogutil.ULFileUtils;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UELogHelperJSImpl extends UELogHelper {

    /**
     * If the directory holds more entries than this, getLogFiles deletes every one of them.
     */
    private static final int MAX_FILE_COUNT = 5000;
    private static final String TAG = "UELogHelperJSImpl";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile UELogHelperJSImpl sInstance;

    private List<JSONObject> mNewLogs;//内存列表，要写入到文件的
    /**
     * Holds only the records of currentFileName and is replaced each time readNextOldFile loads a
     * file.
     */
    private List<JSONObject> mOldLogs;//内存列表，要发送日志请求body的
    private List<String> mOldLogFiles;//当前日志文件名列表

    /**
     * SimpleDateFormat is not thread-safe, so formatData synchronizes on this shared instance.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * saveLog flushes when the pending list exceeds this, so the 31st record triggers writeFile.
     */
    private static final int MAX_COUNT = 30;

    private final Object mLogLock;

    /**
     * Timer periods in milliseconds: the normal one when no old records are loaded, the urgent one
     * while some still wait for upload.
     */
    static long NORMAL_TIME_INTERVAL;
    static long URGENT_TIME_INTERVAL;

    /**
     * Name of the file whose records sit in mOldLogs; clearOldLogs deletes it after a successful
     * upload.
     */
    private String currentFileName = "";

    /**
     * Must hold a valid URL before sendLogs or getHttpUrl runs.
     */
    public static String URL;

    /**
     * Seeded with the highest numeric name plus one and pre-incremented per file; with files "3"
     * and "7" it starts at 8, so the first file written is "9".
     */
    private long mInitialWriteFileNumber;
    private File mLogDirectory;

    private Context mContext;
    private boolean started = false;

    private Timer mTimer;

    private TimerTask mTask;

    /**
     * True while an upload request is in flight; sendLogs sets it with compareAndSet and the
     * callbacks clear it.
     */
    private AtomicBoolean mIsOnRequest;



    private void regetOldLogFile() {
        mOldLogFiles = getLogFiles(mLogDirectory);
    }

    /**
     * Loads the first non-empty file into mOldLogs and removes its name from the list; empty
     * files, including ones whose lines all fail to decrypt, are removed and deleted on the way.
     * Order follows directory.list, which is unspecified.
     */
    public void readNextOldFile(){
        if(mLogDirectory == null){
            LogDog.u(TAG,"mLogDirectory is null");
            return;
        }
        // The list is rescanned only once exhausted, which is how files written since the last
        // scan get picked up.
        if(mOldLogFiles == null || mOldLogFiles.size() == 0){
            regetOldLogFile();
            if(mOldLogFiles == null || mOldLogFiles.size() == 0){
                return;
            }
        }
        synchronized (mLogLock){
            Iterator<String> itr = mOldLogFiles.iterator();
            while (itr.hasNext()){
                String fileName = itr.next();
                File file = new File(mLogDirectory, fileName);
                mOldLogs = readLogs(file);
                if(!mOldLogs.isEmpty()){
                    currentFileName = fileName;
                    // Only the name is dropped here; the file stays on disk until clearOldLogs
                    // runs after a successful upload.
                    itr.remove();
                    Log.d(TAG,"readNextOldFile: fileName: " + currentFileName + " ListSize= " + mOldLogFiles.size());
                    break;
                }
                itr.remove();
                Log.d(TAG,"readNextOldFile: " + fileName + "is empty");
                ULFileUtils.deleteFileSafely(file);
            }
        }
    }

    /**
     * Returns the file names, or null for a null directory; above MAX_FILE_COUNT entries the whole
     * backlog is deleted and null is returned.
     */
    private List<String> getLogFiles(File directory) {
        if (directory == null) {
            return null;
        }
        String[] files = directory.list();
        if (null != files && files.length > MAX_FILE_COUNT) {
            for (String file : files) {
                new File(directory, file).delete();
            }
            return null;
        }
        Log.d(TAG,"getLogFiles: "+ (files == null ? "null" : Arrays.toString(files)));
        return arrayToList(files);
    }

    /**
     * Double-checked locking on the volatile field; only the application context is kept.
     */
    public static UELogHelperJSImpl getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UELogHelperJSImpl.class) {
                if (sInstance == null) {
                    sInstance = new UELogHelperJSImpl(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Order matters: the directory is needed for the listing, the listing for the next file
     * number, and both for readNextOldFile.
     */
    UELogHelperJSImpl(Context context) {
        mContext = context;
        mLogLock = new Object();
        mNewLogs = new ArrayList<>();
        mLogDirectory = getLogDirectory();
        mOldLogFiles = getLogFiles(mLogDirectory);
        mInitialWriteFileNumber = getMaxFileNumberExisted(mOldLogFiles) + 1;
        readNextOldFile();
        mIsOnRequest = new AtomicBoolean();
    }


    /**
     * Nests the pair as a JSON string under key "rnx_msg"; ("a","b") becomes native_value
     * "{\"native_key\":\"a\",\"native_value\":\"b\"}" plus the native fields.
     */
    public void saveLog(String key, String value) {
        JSONObject log = null;
        try {
            log = new JSONObject();
            log.put("native_key", key);
            log.put("native_value", value);
            saveLog(createErrorDataByErrorMessage(log.toString()));
        } catch (JSONException e) {
            com.evsafen.sdk.utils.Log.e(TAG, "Error while save log", e);
        }
    }

    private JSONObject createErrorDataByErrorMessage(String message) {
        JSONObject object = new JSONObject();

        try {
            object.put("native_key", "rnx_msg");
            object.put("native_value", message);
            object = addNativeKey(object);
        } catch (JSONException e) {
        }
        return object;
    }

    /**
     * Mutates and returns the same object, adding wall-clock time, elapsed realtime, fixed app
     * fields and whatever each registered collector contributes.
     */
    public JSONObject addNativeKey(JSONObject log) {
        try {
            log.put("client_time", formatData(System.currentTimeMillis()));
            log.put("boot_time", SystemClock.elapsedRealtime());
            log.put("app_version", GlobalEnv.getVid());
            log.put("pid",GlobalEnv.getPid());
            log.put("coordinate_system","BD09");
            // The collectors list is locked so it cannot change while being iterated.
            synchronized (ctx.collectors) {
                for (UELogDataCollector collector : ctx.collectors) {
                    collector.addNativeKV(log);
                }
            }
        } catch (JSONException ex) {
            Log.d(TAG, "addNativeKVError:" + ex);
        }
        Log.d(TAG, "add native后的log:" + log.toString());
        return log;
    }

    public void saveJSLog(JSONObject log) {
        saveLog(addNativeKey(log));
    }

    @Override
    public void saveLog(JSONObject log) {
        if (log == null) {
            return;
        }
        for (UELogHelper.UELogFilter filter : ctx.filters) {
            if (filter.filter(log)) {
                return;
            }
        }
        synchronized (mLogLock) {
            mNewLogs.add(log);
            if (mNewLogs.size() > MAX_COUNT) {
                // 写入文件
                writeFile();
            }
        }
    }

    /**
     * Each call creates a new file and writes one encrypted record per line; records are dropped
     * if empty, of 1023*1024 (1,047,552) or more characters, or empty after encryption. Callers
     * outside saveLog should hold mLogLock, since the pending list is read and cleared here.
     */
    public void writeFile(){
        File file = getWritingLogFile();
        if (file == null) {
            return;
        }
        BufferedSink bufferedSink = null;
        try {
            bufferedSink = Okio.buffer(Okio.appendingSink(file));
            for (JSONObject log : mNewLogs) {
                String unencryptedLogLine = log.toString();
                // Keeps each record on one line so readLogs can split records with readUtf8Line.
                unencryptedLogLine = unencryptedLogLine.replaceAll("\r|\n", "");
                if (TextUtils.isEmpty(unencryptedLogLine)) {
                    continue;
                }
                long length = unencryptedLogLine.length();
                if (length >= 1023 * 1024L) {
                    WmonitorUtils.warning("UELog", "uelog_logsize_exceed1M",
                            "单条log大于1MB,截取前200字符: " + unencryptedLogLine.substring(0, 200));
                    continue;
                }
                EncryptionHelper encryptionHelper = EncryptionHelper.getInstance(mContext);
                // 加密处理
                String encryptedLogLine = encryptionHelper.encrypt(unencryptedLogLine);
                if (TextUtils.isEmpty(encryptedLogLine)) {
                    continue;
                }
                bufferedSink.writeUtf8(encryptedLogLine).writeUtf8("\n");
            }
            // Cleared only after the loop finishes; if writing throws, the records stay pending
            // for the next flush.
            mNewLogs.clear();
        } catch (Exception e) {
            com.evsafen.sdk.utils.Log.e(TAG, e.getMessage(), e);
        } finally {
            ULFileUtils.closeQuietly(bufferedSink);
        }
    }


    @Override
    public void saveLog(String message) {
        saveLog(createErrorDataByErrorMessage(message));
    }

    @Override
    public void saveForce() {
        // Any caller of saveForce gets this exception.
        throw new RuntimeException("Unsupported operation!");
    }

    @Override
    public Handler obtainLogHandler() {
        // The Handler is bound to the calling thread's looper, so the caller must run on a looper
        // thread.
        return new Handler(Looper.myLooper());
    }

    @Override
    public HttpUrl getHttpUrl() {
        return HttpUrl.get(URL);
    }

    /**
     * Old records take priority over new ones. The batch is copied under the lock and posted
     * outside it; if a request is already in flight, this timer tick does nothing.
     */
    public void sendLogs() {
        boolean finalProcessingOld;
        JSONArray jsonArray = new JSONArray();
        final List<JSONObject> sentLogs = new ArrayList<>();
        synchronized (mLogLock) {
            if (noMoreOldLogs() && mNewLogs.isEmpty()) {
                return;
            }
            // Captured for the callback so it knows which list the batch came from.
            finalProcessingOld = !noMoreOldLogs();
            List<JSONObject> processingList = finalProcessingOld ? mOldLogs : mNewLogs;
            if (processingList.size() == 0) {
                mIsOnRequest.set(false);
                return;
            }

            if (!mIsOnRequest.compareAndSet(false, true)) {
                return;
            }
            for (JSONObject logItem : processingList) {
                jsonArray.put(logItem);
                sentLogs.add(logItem);
            }
        }
        Log.d(TAG, "sendLogs: isOldFiles: " + finalProcessingOld + "ArraySize:" + jsonArray.length());
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("data", jsonArray);
            // The JSON body is gzip-compressed, and the Content-Encoding header declares it.
            RequestBody zippedBody = GZipUtil.convertToRequestbodyWithGZip(RequestBody.create(MediaType.parse("application/json"), paramsJson.toString()));
            Request request = new Request.Builder()
                    .url(URL)
                    .header("Content-Encoding", "gzip")
                    .header("Content-Type", "application/json")
                    .post(zippedBody)
                    .build();
            OkHttpClient okHttpClient = OkHttpClientProvider.getOkHttpClient();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Nothing is removed on failure, so the same records are posted on a later
                    // tick.
                    mIsOnRequest.set(false);
                    restartTimer();
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            if (finalProcessingOld) {
                                clearOldLogs();
                                readNextOldFile();
                            } else {
                                synchronized (mLogLock) {
                                    // Removes only the objects that were sent; records saved
                                    // during the request stay pending.
                                    mNewLogs.removeAll(sentLogs);
                                }
                                readNextOldFile();
                            }
                        }
                    } finally {
                        response.close();
                        mIsOnRequest.set(false);
                        // Runs on every response so the next period is recalculated from whether
                        // old records remain.
                        restartTimer();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 上传成功后清空old文件
     * */
    private void clearOldLogs() {
        synchronized (mLogLock) {
            if(mLogDirectory != null && !TextUtils.isEmpty(currentFileName)){
                File f = new File(mLogDirectory, currentFileName);
                ULFileUtils.deleteFileSafely(f);
            }
            mOldLogs.clear();
        }
    }

    /**
     * Decrypts each line and parses it as JSON; lines that decrypt to empty or fail to parse are
     * skipped, and on an IOException the records read so far are returned.
     */
    private List<JSONObject> readLogs(File file) {
        List<JSONObject> logs = new ArrayList<>();
        BufferedSource bufferedSource = null;
        try {
            synchronized (mLogLock) {
                bufferedSource = Okio.buffer(Okio.source(file));
                String encryptedData;
                while ((encryptedData = bufferedSource.readUtf8Line()) != null) {
                    EncryptionHelper encryptHelper = EncryptionHelper.getInstance(mContext);
                    // 解密处理
                    String unencryptedData = encryptHelper.decrypt(encryptedData);
                    try {
                        if (!TextUtils.isEmpty(unencryptedData)) {
                            JSONObject jsonRow = new JSONObject(unencryptedData);
                            logs.add(jsonRow);
                        }
                    } catch (JSONException e) {
                        com.evsafen.sdk.utils.Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            ULFileUtils.closeQuietly(bufferedSource);
        }
        return logs;
    }

    private boolean noMoreOldLogs() {
        synchronized (mLogLock) {
            // mOldLogs is null only if no file has ever been read.
            return mOldLogs == null || mOldLogs.isEmpty();
        }
    }

    @Override
    public synchronized void startTimer() {
        if (started) {
            return;
        }
        started = true;
        init();
        mTimer.schedule(mTask, 0, noMoreOldLogs() ? NORMAL_TIME_INTERVAL : URGENT_TIME_INTERVAL);
    }

    /**
     * 当有旧日志没有上传完时，尽快继续上传
     * 已经传完旧日志，则按默认间隔上传
     */
    private synchronized void restartTimer() {
        if (!started) {
            return;
        }
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }

        init();
        long interval = noMoreOldLogs() ? NORMAL_TIME_INTERVAL : URGENT_TIME_INTERVAL;
        mTimer.schedule(mTask, interval, interval);
    }

    /**
     * Creates the timer and task lazily; a cancelled TimerTask cannot be scheduled again, so
     * callers null mTask before calling this.
     */
    private void init() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTask == null) {
            mTask = new TimerTask() {
                @Override
                public void run() {
                    sendLogs();
                }
            };
        }
    }

    @Override
    public synchronized void stopTimer() {
        if (mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        started = false;
    }

    private File getWritingLogFile() {
        // Pre-increments so every call yields a name not used before in this process.
        String fileName = Long.toString(++mInitialWriteFileNumber);
        return new File(mLogDirectory, fileName);
    }

    private File getLogDirectory() {
        File appUserDirectory = mContext.getExternalFilesDir(null);
        File logDirectory = new File(appUserDirectory, "uelogs");
        // Returns null if a plain file named "uelogs" cannot be deleted or the directory cannot be
        // created.
        if (logDirectory.isFile() && !logDirectory.delete()) {
            return null;
        }
        if (!logDirectory.exists() && !logDirectory.mkdir()) {
            return null;
        }
        return logDirectory;
    }

    /**
     * Names that are not numbers are logged and skipped; ["12","abc","5"] gives 12, and an empty
     * or null list gives 0.
     */
    private long getMaxFileNumberExisted(List<String> existingFileNames) {
        long currentMaxNumber = 0;
        if (existingFileNames != null && existingFileNames.size() != 0) {
            for (String fileName : existingFileNames) {
                try {
                    long existingNumber = Long.parseLong(fileName);
                    if (currentMaxNumber < existingNumber) {
                        currentMaxNumber = existingNumber;
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return currentMaxNumber;
    }

    private static String formatData(long ms) {
        // A zero timestamp is formatted as "-".
        if (ms == 0) {
            return "-";
        }
        synchronized (format) {
            return format.format(new Date(ms));
        }
    }

    /**
     * Returns a mutable copy, or null for a null array, which callers treat as no files.
     */
    private List arrayToList(final String[] array) {
        if (null == array) {
            return null;
        }
        List list = new ArrayList();
        for (String item : array) {
            list.add(item);
        }
        return list;
    }
}
