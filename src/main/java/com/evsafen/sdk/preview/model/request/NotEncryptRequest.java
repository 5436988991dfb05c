/*
 * Requests conversion of the control's URL into PDF or HTML from the public file server. It uses
 * the same retry manager flow, start guard and response handling as EncryptRequest, but has no
 * custom bean, headers or monitoring.
 */
package com.evsafen.sdk.preview.model.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obdetro.react.utils.RequestRetryManager;
import com.evsafen.sdk.preview.FilePreviewControl;
import com.evsafen.sdk.preview.bean.ConverStates;
import com.evsafen.sdk.preview.bean.FilePreviewBean;
import com.evsafen.sdk.preview.bean.JsonResult;
import com.evsafen.sdk.preview.config.Constants;
import com.evsafen.sdk.preview.utils.JsonUtils;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.ObjectMapperProvider;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NotEncryptRequest implements CommonRequest {

    /**
     * Sent as the accept parameter of every request, naming the formats the conversion is asked
     * for.
     */
    private static final String SUPPORT_FORMAT = "pdf,html";
    private static final String TAG = "EncryptRequest";
    private RequestRetryManager mRequestRetryManager;

    @Override
    public void requestDownloadPreviewFileByRetry(FilePreviewControl filePreviewControl, Consumer<String> failCallback, Consumer<JsonResult<FilePreviewBean>> jsonResultConsumer) {
        // Ignores a new call while the previous manager is still running.
        if (mRequestRetryManager != null && !mRequestRetryManager.isStop()) {
            return;
        }
        mRequestRetryManager = new RequestRetryManager(OkHttpClientProvider.getOkHttpClient(), 4000, new RequestRetryManager.CallBack() {
            @Override
            public boolean onFailure(Call call, IOException e) {
                Log.i(TAG, "requestDownloadPreviewFileByRetry 失败");
                try {
                    failCallback.accept(null);
                } catch (Exception ignore) {
                } finally {
                    // Returning inside finally swallows any exception from the fail callback and
                    // always yields false.
                    return false;
                }
            }

            @Override
            public boolean onResponse(Call call, Response response) throws IOException {
                try {
                    // The manager gets true only when responseHandle reports that conversion is
                    // still in progress; exceptions become false.
                    return !responseHandle(response, failCallback, jsonResultConsumer);
                } catch (Exception ignore) {
                    return false;
                }
            }
        }, new RequestRetryManager.IRequest() {
            @Override
            public Request getRequest() {
                // Rebuilt on every attempt, so a changed control URL is picked up; the map carries
                // just src and accept, serialized with the JsonUtils Gson.
                HashMap<String, String> params = new HashMap<>(2);
                params.put("src", filePreviewControl.getUrl());
                params.put("accept", SUPPORT_FORMAT);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"),
                        JsonUtils.getGson().toJson(params));
                // Posted to the getAndConvert path on PUB_FILE_SERVER, which is read at build
                // time.
                return new Request.Builder()
                        .url(String.format("%s/file/v1/getAndConvert", Constants.Config.PUB_FILE_SERVER))
                        .post(requestBody)
                        .build();
            }
        });
        mRequestRetryManager.start();
    }

    @Override
    public void stopResponse() {
        if (mRequestRetryManager != null) {
            mRequestRetryManager.stop();
        }
    }

    /**
     * Returns a fresh, idle instance rather than this one, so its manager field starts null.
     */
    @Override
    public CommonRequest getRequest() {
        return new NotEncryptRequest();
    }


    /**
     * Same decision table as EncryptRequest. Results with status and data reach jsonResultConsumer
     * first. Status 0 forwards the message and returns false, and 1 returns true. Statuses 2 and
     * -1 forward the message and return true. Anything else, including non-2xx and unreadable
     * replies, calls failCallback(null) and returns true.
     */
    private boolean responseHandle(Response response, Consumer<String> failCallback, Consumer<JsonResult<FilePreviewBean>> jsonResultConsumer) throws Exception {
        JsonResult<FilePreviewBean> jsonResult;
        if (response.isSuccessful()) {
            try {
                InputStream in = response.body().byteStream();
                String result = parseStream(in);
                Log.i(TAG, String.format("requestDownloadPreviewFileByRetry ===> response:%s", result));
                jsonResult = ObjectMapperProvider.getObjectMapper().readValue(result, new TypeReference<JsonResult<FilePreviewBean>>() {
                });
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                jsonResult = null;
            }
            if (jsonResult == null || jsonResult.status == null || jsonResult.data == null) {
                //返回解析失败
                failCallback.accept(null);
                return true;
            }
            jsonResultConsumer.accept(jsonResult);
            //结果转换中
            if (jsonResult.data.getConvertStatus() == ConverStates.ING.getStatus()) {
                failCallback.accept(jsonResult.data.getShowMessage());
                // The only false result, so the only case in which onResponse answers true to the
                // manager.
                return false;
            } else if (jsonResult.data.getConvertStatus() == ConverStates.SUCC.getStatus()) {//结果转换成功
                return true;
            } else if (jsonResult.data.getConvertStatus() == ConverStates.OTHER.getStatus() ||
                    jsonResult.data.getConvertStatus() == ConverStates.FIAL.getStatus()) {
                //结果转换失败
                failCallback.accept(jsonResult.data.getShowMessage());

                return true;
            }
        }
        // A status such as 5, which matches no ConverStates code, also ends here with a null
        // message.
        failCallback.accept(null);
        return true;
    }

    /**
     * Joins body lines without separators and turns an IOException during reading into an empty
     * string; the stream is closed in finally.
     */
    private static String parseStream(InputStream is) throws IOException {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            in.close();
            return buffer.toString();
        } catch (IOException e) {
            return "";
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
}
