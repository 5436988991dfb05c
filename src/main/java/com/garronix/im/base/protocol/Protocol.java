package com.garronix.im.base.protocol;

import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.config.IMConfiguration;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.common.CommonConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

/**
 * Shared parts of the IM server protocol: the configuration, the basic query parameters every
 * request carries and reading response bodies.
 */
public class Protocol {
    private static final String TAG = "Protocol";

    private static IMConfiguration configuration;

    public static void initConfig(IMConfiguration config) {
        configuration = config;
    }

    public static IMConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String parseStream(InputStream in) throws IOException {
        if (in == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Appends the query start ('?' or '&') and the user, key, platform and version parameters.
     */
    public static void addBasicParamsOnHead(StringBuilder url) {
        url.append(url.indexOf("?") < 0 ? "?" : "&");
        String userId = CurrentPreference.getInstance().getUserId();
        String key = CommonConfig.verifyKey;
        url.append("u=").append(encode(userId))
                .append("&k=").append(encode(key))
                .append("&p=android")
                .append("&v=").append(CommonConfig.versionCode);
    }

    /**
     * Reports this device's unique id for the signed-in user.
     */
    public static void uploadSelfImei(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) return;
        StringBuilder url = new StringBuilder(Constants.Config.HTTP_SERV_URL).append("/v1/user/imei");
        addBasicParamsOnHead(url);
        url.append("&imei=").append(encode(uniqueId));
        HttpUrlConnectionHandler.executeGet(url.toString(), new HttpRequestCallback() {
            @Override
            public void onComplete(InputStream response) {
                try {
                    LogUtil.d(TAG, "uploadSelfImei:" + parseStream(response));
                } catch (IOException e) {
                    LogUtil.e(TAG, "uploadSelfImei", e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.e(TAG, "uploadSelfImei failed", e);
            }
        });
    }

    private static String encode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
