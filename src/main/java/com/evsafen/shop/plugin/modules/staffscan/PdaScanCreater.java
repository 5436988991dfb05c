/*
 * Picks the scanner driver for the handset it runs on by walking an ordered list of factories,
 * each of which checks Build.MODEL and returns a device or null. A static block fills the list
 * with model-specific entries and ends with a catch-all that builds a PdaNewsLandDevice for any
 * model. getDevice returns the first non-null result, and addCreator puts new factories at the
 * front, ahead of the built-in ones. Both are synchronized on the class, so a registration never
 * runs while the list is being walked.
 */
package com.evsafen.shop.plugin.modules.staffscan;

import android.content.Context;
import android.os.Build;

import com.evsafen.sdk.tool.LogDog;
import com.evsafen.shop.plugin.modules.staffscan.device.base.BasePdaDevice;
import com.evsafen.shop.plugin.modules.staffscan.device.chainway.PdaChainwayDevice;
import com.evsafen.shop.plugin.modules.staffscan.device.honeywell.PdaHoneywellDevice;
import com.evsafen.shop.plugin.modules.staffscan.device.idata.PdaIDataDevice;
import com.evsafen.shop.plugin.modules.staffscan.device.newsland.PdaNewsLandDevice;
import com.evsafen.shop.plugin.modules.staffscan.device.newsland.PdaSeuicDevice;
import com.evsafen.shop.plugin.modules.staffscan.device.zebra.PdaZebraDevice;

import java.util.ArrayList;
import java.util.List;

public class PdaScanCreater {
    private static final String TAG = "PdaScanCreater";

    /**
     * Order is priority: getDevice stops at the first factory that returns a device, so entries
     * nearer index 0 win.
     */
    private static List<Creater> createrList = new ArrayList<>();

    static {
        //add seuic
        createrList.add(new Creater() {
            @Override
            public BasePdaDevice onCreate(Context context) {
                if ("PDT-90P".equals(Build.MODEL) ||"AUTOID Q7".equals(Build.MODEL)) {
                    return new PdaSeuicDevice(context);
                }
                return null;
            }
        });

        //add zebra
        createrList.add(new Creater() {
            @Override
            public BasePdaDevice onCreate(Context context) {
                if ("TC20".equals(Build.MODEL)||"MC2200".equals(Build.MODEL)) {
                    return new PdaZebraDevice(context);
                }
                return null;
            }
        });

        //add idata
        createrList.add(new Creater() {
            @Override
            public BasePdaDevice onCreate(Context context) {
                if ("95W Series".equals(Build.MODEL)) {
                    return new PdaIDataDevice(context);
                }
                return null;
            }
        });

        //add chainway
        createrList.add(new Creater() {
            @Override
            public BasePdaDevice onCreate(Context context) {
                // Models are matched with equals, so the match is exact and case-sensitive; a
                // handset reporting "C72" would skip this entry and land on the catch-all.
                if ("c72".equals(Build.MODEL)) {
                    return new PdaChainwayDevice(context);
                }
                return null;
            }
        });

        //add honeywell
        createrList.add(new Creater() {
            @Override
            public BasePdaDevice onCreate(Context context) {
                if ("EDA50KP-0".equals(Build.MODEL)) {
                    return new PdaHoneywellDevice(context);
                }
                return null;
            }
        });

        //add newsland pda
        createrList.add(new Creater() {
            // Returns a device for every model, so it has to stay last; any built-in factory
            // placed after it would never be asked.
            @Override
            public BasePdaDevice onCreate(Context context) {
                // 默认生成NewsLandDevice, 最新创建的实例 在列表的最前端， 越后面，优先级越低。
                return new PdaNewsLandDevice(context);
            }
        });

    }

    /**
     * 设备实例创建
     */
    interface Creater {
        /**
         * Return null to hand the model on to the next factory in the list.
         */
        BasePdaDevice onCreate(Context context);
    }

    /**
     * 注册一个Creater,实现不同扫码设备实例创建
     */
    public synchronized static void addCreator(Creater creater) {
        // Inserting at index 0 puts each later registration ahead of earlier ones; registering A
        // and then B gives the order B, A, seuic, zebra, and so on.
        createrList.add(0, creater);
    }

    /**
     * 实例创建
     */
    public synchronized static BasePdaDevice getDevice(Context context) {
        // Example: with Build.MODEL "TC20", the seuic factory returns null, the zebra factory
        // returns a PdaZebraDevice, and that device is logged and returned without asking the
        // rest.
        for (Creater creater : createrList) {
            BasePdaDevice device = creater.onCreate(context);
            if (device != null) {
                LogDog.i(TAG, "生成了实例为：" + device.getClass().getSimpleName() + "的PDA实例。");
                return device;
            }
        }
        LogDog.i(TAG, "未找到" + Build.MODEL + "的PDA DEVICE");
        return null;
    }
}
