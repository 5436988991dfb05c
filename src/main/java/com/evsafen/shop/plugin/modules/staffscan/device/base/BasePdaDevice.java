/*
 * Base for handheld barcode scanner drivers. scan() marks one scan as in progress, arms a timeout
 * on the main looper and calls the subclass's realScan(). The subclass then reports through
 * onScanResult or onScanFailure, and either one removes the timeout, forwards to the listener and
 * clears the flag. The isScanning flag is the shared state that lets only one of result, failure,
 * timeout or cancel finish a given scan; reports that arrive while it is false are only logged.
 * init() runs from the constructor, so subclasses set up their hardware before any scan.
 */
package com.evsafen.shop.plugin.modules.staffscan.device.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class BasePdaDevice {

    private static final String TAG = "BasePdaDevice";
    private boolean isScanning = false;

    /**
     * Timeout in milliseconds. Subclasses can read it through getTimeout(); for example, the
     * default 3000 becomes 3 when a device wants seconds.
     */
    private long mTimeOut = 3000L;
    protected Context context;
    public PdaScanListener mListener;
    /**
     * Runs on the main looper when a scan outlasts mTimeOut. It clears the flag before stopping
     * the hardware, so a late result is only logged, and then notifies the listener.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "read 超时");
            isScanning = false;
            Log.e(TAG, "取消扫描");
            realCancelScan();
            mListener.onScanTimeout();
        }
    };
    private Handler timeOutHandler = new Handler(Looper.getMainLooper());

    public BasePdaDevice(Context context) {
        this.context = context;
        // This runs inside the super constructor, before subclass field initializers. A subclass
        // field that has an initializer would be reset after init() sets it.
        init();
    }

    public boolean isScanning() {
        return isScanning;
    }

    public abstract void init();

    public long getTimeout() {
        return mTimeOut;
    }

    public void setTimeout(long timeOut) {
        this.mTimeOut = timeOut;
    }

    public void scan(PdaScanListener listener) {
        Log.e(TAG, "scan: ");
        // A second call while busy keeps the first listener and timer in place and only tells the
        // new caller that a scan is under way.
        if (isScanning) {
            listener.onIsDecoding();
        } else {
            Log.e(TAG, "scan start");
            isScanning = true;
            this.mListener = listener;
            // Removing first leaves exactly one pending timeout, even if an earlier one is still
            // queued.
            timeOutHandler.removeCallbacks(timeOutRunnable);
            timeOutHandler.postDelayed(timeOutRunnable, getTimeout());
            mListener.onStartDecodeSuccess();
            realScan();
        }
    }

    public abstract void realScan();

    /**
     * 取消当前正在进行的扫描
     */
    public void cancelScan() {
        Log.i(TAG, "cancelScan: but nothing todo ");
        // Cancelling never calls the listener, so the caller gets no further callback for this
        // scan.
        if (isScanning) {
            Log.e(TAG, "取消扫描");
            timeOutHandler.removeCallbacks(timeOutRunnable);
            realCancelScan();
            isScanning = false;
        }
    }

    public abstract void realCancelScan();

    /**
     * 扫码成功接口，子类获取扫码结果后需要主动调用这个接口
     *
     * @param scanResult 扫码结果
     */
    public void onScanResult(String scanResult) {
        if (isScanning) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            Log.e(TAG, "接收到扫描结果 " + scanResult);
            // The listener runs before the flag is cleared, so isScanning() is still true inside
            // the callback and a scan() made from there gets onIsDecoding.
            mListener.onScanResult(scanResult);
            isScanning = false;
        } else {
            Log.e(TAG, "不处在正在扫描状态收到扫描结果:" + scanResult);
        }
    }

    /**
     * 扫码失败接口
     *
     * @param errorCode 错误码
     * @param errMsg    错误信息
     */
    public void onScanFailure(int errorCode, String errMsg) {
        if (isScanning) {
            timeOutHandler.removeCallbacks(timeOutRunnable);
            Log.e(TAG, "接收到errorCode:" + errorCode + " errMsg:" + errMsg);
            mListener.onScanFailure(errorCode, errMsg);
            isScanning = false;
        } else {
            Log.e(TAG, "不处在正在扫描状态收到errorCode:" + errorCode);
        }
    }

    /**
     * 设置扫描参数
     *
     * @param key   参数名称
     * @param value 参数值
     */
    public void setParam(final String key, final Object value) {

    }

    /**
     * 获取扫描参数
     *
     * @param key 参数名称
     */
    public Object getParam(final String key) {
        // Defaults have no parameters: setParam ignores every key and getParam returns null for
        // any key unless a subclass overrides them.
        return null;
    }

}
