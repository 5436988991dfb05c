/*
 * Helpers for the file preview flow: signing conversion requests, resolving and creating cache
 * folders for preview files, and launching a FilePreviewControl. createDefaultBean builds a signed
 * PreviewConverBean. The path helpers return directories that exist and end in a separator.
 * startPreview combines the bean with FilePreviewConfig settings, shows the control on the main
 * thread and then resolves the optional promise.
 */
package com.evsafen.sdk.preview.utils;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.common.MapBuilder;
import com.evsafen.sdk.preview.FilePreviewConfig;
import com.evsafen.sdk.preview.FilePreviewControl;
import com.evsafen.sdk.preview.bean.PreviewConverBean;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FilePreviewUtil {
    private static final String TAG = "FilePreviewUtil";

    private static final int MAX_NAME = 127;
    public static final String PREVIEW_FILE_FOLDER = "OfficeFile";

    /**
     * Sorts the keys in natural String order, joins them as name=value&, appends key=<key> and
     * hashes the result with MD5Util.MD5. For {timestamp=5, fileUrl=u} and key k the hashed text
     * is fileUrl=u&timestamp=5&key=k. A null value is appended as the text null.
     */
    public static String getFilePreviewSign(Map<String, String> map, String key) {
        StringBuilder builder = new StringBuilder();
        Set<String> set = map.keySet();
        // The comparator matches natural ordering, so the signed order does not depend on the
        // map's iteration order.
        TreeSet<String> QNames = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        QNames.addAll(set);
        for (String qname : QNames) {
            String mapVal = map.get(qname);
            builder.append(qname).append("=").append(mapVal).append("&");
        }
        builder.append("key").append("=").append(key);
        return MD5Util.MD5(builder.toString());
    }

    public static PreviewConverBean createDefaultBean(String fileUrl) {
        PreviewConverBean converBean = new PreviewConverBean();
        converBean.setFileUrl(fileUrl);
        // The timestamp is set before signing because it is one of the signed fields. bizCode and
        // key are whatever the new bean already holds.
        converBean.setTimestamp(System.currentTimeMillis());
        converBean.setSign(getFilePreviewSign(MapBuilder.of(
                "fileUrl", converBean.getFileUrl(),
                "bizCode", converBean.getBizCode(),
                "timestamp", String.valueOf(converBean.getTimestamp())
        ), converBean.getKey()));
        return converBean;
    }

    public static String getPreviewFilePath(Context context, String fileOnlineUrl) {
        // Prefers the external cache and falls back to the internal files directory when external
        // storage is unavailable. fileOnlineUrl is used directly as a subfolder name.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getFilesDir();
        }
        File sdcardFile = new File(cacheDir.getAbsolutePath() + File.separator + fileOnlineUrl + File.separator);
        if (!sdcardFile.exists()) {
            sdcardFile.mkdirs();
        }
        return sdcardFile.getAbsolutePath() + File.separator;
    }

    public static String getExternalFilePath(Context context, String bizCode) {

        // Falls back from the external cache to the external files directory and then to the
        // internal cache, trying each one only when the previous one returned null.
        File cacheDir = context.getExternalCacheDir();

        if (cacheDir == null) {
            cacheDir = context.getExternalFilesDir(null);
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File sdcardFile = new File(cacheDir.getAbsolutePath() + File.separator + bizCode + File.separator);
        if (!sdcardFile.exists()) {
            sdcardFile.mkdirs();
        }
        return sdcardFile.getAbsolutePath() + File.separator;
    }

    public static String getDefaultPreviewFilePath(Context context, String bizCode) {
        String filePath = getExternalFilePath(context,bizCode);
        // The configured file name becomes a further subfolder under the bizCode folder and is
        // created if it is absent.
        String fileName = FilePreviewConfig.getInstance().getFileName();
        File sdcardFile = new File(filePath + fileName + File.separator);
        if (!sdcardFile.exists()){
            sdcardFile.mkdirs();
        }
        return sdcardFile.getAbsolutePath()+ File.separator;
    }

    public static String getDefaultPreviewFilePathAndName(Context context, String fileOnlineUrl) {
        String filePath = getPreviewFilePath(context,fileOnlineUrl);
        String fileName = FilePreviewConfig.getInstance().getFileName();
        File sdcardFile = new File(filePath + fileName + File.separator);
        if (!sdcardFile.exists()){
            sdcardFile.mkdirs();
        }
        return sdcardFile.getAbsolutePath()+ File.separator;
    }

    public static void startPreview(String filePath, String fileType, PreviewConverBean converBean, Promise promise) {
        Log.d(TAG, String.format("filePath:%s   ===   converBean:%s", filePath, converBean.toString()));
        final FilePreviewConfig previewConfig = FilePreviewConfig.getInstance();
        // The menu entries are the key set of the configured menu listener map, copied into a list
        // in that map's iteration order.
        Iterator<String> iterator = previewConfig.getMenuListener().keySet().iterator();
        ArrayList<String> arrayList = new ArrayList<>();
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        final FilePreviewControl control = FilePreviewControl.FilePreviewControlBuilder.aFilePreviewControl()
                .withMenuList(arrayList)
                .withEncryption(previewConfig.isEncrypt(), converBean)
                .withFileType(fileType)
                .withUrl(converBean.getFileUrl())
                .withFilePath(filePath)
                .withTargeFilePath(previewConfig.getTargetFileDir())
                .withSourceFilePath(previewConfig.getSourceDir())
                .build();

        // Posting to the main handler makes show run on the main thread whatever thread called
        // startPreview. The promise is resolved only after show returns, and a null promise is
        // allowed.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                control.show(ApplicationUtil.getContext());
                if (promise != null) {
                    promise.resolve("正在打开文件");
                }
            }
        });
    }
}
