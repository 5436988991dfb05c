/*
 * Serves download requests coming from React Native. startDownload turns the request map into a
 * URL and a target path through getData, then answers at once if the file already exists, and
 * otherwise starts DownloadTool and emits progress, completion or failure events to JavaScript.
 * The ids of running downloads are kept in a set that getDownloadStatus combines with file
 * existence to report 0 (none), 1 (downloading) or 2 (done).
 */
package com.garronix.im.btalk.util;

import android.os.Environment;

import com.garronix.im.base.module.IMDownloadBean;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.FileUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.obdetro.adapter.ArgumentsExt;
import com.evsafen.sdk.network.DownloadTool;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class IMFileDownload implements Runnable {

    private static final String URL = "url";
    private static final String TAG = "IMFileDownload";
    private static final String FILE_NANE = "fileName";
    private static final String FILE_PATH = "filePath";
    private static final String FILE_MD5 = "md5";
    private static final String UNIQUE_ID = "uniqueId";
    private static final IMFileDownload ourInstance = new IMFileDownload();
    /**
     * Ids of downloads started but not yet finished or failed. An id is added before the download
     * starts and removed in onSuccess or onFailed.
     */
    private HashSet<String> mDownloadTaskId;
    private String mDefaultFilePath;


    public static IMFileDownload getInstance() {
        return ourInstance;
    }

    private IMFileDownload() {
        mDownloadTaskId = new HashSet<>();
        // The public Downloads folder on external storage, with a trailing '/' so file names can
        // be appended directly.
        mDefaultFilePath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
    }

    /**
     * Emits events with status 2 and progress 100 for a finished download, status 1 with a
     * percentage while downloading, and status -1 with progress 0 on failure. Each event carries
     * the target path in its fileUrl field.
     */
    public void startDownload(ReadableMap params, final ReactApplicationContext reactContext) throws Exception {
        final IMDownloadBean data = getData(params);
        Log.u(TAG, data.toString());
        File file = new File(data.getFilePath());
        // An existing file at the target path counts as already downloaded. Completion is reported
        // without adding the id or contacting DownloadTool.
        if (file.exists()) {
            sendEvent(data.getUniqueId(), 100, 2, data.getFilePath(), reactContext);
            return;
        }
        mDownloadTaskId.add(data.getUniqueId());
        DownloadTool.getInstance().download(data.getUrl(), file, new DownloadTool.OnDownloadListener() {
            @Override
            public void onSuccess(File saveFile) {
                sendEvent(data.getUniqueId(), 100, 2, data.getFilePath(), reactContext);
                mDownloadTaskId.remove(data.getUniqueId());
            }

            @Override
            public void onFailed(int errorCode, String errorMessage, Exception exception) {
                // A failure with ERROR_DOWNLOADING emits no event and leaves the id in the set.
                if (errorCode == DownloadTool.ERROR_DOWNLOADING) {
                    return;
                }
                sendEvent(data.getUniqueId(), 0, -1, data.getFilePath(), reactContext);
                mDownloadTaskId.remove(data.getUniqueId());
            }

            @Override
            public void onDownloading(long sum, long total) {
                // The multiply happens in long before the cast, so 512 of 2048 bytes gives 51200 /
                // 2048 = 25.
                sendEvent(data.getUniqueId(), (int) (sum * 100 / total), 1, data.getFilePath(), reactContext);
            }
        }, true);
    }

    /**
     *  下载状态
     */
    public Map<String,Object> getDownloadStatus(ReadableMap params) throws Exception {
        final IMDownloadBean bean = getData(params);
        String filePath = bean.getFilePath();
        String getUrl = bean.getUrl();
        String getUniqueId = bean.getUniqueId();

        // Uses the same 0, 1 and 2 codes as the events, checked in order of file existence first,
        // then the running-id set. It therefore never reports -1.
        int status = 0;
        File saveFile = new File(filePath);
        if (saveFile.exists()) {
            status = 2;
        } else if (mDownloadTaskId.contains(getUniqueId)) {
            status = 1;
        } else {
            status = 0;
        }
        HashMap downloadStatusMap = new HashMap<>(4);
        downloadStatusMap.put(UNIQUE_ID, getUniqueId);
        downloadStatusMap.put("status", status);
        downloadStatusMap.put("fileUrl", getUrl);
        downloadStatusMap.put("filePath", filePath);
        return downloadStatusMap;
    }

    @Override
    public void run() {
    }

    /**
     * Requires a url and throws otherwise. uniqueId and md5 are optional and may stay null. An
     * explicit filePath is used as given; without one, the name comes from fileName or from the
     * URL, is passed through FileUtils.getFileNameByMd5, and is placed under the default folder.
     */
    private IMDownloadBean getData(ReadableMap params) throws Exception {
        String uniqueId = null;
        if (params.hasKey(UNIQUE_ID)) {
            uniqueId = params.getString(UNIQUE_ID);
        }
        if (!params.hasKey(URL)) {
            throw new Exception("参数异常");
        }
        String url = params.getString(URL);
        String md5 = null;
        if(params.hasKey(FILE_MD5)){
            md5 = params.getString(FILE_MD5);
        }
        String filePath;
        if (params.hasKey(FILE_PATH)) {
            filePath = params.getString(FILE_PATH);
        } else {
            String fileName;
            if (params.hasKey(FILE_NANE)) {
                fileName = params.getString(FILE_NANE);
            } else {
                // Takes the text after the last '/', so ".../docs/a.pdf" gives "a.pdf". With no
                // '/' at all, lastIndexOf returns -1 and the whole URL is used.
                fileName = url.substring(url.lastIndexOf("/") + 1);
            }
            String fileNameByMd5 = FileUtils.getFileNameByMd5(md5, mDefaultFilePath, fileName);
            // Resolves both paths canonically and throws when the chosen name lands outside the
            // default folder, such as a name containing "../".
            String basePath = new File(mDefaultFilePath).getCanonicalPath() + File.separator;
            if (!new File(mDefaultFilePath, fileNameByMd5).getCanonicalPath().startsWith(basePath)) {
                throw new Exception("参数异常");
            }
            filePath = mDefaultFilePath + fileNameByMd5;
        }
        return IMDownloadBean.IMDownloadBeanBuilder.anIMDownloadBean()
                .withFilePath(filePath)
                .withUniqueId(uniqueId)
                .withUrl(BtalkStringUtils.addFilePathDomain(url))
                .build();
    }

    /**
     * Sends one map with uniqueId, progress, status and fileUrl as a Sharp_IM_DownloadFile_Event
     * through the RCTDeviceEventEmitter module.
     */
    private void sendEvent(String uniqueId, int progress, int status, String fileUrl, ReactApplicationContext reactContext) {
        HashMap downloadFile = new HashMap<>(4);
        downloadFile.put(UNIQUE_ID, uniqueId);
        downloadFile.put("progress", progress);
        downloadFile.put("status", status);
        downloadFile.put("fileUrl", fileUrl);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("Sharp_IM_DownloadFile_Event", ArgumentsExt.fromMap(downloadFile));
    }

}
