/*
 * Adapts a scanner that pushes its results as broadcasts. init registers a priority-1000 receiver
 * for the result action. realScan and realCancelScan only log, so reads come from the device
 * itself while the base class supplies the timeout and busy state.
 */
package com.evsafen.shop.plugin.modules.staffscan.device.honeywell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evsafen.sdk.tool.LogDog;
import com.evsafen.shop.plugin.modules.staffscan.device.base.BasePdaDevice;

public class PdaHoneywellDevice extends BasePdaDevice {
    private static final String ACTION_HONEYWELL_BARCODE_RESULT = "com.honeywell.barcode.scan.result";

    private final String TAG = "PdaHoneywellDevice";

    public PdaHoneywellDevice(Context context) {
        super(context);
    }

    @Override
    public void init() {
        LogDog.i(TAG, "Honeywell PDA Init.");
        final IntentFilter intentFilter = new IntentFilter(ACTION_HONEYWELL_BARCODE_RESULT);
        intentFilter.setPriority(1000);
        // No reference to the receiver is kept, so it stays registered for the life of the
        // context.
        context.registerReceiver(new HoneywellScanReceiver(), intentFilter);
    }

    @Override
    public void realScan() {
        LogDog.i(TAG, "HoneyWell 业务调用开始扫码");
    }

    @Override
    public void realCancelScan() {
        LogDog.i(TAG, "HoneyWell 业务调用停止扫码");
    }

    public class HoneywellScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogDog.i(TAG, "收到扫码结果");
            // The barcode comes from the "data" extra and is forwarded unchanged, even when it is
            // null. The base class drops it if no scan is in progress.
            final String result = intent.getStringExtra("data");
            LogDog.i(TAG, "Honeywell扫码结果为：" + result);
            onScanResult(result);
        }
    }
}
