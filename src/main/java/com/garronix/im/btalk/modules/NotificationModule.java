/*
 * Exposes Android notification controls to React Native JavaScript: a permission check, opening
 * the system notification settings, and posting, updating and cancelling notifications. The
 * constructor prepares a low-importance channel on Android O and later, and one shared
 * Notification.Builder that showNotification and updateNotificationProgress both change in place.
 * Because of that, a title set by one call and a progress bar set by another end up in the same
 * notification when both are posted under the same id. Notification ids arrive from JavaScript as
 * strings and are parsed to ints. On O and later the channel is deleted again when the React
 * instance is torn down.
 */
package com.garronix.im.btalk.modules;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.garronix.im.btalk.R;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.evsafen.sdk.utils.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationModule extends ReactContextBaseJavaModule {

    /**
     * The tag doubles as the module name returned by getName and as the suffix of the notification
     * channel id.
     */
    private static final String TAG = "NotificationModule";
    private static final String CHANNEL_NAME = "下载进度通知";
    private NotificationManager mNotificationManager;
    /**
     * Each show or progress call changes this builder's fields and builds from it, so values from
     * earlier calls, such as the progress bar, stay until they are overwritten.
     */
    Notification.Builder mNotificationBuilder;
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    public NotificationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mNotificationManager = (NotificationManager) getReactApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the package name followed by the module name;
            // onCatalystInstanceDestroy rebuilds the same string to delete it. Low importance with
            // lights and vibration off keeps frequent progress updates quiet.
            NotificationChannel channel = new NotificationChannel(reactContext.getPackageName() + this.getName(), CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);
            // From O on, the builder must carry the channel id, or the system refuses to show
            // notifications built from it.
            mNotificationBuilder = new Notification.Builder(getReactApplicationContext(),
                    reactContext.getPackageName() + this.getName());
        } else {
            mNotificationBuilder = new Notification.Builder(getReactApplicationContext());
        }
        // setColor exists only from Lollipop, so older versions get the small icon alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotificationBuilder
                    .setSmallIcon(R.drawable.push_notification_icon)
                    .setColor(Color.argb(255, 238, 95, 42));
            Log.d(TAG, "The android api verison is larger than 6.0 and use the alpha icon");
        } else {
            mNotificationBuilder
                    .setSmallIcon(R.drawable.push_notification_icon);
            Log.d(TAG, "The android api verison is lower than 6.0 and use the default icon");
        }

    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean canOverrideExistingModule() {
        return true;
    }

    @ReactMethod
    public void checkNotificationPermission(Promise promise) {
        NotificationManager mNotificationManager = (NotificationManager) getReactApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // From N the manager reports the setting directly. On KitKat through M the app-ops check
        // is reached by reflection, because checkOpNoThrow and OP_POST_NOTIFICATION are hidden API
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            promise.resolve(mNotificationManager.areNotificationsEnabled());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) getReactApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = getReactApplicationContext().getApplicationInfo();
            String pkg = getReactApplicationContext().getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // The field is static, so the object passed to get is ignored; the value read is
                // the op code passed to the next call.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED resolves true; any other mode, such as ignored, resolves
                // false.
                int state = ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg));
                promise.resolve((state == AppOpsManager.MODE_ALLOWED));
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                promise.resolve(true);
            }
        } else {
            promise.resolve(true);
        }
    }

    @ReactMethod
    public void gotoNotificationSettingPage() {
        ReactApplicationContext mContext = getReactApplicationContext();
        Intent intent = new Intent();
// 直接跳转到应用通知设置的代码：
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", mContext.getPackageName());
            intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + mContext.getPackageName()));
        }
        mContext.startActivity(intent);
    }

    @ReactMethod
    public void showNotification(String notificationid, String title, String text, Promise promise) {
        // Empty title or text strings are accepted, since only null is rejected, while the id must
        // be non-empty.
        if (TextUtils.isEmpty(notificationid) || title == null || text == null) {
            promise.reject("The params cannot be null!!");
            Log.e(TAG, "The notification notificationid、title or text is null");
            return;
        }

        mNotificationBuilder
                .setContentTitle(title)
                .setContentText(text);

        // The id string must parse as a decimal int; posting again with an id already shown
        // replaces that notification.
        mNotificationManager.notify(Integer.valueOf(notificationid), mNotificationBuilder.build());
        promise.resolve("succ");
        Log.d(TAG, "title: " + title + " text: " + text);
    }

    @ReactMethod
    public void updateNotificationProgress(final String notificationId, int progress, Promise promise) {
        if (TextUtils.isEmpty(notificationId)) {
            promise.reject("The params cannot be null!!");
            Log.e(TAG, "The notificationId is null");
            return;
        }
        // The maximum is fixed at 100, so progress is a percentage: 42 fills the bar to 42/100 and
        // sets the content info to "42%". False makes the bar determinate.
        mNotificationBuilder.setProgress(100, progress, false)
                .setContentInfo("" + progress + "%");
        mNotificationManager.notify(Integer.valueOf(notificationId), mNotificationBuilder.build());
        promise.resolve("succ");
    }

    @ReactMethod
    public void closeNotification(String notificationId, Promise promise) {
        if (TextUtils.isEmpty(notificationId)) {
            promise.reject("The params cannot be null!!");
            Log.e(TAG, "The notificationId is null");
            return;
        }
        mNotificationManager.cancel(Integer.valueOf(notificationId));
        promise.resolve("succ");
    }

    @ReactMethod
    public void closeAllNotification(Promise promise) {

        mNotificationManager.cancelAll();
        promise.resolve("succ");
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Channels exist only from O, so deletion uses the same check as creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.deleteNotificationChannel(getReactApplicationContext().getPackageName() + this.getName());
        }
    }
}
