/*
 * Collects JSON log entries in memory, spills them to numbered encrypted files once more than 30
 * are pending, and uploads them in gzip-compressed JSON batches from a dedicated handler thread.
 * Entries are tagged with client time, boot time, app version, pid, a running log_id and
 * collector-supplied fields, unless a filter rejects them. Each upload pass sends entries read
 * back from the current disk file before in-memory ones; on success it deletes that file or drops
 * the sent entries, then loads the next file. mLogLock guards the shared lists and file name,
 * mIsOnRequest keeps one request in flight, and nothing uploads until startTimer posts the first
 * pass.
 */
package com.evsafen.sdk.uelog;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.encryption.EncryptionHelper;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.uelog.okhttp.GZipUtil;
import com.evsafen.sdk.uelogutil.ULFileUtils;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.LogShopImpl;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UELogHelperJSImplForShop extends UELogHelper {

    /**
     * Guards mNewLogs, mOldLogs, currentFileName, iteration of mOldLogFiles and the file reads and
     * writes done under it.
     */
    private final Object mLogLock; //锁
    /**
     * Cleared after a spill to disk, or pruned of sent entries after a successful upload.
     */
    private List<JSONObject> mNewLogs; //新看到的日志写进去
    /**
     * Entries decoded from currentFileName; while non-empty, every upload pass sends these instead
     * of mNewLogs.
     */
    private List<JSONObject> mOldLogs; //读文件读到的内容
    /**
     * Names not yet loaded; a name is removed as soon as its file is read, whether or not it held
     * entries.
     */
    private List<String> mOldLogFiles; //读取的文件名称


    private static volatile UELogHelperJSImplForShop sInstance;
    private File mLogDirectory;
    /**
     * File backing mOldLogs; clearOldLogs deletes it after its batch uploads.
     */
    private String currentFileName = "";
    private static final String TAG = "UELogHelperJSImpl";

    /**
     * If the directory holds more names than this, getLogFiles deletes all of them.
     */
    private static final int MAX_FILE_COUNT = 500;

    /**
     * Spill threshold: saveLog writes to disk when the 31st entry is queued.
     */
    private static final int MAX_COUNT = 30;
    /**
     * 1,048,576; an entry whose JSON text is at least this many characters is left out of the
     * upload.
     */
    private static final int MB = 1 << 20;
    private Context mContext;
    /**
     * Starts at highest existing number plus one and is incremented before each use, so with files
     * "3" and "7" present it starts at 8 and the first new file is "9".
     */
    private long mInitialWriteFileNumber; //下一个写入文件的编号
    /**
     * Per-process counter; getAndAdd returns the old value, so the first log_id is 1.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(1);

    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Set by compareAndSet when a request starts and cleared by every exit path of that request.
     */
    private AtomicBoolean mIsOnRequest; //是否在发送请求
    public static String URL;
    private Handler LogHandler;
    static long NORMAL_TIME_INTERVAL;//如果没有旧日志了 并且新的也发完了就用这个
    static long URGENT_TIME_INTERVAL;//如果还有旧日志没上传 让这个定时器更快速的去发送日志

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Rescans the directory, picking up files spilled since the last scan.
     */
    private void regetOldLogFile(){
        mOldLogFiles = getLogFiles(mLogDirectory);
    }
    private void readNextOldFile() {
        if (mLogDirectory == null) {
            LogDog.u(TAG, "mLogDirectory is null");
            return;
        }

        // An exhausted list is refreshed first; if the directory is still empty, mOldLogs keeps
        // its current contents.
        if (mOldLogFiles == null || mOldLogFiles.size() == 0) {
            regetOldLogFile();
            if (mOldLogFiles == null || mOldLogFiles.size() == 0) {
                return;
            }
        }


        // Tries names in the order File.list returned them; a file yielding no entries is deleted
        // and skipped, and the first with entries becomes currentFileName. If every file is empty,
        // mOldLogs ends up empty.
        synchronized (mLogLock) {
            Iterator<String> iterator = mOldLogFiles.iterator();

            while (iterator.hasNext()) {
                String fileName = iterator.next();

                File logFile = new File(mLogDirectory, fileName);

                mOldLogs = readLogs(logFile);

                if (!mOldLogs.isEmpty()) {
                    currentFileName = fileName;
                    iterator.remove();
                    Log.d(TAG, "readNextOldFile: fileName: " + currentFileName+" ListSize= "+mOldLogFiles.size());
                    break;
                } else {
                    iterator.remove();
                    Log.d(TAG, "readNextOldFile: " + fileName + "is empty");
                    ULFileUtils.deleteFileSafely(logFile);
                }
            }
        }
    }

    private List<String> getLogFiles(File logDirectory) {
        if (logDirectory == null) {
            return null;
        }

        String[] fileNames = logDirectory.list();

        // Over 500 files, every file is deleted and null is returned, so no old entries get
        // loaded.
        if (fileNames!=null && fileNames.length > MAX_FILE_COUNT){
            for (String fileName : fileNames) {
                new File(logDirectory,fileName).delete();
            }
            return null;
        }
        Log.d(TAG, "getLogFiles: "+   (fileNames==null? "null":Arrays.toString(fileNames)));
        return arrayToList(fileNames);
    }

    /**
     * Double-checked locking on the volatile field; the instance keeps the application context,
     * not the caller's.
     */
    public static UELogHelperJSImplForShop getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UELogHelperJSImplForShop.class) {
                if (sInstance == null) {
                    sInstance = new UELogHelperJSImplForShop(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    @Override
    public void saveLog(String key, String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("native_key", key);
            jsonObject.put("native_value", value);
            saveLog(addNativeKey(jsonObject));
        } catch (JSONException e) {
            Log.e(TAG, "Error while save log", e);
        }
    }

    /**
     * Same wrapping as saveLog(String) but returns the object instead of queuing it; if put fails,
     * the object comes back without metadata.
     */
    private JSONObject createErrorDataByErrorMessage(String message) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("native_key", "rnx_msg");
            jsonObject.put("native_value", message);
            return addNativeKey(jsonObject);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    @Override
    public JSONObject addNativeKey(JSONObject jsonObject) {
        // A filtered object is returned untouched; saveLog applies the same filters and then drops
        // it.
        for (final UELogFilter filter : ctx.filters) {
            if (filter.filter(jsonObject)) {
                return jsonObject;
            }
        }
        try {
            jsonObject.put("client_time", formatData(System.currentTimeMillis()));
            jsonObject.put("boot_time", SystemClock.elapsedRealtime());
            jsonObject.put("app_version", GlobalEnv.getVid());
            jsonObject.put("pid",GlobalEnv.getPid());
            jsonObject.put("log_id", atomicInteger.getAndAdd(1));
            jsonObject.put("coordinate_system", "BD09");
            // Collectors are iterated under their own lock, and each may add its own keys to the
            // same object.
            synchronized (ctx.collectors) {
                for (final UELogDataCollector dataCollector : ctx.collectors) {
                    dataCollector.addNativeKV(jsonObject);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "addNativeKVError:" + e);
        }
        Log.d(TAG, "add native后的log:" + jsonObject.toString());
        return jsonObject;
    }


    @Override
    public void saveJSLog(JSONObject jsonObject) {
        saveLog(addNativeKey(jsonObject));
    }

    @Override
    public void saveLog(JSONObject jsonObject) {
        // The other saveLog overloads and saveJSLog all end here.
        if (jsonObject == null) {
            return;
        }
        final String jsonString = jsonObject.toString();

        Log.d(TAG, "start saveLog: " + jsonString);
        for (final UELogFilter filter : ctx.filters) {
            if (filter.filter(jsonObject)) {
                Log.d(TAG, " but filter " + jsonString);
                return;
            }
        }

        synchronized (mLogLock) {
            Log.d(TAG, "do saveLog: " + jsonString);
            try {
                // disconnect the relationship between jsonObject and the copy
                final JSONObject copy = new JSONObject(jsonString);

                mNewLogs.add(copy);

            } catch (JSONException e) {
                Log.e(TAG, "Error while parse jsonString " + jsonString, e);
            }


            if (mNewLogs.size() > MAX_COUNT) {

                // Runs under mLogLock, so no upload snapshot or removal interleaves with the
                // spill.
                wirteFile();
            }
        }
    }

    /**
     * Takes no lock itself. Every pending entry becomes one encrypted line in a fresh numbered
     * file; if anything throws, mNewLogs is not cleared and the entries stay in memory.
     */
    public void wirteFile(){
        BufferedSink bufferedSink = null;
        final File file = getWritingLogFile();

        if (file != null) {
            try {
                bufferedSink = Okio.buffer(Okio.appendingSink(file));


                for (final JSONObject jsonObject : mNewLogs) {
                    String logLine = jsonObject.toString();
                    // Strips CR and LF so each entry stays one line, matching the line-by-line
                    // decoding in readLogs.
                    logLine = logLine.replaceAll("\r|\n", "");
                    if (TextUtils.isEmpty(logLine)) {
                        continue;
                    }
                    String encrypted =  EncryptionHelper.getInstance(mContext).encrypt(logLine); //加密字符串
                    // An entry whose encryption yields empty text is skipped and then discarded by
                    // the clear below.
                    if (TextUtils.isEmpty(encrypted)) {
                        continue;
                    }
                    bufferedSink.writeUtf8(encrypted).writeUtf8("\n");
                }
                if (LogShopImpl.ENABLE_DEBUG_UELOG){
                    Log.i(TAG, "wirteFile mNewLogs md5: "+ MD5(mNewLogs.toString()));
                }
                // Only reached when every write succeeded.
                mNewLogs.clear();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                ULFileUtils.closeQuietly(bufferedSink);
            }
        }
    }

    @Override
    public void saveLog(String message) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("native_key", "rnx_msg");
            jsonObject.put("native_value", message);
            jsonObject = addNativeKey(jsonObject);
        } catch (JSONException e) {
        }
        saveLog(jsonObject);
    }




    @Override
    public void startTimer() {
        // Removing first means repeated calls never leave two passes queued; the pass posted here
        // runs at once.
        LogHandler.removeCallbacks(uploadLogTask);
        LogHandler.post(uploadLogTask);
    }


    @Override
    public void saveForce() {
        android.util.Log.e(TAG, "some one call saveForce function");
    }


    @Override
    public Handler obtainLogHandler() {
        return LogHandler;
    }


    @Override
    public HttpUrl getHttpUrl() {
        // HttpUrl.get throws IllegalArgumentException when URL is not a valid http or https
        // address.
        return HttpUrl.get(URL);
    }


    //负责将数据拼出来
    private void sendLogs() {
        // Builds and sends one batch per pass, and every path reschedules the next pass.
        JSONArray pendingLogs = new JSONArray();

        synchronized (mLogLock) {

            // Nothing queued anywhere: wait the normal interval.
            if (noMoreOldLogs() && mNewLogs.isEmpty()) {
                resetRunnable();
                return;
            }

            // Old entries first; the choice is captured for the callback, which must know what to
            // clear.
            boolean finalProcessingOld = !noMoreOldLogs();

            List<JSONObject> comingLog =  finalProcessingOld? mOldLogs:mNewLogs;
            // Snapshot of the exact objects sent, so entries queued during the request survive the
            // later removeAll.
            final List<JSONObject> sentLogs = new ArrayList<>(comingLog);

            if (comingLog.size() == 0) {
                mIsOnRequest.set(false);
                resetRunnable();
                return;
            }

            // A request is already in flight; just try again later.
            if (!mIsOnRequest.compareAndSet(false, true)) {
                resetRunnable();
                return;
            }


                // Oversized entries stay in sentLogs, so a successful upload deletes or removes
                // them along with the sent ones.
                for (final JSONObject json : comingLog) {
                    if (json.toString().length() >= MB) {
                        Log.i(TAG, "日志超过1M，无法发送出去，详情：" + json.toString());
                        LogDog.u(TAG, "日志超过1M，无法发送出去，详情查看offlineLog");
                    } else {
                        pendingLogs.put(json);
                    }
                }


            JSONObject dataJO = new JSONObject();
            try {
                // Body shape is {"data":[entry, ...]}.
                dataJO.put("data", pendingLogs);

                if (LogShopImpl.ENABLE_DEBUG_UELOG){
                    Log.i(TAG, "isOldFiles: "+ finalProcessingOld +"ArraySize:"
                            +pendingLogs.length() +"md5: "
                            +MD5(dataJO.toString()));
                }


                RequestBody body = RequestBody.create(MediaType.parse("application/json"), dataJO.toString()); //得到字符串的body
                // The JSON body is gzip-compressed, which the Content-Encoding header below
                // declares.
                RequestBody bdBody = GZipUtil.convertToRequestbodyWithGZip(body);


                Request request = new Request.Builder().url(URL).header("Content-Encoding", "gzip").header("Content-Type", "application/json").post(bdBody).build();

                // Callbacks run on an OkHttp thread, not LogHandler, so shared state is touched
                // under mLogLock or through the atomic flag.
                OkHttpClientProvider.getOkHttpClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "logUpload error "+e.getMessage());
                        mIsOnRequest.set(false);
                        resetRunnable();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            if (response.isSuccessful()) {
                                // Old batch: delete its file, empty mOldLogs and load the next
                                // file. New batch: JSONObject uses identity equality, so removeAll
                                // drops exactly the snapshotted objects.
                                if (finalProcessingOld){
                                    clearOldLogs();
                                    readNextOldFile();
                                }else {
                                    synchronized (mLogLock){
                                        mNewLogs.removeAll(sentLogs);
                                    }
                                    readNextOldFile();
                                }
                            }else {
                                // Nothing is removed, so the same batch is sent again on a later
                                // pass.
                                Log.e(TAG, "response unsuccess code="+response.code());

                            }
                        } finally {
                            // Runs for success and failure alike, so the flag is cleared and the
                            // next pass is always scheduled.
                            response.close();
                            mIsOnRequest.set(false);
                            resetRunnable();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Building the request failed; release the flag so later passes can send.
                mIsOnRequest.set(false);
                resetRunnable();
            }
        }
    }

    private void resetRunnable() {
        LogHandler.removeCallbacks(uploadLogTask);
        // Evaluated after state changes, so when a successful old batch has just loaded the next
        // file, the urgent interval applies.
        LogHandler.postDelayed(uploadLogTask, noMoreOldLogs() ? NORMAL_TIME_INTERVAL : URGENT_TIME_INTERVAL);
    }

    /**
     * Deletes the file backing the batch just sent, then empties mOldLogs so noMoreOldLogs turns
     * true until another file loads.
     */
    private void clearOldLogs() {
        synchronized (mLogLock) {

            if (mLogDirectory != null && !TextUtils.isEmpty(currentFileName)) {
                File file = new File(mLogDirectory, currentFileName);
                ULFileUtils.deleteFileSafely(file);
            }
            mOldLogs.clear();
        }
    }

    /**
     * Lines that decrypt to empty text or fail to parse are skipped; an IOException returns
     * whatever was read so far.
     */
    private List<JSONObject> readLogs(File logFile) {
        List<JSONObject> logs = new ArrayList<>();
        BufferedSource source = null;
        try {
            synchronized (mLogLock) {
                source = Okio.buffer(Okio.source(logFile));
                String line;
                while ((line = source.readUtf8Line()) != null) {
                    String uncryptedString = EncryptionHelper.getInstance(mContext).decrypt(line);

                    try {
                        if (TextUtils.isEmpty(uncryptedString)) {
                            continue;
                        }
                        JSONObject jsonObject = new JSONObject(uncryptedString);

                        logs.add(jsonObject);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }

                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            ULFileUtils.closeQuietly(source);
        }

        return logs;

    }

    /**
     * Null and empty both mean new logs are next in line.
     */
    private boolean noMoreOldLogs() {
        synchronized (mLogLock) {
            return mOldLogs == null || mOldLogs.isEmpty();
        }
    }

    @Override
    public synchronized void stopTimer() {
        // Only unqueues a pending pass; a request already in flight still reschedules through
        // resetRunnable when it finishes.
        LogHandler.removeCallbacks(uploadLogTask);
    }

    /**
     * Every call names a new file, so each spill gets its own file.
     */
    private File getWritingLogFile() {
        mInitialWriteFileNumber++;

        String fileName = Long.toString(mInitialWriteFileNumber);

        return new File(mLogDirectory, fileName);
    }


    /**
     * Order matters: the directory and file list must exist before the next number is computed and
     * the first old file is read; uploading waits for startTimer.
     */
    UELogHelperJSImplForShop(Context context) {
        mContext = context;
        mLogLock = new Object();
        mNewLogs = new ArrayList<>();
        mLogDirectory = getLogDirectory();
        mOldLogFiles = getLogFiles(mLogDirectory);
        mInitialWriteFileNumber = getMaxFileNumberExisted(mOldLogFiles) + 1;
        readNextOldFile();
        mIsOnRequest = new AtomicBoolean();

        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        LogHandler = new Handler(thread.getLooper());
    }

    private File getLogDirectory() {
        final File filesDir = mContext.getExternalFilesDir(null);
        final File logDirectory = new File(filesDir, "uelogs");

        // A plain file named uelogs is replaced by a directory; if the delete or mkdir fails, null
        // is returned and old logs are never read.
        if (logDirectory.isFile()) {
            final boolean deleted = logDirectory.delete();
            if (!deleted) {
                return null;
            }
        }

        if (!logDirectory.exists()) {
            final boolean made = logDirectory.mkdir();
            if (!made) {
                return null;
            }
        }
        return logDirectory;
    }

    /**
     * Names that are not numbers are logged and ignored; an empty or null list gives 0.
     */
    private long getMaxFileNumberExisted(List<String> logFiles) {
        long maxFileNumber = 0;

        if (logFiles == null || logFiles.size() == 0) {
            return 0;
        }

        for (String fileName : logFiles) {
            try {
                long fileNumber = Long.parseLong(fileName);
                if (maxFileNumber < fileNumber) {
                    maxFileNumber = fileNumber;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return maxFileNumber;
    }

    private String formatData(long date) {
        // Zero renders as "-"; the formatter is shared and not thread-safe, hence the lock.
        if (date == 0) {
            return "-";
        } else {
            synchronized (format) {
                return format.format(new Date(date));
            }
        }
    }

    /**
     * Uses the default locale and time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


    /**
     * Copies names into a raw mutable list; null in gives null out.
     */
    private List arrayToList(String[] array) {
        if (array == null) {
            return null;
        }

        List list = new ArrayList();

        for (String s : array) {
            list.add(s);
        }

        return list;
    }

    /**
     * Runs on LogHandler's thread; each pass is queued by startTimer or resetRunnable.
     */
    Runnable uploadLogTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "run: uploadLogTask");
            sendLogs();
        }
    };

    /**
     * MD5加密字符串
     * @param val 被加密字符串
     */
    public static String MD5(String val) {
        MessageDigest md5 = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {

            Log.e(TAG, "Exception while encrypting to md5", e);
        }

        byte[] bytes = val.getBytes();
        md5.update(bytes, 0, bytes.length);
        // BigInteger drops leading zero digits, so a digest starting with byte 0x0a first yields
        // 31 hex characters and the loop restores the leading "0".
        String md5Hex = new BigInteger(1, md5.digest()).toString(16);

        while (md5Hex.length() < 32) {
            md5Hex = "0" + md5Hex;
        }

        return md5Hex;
    }

}
