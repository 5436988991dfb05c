/*
 * Uploads a local file, first asking the server whether a file with the same MD5 digest is already
 * stored, so the upload can be skipped. When the request has no URL, upload() builds a check URL,
 * and generateUrl() writes the real upload URL into request.url and returns the name to send. It
 * then issues a GET to the check URL. Its callbacks either build an UploadImageResult from the
 * server's stored path or fall back to HttpUtils.getUploadImageUrl with request.url. When
 * request.url is already set, the check is skipped and the file is uploaded directly under its own
 * name.
 */
package com.garronix.im.base.transit;

import android.text.TextUtils;

import com.garronix.im.base.jsonbean.CheckFileResult;
import com.garronix.im.base.jsonbean.UploadImageResult;
import com.garronix.im.base.protocol.HttpRequestCallback;
import com.garronix.im.base.protocol.HttpUrlConnectionHandler;
import com.garronix.im.base.protocol.Protocol;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.FileUtils;
import com.garronix.im.base.util.HttpUtils;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.graphics.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Uploader implements FileUploader {
    private static final String TAG = Uploader.class.getSimpleName();

    @Override
    public void upload(final UploadImageRequest request) throws IOException {
        File file = new File(request.filePath);
        final String fileName = file.getName();
        LogUtil.d(TAG, "request:" + request);

        // An empty URL means this call has to derive both the check URL and the upload URL itself.
        if (TextUtils.isEmpty(request.url)) {
            // The check path suffix is chosen by FileType: 2 gives "file", 3 gives "avatar", and
            // any other value gives "img".
            StringBuilder url = new StringBuilder(Constants.Config.UPLOAD_CHECK_LINK);
            if (request.FileType == 2) {
                url.append("file");
            } else if (request.FileType == 3) {
                url.append("avatar");
            } else {
                url.append("img");
            }

            final String md5key = FileUtils.fileToMD5(new File(request.filePath));
            final int fileSize = FileUtils.getFileSize(request.filePath, FileUtils.FileSizeUnit.M);

            // If the digest is empty or the reported size is zero or less, the error callback gets
            // "file not exist" and no request is sent.
            if (TextUtils.isEmpty(md5key) || fileSize <= 0) {
                request.requestComplete.onError("file not exist");
                return;
            }
            // This must run before the GET because it sets request.url, which both callbacks read
            // when they fall back to a real upload. For an image with no extension it also returns
            // the name with a detected extension, so the check and the upload use the same name.
            final String fname = generateUrl(request, md5key, fileSize, fileName, file);
            Protocol.addBasicParamsOnHead(url);
            // Here the digest is appended as is, while generateUrl URL-encodes it for the upload
            // URL; the name is encoded in both.
            url.append("&key=")
                    .append(md5key)
                    .append("&size=")
                    .append(fileSize)
                    .append("&name=")
                    .append(URLEncoder.encode(fname, "UTF-8"));
            LogUtil.d(TAG, "check url:" + url);
            HttpUrlConnectionHandler.executeGet(url.toString(), new HttpRequestCallback() {
                @Override
                public void onFailure(Exception e) {
                    try {
                        LogUtil.d(TAG, "-----检查文件是否上传--失败-----");
                        HttpUtils.getUploadImageUrl(file, request.url, fname, request);
                    } catch (IOException e1) {
                        LogUtil.e(TAG, "error", e1);
                        request.requestComplete.onError(e1.toString());
                    }
                }

                @Override
                public void onComplete(InputStream data) {
                    try {
                        String resultStr = Protocol.parseStream(data);
                        CheckFileResult result = JsonUtils.getGson().fromJson(resultStr, CheckFileResult.class);
                        // Only a non-empty data string containing "file/" counts as the file
                        // already being on the server; anything else, including unparsable JSON
                        // that yields null, leads to a normal upload.
                        if (result != null && !TextUtils.isEmpty(result.data) && result.data.contains("file/")) {
                            LogUtil.d(TAG, "-----文件服务器上-已有该文件----");
                            UploadImageResult uploadImageResult = new UploadImageResult();
                            // Worked example: data "x/file/ab/p.png?name=p.png" gives fileName
                            // "p.png?name=p.png" and httpUrl "file/ab/p.png?name=p.png". The name=
                            // branch below then sets fileName to "p.png" and appends
                            // "&file=p.png&fileName=p.png".
                            uploadImageResult.fileName = result.data.substring(result.data.lastIndexOf("/") + 1);
                            uploadImageResult.httpUrl = result.data.substring(result.data.indexOf("file/"));

                            if (!uploadImageResult.httpUrl.contains("?")) {
                                uploadImageResult.httpUrl += "?";
                            }
                            // Without a name parameter, for example data "x/file/ab", httpUrl
                            // becomes "file/ab?&name=f&file=f&fileName=f" for fname f, with fname
                            // not URL-encoded here.
                            if (!uploadImageResult.httpUrl.contains("name=")) {
                                uploadImageResult.httpUrl += "&name=" + fname + "&file=" + fname + "&fileName=" + fname;
                                uploadImageResult.fileName = fname;
                            } else {
                                String temp = uploadImageResult.httpUrl.substring(uploadImageResult.httpUrl.indexOf("name=") + 5);
                                uploadImageResult.fileName = temp;
                                uploadImageResult.httpUrl += "&file=" + temp + "&fileName=" + temp;
                            }
                            request.requestComplete.onRequestComplete(request.id, uploadImageResult);
                        } else {
                            LogUtil.d(TAG, "-----文件服务器上还没有该文件-----");
                            // The server has no copy of the file, so it is uploaded normally.
                            HttpUtils.getUploadImageUrl(file, request.url, fname, request);
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "error", e);
                        request.requestComplete.onError(e.toString());
                    }
                }
            });

        } else {
            // A caller-supplied URL is used unchanged and the raw file name is passed, with no
            // extension detection or duplicate check.
            LogUtil.d(TAG, "request.url:" + request.url);
            try {
                HttpUtils.getUploadImageUrl(file, request.url, fileName, request);
            } catch (IOException e) {
                LogUtil.e(TAG, "error", e);
                request.requestComplete.onError(e.toString());
            }
        }
    }

    /**
     * Builds the upload URL into request.url as a side effect and returns the file name to use.
     * The path suffix comes from FileType: 3 gives "avatar", 1 gives "img", and any other value
     * gives "file".
     */
    private String generateUrl(UploadImageRequest request, String key, int size, String fileName, File file) {
        StringBuilder url = new StringBuilder();
        url.append(Constants.Config.UPLOAD_FILE_LINK_ONLINE);

        if (request.FileType == 3) {
            url.append("avatar");
        } else if (request.FileType == 1) {
            // An image name without a dot gets an extension guessed from its first 4 bytes via
            // ImageUtils. For example, PNG bytes turn "photo" into "photo.png", and an
            // unrecognized type yields "photo.img".
            if (!fileName.contains(".")) {
                ImageUtils.ImageType type = ImageUtils.adjustImageType(FileUtils.toByteArray(file, 4));
                if (ImageUtils.ImageType.PNG == type)
                    fileName += ".png";
                else if (ImageUtils.ImageType.JPEG == type)
                    fileName += ".jpg";
                else if (ImageUtils.ImageType.GIF == type)
                    fileName += ".gif";
                else if (ImageUtils.ImageType.BMP == type)
                    fileName += ".bmp";
                else
                    fileName += ".img";
            }
            url.append("img");
        } else {
            url.append("file");
        }
        Protocol.addBasicParamsOnHead(url);
        try {
            url.append("&key=")
                    .append(URLEncoder.encode(key, "UTF-8"))
                    .append("&size=")
                    .append(size)
                    .append("&name=")
                    .append(URLEncoder.encode(fileName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "e:" + e);
        }

        // needRecord only adds the "record=1" flag; every other parameter is the same.
        if (request.needRecord) {
            url.append("&record=1");
        }
        // Overwriting request.url here is what upload()'s callbacks rely on.
        request.url = url.toString();
        return fileName;
    }
}
