/*
 * Configures Zebra's DataWedge service through broadcast intents so that barcode scans reach this
 * app as a broadcast, then forwards each decoded string to JavaScript as a "zebraScanEvent" event
 * carrying {code}. initialize registers the receiver first and then sends four DataWedge commands
 * for the profile "garronix-profile": intent-output config, set as default, keystroke output off,
 * and decoder settings. Each config bundle uses CREATE_IF_NOT_EXIST, so the command that arrives
 * first creates the profile and the later ones update it. The receiver is removed again in
 * onCatalystInstanceDestroy.
 */
package com.evsafen.shop.plugin.modules.staffscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.obdetro.react.utils.EventUtils;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import java.util.Map;

public class ZebraScanModule extends ReactContextBaseJavaModule {

    private static final String TAG = "ZebraScanModule";
    /**
     * The intent plugin is told to emit scans under this action and the receiver filters on the
     * same string, so the two must stay equal.
     */
    private static final String ZEBRA_BROADCAST_ACTION = "com.garronix.app.fingerprint.scanbroadcast";
    private static final String EVENT_SCAN_RESULT = "zebraScanEvent";
    private static final String PROFILE_NAME = "garronix-profile";

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ZEBRA_BROADCAST_ACTION.equals(intent.getAction())) {
                // DataWedge puts the decoded text under this extra; missing or empty values are
                // dropped and never reach JS.
                String code = intent.getStringExtra("com.symbol.datawedge.data_string");
                Log.e(TAG, "scan result:" + code);
                if (!TextUtils.isEmpty(code)) {
                    sendScanResult(code);
                }
            }
        }
    };

    public ZebraScanModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        init();
    }

    /**
     * The receiver is registered before any DataWedge command is sent, so it is already listening
     * when the profile starts emitting scans.
     */
    private void init() {
        addAppStateListener();

        addZebraBroadcastListener();

        setProfilePluginConfiguration();

        setKeystrokeOutputPluginConfiguration();

        setProfilePluginDecoderConfiguration();
    }

    /**
     * 监听前后台的切换
     */
    private void addAppStateListener() {
        // Both callbacks only log and return false; the scanner setup is not touched when the app
        // switches between foreground and background.
        AppStateUtil.addAppStateListener(new AppStateUtil.AppState() {
            @Override
            public boolean onForeground() {
                Log.e(TAG, "onForegroud, set zebra broadcast action name.");
                Log.e(TAG, "model:" + Build.MODEL);
                return false;
            }

            @Override
            public boolean onBackground() {
                return false;
            }
        });
    }

    private void addZebraBroadcastListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ZEBRA_BROADCAST_ACTION);
        ApplicationUtil.getApplication().registerReceiver(mReceiver, filter);
        Log.e(TAG, "register bbbb");
    }

    private void setProfilePluginConfiguration() {
        // The intent config goes out before the command that makes the profile the default, and
        // its CREATE_IF_NOT_EXIST mode creates the profile if it does not exist yet.
        setProfilePluginIntentConfiguration();
        Intent i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION");
        i.putExtra("com.symbol.datawedge.api.SET_DEFAULT_PROFILE", PROFILE_NAME);
        ApplicationUtil.getApplication().sendBroadcast(i);
    }

    private void setProfilePluginIntentConfiguration() {
        Bundle b = getIntentConfigBundle(PROFILE_NAME);
        Intent i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION");
        i.putExtra("com.symbol.datawedge.api.SET_CONFIG", b);
        // SEND_RESULT asks DataWedge to report the outcome of this command, tagged with the
        // COMMAND_IDENTIFIER value "INTENT_API".
        i.putExtra("SEND_RESULT", "true");
        i.putExtra("COMMAND_IDENTIFIER", "INTENT_API");
        ApplicationUtil.getApplication().sendBroadcast(i);
    }

    private void setProfilePluginDecoderConfiguration() {
        Bundle b = getDecoderConfigBundle(PROFILE_NAME);
        Intent i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION");
        i.putExtra("com.symbol.datawedge.api.SET_CONFIG", b);
        ApplicationUtil.getApplication().sendBroadcast(i);
    }

    private void setKeystrokeOutputPluginConfiguration() {
        Bundle b = getKeystrokeOutputConfigBundle(PROFILE_NAME);
        Intent i = new Intent();
        i.setAction("com.symbol.datawedge.api.ACTION");
        i.putExtra("com.symbol.datawedge.api.SET_CONFIG", b);
        i.putExtra("COMMAND_IDENTIFIER", "KEYSTROKE_API");
        ApplicationUtil.getApplication().sendBroadcast(i);
    }

    private void sendScanResult(String result) {
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("code", result);
        EventUtils.sendEventByProjectId(getReactApplicationContext(), getReactApplicationContext().getProjectId(), EVENT_SCAN_RESULT, writableMap, false);
    }

    /**
     * Builds a SET_CONFIG payload: an outer profile bundle with name, enabled flag and CONFIG_MODE
     * holds PLUGIN_CONFIG, which names the INTENT plugin and carries its PARAM_LIST. The decoder
     * and keystroke builders below use the same nesting.
     */
    public static Bundle getIntentConfigBundle(String onoffProfile) {
        Bundle bIntentParams = new Bundle();
        bIntentParams.putString("intent_output_enabled", "true");
        bIntentParams.putString("intent_action", ZEBRA_BROADCAST_ACTION);
        bIntentParams.putInt("intent_delivery", 2);

        Bundle bPluginConfig = new Bundle();
        bPluginConfig.putString("PLUGIN_NAME", "INTENT");
        bPluginConfig.putString("RESET_CONFIG", "false");// 不重置为默认配置
        bPluginConfig.putBundle("PARAM_LIST", bIntentParams);

        Bundle bMain = new Bundle();
        bMain.putBundle("PLUGIN_CONFIG", bPluginConfig);
        bMain.putString("PROFILE_NAME", onoffProfile);
        bMain.putString("PROFILE_ENABLED", "true");
        bMain.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");

        return bMain;
    }

    public static Bundle getDecoderConfigBundle(String onoffProfile) {
        Bundle scannerParams = new Bundle();
        // "auto" leaves the choice of scanner to DataWedge; the next keys turn on UPC-E0 with its
        // check digit reported and set codabar notis editing.
        scannerParams.putString("scanner_selection", "auto");
        scannerParams.putString("decoder_upce0", "true");
        scannerParams.putString("decoder_upce0_report_check_digit", "true");
        scannerParams.putInt("decoder_upce0_preamble", 1);
        scannerParams.putString("decoder_codabar_notis_editing", "true");
        scannerParams.putString("decode_audio_feedback_uri", "");

        Bundle barcodeConfig = new Bundle();
        barcodeConfig.putString("PLUGIN_NAME", "BARCODE");
        barcodeConfig.putBundle("PARAM_LIST", scannerParams);

        Bundle profileConfig = new Bundle();
        profileConfig.putBundle("PLUGIN_CONFIG", barcodeConfig);
        profileConfig.putString("PROFILE_NAME", onoffProfile);
        profileConfig.putString("PROFILE_ENABLED", "true");
        profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");

        return profileConfig;
    }

    public static Bundle getKeystrokeOutputConfigBundle(String onoffProfile) {
        Bundle b = new Bundle();
        b.putString("PROFILE_NAME", onoffProfile);
        b.putString("PROFILE_ENABLED", "true");
        b.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST");
        Bundle bundleX = new Bundle();
        bundleX.putString("PLUGIN_NAME", "KEYSTROKE");
        Bundle bundleY = new Bundle();
        // With keystroke output off, DataWedge does not also type each scan into the focused
        // field, so the intent broadcast is the only way results arrive.
        bundleY.putString("keystroke_output_enabled", "false");// false:disabled
        bundleX.putBundle("PARAM_LIST", bundleY);
        b.putBundle("PLUGIN_CONFIG", bundleX);
        return b;
    }

    @Override
    public Map<String, Object> getConstants() {
        // JS sees a single constant, "placeholder", with the value 1.
        return MapBuilder.<String, Object>of("placeholder", 1);
    }

    @Override
    public String getName() {
        return "ZebraScanModule";
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregisters through the same Application context that addZebraBroadcastListener used to
        // register mReceiver.
        ApplicationUtil.getApplication().unregisterReceiver(mReceiver);
    }
}
