/*
 * Uses a scanner from ScannerFactory that delivers decodes to a callback set once in init. init
 * opens the scanner, applies the parameter set and installs the callback that forwards each
 * barcode to onScanResult. It also adds an app-state listener that reapplies the parameters
 * whenever the app returns to the foreground. realScan and realCancelScan map directly to
 * startScan and stopScan.
 */
package com.evsafen.shop.plugin.modules.staffscan.device.newsland;

import android.content.Context;

import com.seuic.scanner.DecodeInfo;
import com.seuic.scanner.DecodeInfoCallBack;
import com.seuic.scanner.Scanner;
import com.seuic.scanner.ScannerFactory;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.shop.plugin.modules.staffscan.device.base.BasePdaDevice;

public class PdaSeuicDevice extends BasePdaDevice {
    private static final String TAG = "PdaSeuicDevice";

    private Scanner scanner;

    public PdaSeuicDevice(Context context) {
        super(context);
    }

    @Override
    public void init() {
        scanner = ScannerFactory.getScanner(context);
        // The open result is only logged; setup continues whether or not the open succeeded.
        LogDog.u(TAG, "open result = " + scanner.open());
        setScanParams();
        scanner.setDecodeInfoCallBack(new DecodeInfoCallBack() {
            @Override
            public void onDecodeComplete(DecodeInfo info) {
                LogDog.i(TAG, "收到打印结果" + info.barcode);
                onScanResult(info.barcode);
            }
        });
        // Both handlers return false, and the background handler does nothing else.
        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            @Override
            public boolean onForeground() {
                LogDog.i(TAG, "onForeground");
                setScanParams();
                return false;
            }

            @Override
            public boolean onBackground() {
                return false;
            }
        });
    }

    // 将扫码器的各项参数均设为 1，回到前台时会重新设置
    private void setScanParams() {
        // Sixteen calls, each with value 1. Any parameter added here is also reapplied on every
        // return to the foreground.
        scanner.setParams(263, 1);
        scanner.setParams(257, 1);
        scanner.setParams(268, 1);
        scanner.setParams(264, 1);
        scanner.setParams(258, 1);
        scanner.setParams(269, 1);
        scanner.setParams(267, 1);
        scanner.setParams(260, 1);
        scanner.setParams(266, 1);
        scanner.setParams(261, 1);
        scanner.setParams(337, 1);
        scanner.setParams(340, 1);
        scanner.setParams(313, 1);
        scanner.setParams(305, 1);
        scanner.setParams(321, 1);
        scanner.setParams(296, 1);
    }

    @Override
    public void realScan() {
        LogDog.i(TAG, "启动扫码");
        // No callback is set here; results arrive through the one installed in init.
        scanner.startScan();
    }

    @Override
    public void realCancelScan() {
        LogDog.i(TAG, "停止扫码");
        scanner.stopScan();
    }
}
