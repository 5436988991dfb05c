package com.evsafen.sdk;

import android.app.Application;

import com.evsafen.sdk.okhttp3.OkHttpClientFactory;
import com.evsafen.sdk.uelog.LocationFetcher;
import com.evsafen.sdk.uelog.UELogHelper;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.utils.StringUtils;
import com.evsafen.standardwormpex.application.OnApplicationCreate;
import com.evsafen.standardwormpex.initutils.QUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInitHelper {
    @OnApplicationCreate
    public static void init(final Application application) {
        // Registration runs through QUtil.shadowRun under the tag "LocationInitHelper" rather than
        // inline in init.
        QUtil.shadowRun(new Runnable() {
            @Override
            public void run() {
                application.registerActivityLifecycleCallbacks(LocationFetcher.getInstance(application));
                UELogHelper.addUELogDataCollector(new UELogHelper.UELogDataCollector() {
                    @Override
                    public void addNativeKV(JSONObject dataJson) {
                        try {
                            // Any JSONException is ignored, so that log entry simply has no "gps"
                            // key.
                            dataJson.put("gps", LocationFetcher.getLocationString());
                        } catch (JSONException e) {
                        }
                    }
                });

                // Every client built through the provider gets an interceptor that adds a "ws_gps"
                // header to each request.
                OkHttpClientProvider.replaceOkHttpClient(new OkHttpClientFactory() {
                    @Override
                    public OkHttpClient replace(OkHttpClient.Builder builder) {
                        return builder.addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                // A null location is sent as an empty string, so the header is
                                // present on every request.
                                return chain.proceed(chain.request().newBuilder().addHeader("ws_gps", StringUtils.nullToEmpty(LocationFetcher.getLocationString())).build());
                            }
                        }).build();
                    }
                });
            }
        }, "LocationInitHelper");
    }
}
