/*
 * Runs the shape editor as a standalone, nearly full-screen activity built around the
 * MapMaskLayer. Shape buttons add children to the layer. The confirm button posts the layer's
 * graph data and the status bar height on RxBus, then closes. Back and cancel open a discard
 * dialog whose cancel-side button closes the activity and posts an empty list. The activity also
 * finishes on pause and when the screen turns off.
 */
package com.garronix.goldshop.android.customview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garronix.goldshop.android.R;
import com.evsafen.sdk.update.BaseDialog;
import com.evsafen.sdk.update.ChooseDialog;
import com.evsafen.sdk.videolib.utils.RxBus;

import java.util.ArrayList;

public class DlgActivity extends Activity implements View.OnClickListener, StatusBack {

    ChooseDialog dialog;
    private MapMaskLayer mMapMaskLayer;
    private ScreenBroadcastReceiver mScreenReceiver;
    private int statusBarHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_activity_main);

        // If the platform dimen is not found, statusBarHeight stays 0.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }

        //设置窗口大小
        Display defaultDisplay = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // Example: a 1920 px display with a 63 px status bar gives a 1856 px tall window. With no
        // status bar value it is 1919.
        attributes.height = defaultDisplay.getHeight() - statusBarHeight - 1;
        attributes.width = defaultDisplay.getWidth();
        this.getWindow().setAttributes(attributes);

        mScreenReceiver = new ScreenBroadcastReceiver();
        registerListener();

        mMapMaskLayer = findViewById(R.id.mapmasklayer);
        mMapMaskLayer.addStatusBack(this);

        // The listeners passed here are field initializers, which run before onCreate, so they are
        // already set. Only the negative button closes the screen; the positive button merely
        // dismisses the dialog.
        dialog = new ChooseDialog.Builder(this)
                .setContent("您确定放弃本次图形编辑吗？") //描述文字
                .setNegativeBtn("确定", mDialogCancelListener)
                .setPositiveBtn("取消", mDialogActionListener)
                .build();
        dialog.setCancelable(true);

        findViewById(R.id.s_a).setOnClickListener(this);
        findViewById(R.id.d_a).setOnClickListener(this);
        findViewById(R.id.r_a).setOnClickListener(this);
        findViewById(R.id.g_a).setOnClickListener(this);
        findViewById(R.id.r_r).setOnClickListener(this);
        findViewById(R.id.sr_r).setOnClickListener(this);
        findViewById(R.id.xxxx).setOnClickListener(this);
        findViewById(R.id.dlg_conform).setOnClickListener(this);
        findViewById(R.id.dlg_cancel).setOnClickListener(this);


    }

    BaseDialog.BaseDialogClickListener.OnCancelListener mDialogCancelListener = new BaseDialog.BaseDialogClickListener.OnCancelListener() {
        @Override
        public void onClick() {
            DlgActivity.this.finish();
            // An empty list tells subscribers that nothing from this session is kept.
            RxBus.getDefault().post(new GraphDataModelEvent(new ArrayList<>()));
        }
    };
    BaseDialog.BaseDialogClickListener.OnBottomListener mDialogActionListener = new BaseDialog.BaseDialogClickListener.OnBottomListener() {
        @Override
        public void onClick() {
            dialog.dismiss();
        }
    };

    private void showDialog() {
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen for any reason ends the session without posting any event.
        finish();
    }


    @Override
    public void onBackPressed() {
        showDialog();
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.s_a) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.SINGLE_HEADED_ARROW);
        } else if (viewId == R.id.d_a) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.DOUBLE_HEADED_ARROW);
        } else if (viewId == R.id.r_a) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.TOUCHIMAGEVIEW_RED);
        } else if (viewId == R.id.g_a) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.TOUCHIMAGEVIEW_GRAY);
        } else if (viewId == R.id.r_r) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE);
        } else if (viewId == R.id.sr_r) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.RECTANGLE_SHADOW);
        } else if (viewId == R.id.xxxx) {
            mMapMaskLayer.addChildViewByType(MapMaskLayer.TOUCHIMAGEVIEW_CHAHAO);
        } else if (viewId == R.id.dlg_conform) {
            // The status bar height is sent along with the graph data, letting receivers relate
            // this window's coordinates to the full screen.
            RxBus.getDefault().post(new GraphDataModelEvent(mMapMaskLayer.getGraphData()).setStatusBarHeight(statusBarHeight));
            finish();
        } else if (viewId == R.id.dlg_cancel) {
            showDialog();
        }
    }


    @Override
    public void getStatusBack(ButtonStatus status) {
        // The shape buttons stay shown whatever the layer's status.
    }

    /**
     * 注册屏幕熄屏广播捕获
     */
    private void registerListener() {
        // Only screen-off is received; the receiver is registered here and unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
        }
    }


    /**
     * 屏幕广播接收
     */
    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {// 熄屏
                // Ends the session the same way onPause does, posting nothing.
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
