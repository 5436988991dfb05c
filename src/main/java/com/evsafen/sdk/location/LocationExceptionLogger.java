/*
 * Turns a Baidu location result into a failure report and saves some of those reports through the
 * UE log helper. Result types 61, 66, 161 and 65 (the four fix types tested below) produce no log.
 * A null result logs a fixed message. Any other type builds a LocationException holding the
 * module, the code, a localized description for the known codes, permission flags, the enabled
 * providers and the network type, and serializes it to JSON. A static counter is shared across all
 * modules and calls, so only the 1st, 5th and 10th non-empty logs are saved; later ones are
 * counted but dropped.
 */
package com.evsafen.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.NetworkUtils;
import com.evsafen.sdk.utils.ObjectMapperProvider;
import com.evsafen.sdk.utils.PermissionManager;

import java.util.ArrayList;
import java.util.List;

import location.R;

public class LocationExceptionLogger {
    private static final String TAG = "LocationExceptionLogger";

    /**
     * Counts calls that produced a non-empty log. It is private and only ever incremented here, so
     * once it passes 10 no further report is saved in this process.
     */
    private static int counter = 0;

    public static void sendLogWhenLocationFailed(String module, BDLocation bdLocation) {
        // Empty means there is nothing to report. Each branch below sets this, and only a
        // non-empty value reaches the counting and saving step.
        String log = "";
        if (bdLocation == null) {
            log = "bdlocation is null";
        } else {
            int resultCode = bdLocation.getLocType();

            // These four types are successful fixes, so the log stays empty and the call is
            // neither counted nor saved.
            if (BDLocation.TypeGpsLocation == resultCode
                    || BDLocation.TypeOffLineLocation == resultCode
                    || BDLocation.TypeNetWorkLocation == resultCode
                    || BDLocation.TypeCacheLocation == resultCode) {
                log = "";
            } else {
                LocationException exceptionCode = new LocationException();
                exceptionCode.module = module;
                exceptionCode.code = resultCode;
                // A code with no case here keeps enName and description null, but it still gets
                // the permission, provider and network fields, so the report carries at least the
                // raw code.
                switch (resultCode) {
                    case BDLocation.TypeNone:
                        exceptionCode.enName = "TypeNone";
                        exceptionCode.description = ApplicationUtil.getApplication().getString(R.string.location_exception_typenone);
                        break;

                    case BDLocation.TypeCriteriaException:
                        exceptionCode.enName = "TypeCriteriaException";
                        exceptionCode.description = ApplicationUtil.getApplication().getString(R.string.location_exception_typecriteriaexception);
                        break;

                    case BDLocation.TypeNetWorkException:
                        exceptionCode.enName = "TypeNetWorkException";
                        exceptionCode.description = ApplicationUtil.getApplication().getString(R.string.location_exception_typenetworkexception);
                        break;

                    case BDLocation.TypeOffLineLocationFail:
                        exceptionCode.enName = "TypeOffLineLocationFail";
                        exceptionCode.description = ApplicationUtil.getApplication().getString(R.string.location_exception_typeofflinelocationfail);
                        break;

                    case BDLocation.TypeServerCheckKeyError:
                        exceptionCode.enName = "TypeServerCheckKeyError";
                        exceptionCode.description = ApplicationUtil.getApplication().getString(R.string.location_exception_typeservercheckkeyerror);
                        break;

                    case BDLocation.TypeServerError:
                        exceptionCode.enName = "TypeServerError";
                        exceptionCode.description = ApplicationUtil.getApplication().getString(R.string.location_exception_typeservererror);
                        break;

                    case BDLocation.TypeServerDecryptError:
                        exceptionCode.enName = "TypeServerDecryptError";
                        exceptionCode.description = ApplicationUtil.getApplication().getString(R.string.location_exception_typeserverdecrypterror);
                        break;

                    case BDLocation.TypeOffLineLocationNetworkFail:
                        exceptionCode.enName = "TypeOffLineLocationNetworkFail";
                        exceptionCode.description = ApplicationUtil.getApplication().getString(R.string.location_exception_typeofflinelocationnetworkfail);
                        break;

                    default:
                        break;
                }

                // The permission state is sampled when the failure is reported, not when location
                // was requested.
                exceptionCode.isNetworkPermissionGranted = (PackageManager.PERMISSION_GRANTED == PermissionManager.getInstance().checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE));
                exceptionCode.isLocationPermissionGranted = (PackageManager.PERMISSION_GRANTED == PermissionManager.getInstance().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
                // Location counts as granted if either the fine or the coarse permission is
                // granted, e.g. coarse only gives true.
                exceptionCode.isLocationPermissionGranted = exceptionCode.isLocationPermissionGranted || (PackageManager.PERMISSION_GRANTED == PermissionManager.getInstance().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
                exceptionCode.avaliableProvider = getAvaliableProviders(ApplicationUtil.getApplication());
                exceptionCode.currentNetwork = NetworkUtils.getCurrentNetType(ApplicationUtil.getApplication());
                try {
                    // Jackson writes the public fields of the nested class as JSON keys, so the
                    // saved text is one JSON object per failure.
                    log = ObjectMapperProvider.getObjectMapper().writeValueAsString(exceptionCode);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    // When serialization fails, the error text becomes the log instead, so the
                    // failure is still counted and may still be saved.
                    log = "convert LocationException to json fire exception:" + e.getMessage();
                }
            }
        }

        if (!TextUtils.isEmpty(log)) {
            counter++;

            // Example: twelve failures in a row save reports on calls 1, 5 and 10 only. Calls 2 to
            // 4, 6 to 9, 11 and 12 just advance the count.
            if (counter == 1 || counter == 5 || counter == 10) {
                Log.d(TAG, "count:" + counter);
                UELogHelper.getInstance(ApplicationUtil.getApplication()).saveLog(TAG, log);
            }
        }
    }

    /**
     * Returns the names of enabled providers concatenated with no separator, or "none" when the
     * manager lists no providers or none of them is enabled. Example: providers gps, network and
     * passive with gps and passive enabled gives "gpspassive".
     */
    private static String getAvaliableProviders(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getAllProviders();
        String str = "none";
        if (providers != null && providers.size() > 0) {
            List<String> availableProviderList = new ArrayList<>();
            for (String provider : providers) {
                boolean isEnable = locationManager.isProviderEnabled(provider);
                if (isEnable) {
                    availableProviderList.add(provider);
                }
            }

            StringBuilder sbProviders = new StringBuilder(str);
            if (availableProviderList.size() > 0) {
                // The "none" seed is cleared only when at least one provider is enabled; otherwise
                // it is returned as is.
                sbProviders.delete(0, sbProviders.length());
                for (String provider : availableProviderList) {
                    sbProviders.append(provider);
                }
            }
            str = sbProviders.toString();
        }
        return str;
    }

    /**
     * Serialization payload. The field names become the JSON keys of the saved log, so renaming a
     * field changes the stored format.
     */
    private static class LocationException {
        public String module;
        public int code;
        public String enName;
        public boolean isNetworkPermissionGranted;
        public boolean isLocationPermissionGranted;
        public String avaliableProvider;
        public String currentNetwork;
        public String description;
    }
}
