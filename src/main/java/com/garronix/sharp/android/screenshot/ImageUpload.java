/*
 * Uploads one image file as a multipart form POST to an endpoint that depends on the environment,
 * with deviceid and token headers. uploadImage checks its arguments and the file synchronously,
 * then sends the request asynchronously through the shared OkHttp client and reports the outcome
 * to an optional listener. Bad input, a missing file or a transport error goes to onError. A
 * non-2xx response, or a body whose "ret" is not true, goes to onFailure. A true "ret" hands the
 * parsed JSON map to onSuccess.
 */
package com.garronix.sharp.android.screenshot;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 图片上传
 */
public class ImageUpload {
    private static final String TAG = "ImageUpload";
    /**
     * Chosen once when the class loads, based on GlobalEnv.isProduct(); production and test use
     * different hosts.
     */
    private static String url = GlobalEnv.isProduct() ? "https://opc-api.company.example/image/api/upload/v1" : "http://b1.opc-api.company-test.example/image/api/upload/v1";
    /**
     * Optional: while it is null, every outcome is dropped. Set it before calling uploadImage,
     * because callbacks can arrive soon after the call.
     */
    private ImageUpload.ImageUploadListener listener;


    public void setListener(ImageUpload.ImageUploadListener listener) {
        this.listener = listener;
    }


    public void uploadImage(final String deviceID, final String token, final String path) {
        if(TextUtils.isEmpty(deviceID) || TextUtils.isEmpty(token) || TextUtils.isEmpty(path)){
            // Validation failures are reported synchronously on the caller's thread, before any
            // request is built.
            handleError(ErrorCode.BAD_PARAMS);
            return;
        }
        OkHttpClient okHttpClient = OkHttpClientProvider.getOkHttpClient();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        File file = new File(path);
        if(!file.exists()){
            handleError(ErrorCode.IOERROR);
            return;
        }
        // 图片文件请求体
        MediaType imageMediaType = MediaType.parse("image/*");
        RequestBody fileRequestBody = RequestBody.create(imageMediaType, file);
        // The form field is named "file", and the file's own name is sent as the filename.
        builder.addFormDataPart("file", file.getName(), fileRequestBody);

        Map<String, String> headers = new HashMap<>();
        headers.put("deviceid", deviceID);
        headers.put("token", token);

        Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .post(builder.build()).build();

        // enqueue returns at once, and the callbacks below run later on an OkHttp worker thread,
        // so listener methods cannot assume they run on the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, ErrorCode.NETWORK_ERROR.msg, e);
                handleError(ErrorCode.NETWORK_ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    String body = response.body().string();
                    Log.d(TAG,body);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // If the body is not a JSON object, readValue throws an IOException out of
                    // onResponse, and no listener method is called.
                    Map map = objectMapper.readValue(body,Map.class);
                    Object ret = map.get("ret");

                    // Boolean.valueOf is true only for the text "true", in any letter case. A JSON
                    // true or "TRUE" passes, while 1 or "yes" counts as a server failure.
                    if(ret != null && Boolean.valueOf(ret.toString())){
                        handleSuccess(map);
                    }else{
                        handleFailure(ErrorCode.SERVER_RET_ERROR);
                    }
                }else{
                    response.close();
                    handleFailure(ErrorCode.SERVER_RET_ERROR);
                }
            }
        });
    }


    /**
     * All three handlers check the listener for null, so the listener is optional for every
     * outcome.
     */
    private void handleError(ErrorCode errCode) {
        if (listener != null) {
            listener.onError(errCode);
        }
    }

    private void handleFailure(ErrorCode errCode) {
        if (listener != null) {
            listener.onFailure(errCode);
        }
    }

    private void handleSuccess(Map result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /**
     * The outcome codes passed to the listener: code is a numeric id, and msg is a short English
     * text that is also used as the log message for network errors.
     */
    public enum ErrorCode {
        BAD_PARAMS(100, "Bad params"),
        IOERROR(101,"File not exists"),
        NETWORK_ERROR(102, "Network Error"),
        SERVER_RET_ERROR(103, "Response is unsuccessful"),
        SERVER_RET_SUCCESS(200, "Response is successful");
        public int code;
        public String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

    }

    public interface ImageUploadListener {
        void onSuccess(Map response);

        void onError(ErrorCode errCode);

        void onFailure(ErrorCode errCode);
    }
}
