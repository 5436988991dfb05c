/*
 * Contributes OwnerDeviceModule as the only native module of this package, creating a new instance
 * for each React context passed in.
 */
package com.evsafen.rnx.ownerdevice;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class OwnerDeviceReactPackage extends RNXPackage {
    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext ctx) {
        return ArraysAsNativeModules(
                new OwnerDeviceModule(ctx)
        );
    }
}
