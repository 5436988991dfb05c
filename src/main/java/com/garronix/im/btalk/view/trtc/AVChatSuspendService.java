/*
 * A bound service that, when overlay permission is granted, adds a floating call view to the
 * window manager and fills in its icon, text and running clock from the extras of the binding
 * intent. While it is bound, it runs in the foreground with a notification whose tap broadcasts to
 * AVChatSuspendReceiver. Tapping the floating view launches the call activity intent from
 * JumpVChatActivityImpl. A Handler reposts a runnable every second to redraw the elapsed time from
 * startTime, and FloatBinder lets a bound client reset that start. Unbinding drops the
 * notification, and onDestroy stops the clock and removes the view.
 */
package com.garronix.im.btalk.view.trtc;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garronix.im.base.util.DrawableTintUtil;
import com.garronix.im.base.util.float_window.FloatWindowUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.push.LivePushManager;
import com.garronix.im.btalk.trtc.JumpVChatActivityImpl;
import com.evsafen.sdk.utils.ApplicationUtil;

import java.util.Date;

public class AVChatSuspendService extends Service {

    /**
     * 用于更新小悬浮窗的位置
     *
     */
    private WindowManager mWindowManager;

    /**
     * 小悬浮窗的参数
     *
     */
    private WindowManager.LayoutParams wmParams;

    /**
     * 悬浮窗视图
     *
     */
    private AVCallFloatView mFloatingLayout;

    /**
     * These are read from the binding intent's extras; startTime is in epoch milliseconds and is
     * the base for the clock.
     */
    private int imageId;
    private String text;
    private long startTime;
    /**
     * A no-argument Handler uses the looper of the thread that constructs the service, so the
     * runnable below runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Formats the elapsed time as mm:ss. For example, 75 s after startTime gives min 1 and s 15,
     * which is shown as "01:15". Minutes are not wrapped into hours, so 100 minutes shows as
     * "100:00". The runnable then reschedules itself one second later.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            long time = (System.currentTimeMillis() - startTime) / 1000;
            long min = time / 60;
            if (min < 10) {
                sb.append("0");
            }
            sb.append(min);
            sb.append(":");
            long s = time % 60;
            if (s < 10) {
                sb.append("0");
            }
            sb.append(s);
            setText(sb.toString());
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {

        super.onCreate();
        // Without permission, no view is added and mFloatingLayout stays null, so setImage,
        // setText and onDestroy all skip it. initFloating must run after initWindow because it
        // uses the view that initWindow creates.
        if(!FloatWindowUtil.checkPermission(getApplicationContext())){
            return;
        }
        initWindow();
        initFloating();
    }

    private void initFloating() {
        mFloatingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = JumpVChatActivityImpl.getInstance().getSuspendVChatIntent();
                try {
                    // If building or sending the PendingIntent throws, the catch falls back to
                    // starting the same intent directly from the application context.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                    pendingIntent.send();
                } catch (Exception e) {
                    getApplication().startActivity(intent);

                }
            }
        });
    }


    private void initWindow() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // getParams_2 also assigns wmParams itself, so this reassigns the same object.
        wmParams = getParams_2();
        wmParams.gravity = Gravity.TOP | Gravity.LEFT;
        /**
         * 以屏幕左上角为原点，设置x、y初始值
         */
        wmParams.x = dp2px(15);
        // y is in raw pixels, while x is converted from 15 dp.
        wmParams.y = 210;
        mFloatingLayout = new AVCallFloatView(getApplicationContext());
        // The view receives the same params object that is passed to addView on the next line.
        mFloatingLayout.setParams(wmParams);
        mWindowManager.addView(mFloatingLayout, wmParams);
    }

    private android.view.WindowManager.LayoutParams getParams_2() {
        wmParams = new android.view.WindowManager.LayoutParams();
        //设置window type
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        /*
         * 设置Window flag
         */
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                // 设置可以显示在状态栏上
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The window wraps the floating view, so only that area sits above other apps.
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each extra is optional. A missing extra leaves the view's icon, text or clock as it was.
        if (intent.hasExtra("float_image")) {
            imageId = intent.getIntExtra("float_image", R.drawable.atom_ui_vchat_phone);
            setImage(imageId);
        }

        if (intent.hasExtra("float_text")) {
            text = intent.getStringExtra("float_text");
            setText(text);
        }

        if (intent.hasExtra("float_time")) {
            startTime = intent.getLongExtra("float_time", new Date().getTime());
            // The clock starts drawing immediately instead of waiting a second.
            mHandler.post(mRunnable);
        }
        showNotification("音视频聊天","点击查看详情");
        return new FloatBinder();
    }

    private void showNotification(String titme,String content) {
        Notification.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new Notification.Builder(ApplicationUtil.getApplication().getApplicationContext(), LivePushManager.getInstance().createAndGetChannel());
        } else {
            notificationBuilder = new Notification.Builder(ApplicationUtil.getApplication().getApplicationContext());
        }
        Intent intent = new Intent(AVChatSuspendReceiver.action);
        notificationBuilder.setContentIntent(PendingIntent.getBroadcast(ApplicationUtil.getApplication().getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)))
                .setContentTitle(titme)
                .setSmallIcon(R.drawable.push_notification_icon)
                .setContentText(content)
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis());//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
        // The fixed id 1234 means a repeated bind replaces the same notification instead of adding
        // a new one.
        startForeground(1234, notificationBuilder.build());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Passing true also removes the notification posted in showNotification.
        stopForeground(true);
        return super.onUnbind(intent);
    }

    public void setTime(long time) {
        startTime = time;
        // Clearing every pending callback first keeps only one tick chain running before the clock
        // restarts at once from the new start time.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mRunnable, 0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacks(mRunnable);
        if (mWindowManager != null && mFloatingLayout != null) {
            mWindowManager.removeView(mFloatingLayout);
        }
    }

    public class FloatBinder extends Binder {
        public void setTime(long time) {
            AVChatSuspendService.this.setTime(time);
        }

    }

    private void setImage(int imageId) {
        if (mFloatingLayout != null) {
            // The drawable is tinted with the fixed blue before it is shown.
            Drawable drawable = DrawableTintUtil.tintDrawable(getResources().getDrawable(imageId), Color.parseColor("#4683F5"));
            mFloatingLayout.setImageDrawable(drawable);
        }
    }

    private void setText(String text) {
        if (mFloatingLayout != null) {
            mFloatingLayout.setText(text);
        }
    }

    private int dp2px(float dp) {
        final float scale = ApplicationUtil.getApplication().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, so 15 dp at density 2.0 gives 30.5, which truncates to 30.
        return (int) (dp * scale + 0.5f);
    }
}
