/*
 * Redirects the app's server endpoints on beta and dev builds by reading host keys from a named
 * DebugButton online config. registerButton runs the first load asynchronously and reports to the
 * caller's listener once the fields are set; on other builds it keeps the compiled defaults and
 * reports success at once. addButtonChangeListener handles later edits of the same config by
 * overwriting the same fields from the raw map, then pushes them to the native layer through
 * initSdkServerConfig and posts a change event. The shared state is the statically imported
 * Constants.Config fields, partly mirrored into the preview SDK's own Constants.Config.
 * initSdkServerConfig only reads those fields, so it must run after they are assigned.
 */
package com.garronix.im.btalk.util;

import android.util.Log;

import com.garronix.im.base.module.SdkServerCofig;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.PushBinder;
import com.obdetro.debugbutton.DebugButton;
import com.obdetro.debugbutton.config.ConfigLoadingListener;
import com.evsafen.GlobalEnv;

import de.greenrobot.event.EventBus;

import java.util.Map;

import static com.garronix.im.base.util.Constants.Config.*;

/**
 * Points the app at the servers from the "garronix-talk" debug-button config on beta and dev builds.
 * It writes the hosts into the static Constants.Config fields and rebuilds every URL derived from
 * them, so readers of those fields see the switched servers.
 */
public class DebugButtonUtil {
    private static final String TAG = "DebugButtonUtil";

    /**
     * Lookup keys within the online config. HOST_CONSTRUCTION_FILE and BIND_PUSH_API share their
     * names with Constants.Config fields, so inside this class the bare names resolve to these key
     * constants and the fields must be written with the Constants.Config prefix.
     */
    public static final String HOST_FILE = "HOST_FILE";
    public static final String HOST_CONSTRUCTION_FILE = "HOST_CONSTRUCTION_FILE";
    public static final String HOST_DISK = "HOST_DISK";
    public static final String HOST_EJB_HTTP = "HOST_EJB_HTTP";
    public static final String HOST_EJB_HTTP_NO_API = "HOST_EJB_HTTP_NO_API";
    public static final String HOST_WJ_DOMAIN = "HOST_WJ";
    public static final String SDK_LOGIN = "SDK_LOGIN";
    public static final String HOST_XMPP = "HOST_XMPP";
    public static final String XMPP_PORT = "XMPP_PORT";
    public static final String HOST_BTALK_AVROOM_UDP = "HOST_BTALK_AVROOM_UDP";
    public static final String PORT_BTALK_AVROOM_UDP = "PORT_BTALK_AVROOM_UDP";
    public static final String HOST_USERCENTER = "HOST_USERCENTER";
    public static final String HOST_SUPER_REPORT = "HOST_SUPER_REPORT";
    public static final String HOST_BTALK_OPS = "HOST_BTALK_OPS";
    public static final String HOST_DEVICE_MANAGER = "HOST_DEVICE_MANAGER";

    public static final String BIND_PUSH_API = "BIND_PUSH_API";

    /**
     * Performs the first load of the config; the caller's listener hears success only after every
     * host and derived URL below has been assigned, so it can read Constants.Config right away.
     */
    public static void registerButton(final ConfigLoadingListener listener) {

        if (GlobalEnv.isBeta() || GlobalEnv.isDev()) {
            DebugButton.getInstance().registerOnlineConfig("garronix-talk", new ConfigLoadingListener() {

                @Override
                public void onSuccess() {
                    // The third argument to get is the fallback. File, disk, HTTP, XMPP,
                    // user-center, report, ops and device-manager lookups pass fixed URLs, while
                    // the AVROOM, construction-file, HOST_WJ and push-API lookups pass the field's
                    // current value.
                    PUB_FILE_SERVER = DebugButton.getInstance().get("garronix-talk",
                            HOST_FILE, "https://file-api.example");
                    PUB_DISK_SERVER = DebugButton.getInstance().get("garronix-talk",
                            HOST_DISK, "https://disk.example");
                    // Copies the file host into the preview SDK's separate Config; this must
                    // follow the assignment above or the preview SDK would keep the old host.
                    com.evsafen.sdk.preview.config.Constants.Config.PUB_FILE_SERVER = PUB_FILE_SERVER;
                    PUBLIC_AVROOM_UDP_HOST = DebugButton.getInstance().get("garronix-talk",
                            HOST_BTALK_AVROOM_UDP, PUBLIC_AVROOM_UDP_HOST);
                    PUBLIC_AVROOM_UDP_PORT = DebugButton.getInstance().get("garronix-talk",
                            PORT_BTALK_AVROOM_UDP, PUBLIC_AVROOM_UDP_PORT);
                    // Written through the Constants.Config prefix because the bare name here is
                    // this class's final key constant.
                    Constants.Config.HOST_CONSTRUCTION_FILE = DebugButton.getInstance().get("garronix-talk",
                            HOST_CONSTRUCTION_FILE, Constants.Config.HOST_CONSTRUCTION_FILE);
                    com.evsafen.sdk.preview.config.Constants.Config.HOST_CONSTRUCTION_FILE = Constants.Config.HOST_CONSTRUCTION_FILE;

                    UPLOAD_FILE_LINK_ONLINE = PUB_FILE_SERVER + "/file/v2/upload/";
                    UPLOAD_CHECK_LINK = PUB_FILE_SERVER + "/file/v2/inspection/";
                    UPLOAD_DISK_TOKEN = PUB_DISK_SERVER + "/btalk/disk/core/im/file/upload/key/v1";
                    UPLOAD_DISK_API = PUB_DISK_SERVER + "/btalk/disk/core/im/file/upload/v1";
                    UPLOAD_DISK_THUMBNAIL = PUB_DISK_SERVER + "/btalk/disk/core/im/file/thumbnail/upload/v1";
                    PERSISTENT_IMAGE = PUB_FILE_SERVER + "/file/v2/stp";
                    HTTP_SERV_URL = DebugButton.getInstance().get("garronix-talk",
                            HOST_EJB_HTTP, "https://im.example/api");
                    HTTP_SERV_URL_NO_API = DebugButton.getInstance().get("garronix-talk",
                            HOST_EJB_HTTP_NO_API, "https://im.example");
                    HOST_WJ = DebugButton.getInstance().get("garronix-talk",
                            HOST_WJ_DOMAIN, HOST_WJ);

                    PUB_NET_XMPP_Host = DebugButton.getInstance().get("garronix-talk",
                            HOST_XMPP, "chat.example");
                    // Uses the int overload of get, with 5224 as the fallback port.
                    PUBLIC_XMPP_PORT = DebugButton.getInstance().get("garronix-talk",
                            XMPP_PORT, 5224);
                    USERCENTER_HOST = DebugButton.getInstance().get("garronix-talk",
                            HOST_USERCENTER, "https://accounts.example");
                    // The SMS and login URLs depend on USERCENTER_HOST, so they must come after it
                    // is read.
                    PUB_SMS_TOKEN = USERCENTER_HOST + "/usercenter/im/smsVerifyCode/send/v1";
                    PUB_SMS_VERIFY = USERCENTER_HOST + "/usercenter/im/mobile/login/v1";
                    LOGIN_SDK_URL = USERCENTER_HOST + "/sso/index.html#/login/phone";

                    SUPER_REPORT_HOST = DebugButton.getInstance().get("garronix-talk",
                            HOST_SUPER_REPORT, "https://reports.example");

                    SUPER_REPORT_URL = SUPER_REPORT_HOST + "/Zeus/mobile/#/";

                    BTALK_OPS_HOST = DebugButton.getInstance().get("garronix-talk",
                            HOST_BTALK_OPS, "https://mobile.example/btalkapi");
                    DEVICE_MANAGER_HOST = DebugButton.getInstance().get("garronix-talk",
                            HOST_DEVICE_MANAGER,"https://ops.example/cmdb");

                    Constants.Config.BIND_PUSH_API = DebugButton.getInstance().get("garronix-talk",
                            BIND_PUSH_API, Constants.Config.BIND_PUSH_API);

                    // Hands the push binder the API just read, whether that is an overridden value
                    // or the compiled one.
                    PushBinder.getInstance().setApi(Constants.Config.BIND_PUSH_API);
                    DEVICE_MANAGER_URL = DEVICE_MANAGER_HOST + "/mobile/shop/asset";
                    LogUtil.d(TAG, "debugbtn successbtalkOpsUtl:" + BTALK_OPS_HOST);

                    listener.onSuccess();
                }

                @Override
                public void onFailure(String msg) {
                    Log.d("1111111","buttonfail");
                    // On failure every Constants.Config field keeps its value, and the push binder
                    // gets null instead of an API.
                    PushBinder.getInstance().setApi(null);
                    listener.onFailure(msg);
                }
            }, 0);
        } else {
            // Release builds skip the online config, and the listener runs synchronously before
            // this method returns.
            PushBinder.getInstance().setApi(Constants.Config.BIND_PUSH_API);
            listener.onSuccess();
        }
    }

    /**
     * Unlike registerButton, this path reads the raw map with no fallbacks, so a missing key sets
     * that host to whatever config.get returns for it.
     */
    public static void addButtonChangeListener(){
        DebugButton.getInstance().addOnConfigChangeListener("garronix-talk", new DebugButton.OnConfigChangeListener() {
            @Override
            public void onConfigChange(Map<String, String> config) {
                // The environment is checked on each change, so on builds that are neither beta
                // nor dev every change is ignored.
                if (GlobalEnv.isBeta() || GlobalEnv.isDev()) {
                    PUB_FILE_SERVER = config.get(HOST_FILE);
                    PUB_DISK_SERVER = config.get(HOST_DISK);
                    com.evsafen.sdk.preview.config.Constants.Config.PUB_FILE_SERVER = PUB_FILE_SERVER;
                    // Integer.valueOf throws NumberFormatException on a null or non-numeric value,
                    // which stops the update partway with the earlier fields already overwritten;
                    // the same applies to the XMPP port parse below.
                    PUBLIC_AVROOM_UDP_PORT = Integer.valueOf(config.get(PORT_BTALK_AVROOM_UDP));
                    PUBLIC_AVROOM_UDP_HOST = config.get(HOST_BTALK_AVROOM_UDP);
                    Constants.Config.HOST_CONSTRUCTION_FILE = config.get(HOST_CONSTRUCTION_FILE);
                    com.evsafen.sdk.preview.config.Constants.Config.HOST_CONSTRUCTION_FILE = Constants.Config.HOST_CONSTRUCTION_FILE;
                    UPLOAD_FILE_LINK_ONLINE = PUB_FILE_SERVER + "/file/v2/upload/";
                    UPLOAD_CHECK_LINK = PUB_FILE_SERVER + "/file/v2/inspection/";
                    UPLOAD_DISK_TOKEN = PUB_DISK_SERVER + "/btalk/disk/core/im/file/upload/key/v1";
                    UPLOAD_DISK_API = PUB_DISK_SERVER + "/btalk/disk/core/im/file/upload/v1";
                    UPLOAD_DISK_THUMBNAIL = PUB_DISK_SERVER + "/btalk/disk/core/im/file/thumbnail/upload/v1";
                    PERSISTENT_IMAGE = PUB_FILE_SERVER + "/file/v2/stp";
                    HTTP_SERV_URL = config.get(HOST_EJB_HTTP);
                    HTTP_SERV_URL_NO_API = config.get(HOST_EJB_HTTP_NO_API);
                    HOST_WJ = config.get(HOST_WJ_DOMAIN);
                    PUB_NET_XMPP_Host = config.get(HOST_XMPP);
                    PUBLIC_XMPP_PORT = Integer.parseInt(config.get(XMPP_PORT));
                    USERCENTER_HOST = config.get(HOST_USERCENTER);
                    PUB_SMS_TOKEN = USERCENTER_HOST + "/usercenter/im/smsVerifyCode/send/v1";
                    PUB_SMS_VERIFY = USERCENTER_HOST + "/usercenter/im/mobile/login/v1";
                    LOGIN_SDK_URL = USERCENTER_HOST + "/sso/index.html#/login/phone";
                    SUPER_REPORT_HOST = config.get(HOST_SUPER_REPORT);
                    SUPER_REPORT_URL = SUPER_REPORT_HOST + "/Zeus/mobile/#/";
                    BTALK_OPS_HOST = config.get(HOST_BTALK_OPS);
                    DEVICE_MANAGER_HOST = config.get(HOST_DEVICE_MANAGER);
                    DEVICE_MANAGER_URL = DEVICE_MANAGER_HOST + "/mobile/shop/asset";
                    Constants.Config.BIND_PUSH_API = config.get(BIND_PUSH_API);
                    PushBinder.getInstance().setApi(Constants.Config.BIND_PUSH_API);
                    // Pushes the new hosts to the native SDK and posts the change event only after
                    // every field, including the push API, is assigned.
                    initSdkServerConfig();
                    EventBus.getDefault().post(new EventBusEvent.DebugBtnChangeEvent(true));
                }
            }
        });
    }

    /**
     * Takes a snapshot of only the HTTP, WJ, ops, XMPP, file and AVROOM fields into an
     * SdkServerCofig, serializes it with Gson and passes the JSON string to BJniUtil. The disk,
     * user-center and report hosts are not included.
     */
    public static void initSdkServerConfig() {
        SdkServerCofig httpsConfig = new SdkServerCofig();
        httpsConfig.setCommonUrl(HTTP_SERV_URL);
        httpsConfig.setCommonUrlNoApi(HTTP_SERV_URL_NO_API);
        httpsConfig.setWjDomain(HOST_WJ);
        httpsConfig.setBtalkOpsUrl(BTALK_OPS_HOST);
        httpsConfig.setXmppHost(PUB_NET_XMPP_Host);
        httpsConfig.setXmppPort(PUBLIC_XMPP_PORT);
        httpsConfig.setFileUrl(PUB_FILE_SERVER);
        httpsConfig.setAvroomUDPHost(PUBLIC_AVROOM_UDP_HOST);
        httpsConfig.setAvroomUDPPort(PUBLIC_AVROOM_UDP_PORT);
        LogUtil.d(TAG, "httpsConfig:" + com.garronix.im.base.util.JsonUtils.getGson().toJson(httpsConfig));

        BJniUtil.setServerConfigs(com.garronix.im.base.util.JsonUtils.getGson().toJson(httpsConfig));
    }
}
