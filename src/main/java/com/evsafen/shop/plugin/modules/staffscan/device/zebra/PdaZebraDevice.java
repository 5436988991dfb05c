/*
 * Drives a Zebra barcode scanner through EMDK as a PDA scan device. init only requests the EMDK
 * manager; the manager arrives later in onOpened, which obtains the default scanner, registers
 * this object as its data and status listener, enables it, then turns audio off, illumination on
 * and sets the decoders. realScan starts a single soft-triggered read whose outcome comes back
 * through onData to onScanResult or onScanFailure, and onClosed releases the scanner. Every method
 * that uses an existing scanner checks it for null first, so calls made before onOpened or after
 * onClosed do nothing.
 */
package com.evsafen.shop.plugin.modules.staffscan.device.zebra;

import android.content.Context;

import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.shop.plugin.modules.staffscan.device.base.BasePdaDevice;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * zebra pda 扫码设备, 基于 EMDK
 */
public class PdaZebraDevice extends BasePdaDevice implements EMDKManager.EMDKListener, Scanner.DataListener,
        Scanner.StatusListener {

    private static final String TAG = "PdaZebraDevice";
    private static final String AUDIO_ON = "system/media/audio/notifications/decode-short.ogg";
    private static final String AUDIO_OFF = "";

    private EMDKManager emdkManager;
    private BarcodeManager barcodeManager;
    private Scanner scanner;
    /**
     * Guard for addAppStateListener in initEMDK; init replaces it with a new false flag each time
     * it runs.
     */
    private AtomicBoolean hasAddStateListener;

    public PdaZebraDevice(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Must exist before initEMDK, which reads it.
        hasAddStateListener = new AtomicBoolean(false);
        initEMDK();
    }

    private void initEMDK() {
        // Returns only a request status; the manager itself is handed to onOpened through this
        // listener.
        EMDKResults emdkResults = EMDKManager.getEMDKManager(ApplicationUtil.getApplication(), this);
        // A failed request is only logged; scanner then stays null, so the scan and config methods
        // are ignored.
        if (emdkResults.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
            LogDog.u(TAG, "EMDKManager Request Failed, statusCode:" + emdkResults.statusCode);
        }
        if (!hasAddStateListener.get()) {
            addAppStateListener();
            hasAddStateListener.set(true);
        }
    }

    private void unInitEMDK() {
        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }

    @Override
    public void realScan() {
        LogDog.i(TAG, "start scan");
        if (scanner != null) {
            try {
                // SOFT_ONCE makes read start one software-triggered decode, with the result
                // delivered to onData.
                scanner.triggerType = Scanner.TriggerType.SOFT_ONCE;
                scanner.read();
            } catch (ScannerException e) {
                LogDog.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void realCancelScan() {
        LogDog.e(TAG, "cancel scan");
        if (scanner != null) {
            try {
                scanner.cancelRead();
            } catch (ScannerException e) {
                LogDog.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void setParam(String key, Object value) {
        // Keys other than these two are ignored; the value is unboxed to boolean, so a null or
        // non-Boolean value throws.
        switch (key) {
            case "audio":
                setAudioFeedBack((boolean) value);
                break;

            case "illumination":
                setIlluminationFeedBack((boolean) value);
                break;
        }
    }

    /**
     * Needs emdkManager, which onOpened sets just before calling this; an existing scanner is
     * kept, so listeners are never added twice.
     */
    private void initializeScanner() throws ScannerException {
        if (null == scanner) {
            barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
            scanner = barcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);
            scanner.addDataListener(this);
            scanner.addStatusListener(this);
            // Enabled here, before onOpened applies the config setters.
            scanner.enable();
            LogDog.u(TAG, "init zebra scanner");
        }
    }

    /**
     * Each release step has its own try, so a failure in one still lets the later steps run and
     * scanner is always cleared.
     */
    private void deInitializeScanner() {
        if (null != scanner) {
            //release the scanner
            try {
                // Cancel pending reads
                if (scanner.isReadPending()) {
                    scanner.cancelRead();
                }
                scanner.disable();
                LogDog.u(TAG, "deInit zebra scanner");
            } catch (Exception e) {
                LogDog.e(TAG, e.getMessage());
            }

            try {
                scanner.removeDataListener(this);
                scanner.removeStatusListener(this);
            } catch (Exception e) {
                LogDog.e(TAG, e.getMessage());
            }

            try {
                scanner.release();
            } catch (Exception e) {
                LogDog.e(TAG, e.getMessage());
            }

            scanner = null;
        }
    }

    @Override
    public void onOpened(EMDKManager emdkManager) {
        // Stored first because initializeScanner reads this field.
        this.emdkManager = emdkManager;
        LogDog.i(TAG, "EMDKManager Opend");
        try {
            initializeScanner();
            // Defaults applied on every open; setParam can change audio and illumination
            // afterwards.
            setAudioFeedBack(false);
            setIlluminationFeedBack(true);
            setDecodeConfig();
            LogDog.i(TAG, "EMDKManager init succ");
        } catch (ScannerException e) {
            LogDog.e(TAG, e.getMessage());
        }

    }

    @Override
    public void onClosed() {
        LogDog.i(TAG, "EMDKManager Closed");
        deInitializeScanner();
        LogDog.i(TAG, "EMDKManager deInit succ");
    }

    /**
     * 扫码回调
     */
    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        // Only the first decoded item is forwarded, and it is sent to onScanResult before being
        // logged.
        if ((scanDataCollection != null)) {
            if (scanDataCollection.getResult() == ScannerResults.SUCCESS) {
                ArrayList<ScanDataCollection.ScanData> scanDataList = scanDataCollection.getScanData();
                onScanResult(scanDataList.get(0).getData());
                LogDog.i(TAG, "scan result:" + scanDataList.get(0).getData());
            } else {
                // Failure codes are offset by 10000, e.g. a result value of 5 is reported as
                // 10005.
                onScanFailure(scanDataCollection.getResult().getValue() + 10000, "zebra scan error");
            }
        }
    }

    @Override
    public void onStatus(StatusData statusData) {

    }

    private void setAudioFeedBack(boolean isOpen) {
        if (scanner != null) {
            try {
                // Read, change one field, write back, so the other scanner settings keep their
                // values.
                ScannerConfig config = scanner.getConfig();
                // true sets the decode sound to the AUDIO_ON file path, false sets AUDIO_OFF.
                config.scanParams.decodeAudioFeedbackUri = isOpen ? AUDIO_ON : AUDIO_OFF;
                scanner.setConfig(config);
            } catch (ScannerException e) {
                LogDog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 设置照明
     */
    private void setIlluminationFeedBack(boolean isOpen) {
        if (scanner != null) {
            try {
                // Same read-modify-write pattern; only the imager illumination mode changes.
                ScannerConfig scannerConfig = scanner.getConfig();
                scannerConfig.readerParams.readerSpecific.imagerSpecific.illuminationMode =
                        isOpen ? ScannerConfig.IlluminationMode.ON :
                                ScannerConfig.IlluminationMode.OFF;
                scanner.setConfig(scannerConfig);
            } catch (ScannerException e) {
                LogDog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * 初始化可解码的条码类型
     */
    private void setDecodeConfig() {
        if (scanner != null) {
            try {
                // Turns on the listed symbologies; decoders not named here keep their current
                // setting.
                ScannerConfig config = scanner.getConfig();
                config.decoderParams.code11.enabled = true;
                config.decoderParams.code39.enabled = true;
                config.decoderParams.code93.enabled = true;
                config.decoderParams.code128.enabled = true;
                config.decoderParams.msi.enabled = true;
                config.decoderParams.code11.enabled = true;
                config.decoderParams.i2of5.enabled = true;
                config.decoderParams.matrix2of5.enabled = true;
                config.decoderParams.ean8.enabled = true;
                config.decoderParams.ean13.enabled = true;
                scanner.setConfig(config);
            } catch (ScannerException e) {
                LogDog.i(TAG, e.getMessage());
            }
        }
    }

    private void addAppStateListener() {

    }

}
