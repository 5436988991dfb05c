/*
 * Base for SDK screens. Each instance registers with WoquSdk's activity stack in onCreate and
 * unregisters in onDestroy. onCreate also sets up a title-less window with either a fullscreen or
 * a coloured status bar, then inflates the subclass layout and calls initView. Subclasses can opt
 * in to receive result data sent as a local broadcast under SET_BACK_DATA_FOR_OPENER, and they get
 * helpers for toasts, local broadcasts and Wi-Fi SSIDs.
 */
package com.jallerex.attendance.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.jallerex.attendance.sdk.R;
import com.jallerex.attendance.sdk.WoquSdk;
import com.jallerex.attendance.sdk.handle.BaseHandler;
import com.jallerex.attendance.sdk.handle.HandleMessageListener;
import com.jallerex.attendance.sdk.utils.StatusBarUtils;
import com.jallerex.attendance.sdk.utils.ToastUtils;

import java.io.Serializable;

public abstract class BaseActivity extends FragmentActivity implements HandleMessageListener, View.OnClickListener{

    public static final String SET_BACK_DATA_FOR_OPENER = "com.jallerex.attendance.sdk.setBackDataForOpener";
    /**
     * Shared by all instances and created by the first onCreate, so sendLocalBroadcast throws if
     * called before any activity exists.
     */
    protected static LocalBroadcastManager localBroadcastManager;

    /**
     * True until onResume runs, and true again after onDestroy.
     */
    protected boolean isDestory=true;
    protected BaseHandler handler = new BaseHandler(this);
    /**
     * Matched by WoquSdk.closeActivityToFlag; stays null unless setFlag is called.
     */
    private String flag;//当前activity的标识 用于打开activity的时候标记

    /**
     * 接收回传给打开者的数据
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the opener action is handled; the key and result_data extras are passed on as
            // they are, and either may be null.
            if(SET_BACK_DATA_FOR_OPENER.equals(intent.getAction())){
                String key = intent.getStringExtra("key");
                Serializable resultData = intent.getSerializableExtra("result_data");
                onSetBackDataForOpenerReceive(key,resultData);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置当前所在的Activity
        WoquSdk.setCurrentActivity(this);

        if (null == localBroadcastManager) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
        }
        // Registration here and the unregister in onDestroy both check
        // needRegisterSetBackDataForOpener, so it must return the same value for the whole life of
        // the activity.
        if (needRegisterSetBackDataForOpener()) {
            localBroadcastManager.registerReceiver(broadcastReceiver, new IntentFilter(SET_BACK_DATA_FOR_OPENER));
        }

        Window window = getWindow();
        // Both branches call requestWindowFeature before setContentView below, because Android
        // requires window features to be requested before content is added.
        if (isFullScreen()){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lollipop and later colour the status bar directly, KitKat uses a translucent bar
            // with a tint view, and older versions keep the default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0以上
                int color = getResources().getColor(getStatusBarColor());
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //4.4以上支持状态栏变色
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintColor(getResources().getColor(getStatusBarColor()));// 通知栏所需颜色
                tintManager.setStatusBarTintEnabled(true);
            }
        }

        int layoutId = getLayoutId();
        // A layout id of zero or less skips setContentView, so the subclass must build its own
        // view in initView.
        if (layoutId>0){
            setContentView(layoutId);
        }

        initView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isDestory=false;
    }

    protected boolean isFullScreen(){
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected boolean isStatusBarDark() {
        return true;
    }

    protected int getStatusBarColor() {
        // Applies light or dark status bar mode as a side effect; the header colour is used if
        // that call succeeds, black otherwise.
        return StatusBarUtils.setStatusBarLightMode(getWindow(), isStatusBarDark()) ? R.color.bg_header : R.color.bg_black;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        // Deregisters from WoquSdk first, then asks the handler to drop its queued messages and
        // callbacks before the activity is torn down.
        WoquSdk.clearCurrentActivity(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        isDestory=true;
        if (null != broadcastReceiver && needRegisterSetBackDataForOpener()) {
            // Errors from unregistering are ignored.
            try {
                localBroadcastManager.unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void showToast(int strId) {
        ToastUtils.showShortToast(getString(strId));
    }

    public void showToast(CharSequence charSequence) {
        // A null argument throws NullPointerException.
        ToastUtils.showShortToast(charSequence.toString());
    }

    public void sendLocalBroadcast(Intent intent) {
        localBroadcastManager.sendBroadcast(intent);
    }

    public WifiManager getWifiManager() {
        return  (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    protected String getSSID(WifiInfo wifiInfo) {
        String ssidRaw = wifiInfo.getSSID();
        return removeDoubleQuotes(ssidRaw);
    }

    /**
     * Strips one pair of surrounding double quotes, so a name stored with quotes, such as
     * "Office", becomes Office. A lone quote character or an unquoted name is returned unchanged,
     * and null stays null.
     */
    private String removeDoubleQuotes(String string) {
        if (string == null) {
            return null;
        }
        int length = string.length();
        if (length > 1 && string.charAt(0) == '"' && string.charAt(length - 1) == '"') {
            string = string.substring(1, length - 1);
        }
        return string;
    }

    /**
     * 一般不需要复写此方法，如果有监听的Key请复写此方法并再复写{@link #onSetBackDataForOpenerReceive(String, Object)}
     */
    protected boolean needRegisterSetBackDataForOpener() {
        // Returns false by default, so no receiver is registered.
        return false;
    }

    protected void onSetBackDataForOpenerReceive(String key, Object resultData) {
    }
    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
