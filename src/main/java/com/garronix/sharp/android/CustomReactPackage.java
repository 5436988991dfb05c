/*
 * Supplies the React Native native modules and view managers this app registers, through list
 * helpers inherited from RNXPackage. newNativeModules builds a fixed list of seven modules and
 * appends the PDA scan module only when ShopDeviceUtil reports a PDA device. The result of addList
 * is reassigned because it returns the list to keep. The two view-manager methods each return a
 * signature view, one for the current UI manager package and one for the rn30 package.
 */
package com.garronix.sharp.android;

import com.garronix.im.base.util.ShopDeviceUtil;
import com.garronix.sharp.android.modules.BadgeModule;
import com.garronix.sharp.android.modules.TestModule;
import com.garronix.sharp.android.modules.UpgradeModule;
import com.garronix.sharp.android.modules.ble.ShopBleModule;
import com.garronix.sharp.android.modules.smart.doorLock.AutoDoorModule;
import com.garronix.sharp.android.modules.smart.doorLock.SmartDoorLockModule;
import com.garronix.sharp.android.signature.SignatureViewManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obdetro.adapter.RNXPackage;
import com.evsafen.shop.plugin.modules.staffscan.PdaScanModule;
import com.evsafen.shop.plugin.modules.staffscan.PdaSunmiModule;

import java.util.List;

public class CustomReactPackage extends RNXPackage {

    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = ArraysAsNativeModules(
                new UpgradeModule(reactContext),
                new TestModule(reactContext),
                new BadgeModule(reactContext),
                new ShopBleModule(reactContext),
                new SmartDoorLockModule(reactContext),
                new AutoDoorModule(reactContext),
                new PdaSunmiModule(reactContext));
        // PdaSunmiModule is registered on every device, while PdaScanModule is added only on PDA
        // devices.
        if (ShopDeviceUtil.isShopPDADevice()) {
            modules = addList(modules, new PdaScanModule(reactContext));
        }

        return modules;
    }

    @Override
    public List<ViewManager> newViewManagers(ReactApplicationContext reactContext) {
        return ArraysAsViewManagers(
                new SignatureViewManager());
    }

    /**
     * The rn30 SignatureViewManager is fully qualified because its simple name clashes with the
     * one imported for the current UIManager.
     */
    @Override
    public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30ViewManagers(ReactApplicationContext reactContext) {
        return ArraysAsRN30ViewManagers(
                new com.garronix.sharp.android.signature.rn30.SignatureViewManager()
        );
    }
}
