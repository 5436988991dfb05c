/*
 * Base activity that screens extend to share lifecycle bookkeeping and action-bar title handling.
 * When onCreate receives a saved state holding the marker that onSaveInstanceState writes, it
 * relaunches SplashActivity in a fresh task and stops. Otherwise it registers the activity with
 * BtalkApplication, a home-key receiver and an EventBus subscriber, and onDestroy undoes those
 * registrations. Login-status events switch the BtActionBar title between a remembered real title,
 * a connecting text and an error text. A static counter tracks started instances of every subclass
 * so push notifications are cleared when the first one starts.
 */
package com.garronix.im.btalk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.presenter.ISystemPresenter;
import com.garronix.im.base.presenter.impl.SystemPresenter;
import com.garronix.im.base.statistics.bean.StatisticsBean;
import com.garronix.im.base.statistics.bean.StatisticsEventFactory;
import com.garronix.im.base.statistics.transit.SendService;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.UelogUtil;
import com.garronix.im.btalk.BtalkApplication;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.broadcastreceivers.HomeWatcherReceiver;
import com.garronix.im.btalk.util.RxUtil;
import com.garronix.im.btalk.view.BtActionBar;
import com.garronix.im.permission.PermissionDispatcher;
import com.obdetro.kit.EventConst;
import com.obdetro.tool.StatusBarUtil;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class IMBaseActivity extends AppCompatActivity {

    /**
     * Simple name of the runtime subclass, not of IMBaseActivity, used as the log tag and in the
     * stay-time statistics label.
     */
    private final String className = this.getClass().getSimpleName();

    /**
     * onCreate only checks that this key is present in the bundle; the stored value itself is
     * never read.
     */
    private static final String RECOVER_ACTIVITY = "recover_activity";
    private static final String BAR_TITLE = "bar_title";

    protected static final String ERROR_TITLE = "连接中断";
    protected static final String CONNECT_TITLE = "连接中...";

    public ISystemPresenter presenter;
    /**
     * Stays -1 until onCreate registers the activity with BtalkApplication; onDestroy hands it
     * back to removeActivity.
     */
    protected int activityId = -1;
    /**
     * Shared by instances of all subclasses: incremented in onStart and decremented in onStop, so
     * it is 0 only when no such activity is between those two calls.
     */
    private static int sActivityCount;
    BtActionBar myActionBar;
    /**
     * Last real title, kept so restoreTitle can put it back after the connecting or error text
     * replaced it; it survives recreation through BAR_TITLE.
     */
    protected String title = "";

    protected long resumeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 处理Activity异常销毁和恢复
        if (savedInstanceState != null && savedInstanceState.getString(RECOVER_ACTIVITY) != null) {
            Intent intent = new Intent(IMBaseActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString(BAR_TITLE))) {
                title = savedInstanceState.getString(BAR_TITLE);
            }
        }

        RxBus.inst().send(new RxEvent(EventConst.START_INIT_IN_APPLICATION));

        UelogUtil.saveLog(this.getLocalClassName(), "_onCreate()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarLightMode(this.getWindow(), true);
            StatusBarUtil.setStatusBackgroudColor(R.color.white, this);
        }
        presenter = new SystemPresenter();
        activityId = BtalkApplication.putActivity(this);

        registerHomeKeyReceiver(this);
        EventBus.getDefault().register(loginComplete);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written on every save, so any later onCreate that gets this bundle takes the recovery
        // branch.
        outState.putString(RECOVER_ACTIVITY, "");
        outState.putString(BAR_TITLE, title);
    }

    public void setActionBar(BtActionBar actionBar) {
        myActionBar = actionBar;
        setSupportActionBar(myActionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);//禁止显示默认标题

        // On Lollipop and later the bar is padded by the measured status bar height; a height of 0
        // leaves the padding unchanged.
        if (myActionBar != null) {//手动支持titlebar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int statusBarHeight = getMyStatusBarHeight();
                if (statusBarHeight > 0) {
                    myActionBar.setPaddingTop(statusBarHeight);
                }
            }

            // throttleFirst passes only the first click in each 1000 ms window, so a rapid double
            // tap calls onBackPressed once.
            RxUtil.clickView(myActionBar.getLeftButton())
                    .throttleFirst(1000, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            onBackPressed();
                        }
                    });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        LogUtil.d("--------IMBaseActivity-------onResume()------" + this.getLocalClassName());

        UelogUtil.saveLog(this.getLocalClassName(), "_onResume()");
    }

    /**
     * Stay time is now minus resumeTime, in milliseconds: resumed at 10000 and called at 13500
     * sends "3500". The base class never calls this; subclasses choose when.
     */
    protected void sendActivityStayTimeStatistics() {
        long nowTime = System.currentTimeMillis();
        StatisticsBean.StatisticsEvent event = StatisticsEventFactory.createEvent(
                "90011", Long.toString(nowTime - resumeTime),
                "STAY TIME(ms):" + className, "2", nowTime);
        SendService.getInstance().sendMsg(event, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UelogUtil.saveLog(this.getLocalClassName(), "_onStart()");
        // Notifications are cleared only when the count goes from 0 to 1, that is, when the first
        // started activity appears.
        if (sActivityCount == 0) {
            MiPushClient.clearNotification(this);
        }
        sActivityCount++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d("--------IMBaseActivity-------onStop()------" + this.getLocalClassName());
        UelogUtil.saveLog(this.getLocalClassName(), "_onStop()");
        sActivityCount--;
    }

    @Override
    protected void onDestroy() {
        UelogUtil.saveLog(this.getLocalClassName(), "_onDestroy()");
        // Releases everything registered in onCreate before super.onDestroy runs.
        EventBus.getDefault().unregister(loginComplete);
        unregisterHomeKeyReceiver(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//取消屏幕常亮
        BtalkApplication.removeActivity(activityId);
        super.onDestroy();
    }

    /**
     * Subscriber object registered with EventBus instead of the activity itself. Events are
     * ignored until setActionBar has supplied a bar, and status values other than 0, 1 and 2
     * change nothing.
     */
    public class HandleLoginComplete {

        public void onEventMainThread(EventBusEvent.LoginComplete event) {
            if (myActionBar != null) {
                LogUtil.d(className, "changeTitle:" + event.loginStatus);
                LogUtil.d(className, "Loginstatus:" + event.loginStatus);
                // 2: 登录成功, 0: 登录失败, 1: 登录中
                if (event.loginStatus == 2) {
                    restoreTitle();
                } else if (event.loginStatus == 0) {
                    changeTitle2Error();
                } else if (event.loginStatus == 1) {
                    if (myActionBar != null) {
                        String curTitle = myActionBar.getTitleTextview().getText().toString();
                        // Saves the shown title only if it is a real one: not empty, not either
                        // status text and not the default title. Repeated status events therefore
                        // cannot overwrite title with placeholder text.
                        if (!"".equals(curTitle) && !curTitle.equals(ERROR_TITLE) && !curTitle.equals(CONNECT_TITLE)
                                && !"蜂利器".equals(curTitle)) {
                            title = curTitle;
                        }

                        myActionBar.getTitleTextview().setText(CONNECT_TITLE);
                    }
                }
            }

        }

    }

    /**
     * Created at field initialization, so it already exists when onCreate registers it and
     * onDestroy unregisters it.
     */
    protected HandleLoginComplete loginComplete = new HandleLoginComplete();


    private HomeWatcherReceiver mHomeKeyReceiver = null;

    public Handler getHandler() {
        // Returns the main-thread handler shared through BtalkIMApp rather than one per activity.
        return BtalkIMApp.mainHandler;
    }

    // 注册home键广播接收者
    private void registerHomeKeyReceiver(Context context) {
        LogUtil.i("Home Reg", "registerHomeKeyReceiver");
        mHomeKeyReceiver = new HomeWatcherReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(mHomeKeyReceiver, homeFilter);
    }

    // 解注册home键广播接收者
    private void unregisterHomeKeyReceiver(Context context) {
        LogUtil.i("Home Reg", "unregisterHomeKeyReceiver");
        // mHomeKeyReceiver is still null when onCreate returned early through the recovery branch.
        if (null != mHomeKeyReceiver) {
            context.unregisterReceiver(mHomeKeyReceiver);
        }
    }

    protected void restoreTitle() {
        if (myActionBar != null) {
            LogUtil.d(className, "title:" + title);
            // Falls back to the default title when nothing real was saved. A fresh activity with
            // title "" shows "蜂利器", and so does a title that holds one of the status texts.
            if (TextUtils.isEmpty(title) || ERROR_TITLE.equals(title) || CONNECT_TITLE.equals(title)) {
                myActionBar.getTitleTextview().setText("蜂利器");
            } else {
                myActionBar.getTitleTextview().setText(title);
            }
        }
    }

    protected void changeTitle2Error() {
        if (myActionBar == null) {
            return;
        }

        String curTitle = myActionBar.getTitleTextview().getText().toString();
        // Same filter as the connecting branch, so the real title is kept across error and
        // connecting states in any order.
        if (!"".equals(curTitle) && !curTitle.equals(ERROR_TITLE) && !curTitle.equals(CONNECT_TITLE)
                && !"蜂利器".equals(curTitle)) {
            title = curTitle;
        }

        LogUtil.d(className, "error curTitle:" + title);
        // Made visible explicitly so the error text shows even if the title view had been hidden.
        myActionBar.getTitleTextview().setVisibility(View.VISIBLE);
        myActionBar.getTitleTextview().setText(ERROR_TITLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so the bottom menu never opens.
        if (keyCode == KeyEvent.KEYCODE_MENU) {//关闭底部menu
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected int getMyStatusBarHeight() {
        // Status bar height is taken as the top edge of the window's visible display frame.
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        return statusBarHeight;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requestCode and grantResults are passed to PermissionDispatcher, and super is not
        // called.
        PermissionDispatcher.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation in the toolbar behaves exactly like the back key.
        onBackPressed();
        return true;
    }
}
