/*
 * A React Native module that downloads content by URI with OkHttp into an app-private directory
 * and uploads local files as multipart forms. It records each item as a ContentFile in a map keyed
 * by the MD5 hex of its URI. The map is loaded from a JSON list file in the constructor. After
 * each later add or remove, the whole list is rewritten under the map's lock. Results go back to
 * JavaScript through a promise, or through callback maps with "error", "percent", "statusCode" and
 * "response" keys.
 */
package com.garronix.sharp.android.modules;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.Log;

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
import java.security.MessageDigest;
import java.util.HashMap;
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

/**
 * Bridge calls and OkHttp callbacks can run on different threads, so each change to contentFileMap
 * after construction, and the list save that follows it, happens inside
 * synchronized(contentFileMap).
 */
public class ContentManager extends ReactContextBaseJavaModule {

    /**
     * Subdirectory of the app's files dir that holds downloaded bodies, one file per URI, each
     * named by that URI's MD5 hex.
     */
    private static final String contentFileDirectory = "content_storage";
    /**
     * The JSON list file sits directly in the files dir, beside the storage directory rather than
     * inside it.
     */
    private static final String contentListFileName = "contentList";

    ReactApplicationContext mReactContent;

    private File contentStorageDir = null;
    /**
     * Keyed by md5(uri). For downloads that key is also the stored file's name. After construction
     * the map doubles as the lock object.
     */
    private Map<String, ContentFile> contentFileMap = new HashMap<>();

    private final OkHttpClient mOkHttpClient;


    public ContentManager(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContent = reactContext;
        // Loading can come before the directory is created because the list path is built from
        // getFilesDir, not contentStorageDir. A missing or unreadable list leaves the map empty.
        loadContentFileList();
        // Must run before any download, since onResponse builds its target path from
        // contentStorageDir.
        createContentStorageIfNotExist();
        // 创建一个OkHttpClient并设置超时时间
        mOkHttpClient = OkHttpClientProvider.getOkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS).build();

    }


    @ReactMethod
    public void getAllContent(Promise promise) {
        WritableArray array = Arguments.createArray();
        // Copying under the lock keeps a download callback from changing the map during iteration.
        // Order follows the HashMap, not insertion order.
        synchronized (contentFileMap) {
            for (ContentFile contentFile : contentFileMap.values()) {
                array.pushString(contentFile.uri);
            }
        }
        promise.resolve(array);
    }

    @ReactMethod
    public void removeContent(final String uri) {
        // The key is derived as downloadContent derives it, so only the exact same string matches.
        // For example, "a" and "a/" give different digests.
        String digest = md5(uri);
        synchronized (contentFileMap) {
            if (contentFileMap.containsKey(digest)) {
                ContentFile contentFile = contentFileMap.remove(digest);
                // An unknown uri changes nothing and saves nothing. A known one is dropped from
                // the saved list before its stored file is deleted.
                saveContentFileList();
                // Only the file that downloadContent stored for this uri is deleted. An uploaded
                // file's path is the user's own file, which stays.
                if (!TextUtils.isEmpty(contentFile.localPath)) {
                    new File(contentStorageDir, digest).delete();
                }
            }
        }

    }

    @ReactMethod
    public void downloadContent(final String uri, final Callback listener) {

        Request request = new Request.Builder().url(uri).build();
        // enqueue returns at once. The listener is called later, on an OkHttp thread, from one of
        // the two callbacks below.
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WritableMap resultMap = Arguments.createMap();
                // A network failure reports only "error", with no statusCode.
                resultMap.putString("error", "network error:" + e.getMessage());
                listener.invoke(resultMap);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WritableMap resultMap = Arguments.createMap();
                try {
                    if (response.isSuccessful()) {
                        // The same uri always maps to the same file name, so downloading it again
                        // overwrites the earlier file and replaces its map entry.
                        String fileName = md5(uri);
                        String filePath = contentStorageDir.getCanonicalPath() + File.separator + fileName;
                        File destImageFile = new File(filePath);
                        FileOutputStream fos = new FileOutputStream(destImageFile);
                        try {
                            // The whole body is read into memory and then written in one call.
                            fos.write(response.body().bytes());
                        } finally {
                            fos.close();
                        }
                        // The size is the length the server reports for the body, not a count of
                        // bytes written.
                        long size = response.body().contentLength();

                        String type = response.body().contentType() == null
                                ? null : response.body().contentType().toString();

                        ContentFile cf = new ContentFile(uri, filePath, size, type);

                        String digestString = ContentManager.md5(cf.uri);
                        synchronized (contentFileMap) {
                            contentFileMap.put(digestString, cf);
                            saveContentFileList();
                        }
                        // On success the map carries percent 100 and the status code. On a non-2xx
                        // reply it carries "error" and the code, and no file or entry is made.
                        resultMap.putInt("percent", 100);
                    } else {
                        resultMap.putString("error", "download failed:");
                    }
                    resultMap.putInt("statusCode", response.code());
                } catch (IOException e) {
                    resultMap.putString("error", "download failed:" + e.getMessage());
                } finally {
                    // Closing in finally releases the connection whether the write succeeded or
                    // threw.
                    response.close();
                }
                listener.invoke(resultMap);
            }
        });

    }

    @ReactMethod
    public void uploadContent(String localPath, String url, final ReadableMap formFields, ReadableMap headers, final Callback listener) {


        // Bad input is reported through the listener before any request is made.
        if (TextUtils.isEmpty(localPath)) {
            WritableMap resultMap = Arguments.createMap();
            resultMap.putString("error", "local path is null");
            listener.invoke(resultMap);
            return;
        }
        final File file = new File(localPath);
        if (!file.exists()) {
            WritableMap resultMap = Arguments.createMap();
            resultMap.putString("error", "file not exists");
            listener.invoke(resultMap);
            return;
        }
        // Headers are copied into a plain String map because Headers.of takes one. Each value is
        // read with getString.
        Map<String, String> newHeaders = new HashMap<>();
        if (headers != null) {
            ReadableMapKeySetIterator it = headers.keySetIterator();
            while (it.hasNextKey()) {
                String key = String.valueOf(it.nextKey());
                String value = headers.getString(key);
                newHeaders.put(key, value);
            }
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The extra form fields are added before the file part, so they come first in the body.
        builder.setType(MultipartBody.FORM);

        if (formFields != null) {
            ReadableMapKeySetIterator keySetIterator = formFields.keySetIterator();

            while (keySetIterator.hasNextKey()) {
                String key = String.valueOf(keySetIterator.nextKey());
                builder.addFormDataPart(key, formFields.getString(key));
            }
        }

        // A null media type sends the file part without its own Content-Type. The part is named
        // "file" and carries the file's own name.
        RequestBody rd = RequestBody.create(null, file);
        builder.addFormDataPart("file", file.getName(), rd);
        Request request = new Request.Builder().url(url).headers(Headers.of(newHeaders)).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                WritableMap resultMap = Arguments.createMap();
                resultMap.putString("error", "network error:" + e.getMessage());
                listener.invoke(resultMap);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                WritableMap resultMap = Arguments.createMap();
                // On 2xx the body is expected to be JSON with a boolean "ret" and a "data" object
                // holding "fileUrl". When both are present, the upload is indexed under md5 of
                // that returned URL.
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();
                        // An empty body records nothing but is still reported with percent 100.
                        if (!TextUtils.isEmpty(res)) {
                            JSONObject jo = new JSONObject(res);
                            if (jo.getBoolean("ret")) {
                                JSONObject data = jo.getJSONObject("data");
                                if (data != null) {
                                    String fileurl = data.getString("fileUrl");
                                    // The entry points at the user's own file by canonical path.
                                    // Its size is the local length, and its content type is null,
                                    // so it is left out when saved.
                                    ContentFile cf = new ContentFile(fileurl, file.getCanonicalPath(), file.length(), null);
                                    String digestString = ContentManager.md5(cf.uri);
                                    synchronized (contentFileMap) {
                                        contentFileMap.put(digestString, cf);
                                        saveContentFileList();
                                    }
                                }

                            }
                        }
                        resultMap.putInt("percent", 100);
                        resultMap.putInt("statusCode", response.code());
                        resultMap.putString("response", res);
                        listener.invoke(resultMap);
                    } catch (Exception e) {
                        resultMap.putString("error", "upload failed:" + e.getMessage());
                        listener.invoke(resultMap);
                    }


                } else {
                    // A non-2xx reply reports "error", the status code and, when non-empty, the
                    // server's body text.
                    resultMap.putString("error", "upload failed:");
                    String res = response.body().string();
                    if (!TextUtils.isEmpty(res))
                        resultMap.putString("response", res);
                    resultMap.putInt("statusCode", response.code());
                    listener.invoke(resultMap);
                }
            }
        });
    }

    private void createContentStorageIfNotExist() {
        // getFilesDir is the app's internal storage. The result of mkdirs is not checked.
        String destPath = mReactContent.getApplicationContext().getFilesDir() + File.separator + contentFileDirectory;
        contentStorageDir = new File(destPath);
        if (!contentStorageDir.exists()) {
            contentStorageDir.mkdirs();
        }
    }

    /**
     * Any exception, including a missing file on first run, ends reading silently. Entries read
     * before the failure stay in the map.
     */
    private void loadContentFileList() {
        String destPath = mReactContent.getApplicationContext().getFilesDir() + File.separator + contentListFileName;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(destPath);
            JsonReader reader = new JsonReader(new InputStreamReader(fis, "UTF-8"));
            reader.beginArray();
            while (reader.hasNext()) {
                ContentFile contentFile = new ContentFile(reader);
                // The key is recomputed from the stored uri, because the digest itself is not
                // written to the list.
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

    private void saveContentFileList() {
        String destPath = mReactContent.getApplicationContext().getFilesDir() + File.separator + contentListFileName;
        // Writing to ".tmp" and then renaming over the list means a failure mid-write leaves the
        // previous list in place. A failed save is logged, and the in-memory map stays as it is.
        File tmpFile = new File(destPath + ".tmp");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            JsonWriter writer = new JsonWriter(new OutputStreamWriter(fos, "UTF-8"));
            writer.beginArray();
            for (ContentFile contentFile : contentFileMap.values()) {
                contentFile.writeToJson(writer);
            }
            writer.endArray();
            // Closing the writer also closes fos before the rename. The close in finally then acts
            // on a stream that is already closed.
            writer.close();
            if (!tmpFile.renameTo(new File(destPath))) {
                throw new IOException("rename failed");
            }
        } catch (Exception e) {
            Log.w(getName(), "saving content list failed", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public String getName() {
        return "ContentManager";
    }

    /**
     * Returns lowercase hex, two characters per byte, so the 16 MD5 bytes give 32 characters.
     */
    private static String md5(String str) {
        byte[] digest = null;
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("UTF-8"));
        }catch (Exception e){

        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        //字节数组转换为 十六进制 数
        for(byte b:digest){
            // Masking turns the signed byte into 0..255. For example, -1 becomes 255 and gives
            // "ff", while 10 is padded to "0a".
            int v=b&0xff;
            if(v<16){
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }


    /**
     * One list entry. The same key constants are used for the JSON file and for the bridge map.
     */
    class ContentFile {
        private static final String KEY_URI = "uri";
        private static final String KEY_LOCAL_PATH = "localPath";
        private static final String KEY_CONTENT_TYPE = "contentType";
        private static final String KEY_SIZE = "size";
        private static final String KEY_TIME_CREATED = "timeCreated";

        public String uri;
        public String localPath;
        public String contentType;
        public String digestString;
        /**
         * size and timeCreated are doubles to match JsonReader.nextDouble and
         * WritableMap.putDouble.
         */
        public double size;
        public double timeCreated;


        public ContentFile(String uri, String localPath, double size, String contentType) {
            this.uri = uri;
            this.localPath = localPath;
            this.contentType = contentType;
            this.digestString = ContentManager.md5(uri);
            this.size = size;
            // The division happens on longs before widening, so the value is whole seconds. For
            // example, 12345 ms gives 12.0.
            this.timeCreated = System.currentTimeMillis() / 1000;
        }

        /**
         * Unknown keys are skipped. An IOException is swallowed, leaving the fields only partly
         * set. Without a "uri" key, digestString stays null.
         */
        public ContentFile(JsonReader reader) {
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (KEY_URI.equals(name)) {
                        uri = reader.nextString();
                        digestString = ContentManager.md5(uri);
                    } else if (KEY_LOCAL_PATH.equals(name)) {
                        localPath = reader.nextString();
                    } else if (KEY_CONTENT_TYPE.equals(name)) {
                        contentType = reader.nextString();
                    } else if (KEY_SIZE.equals(name)) {
                        size = reader.nextDouble();
                    } else if (KEY_TIME_CREATED.equals(name)) {
                        timeCreated = reader.nextDouble();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } catch (IOException io) {

            }
        }


        /**
         * contentType is written only when non-empty. On reading, its absence leaves the field
         * null.
         */
        public void writeToJson(JsonWriter writer) {
            try {
                writer.beginObject();
                writer.name(KEY_URI).value(uri);
                writer.name(KEY_LOCAL_PATH).value(localPath);
                writer.name(KEY_SIZE).value(size);
                writer.name(KEY_TIME_CREATED).value(timeCreated);
                if (!TextUtils.isEmpty(contentType)) {
                    writer.name(KEY_CONTENT_TYPE).value(contentType);
                }
                writer.endObject();
            } catch (IOException io) {

            }
        }

        /**
         * Builds a bridge map with the same keys as the JSON form, leaving out an empty content
         * type.
         */
        public WritableMap getWritableMap() {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString(KEY_URI, uri);
            writableMap.putString(KEY_LOCAL_PATH, localPath);
            if (!TextUtils.isEmpty(contentType)) {
                writableMap.putString(KEY_CONTENT_TYPE, contentType);
            }
            writableMap.putDouble(KEY_SIZE, size);
            writableMap.putDouble(KEY_TIME_CREATED, timeCreated);
            return writableMap;
        }
    }

}
