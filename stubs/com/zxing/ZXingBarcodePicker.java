// Stand-in for com.zxing.ZXingBarcodePicker (camera code scanner view of the code reading SDK).
// There is no camera scan engine here: while scanning, the picker takes the codes sent to it as a
// broadcast intent (ACTION_DECODE with the code text in EXTRA_DATA) and emits each, as a list of
// one, to observerAllDecodeSuccess(). The torch hands on to CameraManager.setTorchMode.
package com.zxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.widget.FrameLayout;

import com.wscandit.DecodeCodeInfo;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class ZXingBarcodePicker extends FrameLayout {

    public static final String ACTION_DECODE = "com.zxing.action.DECODE";
    public static final String EXTRA_DATA = "data";

    private final Subject<List<DecodeCodeInfo>> mDecodeSuccess = PublishSubject.<List<DecodeCodeInfo>>create().toSerialized();
    /** Scan area as fractions of the view: left, top, width, height. */
    private final double[] mScanArea = new double[]{0, 0, 1, 1};
    private boolean mScanning;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra(EXTRA_DATA);
            if (data != null && mScanning) {
                mDecodeSuccess.onNext(Collections.singletonList(new DecodeCodeInfo(data)));
            }
        }
    };

    public ZXingBarcodePicker(Context context) {
        super(context);
    }

    /** The part of the preview that is scanned, as fractions of the view. */
    public void setScanArea(double left, double top, double width, double height) {
        mScanArea[0] = left;
        mScanArea[1] = top;
        mScanArea[2] = width;
        mScanArea[3] = height;
    }

    public Observable<List<DecodeCodeInfo>> observerAllDecodeSuccess() {
        return mDecodeSuccess.hide();
    }

    public void startScan() {
        if (mScanning) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_DECODE);
        Context app = getContext().getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(mReceiver, filter);
        }
        mScanning = true;
    }

    public void stopScan() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        getContext().getApplicationContext().unregisterReceiver(mReceiver);
    }

    /** "on" lights the back camera's torch, anything else turns it off. */
    public void setTorchMode(String mode) {
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            return;
        }
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics c = manager.getCameraCharacteristics(id);
                Boolean flash = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer facing = c.get(CameraCharacteristics.LENS_FACING);
                if (Boolean.TRUE.equals(flash) && facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    manager.setTorchMode(id, "on".equals(mode));
                    return;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException | SecurityException e) {
            // No torch can be had now: the light stays as it is.
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScan();
        super.onDetachedFromWindow();
    }
}
