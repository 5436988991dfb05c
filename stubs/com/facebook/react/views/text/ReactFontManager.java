// Stand-in for React Native's ReactFontManager: the typefaces of font families set by the app.
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
    private static ReactFontManager sReactFontManagerInstance;

    private final Map<String, SparseArray<Typeface>> mFontCache = new HashMap<>();

    public static synchronized ReactFontManager getInstance() {
        if (sReactFontManagerInstance == null) {
            sReactFontManagerInstance = new ReactFontManager();
        }
        return sReactFontManagerInstance;
    }

    /** The typeface set for the family and style, else the family by name in that style. */
    public synchronized Typeface getTypeface(String fontFamilyName, int style, AssetManager assetManager) {
        SparseArray<Typeface> family = mFontCache.get(fontFamilyName);
        if (family != null && family.get(style) != null) {
            return family.get(style);
        }
        return Typeface.create(fontFamilyName, style);
    }

    public synchronized void setTypeface(String fontFamilyName, int style, Typeface typeface) {
        if (typeface != null) {
            SparseArray<Typeface> family = mFontCache.get(fontFamilyName);
            if (family == null) {
                family = new SparseArray<>(4);
                mFontCache.put(fontFamilyName, family);
            }
            family.put(style, typeface);
        }
    }
}
