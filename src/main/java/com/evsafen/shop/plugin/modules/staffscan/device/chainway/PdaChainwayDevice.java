/*
 * Drives the Barcode2DWithSoft singleton on a dedicated background HandlerThread, so open, scan
 * and stop run off the caller's thread in the order they are posted. Each scan installs a callback
 * that turns the decoded bytes into a result or an empty-scan failure.
 */
package com.evsafen.shop.plugin.modules.staffscan.device.chainway;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.evsafen.shop.plugin.modules.staffscan.device.base.BasePdaDevice;
import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.nio.charset.Charset;

public class PdaChainwayDevice extends BasePdaDevice {
    private Barcode2DWithSoft mInstance;
    private Handler mHandler;

    public PdaChainwayDevice(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // The null guards matter if init() runs again. These fields have no initializers, so
        // values set here during the super constructor survive.
        if (mInstance == null)
            mInstance = Barcode2DWithSoft.getInstance();

        if (mHandler == null) {
            HandlerThread ht = new HandlerThread("ChainwayBarcodeThread");
            ht.start();
            mHandler = new Handler(ht.getLooper());
        }

        // The open is queued on the worker thread. A failed open before any scan has started is
        // only logged by the base class.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mInstance.open(context)) {
                    onScanFailure(-10001, "open fail");
                }
            }
        });
    }

    @Override
    public void realScan() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is set again on every scan and replaces the previous one.
                mInstance.setScanCallback(new Barcode2DWithSoft.ScanCallback() {
                    @Override
                    public void onScanComplete(int type, int length, byte[] bytes) {
                        // A length below 1 counts as an empty read. Otherwise the bytes are
                        // decoded with the platform default charset.
                        if (length < 1) {
                            onScanFailure(-10002, "empty scan");
                        } else {
                            onScanResult(new String(bytes, Charset.defaultCharset()));
                        }
                    }
                });
                mInstance.scan();
            }
        });

    }

    @Override
    public void realCancelScan() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInstance.stopScan();
            }
        });
    }
}
