/*
 * Keeps the app's process alive and periodically wakes other services that register with it.
 * onStartCommand dispatches on the intent action to register, unregister or update subscribers in
 * mSubscriberMap. The first registration command turns the service foreground, loops an asset
 * audio file, holds a partial wake lock and starts a worker thread. The worker ticks every
 * mLoopTime ms, counts each subscriber toward its interval, and starts that subscriber's service
 * when the interval is reached. When the map empties, through unregistration or stop conditions,
 * the service stops itself, and onDestroy tears down the worker, lock, audio and notification.
 */
package com.garronix.keep.alive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.evsafen.sdk.errors.ErrorStackUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeepAliveForegroundService extends Service {
	private static final String TAG = KeepAliveForegroundService.class.getSimpleName();
	private static final int JUST_FS_ID = 55555;

	/**
	 * True until the first registration command has run the one-time setup. It is set back to true
	 * on every stop path so that a later start repeats the setup.
	 */
	private AtomicBoolean mFirstStartFlag = new AtomicBoolean(true);
	private PendingIntent mNotificationIntent = null;
	private PowerManager.WakeLock mWakeLock = null;

	private Handler mHandler;
	private HandlerThread mHandlerThread;
	private Runnable mRunnable;
	private String mMusicFile = "quiet-music.mp3";
	private String mAssetFileName = "quiet-music.mp3";
	private boolean mIsProduct = true;

	/**
	 * Subscribers keyed by project id. The map is guarded by synchronized(this) in onStartCommand
	 * and in the worker's tick, which run on different threads.
	 */
	private HashMap<String, Subscriber> mSubscriberMap = new HashMap<>();
	/**
	 * Worker tick period in milliseconds; subscriber intervals and delays are counted in these
	 * ticks.
	 */
	private long mLoopTime = 1000;
	/**
	 * Last seen main-process id. A change means the registrations belong to an older process and
	 * are discarded.
	 */
	private int prePid = -1;


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Locks the same monitor as the worker tick, so no tick sees the map while it is
		// half-updated.
		synchronized (this) {
			Log.e(TAG, "E: onStartCommand: mFirstStartFlag="+mFirstStartFlag.get() +"; intent="+intent);

			String action = null;
			if (intent != null) {
				action = intent.getAction();
			}
			// Register and unregister share this action; IS_STOP selects which one runs.
			if (action != null && "android.intent.action.KeepAliveForegroundService".equals(action)) {
				mIsProduct = intent.getBooleanExtra("KEY_IS_PRODUCT", true);
				String projectId = intent.getStringExtra("PROJECT_ID");
				String packageName = intent.getStringExtra("PACKAGE_NAME");
				String className = intent.getStringExtra("CLASS_NAME");
				String serviceAction = intent.getStringExtra("SERVICE_ACTION");
				int intervalTime = intent.getIntExtra("INTERVAL_TIME", 20);
				boolean isStop = intent.getBooleanExtra("IS_STOP", false);
				int process_id = intent.getIntExtra("KEY_PROCESS_ID", -1);
				String pid = intent.getStringExtra("KEY_PID");
				String app_version = intent.getStringExtra("KEY_APP_VERSION");
				String gid = intent.getStringExtra("KEY_GID");
				String device_id = intent.getStringExtra("KEY_DEVICE_ID");
				int delayTime = intent.getIntExtra("DELAY_TIME", 0);
				String token = intent.getStringExtra("KEY_HEADER_TOKEN");
				String device_id_header = intent.getStringExtra("KEY_HEADER_DEVICE_ID");
				String uuid = intent.getStringExtra("KEY_UUID");

				// Logging is set up only once, from the extras of the first command that carries
				// this action; later values are ignored.
				if (!KALog.inited.get()) {
					KALog.init(getApplication(),
							new KALog.BaseLogInfoBuilder()
									.setAppVersion(app_version)
									.setDeviceId(device_id)
									.setGid(gid)
									.setIsProduct(mIsProduct)
									.setPid(pid)
					);
				}

				// The very first command has prePid -1, so the map is cleared without a recovery
				// log. A new KEY_PROCESS_ID then drops every old subscriber and logs the recovery.
				if (process_id != prePid) {
					mSubscriberMap.clear();
					if (prePid != -1) {
						sendLog("main_process_recovery clean pre subscriber");
					}
					prePid = process_id;
				}

				if (isStop) {
					if (!TextUtils.isEmpty(projectId)) {
						Log.e(TAG, "反注册: projectId=" + projectId + "; action=" + serviceAction);
						// A positive DELAY_TIME does not remove the subscriber here. It only
						// stores the delay; the worker removes the subscriber once the stop-delay
						// flag is set and the delay count reaches this value.
						if (delayTime > 0) {
							if (mSubscriberMap.containsKey(projectId)) {
								mSubscriberMap.get(projectId).setDelayTime(delayTime);
							}
						} else {
							if (mSubscriberMap.containsKey(projectId)) {
								Subscriber subscriber = mSubscriberMap.remove(projectId);
								if (subscriber != null) {
									sendLog(subscriber, "unregister_subscriber: " + mSubscriberMap.size());
								}
								// Removing the last subscriber stops at once and resets the
								// first-start flag, without waiting for the worker's next tick.
								if (mSubscriberMap.size() == 0) {
									Log.e(TAG, "停止保活进程，已经没有需要保活要求");
									mFirstStartFlag.set(true);
									stopSelf();
									return super.onStartCommand(intent, flags, startId);
								}
							}
						}

					}
				} else {
					// Registration needs a non-empty package, class and service action and a
					// positive interval. A command that fails this still runs the first-start
					// setup below; the worker then finds an empty map and stops the service.
					if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)
							&& !TextUtils.isEmpty(serviceAction) && intervalTime > 0) {
						Log.e(TAG, "注册: projectId=" + projectId + "; action=" + serviceAction + "; intervalTime=" + intervalTime);

						Subscriber subscriber = new Subscriber(projectId, packageName, className,
								serviceAction, intervalTime, uuid, delayTime, token, device_id_header);

						// A second registration for the same project id replaces the old
						// subscriber, so its count and delay state start over.
						if (mSubscriberMap.containsKey(projectId)) {
							mSubscriberMap.remove(projectId);
							Log.e(TAG, "Warning: projectId(" + projectId + ") 已经注册了，更是唤醒间隔时间为" + intervalTime);
						}
						mSubscriberMap.put(projectId, subscriber);
						sendLog(subscriber, "register_subscriber: " + mSubscriberMap.size());
					}
				}

				// getAndSet makes the setup run once per start cycle. Foreground state, audio,
				// wake lock and worker are begun only from this register/unregister action, never
				// from the other actions.
				if (mFirstStartFlag.getAndSet(false)) {
					showForegroundServiceNotification();
					startPlayMusic();
					grabWakeLock();
					startNotifyWorker();
				}
				return START_NOT_STICKY;
			} else if (action != null && "android.intent.action.KeepAliveStopDelayService".equals(action)) {
				// IS_RESET true clears the stop-delay flag; false arms it. Either way the delay
				// count restarts from 0.
				String projectId = intent.getStringExtra("PROJECT_ID");
				boolean isReset = intent.getBooleanExtra("IS_RESET", false);
				if (mSubscriberMap.containsKey(projectId)) {
					Subscriber subscriber = mSubscriberMap.get(projectId);
					subscriber.setDelayCount(0);
					subscriber.setIsStopDelay(!isReset);
				}
			} else if (action != null && "android.intent.action.KeepAliveSetStopTime".equals(action)) {
				// A positive LAST_STOP_TIME in epoch milliseconds makes the worker drop this
				// subscriber on the first tick at or after that time.
				String projectId = intent.getStringExtra("PROJECT_ID");
				long timestamp = intent.getLongExtra("LAST_STOP_TIME", 0);
				if (mSubscriberMap.containsKey(projectId)) {
					mSubscriberMap.get(projectId).setLastStopTime(timestamp);
				}
			} else if (action != null && "android.intent.action.KeepAliveClearDelay".equals(action)) {
				// Clears the delay state of every subscriber at once.
				if (mSubscriberMap.size() > 0) {
					for (String key : mSubscriberMap.keySet()) {
						Subscriber subscriber = mSubscriberMap.get(key);
						subscriber.setDelayCount(0);
						subscriber.setIsStopDelay(false);
					}
				}
			} else if (action != null && "android.intent.action.KeepAliveUpdateHeadersService".equals(action)) {
				// Replaces the header values that the worker puts into each later wake-up intent
				// for this project.
				String projectId = intent.getStringExtra("PROJECT_ID");
				String token = intent.getStringExtra("KEY_HEADER_TOKEN");
				String device_id_header = intent.getStringExtra("KEY_HEADER_DEVICE_ID");
				if (mSubscriberMap.containsKey(projectId)) {
					Subscriber subscriber = mSubscriberMap.get(projectId);
					subscriber.setToken(token);
					subscriber.setDeviceId(device_id_header);
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The returned Binder has no interface, so a bound client can hold the service but call
	 * nothing on it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		sendLog("KeepAliveForegroundService_onDestroy");

		stopNotifyWorker();
		releaseWakeLock();
		stopPlayMusic();
		hideForegroundServiceNotification();

		super.onDestroy();
	}

	/**
	 * Does nothing but log to Logcat before the logger is set up. Otherwise it adds the subscriber
	 * count and each subscriber's projectId, count and uuid to the base info before sending.
	 */
	private void sendLog(String msg) {
		if (!KALog.inited.get()) {
			Log.e(TAG, "NO_INIT -> " + msg);
			return;
		}
		JSONObject baseInfo = KALog.getBaseInfo();
		KALog.addKV(baseInfo, TAG, msg);
		try {
			baseInfo.put("subscriber_count", mSubscriberMap.size());

			JSONArray array = new JSONArray();
			for (Subscriber subscriber: mSubscriberMap.values()) {
				JSONObject item = new JSONObject();
				item.put("projectId", subscriber.getProjectId());
				item.put("count", subscriber.getCount());
				item.put("uuid", subscriber.uuid);
				array.put(item);
			}
			baseInfo.put("subscribers", array);
		} catch (Exception e) {
			Log.e(TAG, ErrorStackUtil.getCrashStack(e));
		}

		KALog.sendLog(baseInfo);
	}

	/**
	 * Per-subscriber log carrying that subscriber's uuid and projectId. Unlike the overload above,
	 * it does not check whether the logger is set up.
	 */
	private void sendLog(Subscriber subscriber, String msg) {
		JSONObject baseInfo = KALog.getBaseInfo();
		try {
			baseInfo.put("uuid", subscriber.uuid);
			baseInfo.put("projectId", subscriber.getProjectId());
			baseInfo.put("subscriber_count", mSubscriberMap.size());
			KALog.addKV(baseInfo, TAG, msg);
		} catch (Exception e) {
			Log.e(TAG, ErrorStackUtil.getCrashStack(e));
		}

		KALog.sendLog(baseInfo);
	}

	/**
	 * Builds the worker thread, handler and tick runnable once and reuses them while mHandler
	 * stays non-null.
	 */
	private void startNotifyWorker() {

		if (mHandler == null) {
			mHandlerThread = new HandlerThread("KeepAliveWorker");
			mHandlerThread.start();

			mHandler = new Handler(mHandlerThread.getLooper());
			mRunnable = new Runnable() {
				@Override
				public void run() {
					synchronized (KeepAliveForegroundService.this) {
						// Removals are collected here and applied after the loop, because removing
						// from the map while iterating its key set would throw
						// ConcurrentModificationException.
						ArrayList<String> needDeleteSubscribers = new ArrayList<>();
						if (mSubscriberMap.size() > 0) {
							for (String key: mSubscriberMap.keySet()) {
								Subscriber subscriber = mSubscriberMap.get(key);

								Log.d(TAG, subscriber.toString());
								subscriber.incCount();
								// A subscriber that has to stop is only removed; it gets no
								// wake-up on that tick.
								if (checkIfNeedStop(subscriber)) {
									needDeleteSubscribers.add(key);
								} else if(subscriber.getCount() >= subscriber.getIntervalTime()) {
									Log.e(TAG, "唤醒: projectId=" + key + "; action=" + subscriber.getServiceAction());
									sendLog(subscriber, "wakeup: " + subscriber.getServiceAction());
									Intent intent = new Intent(subscriber.getServiceAction());
									intent.setComponent(new ComponentName(subscriber.getPackageName(), subscriber.getClassName()));
									intent.putExtra("PROJECT_ID", subscriber.getProjectId());
									intent.putExtra("KEY_HEADER_TOKEN", subscriber.getToken());
									intent.putExtra("KEY_HEADER_DEVICE_ID", subscriber.getDeviceId());
									try {
										KeepAliveForegroundService.this.getApplication().getApplicationContext().startService(intent);
									} catch (Exception e) {
										Log.e(TAG, "start_wake_up", e);
									}

									subscriber.setCount(0);
								}
							}
						}

						if (needDeleteSubscribers.size() > 0) {
							for (String key: needDeleteSubscribers) {
								mSubscriberMap.remove(key);
							}
						}

						// An empty map, whether from removals or from never registering, ends the
						// service from the worker thread; returning skips the reschedule.
						if (mSubscriberMap.size() == 0) {
							stopTheService();
							return;
						}
					}

					// Copying the field to a local guards against stopNotifyWorker nulling it
					// between the check and the post.
					Handler handler = mHandler;
					if (handler != null) {
						handler.postDelayed(this, mLoopTime);
					}
				}
			};
		}

		// Removing first keeps a single self-rescheduling chain when the worker is started again.
		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
	}

	/**
	 * Sends the unbind action to two other services of the same app, then stops this service.
	 * Start failures are logged and do not block the stop.
	 */
	private void stopTheService() {
		Log.e(TAG, "停止保活进程，已经没有需要保活要求");
		// Lets a later registration command run the full setup again.
		mFirstStartFlag.set(true);
		try {
			Intent stopIntent = new Intent("com.garronix.keep.alive.unbind.all.services");
			stopIntent.setClassName(getPackageName(), "com.obdetro.react.keepalive.StartMainProcessService");
			startService(stopIntent);

			stopIntent = new Intent("com.garronix.keep.alive.unbind.all.services");
			stopIntent.setClassName(getPackageName(), "com.obdetro.react.keepalive.KeepAliveRnxService");
			startService(stopIntent);

			sendLog("com.garronix.keep.alive.unbind.all.services" + " " + "com.obdetro.react.keepalive.StartMainProcessService"
					+ " " + "com.obdetro.react.keepalive.KeepAliveRnxService");

		} catch (Throwable e) {
			Log.e(TAG, "stopForegroundService", e);
		}

		stopSelf();
		// Quit last, once this run on the worker thread has done the rest of the stop.
		stopNotifyWorker();
	}

	/**
	 * quit drops any pending tick, which ends the runnable's reschedule chain. Clearing both
	 * fields lets startNotifyWorker build a fresh thread.
	 */
	private void stopNotifyWorker() {
		synchronized (this) {
			if (mHandler != null) {
				mHandlerThread.quit();
				mHandlerThread = null;
				mHandler = null;
			}
		}
	}

	/**
	 * && binds tighter than ||, so this is true when a stop time is set and has passed, or when
	 * the stop delay is armed, delayTime is positive and delayCount has reached it. Example:
	 * delayTime 5 with the flag armed stops once delayCount is 5 or more.
	 */
	private boolean checkIfNeedStop(Subscriber subscriber) {
		return subscriber.getLastStopTime() > 0 && System.currentTimeMillis() >= subscriber.getLastStopTime()
				|| subscriber.getIsStopDelay() && subscriber.getDelayTime() > 0
				&& subscriber.getDelayCount() >= subscriber.getDelayTime();
	}

	/**
	 * The partial lock keeps the CPU running with the screen off. It is not reference-counted, so
	 * repeated acquire calls need only one release.
	 */
	private void grabWakeLock() {
		if(mWakeLock == null) {
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName());
			mWakeLock.setReferenceCounted(false);
		}

		// No timeout is given; the lock is held until releaseWakeLock runs in onDestroy.
		mWakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Throws if neither icon resource exists, so a missing icon fails the first registration.
	 */
	private void showForegroundServiceNotification() {
		Log.e(TAG, "showForegroundServiceNotification: targetSdkVersion=" + getApplicationInfo().targetSdkVersion);
		// getIdentifier returns 0 for a missing resource; MIN_VALUE marks that the first lookup
		// was skipped below API 21, so either value falls through to the launcher icon.
		int iResId = Integer.MIN_VALUE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			iResId = getApplication().getResources().getIdentifier("mipush_small_notification", "drawable",
					getApplication().getPackageName());
		}
		if (iResId == Integer.MIN_VALUE || iResId == 0) {
			iResId = getApplication().getResources().getIdentifier("ic_launcher", "mipmap",
					getApplication().getPackageName());
		}
		if (iResId == Integer.MIN_VALUE || iResId == 0) {
			throw new RuntimeException("后台定位需要icon图标，请设置图标名称为mipmap/ic_launcher");
		}

		Notification.Builder builder;
		// From API 26 a notification must name a channel, so the channel is created first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder = new Notification.Builder(getApplication().getApplicationContext(), createAndGetChannel());
		} else {
			builder = new Notification.Builder(getApplication().getApplicationContext());
		}

		// FLAG_IMMUTABLE is added from API 23, where the flag exists.
		Intent notificationIntent = new Intent("action." + getApplication().getApplicationContext().getPackageName());
		mNotificationIntent = PendingIntent.getBroadcast(getApplication().getApplicationContext(), 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
						| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

		builder.setContentIntent(mNotificationIntent).setContentTitle("保活中...").setSmallIcon(iResId)
				.setContentText("保活通知").setAutoCancel(true).setPriority(Notification.PRIORITY_DEFAULT)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setWhen(System.currentTimeMillis());

		Notification notification = builder.build();
		Log.e(TAG, "启动前台服务");
		// Runs the service in the foreground under a fixed notification id.
		startForeground(JUST_FS_ID, notification);
	}

	/**
	 * Creates the channel with id keep_alive and high importance but no sound, vibration or badge,
	 * and returns that id. When the manager is null it only logs, and the builder still gets the
	 * id.
	 */
	private String createAndGetChannel() {
		NotificationChannel notificationChannel = new NotificationChannel("keep_alive",
				"保活服务", NotificationManager.IMPORTANCE_HIGH);
		notificationChannel.setDescription("保活服务");
		notificationChannel.enableLights(false);
		notificationChannel.enableVibration(false);
		notificationChannel.setShowBadge(false);
		notificationChannel.setVibrationPattern(new long[] { 300, 200, 300, 200 });
		notificationChannel.setLightColor(Color.GREEN);
		notificationChannel.setSound(null, null);
		notificationChannel.setBypassDnd(true);
		NotificationManager notificationManager = (NotificationManager) this.
				getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.createNotificationChannel(notificationChannel);
		} else {
			Log.e(TAG, "keep alive fail, NotificationManager is null");
		}
		return "keep_alive";
	}

	private void hideForegroundServiceNotification() {
		// For apps targeting API 26 or newer this returns early, leaving foreground removal to the
		// service's own stop. Otherwise it runs only if a notification was shown.
		if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
			return;
		}
		if (mNotificationIntent != null) {
			stopForeground(true);
			mNotificationIntent = null;
		}
	}

	/**
	 * Returns the path of a copy of the asset in the external cache dir, or null when the file
	 * cannot be created or the copy fails.
	 */
	private String copyAssetFile() {
		String fileName = null;
		File file = new File(getExternalCacheDir(), mMusicFile);
		// An existing file is reused as is, without checking its size or content.
		if (!file.exists()) {
			try {
				boolean newFile = file.createNewFile();
				// A false result means the file could not be made. An IOException only prints and
				// falls through, and the copy below then tries to open the file itself.
				if (!newFile){
					Log.e(TAG, "创建"+file.getName()+"失败");
					return fileName;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = getApplicationContext().getAssets().open(mAssetFileName);
				os = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
				os.flush();
				is.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
				// Closes both streams and deletes the partial file, so the next call tries the
				// copy again.
				closeQuietly(is);
				closeQuietly(os);
				file.delete();
				return fileName;
			}
		}

		return file.getAbsolutePath();
	}

	private MediaPlayer mMediaPlayer = null;

	/**
	 * The player and its listeners are made once; later calls reset it and reload the file.
	 */
	private void startPlayMusic() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();

			// Restarting on completion plays the file in an endless loop.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.e(TAG, "onCompletion: 重新播放音乐");
					saveLogIntoSdcard("onCompletion: 重新播放音乐");
					mp.start();
				}
			});
			// Playback starts only here, after the async prepare finishes.
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.e(TAG, "onPrepared: 音乐Prepared");
					saveLogIntoSdcard("onPrepared: 音乐Prepared");
					mMediaPlayer.start();
				}
			});

		}

		// reset returns the player to idle, the only state in which setDataSource is allowed.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.reset();
		try {
			// If the copy fails the player stays idle and nothing plays.
			String musicPath = copyAssetFile();
			Log.e(TAG, "Music path is "+musicPath);
			if (musicPath != null) {
				mMediaPlayer.setDataSource(musicPath);
				mMediaPlayer.prepareAsync();
			} else {
				Log.e(TAG, "Error: Copy Asset 文件失败");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void stopPlayMusic() {
		if (mMediaPlayer != null) {
			try {
				// stop throws IllegalStateException when the player was never prepared; it is
				// caught so that release still runs.
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void saveLogIntoSdcard(String logStr) {
		// Writes only when the production flag from the last register command is false.
		if (mIsProduct) return;
		File logFile = new File(Environment.getExternalStorageDirectory(), "test-log.txt");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(logFile, true);
			Date date = new Date(System.currentTimeMillis());
			// Appends one timestamped line per call to a file at the root of external storage.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			String dateM = dateFormat.format(date);
			fos.write((dateM + ": " + logStr + "\n").getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(fos);
		}
	}

	/**
	 * Accepts null, so callers can pass streams that were never opened; close errors are only
	 * printed.
	 */
	private void closeQuietly(Closeable closeable) {
		if (closeable == null) return;
		try {
			closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
