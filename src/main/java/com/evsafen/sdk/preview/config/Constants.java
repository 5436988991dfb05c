/*
 * Groups the preview module's shared settings: server base URLs, event keys, the bundle key for
 * passing preview control, and monitor metric names.
 */
package com.evsafen.sdk.preview.config;

import com.evsafen.sdk.rxbus.KeyGenerator;

public class Constants {

    //设置文件预览服务器
    public static class Config {
        /**
         * Not final, so these base URLs can be reassigned at runtime; the request classes read
         * them each time they build a request.
         */
        public static String HOST_CONSTRUCTION_FILE = "https://convert.example";
        public static String PUB_FILE_SERVER = "https://fileapi.example";
    }

    /**
     * 文件预览事件
     */
    public static class EventConst {
        public static final int FILE_PREVIEW_PROGRESS = KeyGenerator.getUniqueKey("获取预览文件进度");
        public static final int FILE_PREVIEW_COMPLETE = KeyGenerator.getUniqueKey("预览文件下载完成");
        public static final int FILE_COMPLETE = KeyGenerator.getUniqueKey("原始文件下载完成");
        public static final int FILE_PROGRESS = KeyGenerator.getUniqueKey("获取原始文件进度");
    }

    public static class BundleKey {
        public static final String FILE_PREVIEW_CONTROL = "file_preview_control";
    }

    /**
     * Metric names under which EncryptRequest reports conversion time, one for success and one for
     * failure.
     */
    public static final class WMONITOR {
        // Monitor 文档监控
        //文档转换出错
        public static final String WMONITOR_FILE_PREVIEW_CONVERT_FAIL= "com.sharp.file.preview.convert.error";
        //文档转换成功
        public static final String WMONITOR_FILE_PREVIEW_CONVERT_SUCC= "com.sharp.file.preview.convert.success";

    }
}
