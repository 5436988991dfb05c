/*
 * Handles push callbacks for pass-through messages and notification clicks. Every pass-through
 * message first broadcasts an init event on RxBus. Its extras can then trigger an app update check
 * on the top activity, or a workspace refresh when the uid matches the current user. A click
 * brings the app forward and reads a scheme from the extraInfo JSON, whose host names a project.
 * The scheme is sent at once when that project's React host is complete; otherwise an
 * activity-lifecycle callback holds it until a fitting activity starts. Command results are only
 * logged.
 */
package com.garronix.im.btalk.push;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.UelogUtil;
import com.garronix.im.btalk.BtalkApplication;
import com.garronix.pushcenter.Message;
import com.garronix.pushcenter.PushCommand;
import com.garronix.pushcenter.PushListener;
import com.obdetro.kit.EventConst;
import com.obdetro.react.init.ReactHostManager;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.obdetro.tool.ProjectIdHolder;
import com.evsafen.GlobalEnv;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.update.UpdateUtil;
import com.evsafen.sdk.utils.AppUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米推送相关消息处理及逻辑管理
 */
public class MiPushMessageReceiver implements PushListener {
    private static final String TAG = "MiPushMessageReceiver";


    /**
     * Only the exact string "true" under "appUpdated" triggers the check.
     */
    private void checkAppVersionUpdate(Map<String, String> extra) {
        String appUpdated = extra.get("appUpdated");
        if ("true".equals(appUpdated)) {
            Activity topActivity = BtalkApplication.getTopActivity();
            Log.d(TAG, "activity_name=" + topActivity);
            if (topActivity != null) {
                // Skipped when no activity is on top, e.g. while the app has no visible UI.
                UpdateUtil.checkUpdate(topActivity, GlobalEnv.getPid(), GlobalEnv.getVid());
            }
        }
    }

    private void checkWorkspaceInfoUpdate(Map<String, String> extra) {
        String projectId = extra.get("projectId");
        String messageCount = extra.get("messageCount");
        String uid = extra.get("uid");
        LogUtil.d(TAG, "projectId:" + projectId + ", messageCount:" + messageCount + ", uid:" + uid);
        // All three extras must be present, and the uid must equal the current user's id, so
        // refreshes meant for other accounts are dropped.
        if (!TextUtils.isEmpty(projectId) && !TextUtils.isEmpty(messageCount) && !TextUtils.isEmpty(uid)) {
            LogUtil.d(TAG, "curentId:" + CurrentPreference.getInstance().getUserId() + ", isEqual:" + uid.equals(CurrentPreference.getInstance().getUserId()));
            if (uid.equals(CurrentPreference.getInstance().getUserId())) {
                EventBus.getDefault().post(new EventBusEvent.RefreshWorkSpace(projectId, messageCount));
            }
        }
    }


    /**
     * 收到一条透传消息时回调
     *
     * @param message message
     */
    @Override
    public void onReceiveMessage(String id, Message message) {
        Log.d(TAG, "---------onReceivePassThroughMessage--------" + message.toString());
        UelogUtil.saveLog(TAG, "onReceivePassThroughMessage_message=" + message.getMessageId());

        // Sent before the extras are examined, so even a message without extras triggers it.
        RxBus.inst().send(new RxEvent(EventConst.START_INIT_IN_APPLICATION));

        Map<String, String> extra = message.getExtra();
        if (extra == null) {
            return;
        }
        checkAppVersionUpdate(extra);
        checkWorkspaceInfoUpdate(extra);
    }

    /**
     * 当状态栏中通知被点击时回调
     *
     * @param message message
     */
    @Override
    public void onNotificationMessageClicked(String id, Message message) {
        Log.d(TAG, "---------onNotificationMessageClicked--------" + message.toString());
        UelogUtil.saveLog(TAG, "onNotificationMessageClicked_message=" + message.getMessageId());
        // The result of moving the task to the front is logged and does not change what follows.
        UelogUtil.saveLog(TAG, "onNotificationMessageClicked_moved:" + AppUtils.moveToFront(ApplicationUtil.getContext()));

        checkAndSchemeJump(message);
    }

    /**
     * 简单scheme跳转
     */
    private boolean checkAndSchemeJump(Message message) {
        if (message == null) {
            return false;
        }
        Map<String, String> extra = message.getExtra();
        if (extra == null) {
            return false;
        }
        // extraInfo is a JSON string whose "scheme" value is a URI whose host is the project id.
        String extraInfo = extra.get("extraInfo");
        if (TextUtils.isEmpty(extraInfo)) {
            return false;
        }
        String scheme = null;
        try {
            JSONObject jsonObject = new JSONObject(extraInfo);
            // getString throws JSONException when the key is missing; that is logged, scheme stays
            // null and the method returns false below.
            scheme = jsonObject.getString("scheme");
        } catch (JSONException e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }
        if (TextUtils.isEmpty(scheme)) {
            //简单scheme为空的情况，直接return false，不触发其他逻辑
            return false;
        }
        final Uri schemeUri = Uri.parse(scheme);
        final String projectId = schemeUri.getHost();
        // Returns true because the click carried a scheme, even though it cannot be routed without
        // a host.
        if (TextUtils.isEmpty(projectId)) {
            Log.e(TAG, "task card projectId is null");
            return true;
        }
        // A complete React host for the project can take the scheme immediately.
        if (ReactHostManager.getInstance().hasCompleteReactHost(projectId)) {
            final String finalScheme = scheme;
            SchemeManager.inst().sendScheme(finalScheme, null);
        } else {
            final String finalScheme = scheme;
            // Otherwise dispatch waits for a lifecycle callback; the callback captures projectId
            // and the scheme.
            ApplicationUtil.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    if (activity instanceof ProjectIdHolder) {
                        // Sends the scheme when a started ProjectIdHolder activity reports a
                        // project id different from the target. It unregisters first so it sends
                        // only once; other activities leave it registered.
                        if (!projectId.equals(((ProjectIdHolder) activity).getProjectId())) {
                            ApplicationUtil.getApplication().unregisterActivityLifecycleCallbacks(this);
                            SchemeManager.inst().sendScheme(finalScheme, null);
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
        // True means a scheme with a project host was found and sent or left pending.
        return true;
    }

    /**
     * 收到消息到达状态信息
     */

    @Override
    public void onNotificationMessageArrived(String id, Message message) {
    }

    /**
     * 用来接收客户端向服务器发送命令后的响应结果
     *
     * @param commandResult 一条命令消息
     */
    @Override
    public void onCommandResult(String id, PushCommand commandResult) {
        // Command results are only written to the debug log and the saved log.
        Log.d(TAG, "---------onCommandResult--------" + commandResult.toString());
        UelogUtil.saveLog(TAG, "onReceiveRegisterResult_message=" + commandResult.toString());
    }
}
