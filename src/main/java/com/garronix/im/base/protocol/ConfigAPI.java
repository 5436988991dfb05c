package com.garronix.im.base.protocol;

import com.garronix.im.base.jsonbean.RemoteConfig;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;

import java.io.InputStream;
import java.util.List;

/**
 * The user's remote config items (emotions, settings) on the server.
 */
public class ConfigAPI {
    private static final String TAG = "ConfigAPI";

    /**
     * Posts the items; the server answers with the stored items (with their new versions).
     */
    public static void setRemoteConfig(List<RemoteConfig.ConfigItem> items, final ProtocolCallback.UnitCallback<RemoteConfig> callback) {
        StringBuilder url = new StringBuilder(Constants.Config.HTTP_SERV_URL).append("/v1/config/set");
        Protocol.addBasicParamsOnHead(url);
        HttpUrlConnectionHandler.executePostJson(url.toString(), JsonUtils.getGson().toJson(items), new HttpRequestCallback() {
            @Override
            public void onComplete(InputStream response) {
                RemoteConfig result = null;
                try {
                    result = JsonUtils.getGson().fromJson(Protocol.parseStream(response), RemoteConfig.class);
                } catch (Exception e) {
                    LogUtil.e(TAG, "setRemoteConfig parse", e);
                }
                if (callback == null) return;
                if (result != null) callback.onCompleted(result); else callback.onFailure();
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onFailure();
            }
        });
    }
}
