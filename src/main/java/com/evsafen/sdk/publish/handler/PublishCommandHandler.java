package com.evsafen.sdk.publish.handler;

import android.text.TextUtils;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.publish.Interceptor.CommandInterceptor;
import com.evsafen.sdk.publish.PublishCommandHelper;
import com.evsafen.sdk.publish.bean.CommandInfo;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.utils.XEnv;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the published commands through the interceptors and acknowledges commands to the command
 * server.
 */
public class PublishCommandHandler {
    private static final String TAG = "PublishCommandHandler";
    static final String HOST = GlobalEnv.isProduct()
            ? XEnv.transformApi("ms.config.example", null)
            : "http://ms.config-test.example/";
    private static final PublishCommandHandler INSTANCE = new PublishCommandHandler();
    private final List<CommandInterceptor> mInterceptors = new CopyOnWriteArrayList<>();

    public static PublishCommandHandler getInstance() {
        return INSTANCE;
    }

    public void addCommandInterceptor(CommandInterceptor interceptor) {
        if (interceptor != null) {
            mInterceptors.add(interceptor);
        }
    }

    /**
     * Interceptors in the order added; the first that answers true ends the handling. Returns
     * whether one did.
     */
    public boolean handle(CommandInfo info) {
        for (CommandInterceptor interceptor : mInterceptors) {
            if (interceptor.interceptor(info)) {
                return true;
            }
        }
        if (info != null && info.getData() != null && info.getData().getCommandInfos() != null) {
            for (CommandInfo.DataBean.CommandInfosBean command : info.getData().getCommandInfos()) {
                Log.u(TAG, "command: " + command.getCommand() + " uuid: " + command.getUuid());
            }
        }
        return false;
    }

    /**
     * Whether the target package list (comma separated) names this app; an empty target means
     * every app.
     */
    public boolean isContainCurrentPkg(String targetAppPackage) {
        if (TextUtils.isEmpty(targetAppPackage)) {
            return true;
        }
        String pkg = ApplicationUtil.getContext().getPackageName();
        for (String target : targetAppPackage.split(",")) {
            if (pkg.equals(target.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the command server the command was received (on a background thread).
     */
    public void ackCommand(final String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder()
                        .url(HOST + "app/command/ack")
                        .post(new FormBody.Builder()
                                .add("uuid", uuid)
                                .add("udid", PublishCommandHelper.getUdid())
                                .build())
                        .build();
                try (Response response = OkHttpClientProvider.getOkHttpClient().newCall(request).execute()) {
                    Log.d(TAG, "ack " + uuid + ": " + response.code());
                } catch (Exception e) {
                    Log.d(TAG, "ack " + uuid + " failed: " + e);
                }
            }
        }, TAG).start();
    }
}
