// Stand-in for Baidu's com.baidu.location.LocationClient (location service not available): reports
// the positions of android.location.LocationManager to the registered listeners on the main
// thread. Providers: GPS when the mode is Device_Sensors, or Hight_Accuracy with setOpenGps(true);
// the network provider unless the mode is Device_Sensors. With no usable provider or no location
// permission, one TypeCriteriaException result is reported instead.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mAndroidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!mStarted) {
                return;
            }
            if (mOption.scanSpan < 1000) {
                stopUpdates();
            }
            deliver(toBDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    /** Takes effect at the next start(). */
    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void start() {
        if (mStarted) {
            stopUpdates();
        }
        mStarted = true;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        LocationClientOption.LocationMode mode = mOption.locationMode;
        if (mode == LocationClientOption.LocationMode.Device_Sensors
                || (mode == LocationClientOption.LocationMode.Hight_Accuracy && mOption.openGps)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        int requested = 0;
        if (lm != null) {
            for (String provider : providers) {
                try {
                    if (!lm.isProviderEnabled(provider)) {
                        continue;
                    }
                    lm.requestLocationUpdates(provider, Math.max(mOption.scanSpan, 0), 0f, mAndroidListener,
                            Looper.getMainLooper());
                    requested++;
                } catch (SecurityException | IllegalArgumentException e) {
                    // no permission, or the provider does not exist on this device
                }
            }
        }
        if (requested == 0) {
            mStarted = false;
            BDLocation failed = new BDLocation();
            failed.setLocType(BDLocation.TypeCriteriaException);
            deliver(failed);
        }
    }

    public void stop() {
        mStarted = false;
        stopUpdates();
    }

    private void stopUpdates() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(mAndroidListener);
        }
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation bd = new BDLocation();
        bd.setLatitude(location.getLatitude());
        bd.setLongitude(location.getLongitude());
        bd.setRadius(location.getAccuracy());
        if (mOption.needDeviceDirect && location.hasBearing()) {
            bd.setDirection(location.getBearing());
        }
        bd.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        return bd;
    }

    private void deliver(final BDLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : mListeners) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }
}
