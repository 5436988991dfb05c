/*
 * Callbacks that BasePdaDevice sends to the caller for one scan: started, busy, result, timeout or
 * failure.
 */
package com.evsafen.shop.plugin.modules.staffscan.device.base;

public interface PdaScanListener {
    void onStartDecodeSuccess();

    void onIsDecoding();

    void onScanResult(String scanResult);

    void onScanTimeout();

    void onScanFailure(int errorCode, String errMsg);
}
