/*
 * Loads the bzip2-lib native library during class initialization, wrapped in trace markers, and
 * declares its package-patching entry point.
 */
package com.obdetro.reswizard.core;

import com.evsafen.standardwormpex.initutils.QUtil;

class NativeUtils {

    static {
        QUtil.traceBegin("bzipLoadSo");
        System.loadLibrary("bzip2-lib");
        QUtil.traceEnd();
    }

    public static native String patchPackage(String patchFeaturePack, String patchMergeDir, String destZipPack);
}
