package com.evsafen.sdk.cutandroll;

import android.content.Context;

import java.io.File;

/**
 * Directories of the cut-and-roll store, under the app's files dir.
 */
public class CRFileSystem {
    private static final String ROOT = "cutandroll";
    private final File mRoot;

    private CRFileSystem(File root) {
        mRoot = root;
    }

    public static CRFileSystem createFileSystem(Context context) {
        return new CRFileSystem(new File(context.getFilesDir(), ROOT));
    }

    /**
     * The directory of that name (made when missing).
     */
    public File getDirFile(String name) {
        File dir = new File(mRoot, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
