/*
 * Bridge module that records, lists, removes, downloads and uploads content files. It keeps two
 * separate stores. The bridge methods getAllContent, saveContent and removeContent use the
 * ContentFileDao table. downloadContent and uploadContent instead update contentFileMap and
 * rewrite the JSON list file through saveContentFileList. The constructor first loads that list
 * file, then creates the storage directory, then builds an HTTP client with its own timeouts.
 * Network results come back through okhttp callbacks and are reported to the JavaScript callback
 * as a map holding either "percent" or "error".
 */
package com.garronix.goldshop.android.modules;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

import com.garronix.goldshop.android.db.ContentFile;
import com.garronix.goldshop.android.db.ContentFileDao;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ContentManager extends ReactContextBaseJavaModule {

    /**
     * Subdirectory of the app's files directory where downloaded content is written.
     */
    private final static String contentFileDirectory = "content_storage"; //内容文件保存的位置
    private final static String contentListFileName = "contentList";

    /**
     * Keyed by ContentFile.md5 of the uri, the same value as digestString. The network callbacks
     * lock on this map while changing it and saving it.
     */
    private Map<String, ContentFile> contentFileMap;
    private File contentStorageDir;
    ReactApplicationContext mReactContent;
    private final OkHttpClient mOkHttpClient;

    public ContentManager(ReactApplicationContext reactContext) {
        super(reactContext);
        contentStorageDir = null;
        contentFileMap = new HashMap<>();
        mReactContent = reactContext;
        // Reads the list file into contentFileMap before any network call can add entries.
        loadContentFileList();
        createContentStorageIfNotExist();
        // Derives from the shared client, keeping its shared setup, but with a longer connect
        // timeout than the read and write timeouts.
        mOkHttpClient = OkHttpClientProvider.getOkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS).build();
    }

    @Override
    public String getName() {
        return "ContentManager";
    }

    /**
     * get all contentFile saved
     *
     * @param promise resolved with the json representation of every contentFile
     */
    @ReactMethod
    public void getAllContent(Promise promise) {
        // Lists only rows in the database table; entries kept in contentFileMap by download or
        // upload are not included.
        List<ContentFile> contentFileList = ContentFileDao
                .getInstance(mReactContent).queryAllContent();

        WritableArray list = Arguments.createArray();
        for (ContentFile contentFile : contentFileList) {
            WritableMap jsObject = Arguments.createMap();
            jsObject.putString(ContentFile.KEY_URI, contentFile.uri);
            jsObject.putString(ContentFile.KEY_LOCAL_PATH, contentFile.localPath);
            jsObject.putDouble(ContentFile.KEY_SIZE, contentFile.size);
            jsObject.putDouble(ContentFile.KEY_TIME_CREATED, contentFile.timeCreated);
            jsObject.putString(ContentFile.KEY_THUMBNAIL, contentFile.thumbnail);
            // Unlike ContentFile.getWritableMap, contentType is put here even when null.
            jsObject.putString(ContentFile.KEY_CONTENT_TYPE, contentFile.contentType);
            list.pushMap(jsObject);
        }
        promise.resolve(list);
    }

    @ReactMethod
    public void removeContent(ReadableMap map) {
        try {
            String filePath = map.getString("filePath");
            String thumbnail = map.getString("thumbnail");
            // Hashing the path matches the digestString that saveContent stored, because that
            // constructor hashes the same path as uri.
            String digest = ContentFile.md5(filePath);
            ContentFileDao.getInstance(mReactContent).deleteByPath(digest);
            // The database rows go first, then the thumbnail and content file on disk; a missing
            // or empty path is skipped by deleteFile.
            deleteFile(thumbnail);
            deleteFile(filePath);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @ReactMethod
    public void saveContent(ReadableMap map) {
        try {
            String filePath = map.getString("filePath");
            String thumbnail = map.getString("thumbnail");
            File file = new File(filePath);
            if (file.exists()) {
                // Size is the file length in bytes, and contentType stays null because nothing
                // here detects it.
                ContentFile contentFile = new ContentFile(filePath, file.length(), null, thumbnail);
                ContentFileDao.getInstance(mReactContent).add(contentFile);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ignores empty paths and absent files, and does not check the result of delete.
     */
    private void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * download content from server
     */
    @ReactMethod
    public void downloadContent(final String uri, final Callback callback) {
        // Downloads uri into the storage directory and records it in the JSON list, reporting once
        // through callback.
        Request request = new Request.Builder()
                .url(uri)
                .build();

        // okhttp runs these callbacks on its own background thread, not the caller's.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                WritableMap errorMap = Arguments.createMap();
                errorMap.putString("error", "network error:" + e.getMessage());
                callback.invoke(errorMap);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WritableMap map = Arguments.createMap();
                try {
                    if (response.isSuccessful()) {
                        // The file name is the MD5 of the uri, so downloading the same uri again
                        // overwrites the same file and map entry.
                        String name = ContentFile.md5(uri);
                        String filePath = contentStorageDir.getCanonicalPath() + File.separator + name;
                        File fileToDownload = new File(filePath);
                        FileOutputStream fileOutputStream = new FileOutputStream(fileToDownload);
                        try {
                            // The whole body is read into memory before being written out.
                            fileOutputStream.write(response.body().bytes());
                        } finally {
                            fileOutputStream.close();
                        }
                        // okhttp reports -1 here when the response gave no length.
                        long size = response.body().contentLength();
                        String contentType = response.body().contentType() == null
                                ? null : response.body().contentType().toString();

                        ContentFile contentFile = new ContentFile(uri, filePath, size, contentType);
                        String key = ContentFile.md5(contentFile.uri);
                        // Holding the map lock across the save keeps concurrent callbacks from
                        // writing the list file while the map changes.
                        synchronized (contentFileMap) {
                            contentFileMap.put(key, contentFile);
                            saveContentFileList();
                        }
                        map.putInt("percent", 100);//100%
                    } else {
                        // Any non-2xx status ends up here without a file being written.
                        map.putString("error", "download failed:");
                    }
                } catch (IOException e) {
                    map.putString("error", "download failed:" + e.getMessage());
                } finally {
                    response.close();
                }
                // Runs for success, a non-2xx status and an IOException alike, since each path
                // fills map and none returns early.
                callback.invoke(map);
            }
        });
    }

    @ReactMethod
    public void uploadContent(String filePath, String url, ReadableMap map, ReadableMap headerMap, final Callback callback) {
        if (TextUtils.isEmpty(filePath)) {
            WritableMap errorMap = Arguments.createMap();
            errorMap.putString("error", "local path is null");
            callback.invoke(errorMap);
            return;
        }
        final File file = new File(filePath);
        if (!file.exists()) {
            WritableMap errorMap = Arguments.createMap();
            errorMap.putString("error", "file not exists");
            callback.invoke(errorMap);
            return;
        }
        Map<String, String> headers = new HashMap<>();
        // Header names and values are copied as given into an okhttp Headers set.
        if (headerMap != null) {
            ReadableMapKeySetIterator iterator = headerMap.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = String.valueOf(iterator.nextKey());
                String v = headerMap.getString(key);
                headers.put(key, v);
            }
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);  //MultipartBody普通的FormBody可以带文件
        if (map != null) {
            ReadableMapKeySetIterator iterator = map.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = String.valueOf(iterator.nextKey());
                String v = map.getString(key);
                builder.addFormDataPart(key, v);
            }
        }
        // The file goes in a part named "file" under its own file name, with no media type set.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(null, file));

        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .post(builder.build())
                .build();

        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                WritableMap errorMap = Arguments.createMap();
                errorMap.putString("error", "network error:" + e.getMessage());
                callback.invoke(errorMap);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status skips body parsing and reports a bare upload failure.
                if (response.isSuccessful()) {

                    try {
                        String resultResponse = response.body().string();
                        if (!TextUtils.isEmpty(resultResponse)) {
                            JSONObject jsObject = new JSONObject(resultResponse);
                            // Expects a body of the form {"ret": true, "data": {"fileUrl": ...}}.
                            // If these keys are missing, an exception is thrown, and the catch
                            // below reports an error through the callback.
                            Boolean ret = jsObject.getBoolean("ret");
                            if (ret) {
                                JSONObject data = jsObject.getJSONObject("data");
                                if (data != null) {
                                    String fileUrl = data.getString("fileUrl");
                                    // The recorded uri is the server's fileUrl, and localPath is
                                    // the uploaded file's canonical path.
                                    ContentFile contentFile = new ContentFile(fileUrl, file.getCanonicalPath(), file.length(), null);
                                    String key = ContentFile.md5(contentFile.uri);
                                    synchronized (contentFileMap) {
                                        contentFileMap.put(key, contentFile);
                                        saveContentFileList();
                                    }
                                }
                            }
                        }
                        // Reported as complete whenever the body parsed, even if "ret" was false,
                        // with the raw response text passed back for JavaScript to inspect.
                        WritableMap map = Arguments.createMap();
                        map.putInt("percent", 100);//100%
                        map.putString("response", resultResponse);

                        callback.invoke(map);
                    } catch (Exception e) {
                        WritableMap errorMap = Arguments.createMap();
                        errorMap.putString("error", "upload failed:" + e.getMessage());
                        callback.invoke(errorMap);
                        // Any failure in reading or parsing the body, including missing JSON keys,
                        // is reported once through the callback.
                        return;
                    }
                } else {
                    WritableMap map = Arguments.createMap();
                    map.putString("error", "upload failed:");
                    callback.invoke(map);
                }
            }
        });

    }

    /**
     * if the content directory doesn't exist, create it.
     */
    private void createContentStorageIfNotExist() {
        // Builds the same path on every call, so it stays stable across restarts.
        String path = mReactContent.getApplicationContext()
                .getFilesDir()
                + File.separator
                + contentFileDirectory;

        contentStorageDir = new File(path);
        if (!contentStorageDir.exists()) {
            //如果不存在将创建
            contentStorageDir.mkdirs();
        }
    }

    /**
     * 要花一点时间去加载内容文件的列表，以及他们的属性
     */
    private void loadContentFileList() {
        // Fills contentFileMap from the JSON array in the list file.
        String path = mReactContent.getApplicationContext()
                .getFilesDir()
                + File.separator
                + contentListFileName;
        FileInputStream fis = null;
        // A missing, unreadable or malformed file is swallowed, leaving the map empty or holding
        // only the entries read before the failure.
        try {
            fis = new FileInputStream(path);
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            reader.beginArray();
            while (reader.hasNext()) {
                ContentFile contentFile = new ContentFile(reader);
                // Keyed by the digest that the reader constructor computed from uri; an entry with
                // no uri gets a null key.
                contentFileMap.put(contentFile.digestString, contentFile);
            }
            reader.endArray();
        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Rewrites the whole list from contentFileMap; callers hold the map's lock so the values do
     * not change mid-iteration.
     */
    private void saveContentFileList() {
        String path = mReactContent.getApplicationContext()
                .getFilesDir()
                + File.separator
                + contentListFileName;
        // Writes to a temporary file first and renames it over the list, so the old list is not
        // truncated before the new one is complete.
        File tmpFile = new File(path + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tmpFile);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.beginArray();
            for (ContentFile contentFile : contentFileMap.values()) {
                contentFile.writeToJson(writer);
            }
            writer.endArray();
            // Closing flushes the JSON to disk before the rename.
            writer.close();
            // A failed rename is turned into an exception so it is logged like any other write
            // failure.
            if (!tmpFile.renameTo(new File(path))) {
                throw new IOException("rename failed");
            }
        } catch (Exception e) {
            Log.w(getName(), "saving content list failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
