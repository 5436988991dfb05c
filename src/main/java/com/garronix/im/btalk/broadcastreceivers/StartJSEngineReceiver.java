/*
 * Starts a React host for the project named in the broadcast's "projectId" extra, unless the host
 * manager already holds a complete host for it. The start runs through an anonymous flow manager.
 * Its initializer is built for that project with module "naive", an empty progress dialog and no
 * view initialisation.
 */
package com.garronix.im.btalk.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garronix.im.base.util.LogUtil;
import com.obdetro.react.init.DefaultFlowManager;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.init.ReactIniter;

/**
 * 启动 JSEngine 接收器。
 */
public class StartJSEngineReceiver extends BroadcastReceiver {
    private static final String TAG = StartJSEngineReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String projectId = intent.getStringExtra("projectId");
        LogUtil.i(TAG, "主进程  =====启动JSEngine: " + projectId);

        // A broadcast for a project whose host is already complete does nothing.
        if (!ReactHostManager.getInstance().hasCompleteReactHost(projectId)) {
            new DefaultFlowManager() {
                @Override
                protected ReactIniter getReactIniter() {
                    return ReactIniter.getBuilder()
                            .setProjectID(projectId)
                            .setModuleName("naive")
                            .setEmptyProgressDialog(true)
                            .setShouldInitView(false)
                            .build();
                }
            }.start();
        }
    }
}
