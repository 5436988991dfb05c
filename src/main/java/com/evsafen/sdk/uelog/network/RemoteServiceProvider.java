package com.evsafen.sdk.uelog.network;

import com.evsafen.sdk.blog.BLogUpLoadImpl;
import com.evsafen.sdk.uelog.bean.FinishTaskRequestParam;
import com.evsafen.sdk.uelog.bean.RequestParam;
import com.evsafen.sdk.uelog.bean.UploadTaskInfo;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls of the log-collection service on the UELog host: which local logs the server asks for,
 * the upload of one file, and the end of a task. Blocking calls; failures give an empty answer.
 */
public class RemoteServiceProvider {
    private static final String TAG = "RemoteServiceProvider";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final RemoteServiceProvider INSTANCE = new RemoteServiceProvider();

    public static RemoteServiceProvider get() {
        return INSTANCE;
    }

    private HttpUrl url(String path) {
        HttpUrl base = BLogUpLoadImpl.getHttpUrl();
        return base == null ? null : base.resolve(path);
    }

    private JSONObject post(HttpUrl url, RequestBody body) throws Exception {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = OkHttpClientProvider.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return new JSONObject(response.body().string());
        }
    }

    public ArrayList<UploadTaskInfo> checkUploadTask(RequestParam param) {
        ArrayList<UploadTaskInfo> tasks = new ArrayList<>();
        HttpUrl url = url("/stat/app/log/task/check");
        if (url == null) {
            return tasks;
        }
        try {
            JSONObject body = new JSONObject()
                    .put("deviceId", param.getDeviceId()).put("pid", param.getPid())
                    .put("gid", param.getGid()).put("sn", param.getSn()).put("udid", param.getUdid());
            JSONObject result = post(url, RequestBody.create(JSON, body.toString()));
            JSONArray array = result == null ? null : result.optJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) continue;
                    UploadTaskInfo task = new UploadTaskInfo();
                    task.setTaskId(item.optString("taskId"));
                    task.setStartTime(item.optLong("startTime"));
                    task.setEndTime(item.optLong("endTime"));
                    tasks.add(task);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "checkUploadTask failed: " + e);
        }
        return tasks;
    }

    /**
     * The key the server gives the uploaded file, "" on failure.
     */
    public String uploadLocalLog(String filePath) {
        HttpUrl url = url("/stat/app/log/upload");
        File file = new File(filePath);
        if (url == null || !file.isFile()) {
            return "";
        }
        try {
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                    .build();
            JSONObject result = post(url, body);
            return result == null ? "" : result.optString("data", "");
        } catch (Exception e) {
            Log.d(TAG, "uploadLocalLog failed: " + e);
            return "";
        }
    }

    public void finishUpload(FinishTaskRequestParam param) {
        HttpUrl url = url("/stat/app/log/task/finish");
        if (url == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject()
                    .put("pid", param.getPid()).put("taskId", param.getTaskId())
                    .put("fileKeyList", new JSONArray(param.getFileKeyList()))
                    .put("deviceId", param.getDeviceId()).put("gid", param.getGid())
                    .put("udid", param.getUdid()).put("sn", param.getSn())
                    .put("startTime", param.getStartTime()).put("endTime", param.getEndTime());
            post(url, RequestBody.create(JSON, body.toString()));
        } catch (Exception e) {
            Log.d(TAG, "finishUpload failed: " + e);
        }
    }
}
