package com.garronix.goldshop.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** ContentManager of the map package, reached from the React Native host. */
@RunWith(RobolectricTestRunner.class)
public class ContentManagerJobTest {
    private ContentManager module;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        ReactInstanceManager host = ReactInstanceManager.builder()
                .setApplication(app)
                .setProjectId("goldshop-test")
                .addPackage(new CustomReactPackage())
                .build();
        host.createReactContextInBackground();
        ShadowLooper.idleMainLooper();
        module = host.getCurrentReactContext().getNativeModule(ContentManager.class);
    }

    @Test
    public void savesTwoItemsListsThemAndRemovesOne() throws Exception {
        File first = file("first.jpg", 3);
        File second = file("second.jpg", 5);
        module.saveContent(item(first));
        module.saveContent(item(second));
        // A path with no file behind it is not saved.
        module.saveContent(item(new File(app.getFilesDir(), "missing.jpg")));

        ReadableArray all = list();
        assertEquals(2, all.size());
        assertEquals(first.getPath(), all.getMap(0).getString("localPath"));
        assertEquals(5.0, all.getMap(1).getDouble("size"), 0);

        module.removeContent(item(first));
        ReadableArray left = list();
        assertEquals(1, left.size());
        assertEquals(second.getPath(), left.getMap(0).getString("localPath"));
        assertFalse(first.exists());
    }

    private ReadableArray list() {
        Object[] result = new Object[1];
        module.getAllContent(new PromiseImpl(args -> result[0] = args[0], args -> { }));
        return (ReadableArray) result[0];
    }

    private File file(String name, int size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    private static WritableMap item(File file) {
        WritableMap map = Arguments.createMap();
        map.putString("filePath", file.getPath());
        map.putString("thumbnail", "");
        return map;
    }
}
