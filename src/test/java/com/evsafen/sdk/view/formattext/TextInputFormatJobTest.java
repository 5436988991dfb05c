package com.evsafen.sdk.view.formattext;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.JavascriptException;
import com.facebook.react.uimanager.UIManagerModule;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TextInputFormat view manager: the view JavaScript creates groups typed digits by its
 * formatNumber and separator props; without formatNumber the props are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputFormatJobTest {

    @Test
    public void typedDigitsAreGroupedByTheProps_andAViewWithoutGroupsIsRefused() throws Exception {
        ReactContext context = RNXTestHost.mainContext();
        UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
        WritableArray groups = Arguments.createArray();
        groups.pushInt(3);
        groups.pushInt(4);
        WritableMap props = Arguments.createMap();
        props.putString("separator", "-");
        props.putArray("formatNumber", groups);

        uiManager.createView(71, "TextInputFormat", 1, props);
        EditText view = (EditText) uiManager.resolveView(71);
        view.setText("1381234567a8");

        assertEquals("138-1234-5678", view.getText().toString());
        assertEquals(13, view.getSelectionEnd());

        try {
            uiManager.createView(72, "TextInputFormat", 1, Arguments.createMap());
            throw new AssertionError("a TextInputFormat without formatNumber was created");
        } catch (JavascriptException expected) {
            assertEquals("请配置formatNumber属性", expected.getMessage());
        }
    }
}
