/*
 * Decides once at startup which data from the older log storage still needs handling after the
 * switch to the BLog implementation, and remembers the answer across launches. init reads three
 * flags from the "uelogCompat" preferences, each defaulting to true. It clears each flag when its
 * data is not on disk, starts the JS or shop upload timers for what remains, and writes the flags
 * back only if one changed. usedShopLogId and setCRErrorHelper do nothing until init has
 * completed, and setCRErrorHelper also needs the shop side to have been set up.
 */
package com.evsafen.sdk.uelog;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsafen.sdk.cutandroll.CRDBManager;
import com.evsafen.sdk.cutandroll.CRDataManager;
import com.evsafen.sdk.cutandroll.CRErrorHelper;
import com.evsafen.sdk.cutandroll.CRFileSystem;
import com.evsafen.sdk.cutandroll.CRHelper;

import java.io.File;

/**
 * UELog 升级 BLog 兼容性处理
 */

public class UELogCompat {
    private static final String NEED_SHOP_LOG_ID = "needShopLogId";
    private static final String NEED_UPLOAD_JS_LOG = "needUploadJsLog";
    private static final String NEED_UPLOAD_SHOP_LOG = "needUploadShopLog";

    /**
     * Assigned in init; updateSP writes through it, so nothing may persist flags before init.
     */
    private static SharedPreferences sp;

    private static boolean shopLogInit;

    private static int shopLogId;

    private static boolean needShopLogId;
    private static boolean needUploadJsLog;
    private static boolean needUploadShopLog;

    private static boolean init;

    public static void init(boolean startJsTimer) {
        Context context =  UELogHelper.ctx.context;
        boolean needUpdatesp = false;

        sp = context.getSharedPreferences("uelogCompat", Context.MODE_PRIVATE);
        // A default of true makes the first launch check everything; once a flag is cleared and
        // saved, later launches skip that check.
        needShopLogId = sp.getBoolean(NEED_SHOP_LOG_ID, true);
        needUploadShopLog = sp.getBoolean(NEED_UPLOAD_SHOP_LOG, true);
        needUploadJsLog = sp.getBoolean(NEED_UPLOAD_JS_LOG, true);


        //若 evsafen.db 不存在,则肯定没有 shopuelog
        if (needUploadShopLog && !context.getDatabasePath("evsafen.db").exists()) {
            needUploadShopLog = false;
            needShopLogId = false;
            needUpdatesp = true;
        }

        if (needUploadJsLog) {
            File externalDir = context.getExternalFilesDir(null);

            String uelogDir = "uelogs";
            File f = new File(externalDir, uelogDir);
            // A missing path, a plain file, or an empty directory all mean there are no JS logs
            // left to upload.
            if (!f.exists() || f.isFile() || f.list().length == 0) {
                needUploadJsLog = false;
                needUpdatesp = true;
            } else {
                if (startJsTimer) {
                    UELogHelperJSImpl.getInstance(context).startTimer();
                }
            }
        }


        // The shop data manager and timer are needed both to upload old shop logs and to look up
        // the directory id; shopLogInit records that they were set up, for setCRErrorHelper.
        if (needUploadShopLog || needShopLogId) {
            CRDataManager.init(context);
            new UELogHelperShopImpl(context).startTimer();
            shopLogInit = true;

            if (needUploadShopLog) {
                CRFileSystem crFileSystem = CRFileSystem.createFileSystem(context);

                File dir = crFileSystem.getDirFile("ueLogs");
                // A directory holding one entry or fewer counts as having nothing to upload,
                // unlike the JS check above, which needs zero.
                if (!dir.exists() || dir.isFile() || dir.list().length <= 1) {
                    needUploadShopLog = false;
                    needUpdatesp = true;
                }
            }

            if (needShopLogId) {
                // getShopLogId returns 0 until this runs, and stays 0 when needShopLogId was
                // already false.
                shopLogId = CRDBManager.createDBManager().getDirItemId("ueLogs");
            }

        }


        if (needUpdatesp) {
            updateSP();
        }

        init = true;

    }


    public static int getShopLogId() {
        return shopLogId;
    }

    /**
     * Clears and persists the flag, so the next init skips the directory id lookup.
     */
    public static void usedShopLogId() {
        if (!init) {
            return;
        }
        needShopLogId = false;
        updateSP();
    }

    public static void setCRErrorHelper(String type, int dirSize) {
        if (!init) {
            return;
        }

        if (!shopLogInit) {
            return;
        }

        // An empty type leaves the cut type alone; matching ignores case, so "strip" works, and
        // any other value throws.
        if (!type.isEmpty()) {
            CRErrorHelper crErrorHelper = CRErrorHelper.createHelper();

            if (type.equalsIgnoreCase("STRIP")) {
                crErrorHelper.setCrType(CRHelper.CRType.STRIP);
            } else if (type.equalsIgnoreCase("SIZE")) {
                crErrorHelper.setCrType(CRHelper.CRType.SIZE);
            } else {
                throw new IllegalArgumentException("BASE_LOG_CR_TYPE只支持'STRIP','SIZE'，当前传递为:'" + type + "'");
            }
        }
        // Zero or negative sizes leave the directory size unchanged.
        if (dirSize > 0) {
            CRErrorHelper.createHelper().setDirSize(dirSize);
        }

    }


    private static void updateSP() {
        sp.edit()
                .putBoolean(NEED_SHOP_LOG_ID, needShopLogId)
                .putBoolean(NEED_UPLOAD_JS_LOG, needUploadJsLog)
                .putBoolean(NEED_UPLOAD_SHOP_LOG, needUploadShopLog)
                .apply();
    }

}
