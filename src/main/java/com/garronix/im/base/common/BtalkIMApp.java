/*
 * Keeps one eagerly created instance that sets up the messaging client's shared runtime.
 * registerContext does the whole setup in order: it stores the first live Context weakly, then
 * builds and initializes the Fresco image pipeline over the shared OkHttp client with two disk
 * caches. Next it installs an anonymous IMConfiguration that is also handed to
 * Protocol.initConfig, makes ConversationManagePresenter the message observer and maps message
 * type strings to handler objects. Last, it loads the SQLCipher native libraries. The installed
 * configuration reads isDebug and version from this instance on every call, so values set with
 * setIsDebug or setVersion after registration still show up. getContext, getStringResource and
 * getConfig rely on registerContext having run first.
 */
package com.garronix.im.base.common;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;

import com.garronix.im.base.config.IMConfiguration;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.presenter.messageHandler.ChatMsgHandler;
import com.garronix.im.base.presenter.messageHandler.ConsultMsgHandler;
import com.garronix.im.base.presenter.messageHandler.GroupMsgHandler;
import com.garronix.im.base.presenter.messageHandler.HeadLineMsgHandler;
import com.garronix.im.base.presenter.messageHandler.MRejectMsgHandler;
import com.garronix.im.base.presenter.messageHandler.MstatMsgHandler;
import com.garronix.im.base.presenter.messageHandler.ReadMarkMsgHandler;
import com.garronix.im.base.presenter.messageHandler.RevokeHandler;
import com.garronix.im.base.presenter.messageHandler.ShareLocationMsgHandler;
import com.garronix.im.base.presenter.messageHandler.TypingMsgHandler;
import com.garronix.im.base.presenter.messageHandler.WebRtcHandler;
import com.garronix.im.base.statistics.transit.LogConfig;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.FileUtils;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.QualityInfo;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.lang.ref.WeakReference;
import java.util.Observer;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

public class BtalkIMApp {

    /**
     * Copied once, when this class loads, from the main handler held in
     * com.garronix.im.common.CommonConfig; a later change to that field is not seen here.
     */
    public static Handler mainHandler = com.garronix.im.common.CommonConfig.mainhandler;
    /**
     * Held weakly, so this static field alone does not keep the Context from being garbage
     * collected; getContext then returns null.
     */
    private static WeakReference<Context> instance;
    private static BtalkIMApp btalkIMApp;

    private boolean isDebug;
    private int version;
    private String versionName;
    private ImagePipelineConfig mConfig;

    private Observer msgObserver;

    private IMConfiguration configuration;

    static {
        // Created when the class loads, so getBtalkIMApp never returns null.
        btalkIMApp = new BtalkIMApp();
    }


    private BtalkIMApp() {
    }


    public void registerContext(Context context) {
        // A new Context is stored only if none was stored or the stored one was collected; a
        // second call with another live Context keeps the first.
        if (instance == null || instance.get() == null) {
            instance = new WeakReference<Context>(context);

        }
        LogConfig.platform = "btalk_android";
        ProgressiveJpegConfig progressiveJpegConfig = new ProgressiveJpegConfig() {
            @Override
            public int getNextScanNumberToDecode(int scanNumber) {
                return 0;
            }

            @Override
            public QualityInfo getQualityInfo(int scanNumber) {
                return null;
            }
        };

        // Both caches live under the external files directory in separate folders. The main cache
        // is capped at 104857600 bytes (100 MiB) and the small image cache at 83886080 (80 MiB).
        // Each cap drops to 31457280 (30 MiB) on low disk space and to 10485760 (10 MiB) on very
        // low disk space.
        mConfig = OkHttpImagePipelineConfigFactory.newBuilder(context, OkHttpClientProvider.getOkHttpClient())
                .setProgressiveJpegConfig(progressiveJpegConfig)
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(
                        DiskCacheConfig.newBuilder(context)
                                .setBaseDirectoryPath(FileUtils.getExternalFilesDir(context))
                                .setBaseDirectoryName("btalk_cache")
                                .setVersion(100)
                                .setMaxCacheSize(104857600L)
                                .setMaxCacheSizeOnLowDiskSpace(31457280L)
                                .setMaxCacheSizeOnVeryLowDiskSpace(10485760L)
                                .build()
                )
                .setSmallImageDiskCacheConfig(
                        DiskCacheConfig.newBuilder(context)
                                .setBaseDirectoryPath(FileUtils.getExternalFilesDir(context))
                                .setBaseDirectoryName("small_icon")
                                .setVersion(100)
                                .setMaxCacheSize(83886080L)
                                .setMaxCacheSizeOnLowDiskSpace(31457280L)
                                .setMaxCacheSizeOnVeryLowDiskSpace(10485760L)
                                .build()
                )
                .build();
        // Fresco must be initialized before any Fresco view or pipeline is used; mConfig is kept
        // so getConfig can return the same settings.
        Fresco.initialize(context, mConfig);

        // Goes through setConfiguration, so the same object is also passed to Protocol.initConfig.
        BtalkIMApp.getBtalkIMApp().setConfiguration(new IMConfiguration() {
            @Override
            public boolean isDebug() {
                return BtalkIMApp.this.isDebug;
            }

            @Override
            public String getHost() {
                return Constants.Config.PUB_NET_XMPP_Host;
            }

            @Override
            public String getDomain() {
                return Constants.Config.PUB_NET_XMPP_Domain;
            }

            @Override
            public String getResource() {
                // A fresh UUID is made on every call, so each call gives a different resource.
                // Example: version 12, manufacturer "Big Maker" and model "X 1" give
                // V[12]_P[Android_BTALK]_D[Big_Maker_X_1]_ID[<random uuid>]_GID[<gid>], with each
                // run of whitespace turned into one underscore.
                return "V[" + BtalkIMApp.this.version + "]_P[Android_BTALK]" + "_D[" +
                        Build.MANUFACTURER.replaceAll("\\s+", "_") + "_" + Build.MODEL.replaceAll("\\s+", "_") + "]_ID[" +
                        UUID.randomUUID().toString() + "]_GID[" +
                        GidHelper.getInstance(ApplicationUtil.getApplication()).getGid() + "]";
            }

            @Override
            public int getPort() {
                return Constants.Config.PUBLIC_XMPP_PORT;
            }

            @Override
            public void setHttpsKey(String verifyKey) {
                // The key is kept in a static field of com.garronix.im.common.CommonConfig, not in
                // this instance.
                com.garronix.im.common.CommonConfig.verifyKey = verifyKey;
            }

            @Override
            public String getHttpUrl() {
                return Constants.Config.HTTP_SERV_URL;
            }


            @Override
            public String getSmsSendUrl() {
                return Constants.Config.PUB_SMS_TOKEN;
            }


            @Override
            public String getSmsVerifyUrl() {
                return Constants.Config.PUB_SMS_VERIFY;
            }

            @Override
            public String getOpsUrl() {
                return Constants.Config.USERCENTER_HOST;
            }

            @Override
            public int TIMEOUT() {
                return 5000;
            }

            @Override
            public int getHttpPort() {
                return 443;
            }

            @Override
            public int xmppConnectionTimeout() {
                return 10000;
            }
        });

        // Handlers are keyed by message type string; put replaces any handler already under the
        // same key, so calling registerContext again installs fresh handler objects.
        BtalkIMApp.getBtalkIMApp().setMsgObserver(ConversationManagePresenter.getInstance());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("readmark", new ReadMarkMsgHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("chat", new ChatMsgHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("groupchat", new GroupMsgHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("headline", new HeadLineMsgHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("mstat", new MstatMsgHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("mreject", new MRejectMsgHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("sharelocation", new ShareLocationMsgHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("typing", new TypingMsgHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("consult", new ConsultMsgHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("webrtc", new WebRtcHandler());
        ConversationManagePresenter.getInstance().mRegisterHandlers.put("revoke", new RevokeHandler());
        // Loads the SQLCipher native libraries, which must be in place before an encrypted
        // database is opened.
        SQLiteDatabase.loadLibs(context);
    }


    public void setVersion(int version) {
        this.version = version;

    }

    public int getVersion() {
        return this.version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;

    }

    public String getVersionName() {
        return this.versionName;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public Observer getMsgObserver() {
        return msgObserver;
    }

    public void setMsgObserver(Observer msgObserver) {
        this.msgObserver = msgObserver;
    }

    public void registeMiPush(String regId) {

    }


    public IMConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Besides storing the configuration, passes it to Protocol.initConfig each time this is
     * called.
     */
    public void setConfiguration(IMConfiguration configuration) {
        this.configuration = configuration;
        com.garronix.im.base.protocol.Protocol.initConfig(configuration);
    }

    /**
     * Returns null once the stored Context has been collected, and throws NullPointerException if
     * registerContext was never called, since instance is then null.
     */
    public static Context getContext() {
        return instance.get();
    }

    public static BtalkIMApp getBtalkIMApp() {
        return btalkIMApp;
    }

    /**
     * Looks a resource up by name without following references; if its value has no string, or an
     * empty one, an empty string is returned. Resources.getValue throws
     * Resources.NotFoundException when no resource has that name.
     */
    public static String getStringResource(String key) {
        TypedValue value = new TypedValue();
        BtalkIMApp.getContext().getResources().getValue(key, value, false);
        if (TextUtils.isEmpty(value.string)) {
            return "";
        } else {
            return String.valueOf(value.string);
        }
    }

    /**
     * Null until registerContext has built the pipeline config.
     */
    public ImagePipelineConfig getConfig() {
        return mConfig;
    }


}
