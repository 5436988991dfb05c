/*
 * Records the device serial in UE logging at application start. Once getDeviceSN answers with a
 * non-null value, a collector is added that puts that value under device_sn in the JSONObject it
 * is given. A null answer, as for an unlisted model, adds no collector, while an empty string is
 * still recorded.
 */
package com.evsafen.rnx.ownerdevice;

import android.app.Application;

import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerDeviceInitHelper {
    @OnApplicationCreate
    public static void onCreate(Application application) {
        OwnerDevice.getDeviceSN(new OwnerDevice.Invoke<String>() {
            @Override
            public void invoke(final String param) {
                if (param == null) {
                    return;
                }
                UELogHelper.addUELogDataCollector(new UELogHelper.UELogDataCollector() {
                    @Override
                    public void addNativeKV(JSONObject parameter) {
                        try {
                            parameter.put("device_sn", param);
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }
}
