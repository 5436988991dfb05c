/*
 * Uploads a local file to a disk service in up to two HTTP steps. The entry upload first checks
 * that the file has an MD5 and a positive byte size. If the request has no file token, it calls
 * fetchToken, which gets one and then goes on to the multipart upload overload; otherwise it goes
 * straight to that overload. The overload sends name, MD5, size and token, reads the server reply
 * and rewrites the returned address into a relative link for the UploadImageResult. Failures
 * inside the HTTP callbacks reach the caller through request.requestComplete.onError, and thrown
 * errors are turned into stack text.
 */
package com.garronix.im.base.transit;

import android.net.Uri;
import android.text.TextUtils;

import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.protocol.HttpRequestCallback;
import com.garronix.im.base.protocol.HttpUrlConnectionHandler;
import com.garronix.im.base.protocol.Protocol;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.LogUtil;
import com.facebook.react.common.MapBuilder;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskUploader implements FileUploader {

    private static final String TAG = DiskUploader.class.getSimpleName();

    @Override
    public void upload(final UploadImageRequest request) throws IOException {
        final File file = new File(request.filePath);
        final String fileName = file.getName();
        LogUtil.d(TAG, "request:" + request);

        final String fileMd5 = FileUtils.fileToMD5(new File(request.filePath));
        // Size is measured in bytes and later sent to the server as a decimal string.
        final int fileSize = FileUtils.getFileSize(request.filePath, FileUtils.FileSizeUnit.B);

        if (TextUtils.isEmpty(fileMd5) || fileSize <= 0) {
            request.requestComplete.onError("file not exist");
            return;
        }

        // A token already stored on the request, for example by an earlier fetchToken, is reused,
        // so uploading the same request again skips the token round trip.
        if (TextUtils.isEmpty(request.fileToken)) {
            fetchToken(request, file, fileMd5, fileSize);
        } else {
            upload(request, file, fileName, request.fileToken, fileMd5,
                    fileSize);
        }
    }

    /**
     * Builds the form fields, picks the endpoint and hands the file to HttpUrlConnectionHandler;
     * the reply is parsed in the callback, not here.
     */
    protected void upload(final UploadImageRequest request, final File file, final String fileName, final String fileToken, final String fileMd5, final int fileSize) throws IOException {
        String url = Constants.Config.UPLOAD_DISK_API;
        // The file name is URL-encoded as UTF-8, so spaces become "+", while MD5 and token are
        // sent as given; the UnsupportedEncodingException this can throw surfaces as IOException.
        Map postparams = new HashMap<>(MapBuilder.of("fileName", URLEncoder.encode(fileName, "UTF-8"),
                "fileMD5", fileMd5, "fileSize", "" + fileSize, "fileToken", fileToken));

        // thumbnail upload
        if (request.FileType == 4) {
            // Type 4 also needs fileUUID, which is added as an extra field for the thumbnail
            // endpoint; without it the request fails before any upload.
            if (TextUtils.isEmpty(request.fileUUID)) {
                request.requestComplete.onError("no fileUUID");
                return;
            }
            postparams.put("fileUUID", request.fileUUID);
            url = Constants.Config.UPLOAD_DISK_THUMBNAIL;
        }
        HttpUrlConnectionHandler.executeUpload(url, file, request.key, fileName,
                request.progressRequestListener, request.params, postparams,
                new HttpRequestCallback() {
                    @Override
                    public void onComplete(InputStream inputStream) {
                        try {
                            String result = Protocol.parseStream(inputStream);
                            JSONObject json = new JSONObject(result);
                            // A missing status reads as -1, so only an explicit 0 counts as
                            // success.
                            int status = json.optInt("status", -1);
                            if (status != 0) {
                                request.requestComplete.onError("upload status :" + status);
                                return;
                            }

                            // data holds the uploaded file's address, from which the result link
                            // is rebuilt below.
                            String data = json.optString("data", "");
                            if (TextUtils.isEmpty(data)) {
                                request.requestComplete.onError("url is empty");
                                return;
                            }

                            Uri uri = Uri.parse(data);
                            String urlParam = uri.getPath();
                            if (urlParam == null) {
                                urlParam = "";
                            }

                            // Keeps the path from the first "file/" onward; for example, data
                            // "/x/file/ab/c.jpg?fileUUID=u" gives "file/ab/c.jpg". With no
                            // "file/", indexOf returns -1, substring throws, and the catch reports
                            // it through onError.
                            String param = urlParam.substring(urlParam.indexOf("file/"));

                            urlParam = uri.getQueryParameter("name");
                            String file = uri.getQueryParameter("file");
                            String fileName = uri.getQueryParameter("fileName");
                            String fileUUID = uri.getQueryParameter("fileUUID");
                            // With no name query parameter, the last path segment is used, which
                            // is "c.jpg" in the example.
                            if (TextUtils.isEmpty(urlParam)) {
                                int index = param.lastIndexOf("/");
                                urlParam = param.substring(index + 1);
                            }

                            // file defaults to that same name, so the example gets file "c.jpg".
                            if (TextUtils.isEmpty(file)) {
                                file = urlParam;
                            }
                            if (TextUtils.isEmpty(fileName)) {
                            }

                            // fileName is always rebuilt by encoding the already encoded name a
                            // second time, so "a b" becomes "a%20b" in name and "a%2520b" in
                            // fileName.
                            String encodename = Uri.encode(urlParam);
                            fileName = Uri.encode(encodename);
                            file = Uri.encode(file);


                            // Uri.encode and getQueryParameter give null for absent input; these
                            // guards keep String.format from writing "null" into the link.
                            encodename = encodename != null ? encodename : "";
                            fileName = fileName != null ? fileName : "";
                            file = file != null ? file : "";
                            fileUUID = fileUUID != null ? fileUUID : "";

                            UploadImageResult uploadResult = new UploadImageResult();
                            // Example result:
                            // "file/ab/c.jpg?name=c.jpg&file=c.jpg&fileName=c.jpg&fileUUID=u", a
                            // relative link with no scheme or host.
                            uploadResult.httpUrl = String.format("%s?name=%s&file=%s&fileName=%s&fileUUID=%s", param, encodename, file,
                                    fileName, fileUUID);
                            request.requestComplete.onRequestComplete(request.id, uploadResult);
                        } catch (Throwable e) {
                            // Any error while parsing, such as invalid JSON, becomes onError with
                            // the stack text.
                            request.requestComplete.onError(ErrorStackUtil.getCrashStack(e));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        request.requestComplete.onError(ErrorStackUtil.getCrashStack(e));
                    }
                });
    }

    /**
     * Posts the file path, MD5 and conversation to get a token, then continues into the upload
     * overload with it; convId and convType must both be non-empty, or it fails without sending
     * anything.
     */
    private void fetchToken(final UploadImageRequest request, final File file, final String fileMd5, final int fileSize) {
        if (TextUtils.isEmpty(request.convId) || TextUtils.isEmpty(request.convType)) {
            request.requestComplete.onError("no convId or convType");
            return;
        }
        // Body shape: {"fileList":[{"filePath":…,"md5":…}],"convInfo":{"convId":…,"convType":…}}.
        JSONObject param = new JSONObject();

        try {
            JSONArray fileList = new JSONArray();
            JSONObject convInfo = new JSONObject();
            JSONObject fileObj = new JSONObject();
            fileObj.put("filePath", request.filePath);
            fileObj.put("md5", fileMd5);
            convInfo.put("convId", request.convId);
            convInfo.put("convType", request.convType);
            fileList.put(fileObj);

            param.put("fileList", fileList);
            param.put("convInfo", convInfo);
        } catch (Throwable e) {
            // A JSON error is only logged; the post still goes out with whatever param holds.
            Log.u(TAG, "jsonError", e);
        }

        HttpUrlConnectionHandler.executePostJson(Constants.Config.UPLOAD_DISK_TOKEN,
                param.toString(), new HttpRequestCallback() {
                    @Override
                    public void onComplete(InputStream inputStream) {
                        try {
                            String result = Protocol.parseStream(inputStream);
                            JSONObject json = new JSONObject(result);
                            // Same status rule as the upload reply: only 0 succeeds.
                            int status = json.optInt("status", -1);
                            if (status != 0) {
                                request.requestComplete.onError("token status :" + status);
                                return;
                            }

                            String data = json.optString("data", "");
                            if (TextUtils.isEmpty(data)) {
                                request.requestComplete.onError("token is empty");
                                return;
                            }

                            // The token is stored on the request before uploading; an IOException
                            // from the upload call is caught below and reported through onError.
                            request.fileToken = data;
                            DiskUploader.this.upload(request, file, file.getName(), data, fileMd5, fileSize);
                        } catch (Throwable e) {
                            request.requestComplete.onError(ErrorStackUtil.getCrashStack(e));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        request.requestComplete.onError(ErrorStackUtil.getCrashStack(e));
                    }
                });
    }
}
