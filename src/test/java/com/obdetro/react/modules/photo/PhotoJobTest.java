package com.obdetro.react.modules.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.obdetro.react.activity.RNXActivity;
import com.obdetro.react.init.DefaultFlowManager;
import com.obdetro.react.init.RNXTestHost;
import com.obdetro.react.init.ReactIniter;
import com.obdetro.react.init.RnxAdrInitHelper;
import com.obdetro.react.init.RnxInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Job 15: RNXImageManager takes a screenshot of the React screen; ImageMarkerModule's switch. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobTest {

    @Test
    public void screenshotOfTheCurrentScreenIsSavedAndMarkersCanBeSwitched() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        Intent intent = new Intent().putExtra(DefaultFlowManager.INTENT_REACT_INITER,
                ReactIniter.getBuilder().setProjectID(RnxInitHelper.mainProjectId).setModuleName("naive").build());
        Robolectric.buildActivity(RNXActivity.class, intent).setup().visible();

        final Object[] result = new Object[1];
        Callback settle = new Callback() {
            @Override
            public void invoke(Object... args) {
                result[0] = args[0];
            }
        };
        context.getNativeModule(PhotoModule.class).screenshot(0, new PromiseImpl(settle, settle));
        for (int i = 0; i < 100 && result[0] == null; i++) {
            RNXTestHost.idle(20);
        }
        ReadableMap shot = (ReadableMap) result[0];
        assertTrue(new File(shot.getString("path")).length() > 0);
        assertTrue(shot.getInt("width") > 0);

        context.getNativeModule(ImageMarkerModule.class).enable(false, new PromiseImpl(settle, settle));
        assertEquals(true, result[0]);
        assertFalse(RnxAdrInitHelper.imageMarkerEnable);
    }
}
