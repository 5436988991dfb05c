/*
 * Receives the broadcast fired by the invite notification that MiPushVChatMessageReceiver posts.
 * It warns with a toast when TRTCManger no longer holds room info, then brings the app to the
 * front or relaunches it. The notification itself is left in place here.
 */
package com.garronix.im.btalk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garronix.im.base.trtc.TRTCManger;
import com.evsafen.sdk.utils.AppUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.standardwormpex.toast.ShadowToast;

public class VChatNotificationClickReceiver extends BroadcastReceiver {
	public static final String action = "com.garronix.sharp.VChatNotificationClickReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (action.equals(intent.getAction())) {
			if (TRTCManger.getInstance().getAVRoomInfo() == null) {
				// The toast does not stop the flow; the app is still brought forward after it.
				ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), "对方已取消", Toast.LENGTH_LONG));
			}
			// 将app移到前台
			if (AppUtils.moveToFront(ApplicationUtil.getContext())) {
				return;
			}
			// 如果app已退出，根据包名启动app
			Intent monkeyIntent = ApplicationUtil.getContext().getPackageManager()
					.getLaunchIntentForPackage(ApplicationUtil.getContext().getPackageName());
			monkeyIntent.setPackage(null);
			// NEW_TASK is required because the start comes from the application context rather
			// than an activity.
			monkeyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			ApplicationUtil.getContext().startActivity(monkeyIntent);
		}
	}
}
