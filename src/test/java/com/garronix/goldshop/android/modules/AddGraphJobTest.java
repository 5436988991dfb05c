package com.garronix.goldshop.android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.View;

import com.evsafen.sdk.utils.ApplicationUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.UIManagerModule;
import com.garronix.goldshop.android.R;
import com.garronix.goldshop.android.bmapview.BMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** AddGraphModule lays a mask layer on a map view, takes the graph drawn on it and removes it. */
@RunWith(RobolectricTestRunner.class)
public class AddGraphJobTest {
    private static final int MAP_TAG = 7;

    @Test
    public void addsAMaskLayerAndCompletesItWithTheGraphDrawn() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationUtil.init(app);
        ReactInstanceManager host = ReactInstanceManager.builder()
                .setApplication(app)
                .setProjectId("graph-test")
                .addPackage(new MainReactPackage())
                .addPackage(new CustomReactPackage())
                .build();
        host.createReactContextInBackground();
        ShadowLooper.idleMainLooper();
        ReactContext context = host.getCurrentReactContext();
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        uiManager.createView(MAP_TAG, "BDMapView", 1, Arguments.createMap());
        BMapView map = (BMapView) uiManager.resolveView(MAP_TAG);
        AddGraphModule module = context.getNativeModule(AddGraphModule.class);

        module.addMasklayer(MAP_TAG);
        ShadowLooper.idleMainLooper();
        assertNotNull(map.getContainerMaskLayer());
        // The single-arrow button draws an arrow on the layer.
        map.getContainerMaskLayer().findViewById(R.id.s_a).performClick();
        // The arrow takes its place when the screen lays it out.
        map.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 1080, 1920);

        Object[] result = new Object[1];
        module.completeMasklayer(MAP_TAG, args -> result[0] = args[0]);
        ShadowLooper.idleMainLooper();

        ReadableArray graphs = (ReadableArray) result[0];
        assertEquals(1, graphs.size());
        assertEquals(1, graphs.getMap(0).getInt("type"));
        assertNull(map.getContainerMaskLayer());
    }
}
