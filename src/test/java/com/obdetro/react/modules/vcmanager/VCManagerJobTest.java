package com.obdetro.react.modules.vcmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactContext;
import com.obdetro.react.init.RNXTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VCManagerJobTest {

    @Test
    public void hostHasTheScreenModule() throws Exception {
        ReactContext context = RNXTestHost.contextOf("garronix-sharp-main");
        VCManager vcManager = context.getNativeModule(VCManager.class);
        assertNotNull(vcManager);
        assertEquals("RNXViewControllerManager", vcManager.getName());
    }
}
