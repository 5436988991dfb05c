package com.obdetro.react.devsupport;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.modules.debug.interfaces.DeveloperSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Developer settings of one project's host, kept in that project's own preferences, so the
 * debugging switches of one project do not touch another.
 */
public class RNXDevSettingImpl implements DeveloperSettings {
    private static final Map<String, RNXDevSettingImpl> sSettings = new ConcurrentHashMap<>();

    private final SharedPreferences mPreferences;

    private RNXDevSettingImpl(Context context, String projectId) {
        mPreferences = context.getApplicationContext()
                .getSharedPreferences("rnx_dev_settings_" + projectId, Context.MODE_PRIVATE);
    }

    public static RNXDevSettingImpl get(Context context, String projectId) {
        RNXDevSettingImpl settings = sSettings.get(projectId);
        if (settings == null) {
            settings = new RNXDevSettingImpl(context, projectId);
            sSettings.put(projectId, settings);
        }
        return settings;
    }

    public boolean isFpsDebugEnabled() {
        return mPreferences.getBoolean("fps_debug", false);
    }

    public boolean isAnimationFpsDebugEnabled() {
        return mPreferences.getBoolean("animations_debug", false);
    }

    public boolean isJSDevModeEnabled() {
        return mPreferences.getBoolean("js_dev_mode_debug", true);
    }

    public boolean isJSMinifyEnabled() {
        return mPreferences.getBoolean("js_minify_debug", false);
    }

    public boolean isElementInspectorEnabled() {
        return mPreferences.getBoolean("inspector_debug", false);
    }

    public boolean isNuclideJSDebugEnabled() {
        return false;
    }

    public boolean isRemoteJSDebugEnabled() {
        return mPreferences.getBoolean("remote_js_debug", false);
    }

    public void setRemoteJSDebugEnabled(boolean remoteJSDebugEnabled) {
        mPreferences.edit().putBoolean("remote_js_debug", remoteJSDebugEnabled).apply();
    }

    public boolean isStartSamplingProfilerOnInit() {
        return mPreferences.getBoolean("start_sampling_profiler_on_init", false);
    }

    public void addMenuItem(String title) {
    }
}
