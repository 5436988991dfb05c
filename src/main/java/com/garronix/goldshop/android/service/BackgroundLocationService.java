/*
 * Polls the Baidu location client while the service is bound and passes new fixes to whatever
 * ILocation was set. onBind starts a main-thread loop that calls getLocation every 1500 ms. Each
 * call sets the options, registers a one-shot listener and starts the client. The listener stops
 * the client after its first fix and drops a near-zero latitude or a fix identical to the previous
 * one, showing a centered toast. Otherwise it records the fix as the last one and passes it on.
 * onUnbind and onDestroy both stop the loop and the client.
 */
package com.garronix.goldshop.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garronix.goldshop.android.utils.ILocation;
import com.evsafen.standardwormpex.toast.ShadowToast;

public class BackgroundLocationService extends Service {

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;
    LocationClient mLocationClient;

    /**
     * These hold the string forms of the last delivered fix. Both stay empty until the first fix,
     * so the first fix is never treated as a duplicate.
     */
    private String lastLatitude = "";
    private String lastLongitude = "";
    private String currentAccuracy = "";
    private ILocation mILocation;

    public void setILocation(ILocation iLocation) {
        this.mILocation = iLocation;
    }

    @Override
    public IBinder onBind(Intent intent) {

        ServiceBinder binder = new ServiceBinder();
        //Get location every 1.5 seconds
        if (runnable != null)
            handler.removeCallbacks(runnable);

        runnable = new Runnable() {
            @Override
            public void run() {
                getLocation();
                // Reposting from inside run times the 1500 ms from each request, not from each
                // fix. Each tick reconfigures the client and starts it again.
                handler.postDelayed(runnable, 1500);
            }
        };
        handler.post(runnable);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public class ServiceBinder extends Binder {
        public BackgroundLocationService getService() {
            return BackgroundLocationService.this;
        }
    }

    private void getLocation() {
        if (null == mLocationClient) {
            try {
                // The client is created lazily on the first tick and reused afterwards; a failing
                // constructor is rethrown as an unchecked exception.
                mLocationClient = new LocationClient(getApplicationContext());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        //注册监听函数
        BDLocationListener myListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Unregistering and stopping here makes each listener one-shot, so listeners from
                // earlier ticks do not pile up on the client.
                mLocationClient.unRegisterLocationListener(this);
                mLocationClient.stop();
                Log.d("LocationModule", "onReceiveLocation unRegister stop");
                // Double.MIN_VALUE is the smallest positive double, so this check catches any
                // latitude within 0.00001 of zero and treats it as no usable fix.
                if (Math.abs(location.getLatitude() - Double.MIN_VALUE) < 0.00001) {
                    Toast toast = Toast.makeText(getApplicationContext(), "定位失真！当前定位精度:" + location.getRadius() + "m", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    ShadowToast.show(toast);
                    return;
                }
                double lat = location.getLatitude();
                double log = location.getLongitude();

                //判断经纬度是否重复
                if (lastLatitude.equals("" + lat) && lastLongitude.equals("" + log)) {
                    Toast toast = Toast.makeText(getApplicationContext(), "经纬度重复！当前定位精度:" + location.getRadius() + "m", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    ShadowToast.show(toast);
                    Log.e("BackgroundLocation", "重复了");
                    return;
                }

                lastLatitude = "" + lat;
                lastLongitude = "" + log;

                // Runs for every accepted fix and needs setILocation to have been called first,
                // which the binding module does in onServiceConnected.
                mILocation.getYourLocation(location);
            }
        };
        mLocationClient.registerLocationListener(myListener);
        mLocationClient.start();

    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (runnable != null && handler != null) {
            handler.removeCallbacks(runnable);
        }
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        return super.onUnbind(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (runnable != null && handler != null)
            handler.removeCallbacks(runnable);
        if (mLocationClient != null)
            mLocationClient.stop();
    }

}
