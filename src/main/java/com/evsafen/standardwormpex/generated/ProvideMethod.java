/*
 * Maps a marker class to an ordered list of callable entries, and runs each entry's target by a
 * numeric id. On its first call, getProvideList builds a static map holding two lists. The first
 * holds 37 entries under OnApplicationCreate, each passing one Application to a static init or
 * onCreate method. The second holds one entry under UELogImplSelect that returns
 * SharpInitHelper.getUelogImpl(). Each entry keeps only its id and a readable signature, and
 * invoke switches on that id to make the call, so the ids in the lists and the case labels must
 * stay in step.
 */
package com.evsafen.standardwormpex.generated;

import com.garronix.pushcenter.MessageCenter;
import com.garronix.sharp.android.SharpInitHelper;
import com.obdetro.debugbutton.DebugButtonInitHelper;
import com.obdetro.react.bdmap.BDMapInitHelper;
import com.obdetro.react.init.RnxAdrInitHelper;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.alipay.AlipayInitHelper;
import com.obdetro.react.modules.keeplive.KeepLiveHelper;
import com.obdetro.react.modules.push.PushInitHelper;
import com.obdetro.react.modules.qrcode.ScannerInitHelper;
import com.obdetro.react.modules.updater.NewUpdaterIniter;
import com.obdetro.reswizard.ResWizardInitHelper;
import com.obdetro.watermark.modules.WaterMarkHelper;
import com.evsafen.GlobalEnvInitHelper;
import com.evsafen.rnx.gray.GrayIniter;
import com.evsafen.rnx.ownerdevice.OwnerDeviceInitHelper;
import com.evsafen.sdk.LocationInitHelper;
import com.evsafen.sdk.SdkInitHelper;
import com.evsafen.sdk.api_signer.Initer;
import com.evsafen.sdk.bdmap.BDMapSDKIniter;
import com.evsafen.sdk.config.ConfigCenterInitHelper;
import com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper;
import com.evsafen.sdk.network.WifiReconnectInitHelper;
import com.evsafen.sdk.preview.FilePreviewHelper;
import com.evsafen.sdk.proguard.DoNotStrip;
import com.evsafen.sdk.publish.PublishCommandHelper;
import com.evsafen.sdk.push.hwpush.HWPushInitHelper;
import com.evsafen.sdk.push.mipush.MiPushIniter;
import com.evsafen.sdk.push.oppopush.OppoPushIniter;
import com.evsafen.sdk.uelog.GidInitHelper;
import com.evsafen.sdk.uelog.ServerTimeInitHelper;
import com.evsafen.sdk.uelog.UELogImplSelect;
import com.evsafen.sdk.update.OriginUpdateInitHelper;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.DeviceIdInitHelper;
import com.evsafen.sdk.utils.udid.UdidInitHelper;
import com.evsafen.sdk.wake_up.WakeupIniter;
import com.evsafen.standardwormpex.annotation.ProvideMethodWrapper;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * apt生成的类，所有注解方法汇总于此
 *
 */
@DoNotStrip
public class ProvideMethod implements ProvideMethodWrapper {
    /**
     * Selects the switch case in invoke. Ids run from 0 to 37 across both lists, and an id with no
     * case makes invoke do nothing and return null.
     */
    private int id;
    /**
     * The target's fully qualified signature, returned by toString. invoke never reads it, so
     * editing it changes only what is shown.
     */
    private String name;

    /**
     * Private, so the only instances are the 38 built in getProvideList.
     */
    private ProvideMethod(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Raw-typed cache from marker class to its list. It stays null until the first getProvideList
     * call and is then reused by every later call.
     */
    private static Map map;

    /**
     * Returns the list kept for cls, or null for any class other than OnApplicationCreate and
     * UELogImplSelect, because HashMap.get finds no key. The same list object is handed out on
     * each call, so a caller that changes it changes what later callers get.
     */
    public static List getProvideList(Class cls) {
        // The null check makes the build happen once; after that both lists come straight from the
        // map.
        if (map == null) {
            map = new HashMap(2);
            // Capacity 37 matches the entries added below. Insertion order equals id order 0 to
            // 36, so a caller walking the list in order reaches GlobalEnvInitHelper first and
            // SharpInitHelper.init last.
            List list = new ArrayList(37);
            list.add(new ProvideMethod(0, "com.evsafen.GlobalEnvInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(1, "com.evsafen.sdk.errors.UncaughtExceptionHandlerInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(2, "com.evsafen.sdk.SdkInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(3, "com.evsafen.sdk.utils.ApplicationUtil.init(android.app.Application)"));
            list.add(new ProvideMethod(4, "com.evsafen.sdk.utils.DeviceIdInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(5, "com.evsafen.sdk.uelog.GidInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(6, "com.evsafen.sdk.update.OriginUpdateInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(7, "com.evsafen.sdk.config.ConfigCenterInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(8, "com.obdetro.reswizard.ResWizardInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(9, "com.obdetro.debugbutton.DebugButtonInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(10, "com.evsafen.sdk.uelog.ServerTimeInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(11, "com.obdetro.react.init.RnxInitHelper.onCreate(android.app.Application)"));
            list.add(new ProvideMethod(12, "com.evsafen.rnx.gray.GrayIniter.init(android.app.Application)"));
            list.add(new ProvideMethod(13, "com.evsafen.sdk.bdmap.BDMapSDKIniter.init(android.app.Application)"));
            list.add(new ProvideMethod(14, "com.obdetro.react.init.RnxAdrInitHelper.onCreate(android.app.Application)"));
            list.add(new ProvideMethod(15, "com.garronix.pushcenter.MessageCenter.init(android.app.Application)"));
            list.add(new ProvideMethod(16, "com.evsafen.sdk.LocationInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(17, "com.obdetro.react.bdmap.BDMapInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(18, "com.evsafen.sdk.push.mipush.MiPushIniter.init(android.app.Application)"));
            list.add(new ProvideMethod(19, "com.obdetro.watermark.modules.WaterMarkHelper.initWater(android.app.Application)"));
            list.add(new ProvideMethod(20, "com.evsafen.sdk.utils.udid.UdidInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(21, "com.evsafen.sdk.network.WifiReconnectInitHelper.onCreate(android.app.Application)"));
            list.add(new ProvideMethod(22, "com.obdetro.react.modules.push.PushInitHelper.init(android.app.Application)"));
            // A second class named PushInitHelper. The import covers the com.obdetro one, so invoke
            // names this one in full at case 23.
            list.add(new ProvideMethod(23, "com.evsafen.rnx.mipushmodule.PushInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(24, "com.obdetro.react.modules.alipay.AlipayInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(25, "com.obdetro.react.modules.updater.NewUpdaterIniter.init(android.app.Application)"));
            list.add(new ProvideMethod(26, "com.obdetro.react.modules.qrcode.ScannerInitHelper.onCreate(android.app.Application)"));
            list.add(new ProvideMethod(27, "com.obdetro.react.modules.keeplive.KeepLiveHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(28, "com.evsafen.rnx.ownerdevice.OwnerDeviceInitHelper.onCreate(android.app.Application)"));
            list.add(new ProvideMethod(29, "com.evsafen.sdk.preview.FilePreviewHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(30, "com.evsafen.sdk.push.hwpush.HWPushInitHelper.init(android.app.Application)"));
            list.add(new ProvideMethod(31, "com.evsafen.sdk.push.oppopush.OppoPushIniter.init(android.app.Application)"));
            list.add(new ProvideMethod(32, "com.evsafen.sdk.publish.PublishCommandHelper.onCreate(android.app.Application)"));
            list.add(new ProvideMethod(33, "com.evsafen.sdk.wake_up.WakeupIniter.init(android.app.Application)"));
            list.add(new ProvideMethod(34, "com.evsafen.sdk.api_signer.Initer.init(android.app.Application)"));
            list.add(new ProvideMethod(35, "com.evsafen.sdk.file_manager.Initer.init(android.app.Application)"));
            list.add(new ProvideMethod(36, "com.garronix.sharp.android.SharpInitHelper.init(android.app.Application)"));

            // Keyed by the Class object itself, so a lookup needs exactly
            // OnApplicationCreate.class, not a subtype.
            map.put(OnApplicationCreate.class, list);

            // Holds one entry whose target takes no argument and returns a value, unlike the 37
            // above.
            List list2 = new ArrayList(1);
            list2.add(new ProvideMethod(37, "com.garronix.sharp.android.SharpInitHelper.getUelogImpl()"));

            map.put(UELogImplSelect.class, list2);
        }

        // The cast is needed because the map is raw. A null result here means cls has no entry.
        return (List) map.get(cls);
    }

    /**
     * Runs the one call picked by id. For ids 0 to 36, values[0] is cast to
     * android.app.Application and passed on. A different type therefore throws ClassCastException,
     * and an empty array throws ArrayIndexOutOfBoundsException; further elements are ignored. For
     * example, the entry with id 2 given {app} calls SdkInitHelper.init(app) and returns null.
     */
    @Override
    public Object invoke(Object[] values) {
        // Stays null for every case except 37, so callers of the init entries always get null
        // back.
        Object result = null;
        // There is no default branch. An id outside 0 to 37 matches nothing, calls nothing, and
        // null is returned.
        switch (id) {
            case 0:
                GlobalEnvInitHelper.init((android.app.Application) values[0]);
                break;
            case 1:
                UncaughtExceptionHandlerInitHelper.init((android.app.Application) values[0]);
                break;
            case 2:
                SdkInitHelper.init((android.app.Application) values[0]);
                break;
            case 3:
                ApplicationUtil.init((android.app.Application) values[0]);
                break;
            case 4:
                DeviceIdInitHelper.init((android.app.Application) values[0]);
                break;
            case 5:
                GidInitHelper.init((android.app.Application) values[0]);
                break;
            case 6:
                OriginUpdateInitHelper.init((android.app.Application) values[0]);
                break;
            case 7:
                ConfigCenterInitHelper.init((android.app.Application) values[0]);
                break;
            case 8:
                ResWizardInitHelper.init((android.app.Application) values[0]);
                break;
            case 9:
                DebugButtonInitHelper.init((android.app.Application) values[0]);
                break;
            case 10:
                ServerTimeInitHelper.init((android.app.Application) values[0]);
                break;
            case 11:
                RnxInitHelper.onCreate((android.app.Application) values[0]);
                break;
            case 12:
                GrayIniter.init((android.app.Application) values[0]);
                break;
            case 13:
                BDMapSDKIniter.init((android.app.Application) values[0]);
                break;
            case 14:
                RnxAdrInitHelper.onCreate((android.app.Application) values[0]);
                break;
            case 15:
                MessageCenter.init((android.app.Application) values[0]);
                break;
            case 16:
                LocationInitHelper.init((android.app.Application) values[0]);
                break;
            case 17:
                BDMapInitHelper.init((android.app.Application) values[0]);
                break;
            case 18:
                MiPushIniter.init((android.app.Application) values[0]);
                break;
            case 19:
                WaterMarkHelper.initWater((android.app.Application) values[0]);
                break;
            case 20:
                UdidInitHelper.init((android.app.Application) values[0]);
                break;
            case 21:
                WifiReconnectInitHelper.onCreate((android.app.Application) values[0]);
                break;
            case 22:
                PushInitHelper.init((android.app.Application) values[0]);
                break;
            case 23:
                // Written in full because the simple name PushInitHelper already refers to the
                // imported com.obdetro class.
                com.evsafen.rnx.mipushmodule.PushInitHelper.init((android.app.Application) values[0]);
                break;
            case 24:
                AlipayInitHelper.init((android.app.Application) values[0]);
                break;
            case 25:
                NewUpdaterIniter.init((android.app.Application) values[0]);
                break;
            case 26:
                ScannerInitHelper.onCreate((android.app.Application) values[0]);
                break;
            case 27:
                KeepLiveHelper.init((android.app.Application) values[0]);
                break;
            case 28:
                OwnerDeviceInitHelper.onCreate((android.app.Application) values[0]);
                break;
            case 29:
                FilePreviewHelper.init((android.app.Application) values[0]);
                break;
            case 30:
                HWPushInitHelper.init((android.app.Application) values[0]);
                break;
            case 31:
                OppoPushIniter.init((android.app.Application) values[0]);
                break;
            case 32:
                PublishCommandHelper.onCreate((android.app.Application) values[0]);
                break;
            case 33:
                WakeupIniter.init((android.app.Application) values[0]);
                break;
            case 34:
                Initer.init((android.app.Application) values[0]);
                break;
            case 35:
                // Named in full because the simple name Initer already refers to the imported
                // api_signer class used at case 34.
                com.evsafen.sdk.file_manager.Initer.init((android.app.Application) values[0]);
                break;
            case 36:
                SharpInitHelper.init((android.app.Application) values[0]);
                break;
            // The only case that sets result and the only one that never reads values, so invoking
            // this entry works with an empty array or even null.
            case 37:
                result = SharpInitHelper.getUelogImpl();
                break;
        }
        return result;
    }

    /**
     * Gives back the signature passed to the constructor, so a printed list shows its targets in
     * order.
     */
    @Override
    public String toString() {
        return name;
    }
}
