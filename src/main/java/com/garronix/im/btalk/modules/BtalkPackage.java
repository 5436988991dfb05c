/*
 * Lists the app's React Native native modules and view managers for the bridge, using RNXPackage
 * helpers to build each list. Separate lists are returned for the current UI manager classes and
 * the rn30 ones. The Zebra scan module is added only on shop PDA devices.
 */
package com.garronix.im.btalk.modules;

import com.garronix.im.base.util.ShopDeviceUtil;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obdetro.adapter.RNXPackage;
import com.evsafen.shop.plugin.modules.staffscan.ZebraScanModule;

import java.util.List;

/**
 * 自定义Code包
 *
 */
public class BtalkPackage extends RNXPackage {

    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        // A fresh instance of each module is built for every call, all sharing the given context.
        List<NativeModule> modules = ArraysAsNativeModules(new BTalkAction(reactContext),
                new UserLoginModule(reactContext), new BtalkFrescoModule(reactContext),
                new RNXReceiveMessageModule(reactContext), new BTalkSDKModule(reactContext),
                new AppLogReporterModule(reactContext), new SharpIMSDKModule(reactContext),
                new BtalkGlobalTouchModule(reactContext), new BTalkNativeWrapperModule
                        (reactContext), new NotificationModule(reactContext), new RNXFloatWindow
                        (reactContext));

        if (ShopDeviceUtil.isShopPDADevice()) {
            // addList returns the extended list, so its result must be assigned back to modules.
            modules = addList(modules, new ZebraScanModule(reactContext));
        }

        return modules;
    }

    @Override
    public List<ViewManager> newViewManagers(ReactApplicationContext reactContext) {
        return ArraysAsViewManagers(new BTalkSessionListHeaderViewManager(reactContext),
                new StripeViewManager());
    }

    @Override
    public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30ViewManagers(ReactApplicationContext reactContext) {
        // rn30 counterparts of the same header and stripe managers, fully qualified because their
        // simple names clash with classes in this package.
        return ArraysAsRN30ViewManagers(new com.garronix.im.btalk.modules.rn30.BTalkSessionListHeaderViewManager(reactContext),
                new com.garronix.im.btalk.modules.rn30.StripeViewManager());
    }

    @Override
    public List<ViewManager> newBothNativeModuleAndViewManager(ReactApplicationContext reactContext) {
        // The list view manager is registered here as both a native module and a view manager.
        return ArraysAsViewManagers(new BtalkListViewManager(reactContext));
    }

    @Override
    public List<com.facebook.rn30.react.uimanager.ViewManager> newRN30BothNativeModuleAndViewManager(ReactApplicationContext reactContext) {
        return ArraysAsRN30ViewManagers(new com.garronix.im.btalk.modules.rn30.BtalkListViewManager(reactContext));
    }

}
