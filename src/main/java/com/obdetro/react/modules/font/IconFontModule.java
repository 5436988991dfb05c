/*
 * React Native module, exposed as FontLoader, that loads fonts from a JavaScript map of font names
 * to string values. It records every loaded name and removes those fonts from the cache when the
 * catalyst instance is destroyed.
 */
package com.obdetro.react.modules.font;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.obdetro.tool.font.ReactFontManagerWrapper;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持在线加载IconFont
 */
public class IconFontModule extends ReactContextBaseJavaModule {
    private static final String NAME = "FontLoader";
    /**
     * Holds every font name loaded through this module, duplicates included, so each one can be
     * removed from the font cache on destroy.
     */
    private List<String> registerFonts = new ArrayList<>();

    public IconFontModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void registerOnlineFonts(final  ReadableMap readableMap) {
        Log.u("IconFont", String.valueOf(readableMap));
        if (readableMap == null) {
            return;
        }
        // Keys are walked and fonts loaded on the main thread; empty keys are skipped and not
        // recorded.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ReadableMapKeySetIterator keySetIterator = readableMap.keySetIterator();
                while (keySetIterator.hasNextKey()) {
                    String key = keySetIterator.nextKey();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    // The list is locked because adds happen in this main-thread task while
                    // onCatalystInstanceDestroy reads and clears the same list.
                    synchronized (registerFonts) {
                        registerFonts.add(key);
                    }
                    ReactFontManagerWrapper.getInstance().loadFont(getReactApplicationContext(), key, readableMap.getString(key));

                }
            }
        });
    }

    @Override
    public void onCatalystInstanceDestroy() {
        synchronized (registerFonts) {
            for (String fontName : registerFonts) {
                ReactFontManagerWrapper.getInstance().removeFontCache(fontName);
            }
            registerFonts.clear();
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
