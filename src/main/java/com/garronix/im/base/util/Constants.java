package com.garronix.im.base.util;

/**
 * Server addresses and keys of the IM layer. The hosts are placeholders that the debug-button
 * config (DebugButtonUtil) or the deployment replaces; the URLs built on them follow the same rules
 * as DebugButtonUtil's.
 */
public class Constants {

    public static String HOST = "https://share.example";

    public static class Config {
        public static String PUB_FILE_SERVER = "https://file-api.example";
        public static String PUB_DISK_SERVER = "https://disk.example";
        public static String HOST_CONSTRUCTION_FILE = "https://convert.example";

        public static String UPLOAD_FILE_LINK_ONLINE = PUB_FILE_SERVER + "/file/v2/upload/";
        public static String UPLOAD_CHECK_LINK = PUB_FILE_SERVER + "/file/v2/inspection/";
        public static String UPLOAD_DISK_TOKEN = PUB_DISK_SERVER + "/btalk/disk/core/im/file/upload/key/v1";
        public static String UPLOAD_DISK_API = PUB_DISK_SERVER + "/btalk/disk/core/im/file/upload/v1";
        public static String UPLOAD_DISK_THUMBNAIL = PUB_DISK_SERVER + "/btalk/disk/core/im/file/thumbnail/upload/v1";
        public static String PERSISTENT_IMAGE = PUB_FILE_SERVER + "/file/v2/stp";

        public static String HTTP_SERV_URL = "https://im.example/api";
        public static String HTTP_SERV_URL_NO_API = "https://im.example";
        public static String HOST_WJ = "https://wj.example";

        public static String PUB_NET_XMPP_Host = "chat.example";
        public static String PUB_NET_XMPP_Domain = "chat.example";
        public static int PUBLIC_XMPP_PORT = 5224;
        public static String PUBLIC_AVROOM_UDP_HOST = "avroom.example";
        public static int PUBLIC_AVROOM_UDP_PORT = 5225;

        public static String USERCENTER_HOST = "https://accounts.example";
        public static String PUB_SMS_TOKEN = USERCENTER_HOST + "/usercenter/im/smsVerifyCode/send/v1";
        public static String PUB_SMS_VERIFY = USERCENTER_HOST + "/usercenter/im/mobile/login/v1";
        public static String LOGIN_SDK_URL = USERCENTER_HOST + "/sso/index.html#/login/phone";
        public static String ACCOUNT_PASSWORD_URL = USERCENTER_HOST + "/sso/index.html#/password";

        public static String SUPER_REPORT_HOST = "https://reports.example";
        public static String SUPER_REPORT_URL = SUPER_REPORT_HOST + "/Zeus/mobile/#/";
        public static String BTALK_OPS_HOST = "https://mobile.example/btalkapi";
        public static String DEVICE_MANAGER_HOST = "https://ops.example/cmdb";
        public static String DEVICE_MANAGER_URL = DEVICE_MANAGER_HOST + "/mobile/shop/asset";

        public static String BIND_PUSH_API = HTTP_SERV_URL + "/v1/push/bind";
    }

    public static class SCAN {
        /**
         * Default crop of the scan frame: left, top, right, bottom as fractions of the preview.
         */
        public static final double[] DEFAULT_SCAN_CROP = new double[]{0.15, 0.25, 0.85, 0.6};
    }
}
