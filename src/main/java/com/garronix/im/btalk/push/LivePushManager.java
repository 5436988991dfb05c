/*
 * Turns incoming IM messages into system notifications, launcher badge counts and queued
 * notification sounds, through one eagerly built singleton. registerIMMessageReceiver installs a
 * presenter listener. For a message that arrives while the app is in the background and not in
 * do-not-disturb, handleOnlineMessage starts three async lookups (title, sender nickname, unread
 * label) that an All collector joins before handleNotification posts the notification.
 * Independently, received messages may enqueue a raw-resource sound URI into a bounded queue that
 * the thread started by the constructor plays one at a time. Going to the foreground, a failed
 * login or a logout clears posted notifications, and the onEvent handler only runs after
 * registerIMMessageReceiver registers this object with EventBus.
 */
package com.garronix.im.btalk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.sharp.android.modules.BadgeModule;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class LivePushManager {

    private final static String TAG = "LivePushManager";
    /**
     * Built during class initialization, so the application context from ApplicationUtil must
     * already exist when getInstance is first called.
     */
    private final static LivePushManager instance = new LivePushManager();
    private final NotificationManager mNotificationManager;

    public static LivePushManager getInstance() {
        return instance;
    }

    private LivePushManager() {
        mNotificationManager = (NotificationManager) ApplicationUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The constructor runs once, so exactly one sound-consumer thread is started for the
        // process.
        playPlayList();
    }

    /**
     * Time of the last sound actually queued. Starting at -1 makes the first message count as not
     * dense, because now minus -1 is far above 500 ms.
     */
    private long lastMsgTime = -1;
    /**
     * Fair queue holding at most 5 pending sound URIs; play() blocks the listener's thread when it
     * is full until the consumer takes one.
     */
    private BlockingQueue<Uri> playList = new ArrayBlockingQueue<>(5, true);


    /**
     * Meant to be called once at startup; it wires the message listener, EventBus delivery to
     * onEvent and the foreground listener that clears notifications.
     */
    public void registerIMMessageReceiver() {
        ConversationManagePresenter.getInstance().setOnReceiveMessageListener(new ConversationManagePresenter.OnReceiveMessageListener() {
                                                                                  @Override
                                                                                  public void onReceiveHandledMessage(IMMessage message, String jid, boolean isDnd) {
                                                                                      // The notification needs background plus no
                                                                                      // do-not-disturb; the sound decision below is made
                                                                                      // separately and can run in either state.
                                                                                      boolean onForeground = AppStateUtil.isOnForeground();
                                                                                      if (!onForeground && !isDnd) {
                                                                                          handleOnlineMessage(message, jid);
                                                                                      }

                                                                                      //测试消息推送用的，在消息中加入扩展字段
                                                                                      if (message.getBody() != null && message.getBody().startsWith("__test:")) {
                                                                                          // The first colon is the one ending the "__test:"
                                                                                          // prefix, so a body "__test:{...}" stores "{...}" as
                                                                                          // ext, which getCustomSound reads a few lines later.
                                                                                          int index = message.getBody().indexOf(":");
                                                                                          String userData = message.getBody().substring(index + 1);
                                                                                          message.setExt(userData);
                                                                                      }

                                                                                      // Only received messages get a sound; messages with
                                                                                      // any other direction stop here after the
                                                                                      // notification step.
                                                                                      if (message.getDirection() != IMMessage.DIRECTION_RECV) {
                                                                                          return;
                                                                                      }


                                                                                      // Dense means within 500 ms of the last queued
                                                                                      // sound, e.g. last sound at 10,000 ms and a message
                                                                                      // at 10,300 ms gives dense = true.
                                                                                      boolean dense = System.currentTimeMillis() - lastMsgTime < 500;
                                                                                      boolean isTurnOnMsgSound = CurrentPreference.getInstance().isTurnOnMsgSound();
                                                                                      boolean customSound = true;
                                                                                      String sound = getCustomSound(message);
                                                                                      if (TextUtils.isEmpty(sound)) {
                                                                                          sound = "atom_ui_new_msg";
                                                                                          customSound = false;
                                                                                      }
                                                                                      // Default sounds are dropped when dense, custom
                                                                                      // sounds never are; e.g. sound setting on, no DND,
                                                                                      // default sound and dense gives play = false.
                                                                                      boolean play = isTurnOnMsgSound && !isDnd && (customSound || !dense);
                                                                                      boolean ret = false;
                                                                                      if (play) {
                                                                                          ret = playNotificationSound(sound);
                                                                                          // Updated only when a sound is queued, so density is
                                                                                          // measured from the last sound rather than from the
                                                                                          // last message.
                                                                                          lastMsgTime = System.currentTimeMillis();
                                                                                      }
                                                                                      // 自定义通知声音时输出日志
                                                                                      if (customSound) {
                                                                                          // Logs the notification volume percentage next to
                                                                                          // every input of the play decision, only for
                                                                                          // messages that asked for a custom sound.
                                                                                          Log.u(TAG, String.format("volume: %-5s dnd: %-5s on: %-5s dense: %-5s ret: %-5s sound: %s",
                                                                                                  getNotificationVolume(), isDnd, isTurnOnMsgSound, dense, ret, sound));
                                                                                      }
                                                                                  }
                                                                              }
        );
        EventBus.getDefault().register(this);


        //app切换前台收通知和清除icon
        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            @Override
            public boolean onForeground() {
                //清除通知
                mNotificationManager.cancelAll();
                //清除icon上的数字
                HandlerProvider.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        badgeCount(BadgeModule.sBadgeCount.get(), null);
                    }
                });

                return false;
            }

            @Override
            public boolean onBackground() {
                return false;
            }
        }, true);
    }

    /**
     * Percentage of the notification stream's maximum volume, truncated; e.g. level 5 of 7 gives
     * 71. Returns 0 when the stream is muted on API 23+ and -1 when no AudioManager is available.
     */
    private int getNotificationVolume() {
        AudioManager am = (AudioManager) ApplicationUtil.getApplication().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return -1;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (am.isStreamMute(AudioManager.STREAM_NOTIFICATION)) {
                return 0; //静音
            }
        }

        int max = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        int current = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        return (int) (current * 100.0f / max);
    }

    /**
     * EventBus picks this method by its name and parameter type once registerIMMessageReceiver has
     * registered the instance. Login failure and logout remove every notification this app posted;
     * unmatched states log a null flag.
     */
    public void onEvent(EventBusEvent.LoginStateChangeEvent event) {
        String flag = null;
        switch (event.state) {
            case EventBusEvent.LoginStateChangeEvent.LOGIN_SUCCESS:
                flag = "login_success";
                break;
            case EventBusEvent.LoginStateChangeEvent.LOGIN_FAIL:
                flag = "login_fail";
                mNotificationManager.cancelAll();
                break;
            case EventBusEvent.LoginStateChangeEvent.LOGOUT_SUCCESS:
                flag = "logout_success";
                mNotificationManager.cancelAll();
                break;
            case EventBusEvent.LoginStateChangeEvent.LOGOUT_FAIL:
                flag = "logout_fail";
                break;
        }
        Log.i(TAG, "LoginStateChangeEvent: " + flag);
    }

    /**
     * Incremented per notification, so each PendingIntent gets its own request code and
     * FLAG_UPDATE_CURRENT does not merge it with earlier ones.
     */
    private static int requestCount = 0;

    /**
     * Runs up to three lookups whose callbacks may arrive in any order; the notification is built
     * only once all three slots are resolved.
     */
    private void handleOnlineMessage(final IMMessage message, final String jid) {
        Log.i(TAG, jid + "->" + message.toString());


        //先查户主信息,查会话信息，取昵称，内容
        final All all = new All<String, IMMessage>(message, 3) {
            @Override
            public void all() {
                handleNotification(tag, get(0), get(1), get(2));
            }
        };

        // One-to-one chats get a fixed title. A chat type that is neither "chat" nor "groupchat"
        // never resolves slot 0, so no notification is posted for it.
        if ("chat".equals(message.getChatType())) {
            all.resovle(0, "新消息");
        } else if ("groupchat".equals(message.getChatType())) {
            // Group chats are titled by the group nickname, falling back to the raw jid when the
            // nickname is empty.
            ProfileUtils.loadGroupNickName(BtalkStringUtils.parseBareJid(jid), true, new ProfileUtils.LoadNickNameCallback() {
                @Override
                public void finish(String nickName) {
                    all.resovle(0, TextUtils.isEmpty(nickName) ? jid : nickName);
                }
            });
        }

        ProfileUtils.loadNickName(BtalkStringUtils.parseBareJid(message.getFromID()), true, new ProfileUtils.LoadNickNameCallback() {
            @Override
            public void finish(String nickName) {
                all.resovle(1, TextUtils.isEmpty(nickName) ? message.getFromID() : nickName);
            }
        });

        // Slot 2 is always resolved, even on error, bad JSON or a null result, so the lookup never
        // blocks the notification. Unread below 2 gives "", 2 to 99 gives e.g. "[5条]", and more
        // than 99 gives "[99+条]".
        BJniUtil.getRecentConvById(jid, new IRequestCallback() {
            @Override
            public void handleCallback(String s, int retCode, String errorMsg) {
                if (!TextUtils.isEmpty(s) && retCode == 0) {
                    try {
                        RecentConversation recentConversation = JsonUtils.getGson().fromJson(s, RecentConversation.class);
                        if (recentConversation == null) {
                            all.resovle(2, "");
                        } else {
                            int count = recentConversation.getUnread_msg_cont();
                            if (count < 2) {
                                all.resovle(2, "");
                            } else if (count > 99) {
                                all.resovle(2, "[99+条]");
                            } else {
                                all.resovle(2, "[" + count + "条]");
                            }
                        }
                    } catch (Exception e) {
                        all.resovle(2, "");
                    }
                } else {
                    all.resovle(2, "");
                }
            }
        });
    }

    /**
     * Called from All.all() once the three lookups finish; on API 26+ the builder is tied to the
     * channel that createAndGetChannel (re)creates.
     */
    private void handleNotification(IMMessage message, String title,
                                    String nickName, String unread) {

        Notification.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(ApplicationUtil.getContext(), createAndGetChannel());
        } else {
            mBuilder = new Notification.Builder(ApplicationUtil.getContext());
        }
        mBuilder.setSmallIcon(com.garronix.im.btalk.R.drawable.push_notification_icon)
                .setContentTitle(title);
        // Text is unread prefix, nickname, a colon, then the filtered body, e.g. "[5条]nick:hello".
        mBuilder.setContentText(unread + nickName + ":" + filterBody(message));

        mBuilder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(0xFF7696F9);
        }
        // 提示音由消息监听中单独播放
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);


        // Silent on purpose; the sound is played through the queue, and vibration and lights are
        // set explicitly below.
        mBuilder.setSound(null);
        mBuilder.setVibrate(new long[]{300, 200, 300, 200});
        mBuilder.setLights(Color.GREEN, 500, 200);
        Intent launchIntent = ApplicationUtil.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtil.getContext().getPackageName());
        final String mConversationID = message.getConversationID();
        // Uses the conversation ID hash as the notification id, so a new message in the same
        // conversation replaces that conversation's notification while other conversations stack.
        int notID = mConversationID.hashCode();
        mBuilder.setContentIntent(PendingIntent.getActivity(ApplicationUtil.getApplication().getApplicationContext(),
                ++requestCount,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));

        Notification notification = mBuilder.build();

        // The shared badge counter rises by one per posted notification; the notification is
        // passed on for the manufacturer-specific badge path.
        badgeCount(BadgeModule.sBadgeCount.incrementAndGet(), notification);

        mNotificationManager.notify(notID, notification);
    }

    /**
     * @return 是否操作了icon小图标
     */
    public boolean badgeCount(int count, Notification notification) {
        //todo 这里根据不同设置要处理
        if (ShortcutBadger.isBadgeCounterSupported(ApplicationUtil.getContext())) {
            // On launchers ShortcutBadger supports, the count is applied directly and the
            // library's result is returned.
            return ShortcutBadger.applyCount(ApplicationUtil.getContext(), count);
        }

        // Otherwise, for one manufacturer the count is attached to the notification; the
        // foreground call passes a null notification here.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            ShortcutBadger.applyNotification(ApplicationUtil.getContext(), notification, count);
            return true;
        }

        // False means no badge was touched.
        return false;
    }

    /**
     * Creates channel "1" on every call; the platform keeps an existing channel with the same ID,
     * so repeat calls only return the ID. Its sound is null because sounds come from the queue.
     */
    public String createAndGetChannel() {
        String channelId = "1";
        String channelName = "未读消息";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription("星讯IM消息");
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        channel.setVibrationPattern(new long[]{300, 200, 300, 200});
        channel.setLightColor(Color.GREEN);
        channel.setSound(null, null);
        channel.setBypassDnd(true);
        mNotificationManager.createNotificationChannel(channel);
        return channelId;
    }

    // 过滤消息内容
    public String filterBody(IMMessage message) {
        // Type 9999 with a non-empty body shows the raw text; any other case is rendered by
        // ChatTextHelper from the body and message type.
        String body = message.getBody();
        if (!TextUtils.isEmpty(body) && message.getMsgType()
                == 9999) {
            return body;
        } else {
            return ChatTextHelper.showContentType(body, message.getMsgType());
        }
    }

    /**
     * 将通知声音加入播放队列
     */
    private boolean playNotificationSound(String raw) {
        // 支持 res/raw 资源

        raw = raw.toLowerCase();
        // The name is lowercased because raw resource names are lowercase; an unknown name falls
        // back to the default sound, and false is returned if that is missing too.
        String pkg = ApplicationUtil.getContext().getPackageName();
        int res = ApplicationUtil.getContext().getResources().getIdentifier(raw, "raw", pkg);
        if (res == 0) {
            res = ApplicationUtil.getContext().getResources().getIdentifier("atom_ui_new_msg", "raw", pkg);
        }
        if (res == 0) {
            return false;
        }
        android.net.Uri uri = android.net.Uri.parse("android.resource://" + pkg + "/" + res);
        return play(uri);
    }

    /**
     * Blocks while 5 URIs are already queued; an interrupt during that wait returns false and the
     * URI is not queued.
     */
    public boolean play(Uri uri) {
        try {
            playList.put(uri);
            return true;
        } catch (InterruptedException e) {
        }
        return false;
    }

    public void playPlayList() {
        // take() blocks until a URI arrives; the ringtone is started, then polled every 50 ms
        // until it stops, so queued sounds never overlap.
        HandlerProvider.newThreadRun(new Runnable() {
            @Override
            public void run() {
                // The outer loop restarts consumption after any exception, which is logged, so the
                // thread keeps running for the life of the process.
                while (true) {
                    try {
                        while (true) {
                            Uri uri = playList.take();
                            Ringtone ringtone = null;
                            while (ringtone == null || ringtone.isPlaying()) {
                                if (ringtone == null) {
                                    ringtone = RingtoneManager.getRingtone(ApplicationUtil.getContext(), uri);
                                    if (ringtone != null) {
                                        ringtone.play();
                                    }
                                }
                                Thread.sleep(50);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                    }
                }
            }
        });
    }

    /**
     * 获取自定义通知声音
     */
    private String getCustomSound(IMMessage message) {
        // Reads ext as JSON, e.g. {"androidSound":"raw/ding"} gives "ding". Empty ext, a missing
        // key or invalid JSON gives null, and the caller then uses the default sound.
        String ext = message.getExt();
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(ext);
            if (jsonObject.has("androidSound")) {
                String androidSound = jsonObject.getString("androidSound");
                return androidSound.replace("raw/", "");
            }
        } catch (Exception e) {
            Log.i(TAG, "no_custom_sound");
        }
        return null;
    }

    /**
     * Fan-in collector for num asynchronous results. Each resolve or reject marks its slot, and
     * when every slot is marked the flags are cleared and all() runs inside the same lock. The
     * methods are synchronized because callbacks can arrive on different threads.
     */
    private abstract class All<R, T> {
        public final T tag;
        public final int num;
        private final R[] results;
        public final int[] errCodes;
        public final String[] errMsgs;
        private final boolean[] calleds;

        public All(T tag, int num) {
            this.tag = tag;
            this.num = num;
            // Generic arrays cannot be created directly, so an Object array is cast to R[].
            this.results = (R[]) new Object[num];
            this.errCodes = new int[num];
            this.errMsgs = new String[num];
            this.calleds = new boolean[num];
            Arrays.fill(this.results, null);
            Arrays.fill(this.errCodes, -1);
            Arrays.fill(this.calleds, false);
        }

        public synchronized void resovle(int index, R result) {
            check(index);
            results[index] = result;
            errCodes[index] = 0;
            calleds[index] = true;
            checkOrCall();
        }

        public synchronized void reject(int index, int errCode, String errMsg) {
            check(index);
            // An error code of 0 is stored as -1, so 0 in errCodes keeps meaning success.
            errCodes[index] = errCode != 0 ? errCode : -1;
            errMsgs[index] = errMsg;
            calleds[index] = true;
            checkOrCall();
        }

        public R get(int index) {
            return results[index];
        }

        private void checkOrCall() {
            for (boolean called : calleds) {
                if (!called) {
                    return;
                }
            }
            // Clearing the flags lets the collector fire again for a new round; resolving one slot
            // twice before the others arrive still counts as one.
            Arrays.fill(calleds, false);
            all();
        }

        public abstract void all();

        private void check(int index) {
            // Rejects indexes outside 0..num-1 with an IllegalArgumentException before any array
            // is touched.
            if (index < 0 || index >= num) {
                throw new IllegalArgumentException("max: " + num + " index illegal: " + index);
            }
        }
    }
}
