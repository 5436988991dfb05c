package com.obdetro.tool.font;

import android.content.Context;
import android.graphics.Typeface;

import com.facebook.react.views.text.ReactFontManager;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads icon fonts from the net into the app's cache and hands them to React Native's font
 * manager under their font family name.
 */
public class ReactFontManagerWrapper {
    private static final String TAG = "ReactFontManagerWrapper";
    private static final String FONT_DIR = "online_fonts";
    private static final ReactFontManagerWrapper INSTANCE = new ReactFontManagerWrapper();

    private final Map<String, Typeface> mFonts = new ConcurrentHashMap<>();

    public static ReactFontManagerWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * The font file of each url is downloaded once (kept as FONT_DIR/name-hash); a cached file is
     * used directly.
     */
    public void loadFont(Context context, final String fontName, String url) {
        if (fontName == null || url == null) {
            return;
        }
        File dir = new File(context.getCacheDir(), FONT_DIR);
        final File fontFile = new File(dir, fontName + "-" + Integer.toHexString(url.hashCode()));
        if (fontFile.exists() && fontFile.length() > 0) {
            register(fontName, fontFile);
            return;
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return;
        }
        Request request = new Request.Builder().url(url).build();
        OkHttpClientProvider.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download " + fontName + " failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful() || response.body() == null) {
                        Log.e(TAG, "download " + fontName + " failed: " + response.code());
                        return;
                    }
                    File tmp = new File(fontFile.getPath() + ".tmp");
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    if (!tmp.renameTo(fontFile)) {
                        tmp.delete();
                        return;
                    }
                    register(fontName, fontFile);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void register(String fontName, File fontFile) {
        try {
            Typeface typeface = Typeface.createFromFile(fontFile);
            mFonts.put(fontName, typeface);
            ReactFontManager.getInstance().setTypeface(fontName, Typeface.NORMAL, typeface);
        } catch (RuntimeException e) {
            Log.e(TAG, "bad font file " + fontFile, e);
            fontFile.delete();
        }
    }

    /** Forgets the loaded font; a later loadFont takes it from the cached file. */
    public void removeFontCache(String fontName) {
        mFonts.remove(fontName);
    }

}
