package com.obdetro.react.modules.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.views.text.ReactFontManager;
import com.obdetro.react.init.LocalServer;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.RnxInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** IconFontModule.registerOnlineFonts loads a font from the net for React Native's text. */
@RunWith(RobolectricTestRunner.class)
public class IconFontJobTest {

    @Test
    public void onlineFontBecomesTheFamilysTypeface() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        byte[] font = LocalServer.readAll(getClass().getResourceAsStream("/fonts/NotoSansLydian-Regular.ttf"));
        try (LocalServer server = new LocalServer()) {
            server.serve("/icons.ttf", font);
            WritableMap fonts = Arguments.createMap();
            fonts.putString("shopicons", server.url("/icons.ttf"));

            context.getNativeModule(IconFontModule.class).registerOnlineFonts(fonts);
            File dir = new File(context.getCacheDir(), "online_fonts");
            for (int i = 0; i < 100 && (dir.listFiles() == null || dir.listFiles().length == 0); i++) {
                RNXTestHost.idle(50);
            }
            RNXTestHost.idle(100);
            File[] cached = dir.listFiles();
            assertEquals(1, cached.length);
            assertEquals(font.length, cached[0].length());
            Typeface typeface = ReactFontManager.getInstance().getTypeface("shopicons", Typeface.NORMAL, null);
            assertSame(typeface, ReactFontManager.getInstance().getTypeface("shopicons", Typeface.NORMAL, null));
            assertNotSame(Typeface.DEFAULT, typeface);
        }
    }
}
