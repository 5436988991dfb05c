package com.garronix.im.base.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garronix.im.base.protocol.HttpRequestCallback;
import com.garronix.im.base.protocol.HttpUrlConnectionHandler;
import com.garronix.im.base.protocol.Protocol;
import com.garronix.im.base.util.ConfigCenterUtil;
import com.garronix.im.base.util.Constants;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * The call service's app id (from the config center) and the signed-in user's call signature
 * (from the IM server).
 */
public class TRTCGetUserIDAndUserSig {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface IGetUserSigListener {
        /**
         * resultCode 0 with the signature, otherwise the failure's code and message.
         */
        void onComplete(String userSig, String resultMsg, int resultCode);
    }

    public TRTCGetUserIDAndUserSig(Context context) {
        this.context = context;
    }

    public int getSdkAppIdFromConfig() {
        return ConfigCenterUtil.getInt("avChatConfig", "sdkAppId", 0);
    }

    /**
     * Asks the IM server for the user's signature; the listener is called on the main thread.
     */
    public void getUserSigFromServer(final IGetUserSigListener listener) {
        StringBuilder url = new StringBuilder(Constants.Config.HTTP_SERV_URL).append("/v1/avroom/userSig");
        Protocol.addBasicParamsOnHead(url);
        HttpUrlConnectionHandler.executeGet(url.toString(), new HttpRequestCallback() {
            @Override
            public void onComplete(InputStream response) {
                String sig = null;
                String msg;
                int code;
                try {
                    JSONObject json = new JSONObject(Protocol.parseStream(response));
                    code = json.optInt("status", -1);
                    msg = json.optString("msg", "");
                    sig = json.optString("data", null);
                    if (code == 0 && TextUtils.isEmpty(sig)) {
                        code = -1;
                        msg = "empty userSig";
                    }
                } catch (Exception e) {
                    code = -1;
                    msg = String.valueOf(e.getMessage());
                }
                post(listener, sig, msg, code);
            }

            @Override
            public void onFailure(Exception e) {
                post(listener, null, String.valueOf(e.getMessage()), -1);
            }
        });
    }

    private void post(final IGetUserSigListener listener, final String sig, final String msg, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(sig, msg, code);
            }
        });
    }
}
