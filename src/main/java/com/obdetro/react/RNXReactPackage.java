package com.obdetro.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.adapter.RNXPackage;
import com.obdetro.react.modules.font.IconFontModule;
import com.obdetro.react.modules.photo.ImageMarkerModule;
import com.obdetro.react.modules.photo.PhotoModule;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeModule;
import com.obdetro.react.modules.uelog.UELogModule;
import com.obdetro.react.modules.vcmanager.VCManager;
import com.obdetro.react.utils.SettingsModule;
import com.obdetro.tool.RNVersion;

import java.util.List;

/**
 * The shell's own modules that no package of their own registers: screens (VCManager), photos,
 * image markers, icon fonts, logs, the bridge and settings shared with native code, and the splash
 * of the runtime in use.
 */
public class RNXReactPackage extends RNXPackage {

    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        NativeModule splash = RNVersion.get(reactContext.getProjectId()) == RNVersion.Version.RN30
                ? new com.obdetro.react.rn30.splashview.SplashViewManager(reactContext)
                : new com.obdetro.react.views.splashview.SplashViewManager(reactContext);
        return ArraysAsNativeModules(
                new VCManager(reactContext),
                new PhotoModule(reactContext),
                new ImageMarkerModule(),
                new IconFontModule(reactContext),
                new UELogModule(reactContext),
                new RnxBridgeModule(reactContext),
                new SettingsModule(reactContext),
                splash);
    }
}
