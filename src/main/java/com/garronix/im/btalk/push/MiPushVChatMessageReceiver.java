/*
 * Turns push messages that carry a "voip" extra into an incoming-call alert while the app is in
 * the background and no call is running. The JSON payload is parsed into VoipBean, and malformed
 * or expired invites are dropped. Otherwise the code acknowledges the invite to the server,
 * vibrates and rings until the expiry time, posts an ongoing notification and watches for the app
 * coming to the foreground. mNotificationManager, mHandler and mAppState are shared by these
 * steps. clear() undoes the ringing, vibration and notification before each new invite and
 * whenever a PushVChatNotificationEvent arrives.
 */
package com.garronix.im.btalk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.btalk.R;
import com.garronix.pushcenter.Message;
import com.garronix.pushcenter.PushCommand;
import com.garronix.pushcenter.PushListener;
import com.obdetro.react.utils.RequestRetryManager;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MiPushVChatMessageReceiver implements PushListener {

	private static final String TAG = "MiPushVChatMessageRecei";

	/**
	 * The same id is used to post, cancel and tag the click intent, so only one invite
	 * notification exists at a time and a newer invite replaces it.
	 */
	private static final int NOTIFICATION_ID = 10001;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so this receiver
	 * must be created on a thread that has one.
	 */
	private Handler mHandler = new Handler();

	public MiPushVChatMessageReceiver() {
		// All field initializers, including mNotificationManager declared further down, run before
		// this body, so an event delivered after registration finds them set.
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus delivers any PushVChatNotificationEvent posted on the default bus here by method
	 * name, which silences the current invite.
	 */
	public void onEvent(EventBusEvent.PushVChatNotificationEvent event) {
		clear();
	}

	@Override
	public void onNotificationMessageArrived(String topic, Message message) {

	}

	@Override
	public void onReceiveMessage(String topic, Message message) {
		if (message.getExtra() != null) {
			if (message.getExtra().containsKey("voip")) {
				Log.u(TAG, message.toString());
				String voip = message.getExtra().get("voip");
				// An invite that arrives during a call, or while the app is visible, gets no
				// ringing or notification here.
				if (TRTCManger.getInstance().isRunning()){
					Log.u(TAG, "VChat is on running");
					return;
				}
				if (AppStateUtil.isOnForeground()) {
					Log.u(TAG, "App is on Foregroud");
					return;
				}
				try {
					VoipBean voipBean = JsonUtils.getGson().fromJson(voip, VoipBean.class);
					// Gson leaves absent fields at their defaults, so a payload missing expireTime
					// (0), playSound or avChat (null) is rejected.
					if (voipBean == null || voipBean.getAvChat() == null || voipBean.getExpireTime() == 0 || voipBean.getPlaySound() == null) {
						Log.u(TAG, "message is error");
						return;
					}
					if (isTimeOut(voipBean.expireTime)) {
						Log.u(TAG, "message is time out");
						return;
					}
					// Stops any earlier invite's ringtone, vibration and notification so two
					// invites never alert at once.
					clear();

					sendReceipt(voipBean.getAvChat());//通知服务端收到
					sendVibrator(voipBean.getExpireTime());//均长震动
					sendRingtine(voipBean.getPlaySound(), voipBean.getExpireTime());//播放铃声
					sendNotification(message);//发送Nofication
					registerAppState();//注册当前app的状态变更
				} catch (Exception e) {
					Log.u(TAG, e.toString());
				}
			}
		}
	}

	/**
	 * Adds the listener only while the app is still in the background. Removing it first keeps
	 * repeated invites from adding mAppState a second time.
	 */
	private void registerAppState() {
		if (!AppStateUtil.isOnForeground()) {
			AppStateUtil.removeAppStateListener(mAppState);
			AppStateUtil.addAppStateListener(mAppState);
		}
	}

	@Override
	public void onNotificationMessageClicked(String topic, Message message) {

	}

	private AppStateUtil.AppState mAppState = new AppStateUtil.AppState() {
		@Override
		public boolean onForeground() {
			// Coming to the foreground removes the notification and pending handler work but
			// leaves the ringtone and vibration as they are.
			mNotificationManager.cancel(NOTIFICATION_ID);
			mHandler.removeCallbacksAndMessages(null);
			return true;
		}

		@Override
		public boolean onBackground() {
			return false;
		}
	};

	private NotificationManager mNotificationManager =
			(NotificationManager) ApplicationUtil.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

	private void sendNotification(Message message) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(ApplicationUtil.getApplication().getApplicationContext(),
					LivePushManager.getInstance().createAndGetChannel());
		} else {
			builder = new Notification.Builder(ApplicationUtil.getApplication().getApplicationContext());
		}
		Intent notificationIntent = new Intent(VChatNotificationClickReceiver.action);
		notificationIntent.putExtra("vcaht_notification", NOTIFICATION_ID);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras. FLAG_IMMUTABLE is only added from API 23 (M), where it exists.
		PendingIntent intent = PendingIntent.getBroadcast(ApplicationUtil.getApplication().getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
				| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		builder.setContentIntent(intent)
				.setContentTitle("音视频通知")
				.setSmallIcon(R.drawable.push_notification_icon)
				.setContentText(message.getContent())
				.setAutoCancel(false)
				.setWhen(System.currentTimeMillis());
		Notification notification = builder.build();
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 1000; //闪光时间，毫秒
		notification.ledOffMS = 1000;
		// Assigning flags replaces what the builder set, including auto-cancel. FLAG_ONGOING_EVENT
		// keeps the notification from being swiped away, so it lasts until clear() or the
		// foreground callback cancels it.
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	private void clear() {
		TRTCManger.getInstance().stopRingtone();
		TRTCManger.getInstance().stopVibrator();
		mNotificationManager.cancel(NOTIFICATION_ID);
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Vibrates for the time left until expiry. With expireTime 30000 ms ahead of now, the duration
	 * is 30000 ms.
	 */
	private void sendVibrator(long expireTime) {
		//均长震动
		TRTCManger.getInstance().startVibrator(expireTime - System.currentTimeMillis());
	}

	/**
	 * The ringtone runs for the same remaining time as the vibration, computed separately a moment
	 * later.
	 */
	private void sendRingtine(String playSound, long expireTime) {
		//播放铃声
		TRTCManger.getInstance().startRingtone(playSound, expireTime - System.currentTimeMillis());
	}


	private void sendReceipt(VoipAVChatBean avChatBean) {
		// The acknowledgement is skipped when the payload has no room id.
		if (avChatBean.getAvRoomId() == null) return;
		Request request = new Request.Builder().url(Constants.Config.HTTP_SERV_URL + "/v1/avroom/inviteAck?avRoomId=" + avChatBean.getAvRoomId()).get().build();
		RequestRetryManager requestRetryManager = new RequestRetryManager(OkHttpClientProvider.getOkHttpClient(), 8000, new RequestRetryManager.CallBack() {
			// Counts attempts. Each result increments it, so failures at values 2 and 3 return
			// true and the next returns false. If true asks RequestRetryManager for another try,
			// that allows at most three requests.
			int time = 1;

			@Override
			public boolean onFailure(Call call, IOException e) {
				time++;
				return time <= 3;
			}

			@Override
			public boolean onResponse(Call call, Response response) throws IOException {
				time++;
				boolean r = false;
				// A successful response ends the retries; an unsuccessful one is treated like a
				// failure.
				if (response.isSuccessful()) {
					r = false;
				} else if (time <= 3) {
					r = true;
				}
				return r;
			}
		}, new RequestRetryManager.IRequest() {
			@Override
			public Request getRequest() {
				return request;
			}
		});
		requestRetryManager.start();
	}

	/**
	 * An expiry of 0 counts as expired. Otherwise the invite is live up to and including its
	 * expiry instant: now 1000 with expiry 1000 is not timed out.
	 */
	private boolean isTimeOut(long epireTime) {
		boolean r = true;
		if (epireTime == 0) return true;
		if (System.currentTimeMillis() <= epireTime) {
			r = false;
		}
		return r;
	}

	/**
	 * Holds the "voip" JSON that Gson fills by field name: expireTime, playSound and avChat.
	 */
	class VoipBean {
		long expireTime;
		String playSound;
		VoipAVChatBean avChat;

		public long getExpireTime() {
			return expireTime;
		}

		public void setExpireTime(long expireTime) {
			this.expireTime = expireTime;
		}

		public String getPlaySound() {
			return playSound;
		}

		public void setPlaySound(String playSound) {
			this.playSound = playSound;
		}

		public VoipAVChatBean getAvChat() {
			return avChat;
		}

		public void setAvChat(VoipAVChatBean avChat) {
			this.avChat = avChat;
		}
	}

	/**
	 * Nested "avChat" object; only avRoomId is read, by sendReceipt.
	 */
	class VoipAVChatBean {
		String avRoomId;

		public String getAvRoomId() {
			return avRoomId;
		}

		public void setAvRoomId(String avRoomId) {
			this.avRoomId = avRoomId;
		}
	}

	@Override
	public void onCommandResult(String topic, final PushCommand command) {

	}
}
