/*
 * Drives a scanner entirely through broadcasts. init sends a configuration broadcast and registers
 * a result receiver on the application context. realScan sends a trigger that carries the timeout,
 * and realCancelScan sends a stop. Results come back through ScanReceiver into the base class.
 */
package com.evsafen.shop.plugin.modules.staffscan.device.newsland;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.evsafen.shop.plugin.modules.staffscan.device.base.BasePdaDevice;

/**
 * nlscan业务配置说明
 * <p>
 * 通过广播 ACTION_BAR_SCANCFG 配置扫码：
 * EXTRA_SCAN_MODE       扫描模式，3：广播
 * EXTRA_SCAN_AUTOENT    自动回车设置，0：关闭    1：开启
 * 扫码结果通过广播 nlscan.action.SCANNER_RESULT 返回
 */


public class PdaNewsLandDevice extends BasePdaDevice {
    private final static String TAG = "PdaNewsLandDevice";

    private static final String SCAN_START = "nlscan.action.SCANNER_TRIG"; // 触发扫描
    private static final String SCAN_STOP = "nlscan.action.STOP_SCAN"; // 停止扫描

    public PdaNewsLandDevice(Context context) {
        super(context);
    }

    @Override
    public void init() {
        Intent nlscanintent = new Intent("ACTION_BAR_SCANCFG");
        nlscanintent.putExtra("EXTRA_SCAN_MODE", 3);// 3为广播
        nlscanintent.putExtra("EXTRA_SCAN_NOTY_SND", 0);//可选（0：关闭，1：开启）
        nlscanintent.putExtra("EXTRA_SCAN_AUTOENT", 0);//（0：关闭，1：开启）
        nlscanintent.putExtra("EXTRA_SCAN_NOTY_SND", 0);
        // The configuration is sent once, during construction, and the receiver is registered
        // right after so that results reach this object.
        context.getApplicationContext().sendBroadcast(nlscanintent);

        final ScanReceiver receiver = new ScanReceiver();
        final IntentFilter intentFilter = new IntentFilter("nlscan.action.SCANNER_RESULT");
        intentFilter.setPriority(1000);
        // The receiver is registered on the application context with priority 1000 and is not
        // kept, so it outlives the context that was passed in.
        context.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void realScan() {
        Intent in = new Intent(SCAN_START);
        // Integer division: the default 3000 ms becomes 3, and any timeout below 1000 ms becomes
        // 0.
        in.putExtra("SCAN_TIMEOUT", getTimeout() / 1000L); // 传入扫描超时时间（秒）
        context.sendBroadcast(in);
    }

    @Override
    public void realCancelScan() {
        Intent intent = new Intent(SCAN_STOP);
        context.sendBroadcast(intent);
    }

    public class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: ");
            // There is no empty check here. A missing "SCAN_BARCODE1" extra passes null straight
            // to onScanResult.
            final String result = intent.getStringExtra("SCAN_BARCODE1");
            onScanResult(result);
        }
    }

}
