/*
 * Asks the conversion server to convert the file described by the control's PreviewConverBean and
 * reports the outcome through two callbacks. A RequestRetryManager posts each attempt built by
 * getRequest and routes replies into responseHandle, whose boolean decides what onResponse
 * returns. wMonitor shares mFirstConvert and mStartConvertTime with these steps to time
 * conversions and report success or failure metrics. A new request is refused while the previous
 * manager is still running.
 */
package com.evsafen.sdk.preview.model.request;

import com.facebook.react.common.MapBuilder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdetro.react.utils.RequestRetryManager;
import com.evsafen.sdk.preview.FilePreviewControl;
import com.evsafen.sdk.preview.bean.ConverStates;
import com.evsafen.sdk.preview.bean.FilePreviewBean;
import com.evsafen.sdk.preview.bean.JsonResult;
import com.evsafen.sdk.preview.bean.PreviewConverBean;
import com.evsafen.sdk.preview.config.Constants;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.ObjectMapperProvider;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class EncryptRequest implements CommonRequest {

    private static final String REQUEST_PATH = "%s/fileagent/previewConvert/v1";
    private static final String TAG = "EncryptRequest";
    private RequestRetryManager mRequestRetryManager;
    private PreviewConverBean mPreviewConverBean;
    /**
     * Set when a request starts, through the last branch of wMonitor, and used as the base of the
     * reported conversion time.
     */
    private long mStartConvertTime;
    /**
     * Becomes true after the first in-progress status and stays true for the life of this
     * instance; metrics are reported only once it is set.
     */
    private boolean mFirstConvert = false;

    @Override
    public void requestDownloadPreviewFileByRetry(FilePreviewControl control, Consumer<String> failCallback, Consumer<JsonResult<FilePreviewBean>> jsonResultConsumer) {
        // A second call made while the current manager has not stopped is ignored, so its
        // callbacks are never registered.
        if (mRequestRetryManager != null && !mRequestRetryManager.isStop()) {
            return;
        }
        mPreviewConverBean = control.getPreviewConverBean();
        // Integer.MAX_VALUE matches no ConverStates code, so wMonitor takes its last branch and
        // records the start time and the bean.
        wMonitor(Integer.MAX_VALUE, mPreviewConverBean);
        mRequestRetryManager = new RequestRetryManager(OkHttpClientProvider.getOkHttpClient(), 4000, new RequestRetryManager.CallBack() {
            @Override
            public boolean onFailure(Call call, IOException e) {
                Log.i(TAG, "requestDownloadPreviewFileByRetry 失败");
                try {
                    failCallback.accept(null);
                } catch (Exception ignore) {
                } finally {
                    // Returning from finally also discards anything the callback throws, so a
                    // transport failure always answers false.
                    return false;
                }
            }

            @Override
            public boolean onResponse(Call call, Response response) throws IOException {
                try {
                    // Inverts responseHandle: true reaches the manager only for an in-progress
                    // status. Success, failure, unreadable or unexpected replies, and any
                    // exception give false.
                    return !responseHandle(response, failCallback, jsonResultConsumer);
                } catch (Exception ignore) {
                    return false;
                }
            }
        }, new RequestRetryManager.IRequest() {
            @Override
            public Request getRequest() {
                // 对应服务端暴露的接口  /fileagent/previewConvert/v1
                Gson gson = new GsonBuilder().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create();
                // Serialized again on each attempt, so the body reflects the bean as it is at that
                // moment. Only fields marked with Gson's Expose annotation are included, and HTML
                // characters are left unescaped.
                String toJson = gson.toJson(mPreviewConverBean);
                Log.d(TAG, toJson);
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), toJson);
                Request.Builder builder = new Request.Builder();
                // addHeaders returns null here, so no extra headers are set unless a subclass
                // overrides it.
                Headers headers = addHeaders();
                if (headers != null) {
                    builder.headers(headers);
                }
                return builder.url(String.format(REQUEST_PATH, Constants.Config.HOST_CONSTRUCTION_FILE))
                        .post(body)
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

    @Override
    public CommonRequest getRequest() {
        return new EncryptRequest();
    }

    /**
     * Returns true when the exchange is finished, and false only while the server reports that
     * conversion is still in progress. Non-2xx replies, unreadable bodies, and results without
     * status or data call failCallback with null. A parsed result goes to jsonResultConsumer
     * before its status is examined.
     */
    private boolean responseHandle(Response response, Consumer<String> failCallback, Consumer<JsonResult<FilePreviewBean>> jsonResultConsumer) throws Exception {
        if (response.isSuccessful()) {
            JsonResult<FilePreviewBean> jsonResult;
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
                failCallback.accept(null);
                return true;
            }
            jsonResultConsumer.accept(jsonResult);
            //结果转换中
            if (jsonResult.data.getConvertStatus() == ConverStates.ING.getStatus()) {
                // Status 0 marks the conversion as started for monitoring, forwards the server
                // message, and returns false, the only not-finished answer.
                wMonitor(jsonResult.data.getConvertStatus(), mPreviewConverBean);
                failCallback.accept(jsonResult.data.getShowMessage());
                return false;
            } else if (jsonResult.data.getConvertStatus() == ConverStates.SUCC.getStatus()) {//结果转换成功
                wMonitor(jsonResult.data.getConvertStatus(), mPreviewConverBean);
                return true;
            } else if (jsonResult.data.getConvertStatus() == ConverStates.OTHER.getStatus() || jsonResult.data.getConvertStatus() == ConverStates.FIAL.getStatus()) {
                //结果转换失败
                wMonitor(jsonResult.data.getConvertStatus(), mPreviewConverBean);
                failCallback.accept(jsonResult.data.getShowMessage());
                return true;
            }
        }
        // Reached for non-2xx replies and for any status outside 0, 1, 2 and -1. For example,
        // status 3 calls failCallback(null) and returns true.
        failCallback.accept(null);
        return true;
    }

    /**
     * Records monitor data for one status. 0 sets mFirstConvert. 1, and 2 or -1, report elapsed
     * time under the success or failure metric when the flag is set. Any other value, such as the
     * Integer.MAX_VALUE sent at start, stores the start time and the bean.
     */
    private void wMonitor(Integer convertStatus, PreviewConverBean previewConverBean) {
        if (convertStatus == ConverStates.ING.getStatus()) {
            //转换中肯定是有效的转换
            mFirstConvert = true;
        } else if (convertStatus == ConverStates.SUCC.getStatus()) {
            if (mFirstConvert) {
                //转换成功
                long currentTimeMillis = System.currentTimeMillis();
                // For example, a start at 10000 ms and a success at 13500 ms reports 3500 ms, both
                // as the averaged value and as the convertTime entry.
                long convertTime = currentTimeMillis - mStartConvertTime;
                Map map = MapBuilder.of(
                        "fileUrl", previewConverBean.getFileUrl(),
                        "bizCode", previewConverBean.getBizCode(),
                        "convertTime", String.valueOf(convertTime));
                WmonitorUtils.average(Constants.WMONITOR.WMONITOR_FILE_PREVIEW_CONVERT_SUCC, convertTime, null, new JSONObject(map));
            }
        } else if (convertStatus == ConverStates.FIAL.getStatus() || convertStatus == ConverStates.OTHER.getStatus()) {
            if (mFirstConvert) {
                long currentTimeMillis = System.currentTimeMillis();
                long convertTime = currentTimeMillis - mStartConvertTime;
                Map map = MapBuilder.of(
                        "fileUrl", previewConverBean.getFileUrl(),
                        "bizCode", previewConverBean.getBizCode(),
                        "convertTime", String.valueOf(convertTime));
                WmonitorUtils.average(Constants.WMONITOR.WMONITOR_FILE_PREVIEW_CONVERT_FAIL, convertTime, null, new JSONObject(map));
            }
        } else {
            //下次转换的时间
            mStartConvertTime = System.currentTimeMillis();
            // Stores the parameter into the field.
            this.mPreviewConverBean = previewConverBean;
        }
    }

    /**
     * Reads the body as UTF-8 lines and joins them without separators, so line breaks are dropped.
     * An IOException while reading yields an empty string instead of propagating.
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

    /**
     * Protected hook for extra request headers; null means getRequest adds none.
     */
    protected Headers addHeaders() {
        return null;
    }
}
