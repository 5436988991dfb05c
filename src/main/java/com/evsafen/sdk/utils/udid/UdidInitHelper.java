/*
 * Wires the device UDID into the app when init, annotated @OnApplicationCreate, runs with
 * enableUdid set. It may override the wlan0 MAC in GlobalEnv, adds the UDID to every UELog record,
 * installs an OkHttp interceptor that sends it as a "udid" header, and stores it in GlobalEnv
 * under "UDID". Each of these reads the UDID from UdidUtils, and the log collector and interceptor
 * read it afresh for each record and request.
 */
package com.evsafen.sdk.utils.udid;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.evsafen.GlobalEnv;
import com.evsafen.sdk.okhttp3.OkHttpClientFactory;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UdidInitHelper {

    private static final String TAG = "UdidInitHelper";
    public static final String HEADER_KEY = "udid";

    /**
     * Must be set to true before init runs; while it is false, init does nothing.
     */
    public static boolean enableUdid = false;

    @OnApplicationCreate
    public static void init(Application application) {
        if (!enableUdid) {
            return;
        }
        // For adapted DeviceManagement
        List<String> changeMacAddrDevices = Arrays.asList("Lenovo TB-X605FC", "Lenovo TB-X6E6F");
        // For the two listed models or the listed brand (compared ignoring case), the MAC from
        // UdidAdr10 replaces wlan0 in GlobalEnv before any UDID is read below.
        if (changeMacAddrDevices.contains(Build.MODEL) || "HUAWEI".equalsIgnoreCase(Build.BRAND)) {
            UdidAdr10 udidAdr10 = new UdidAdr10(Build.MODEL);

            String mac = udidAdr10.getUdid();
            GlobalEnv.setEnvironment("wlan0", mac);
            Log.w(TAG, "Device Management replace mac address: " + mac);
        }

        //初始化UELog UDId
        UELogHelper.addUELogDataCollector(new UELogHelper.UELogDataCollector() {
            @Override
            public void addNativeKV(JSONObject uelogJson) {
                try {
                    uelogJson.put(HEADER_KEY, UdidUtils.getInstance().getUdid());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //添加OkHttp拦截器，在header中添加UDID
        OkHttpClientProvider.replaceOkHttpClient(new OkHttpClientFactory() {
            @Override
            public OkHttpClient replace(OkHttpClient.Builder builder) {
                return builder
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                // A udid header already on the request is kept as is, so a caller
                                // can override it; otherwise the current UDID is added.
                                String udid = request.header(HEADER_KEY);
                                if (udid != null) {
                                    return chain.proceed(request);
                                }
                                return chain.proceed(
                                        request.newBuilder().addHeader(HEADER_KEY, UdidUtils.getInstance().getUdid()).build()
                                );
                            }
                        }).build();
            }
        });

        //设置全局环境 UDID
        GlobalEnv.setEnvironment("UDID", UdidUtils.getInstance().getUdid());
    }

}
