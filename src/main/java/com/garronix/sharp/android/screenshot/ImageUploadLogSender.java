/*
 * Posts a JSON log entry that records an uploaded image's path together with the user id and the
 * page the app is currently on, which it reads from local storage through DBManager. sendLog
 * builds the body synchronously, sends it asynchronously, and calls itself again after a transport
 * failure or a non-2xx response while retries remain. DBManager must already be initialised. Any
 * exception while preparing the request is only logged, and then nothing is sent.
 */
package com.garronix.sharp.android.screenshot;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImageUploadLogSender {

    private static final String TAG = "ImageUploadLogSender";
    public static String url = GlobalEnv.isProduct() ? "https://opc-api.company.example/feedback/api/clientAction/saveActionLog" : "http://b4.opc-api.company-test.example/feedback/api/clientAction/saveActionLog";
    /**
     * Shared by every sendLog call on this instance and never reset, so one instance resends at
     * most 3 times in total, not 3 times per log entry.
     */
    private int retryCount = 3;

    public void sendLog(final String deviceID, final String token, final String userId, final String path) {
        try {
            OkHttpClient okHttpClient = OkHttpClientProvider.getOkHttpClient();
            Map headers = new HashMap();
            headers.put("deviceid", deviceID);
            headers.put("token", token);
            // The stored _CURRENT_PAGE value must be a JSON object with a "data" entry. If that
            // entry is missing, data is null and data.toString() throws, which the outer catch
            // logs.
            String page = DBManager.getInstance().query("_CURRENT_PAGE");
            ObjectMapper objectMapper = new ObjectMapper();
            Map map = objectMapper.readValue(page, Map.class);
            Object data = map.get("data");

            Date date = new Date();
            // Formats the current time in the device's default time zone; 2:05:09 p.m. appears as
            // "14:05:09" in the time part.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdf.format(date);
            Map imageUploadLog = new HashMap();
            imageUploadLog.put("createTime", time);
            Map content = new HashMap();

            Map biz = new HashMap();
            // The resulting body has the shape {createTime, userId, pageName, content:
            // {bizContent: {imgUrl: path}}}, with path sent exactly as given.
            biz.put("imgUrl", path);
            content.put("bizContent",biz);
            imageUploadLog.put("content", content);

            imageUploadLog.put("userId", userId);
            imageUploadLog.put("pageName", data.toString());
            String body = objectMapper.writeValueAsString(imageUploadLog);


            MediaType jsonMediaType = MediaType.parse("application/json");
            RequestBody requestBody = RequestBody.create(jsonMediaType, body);
            Request request = new Request.Builder()
                    .url(url)
                    .headers(Headers.of(headers))
                    .post(requestBody).build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A retry re-runs the whole of sendLog, so the page is read from storage again
                    // and a new timestamp is taken.
                    if (retryCount > 0) {
                        --retryCount;
                        sendLog(deviceID, token, userId, path);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    if (response.isSuccessful()) {
                        // On success the response body is only logged; no caller is notified.
                        Log.e(TAG, response.body().string());
                    } else {
                        response.close();
                        if (retryCount > 0) {
                            --retryCount;
                            sendLog(deviceID, token, userId, path);
                        }
                    }
                }
            });

        } catch (Exception e) {
            Log.d(TAG, "Error", e);
        }
    }
}
