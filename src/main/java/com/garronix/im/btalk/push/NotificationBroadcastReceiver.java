/*
 * Handles the MOVE_TO_FRONT broadcast sent when a notification is clicked. It ignores any other
 * action and cancels all of this app's notifications. It then brings the existing task forward, or
 * starts the launcher activity from the package name if that fails.
 */
package com.garronix.im.btalk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.evsafen.sdk.utils.AppUtils;
import com.evsafen.sdk.utils.ApplicationUtil;

/**
 * 当通知被点击时
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.garronix.sharp.android.MOVE_TO_FRONT";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION.equals(intent.getAction())) {
			return;
		}
		// 手动取消所有通知
		NotificationManagerCompat.from(ApplicationUtil.getContext()).cancelAll();
		// 将app移到前台
		if (AppUtils.moveToFront(ApplicationUtil.getContext())) {
			return;
		}
		// 如果app已退出，根据包名启动app
		Intent monkeyIntent = ApplicationUtil.getContext().getPackageManager()
				.getLaunchIntentForPackage(ApplicationUtil.getContext().getPackageName());
		monkeyIntent.setPackage(null);
		// NEW_TASK is required to start an activity from the application context.
		// RESET_TASK_IF_NEEDED lets an existing task come up in its launch state.
		monkeyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ApplicationUtil.getContext().startActivity(monkeyIntent);
	}
}
