package com.garronix.im.base.util;

import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.protocol.HttpRequestCallback;
import com.garronix.im.base.protocol.HttpUrlConnectionHandler;
import com.garronix.im.base.protocol.Protocol;
import com.garronix.im.base.transit.UploadImageRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The file-server upload and cancelling of running transfers.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * Uploads file to url (which names the file-server endpoint); the server answers with the
     * file's path, which goes to request.requestComplete as the result's httpUrl.
     */
    public static void getUploadImageUrl(File file, final String url, final String fileName, final UploadImageRequest request) throws IOException {
        if (file == null || !file.isFile()) throw new IOException("file not exist");
        HttpUrlConnectionHandler.executeUpload(url, file, request.key, fileName, request.progressRequestListener,
                request.params, null, new HttpRequestCallback() {
                    @Override
                    public void onComplete(InputStream response) {
                        try {
                            String text = Protocol.parseStream(response);
                            UploadImageResult result = JsonUtils.getGson().fromJson(text, UploadImageResult.class);
                            if (result == null || result.httpUrl == null) {
                                request.requestComplete.onError("upload failed: " + text);
                                return;
                            }
                            if (result.fileName == null) result.fileName = fileName;
                            request.requestComplete.onRequestComplete(request.id, result);
                        } catch (Exception e) {
                            request.requestComplete.onError(String.valueOf(e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        request.requestComplete.onError(String.valueOf(e.getMessage()));
                    }
                });
    }

    public static void cancelRequestCall(String url) {
        if (url != null) HttpUrlConnectionHandler.cancel(url);
    }
}
