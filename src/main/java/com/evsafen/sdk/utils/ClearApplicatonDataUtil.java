package com.evsafen.sdk.utils;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Deletes the app's data: the internal directories (files, cache, databases, shared_prefs) and the
 * external files/cache directories.
 */
public class ClearApplicatonDataUtil {

    public static void cleanInternalData(Context context) {
        File dataDir = context.getFilesDir().getParentFile();
        for (String name : new String[]{"files", "cache", "databases", "shared_prefs", "app_webview"}) {
            deleteChildren(new File(dataDir, name), null);
        }
    }

    /**
     * Keeps the entries whose names are listed in except (null keeps nothing).
     */
    public static void cleanExternalData(Context context, String[] except) {
        List<String> keep = except == null ? null : Arrays.asList(except);
        deleteChildren(context.getExternalFilesDir(null), keep);
        deleteChildren(context.getExternalCacheDir(), keep);
    }

    private static void deleteChildren(File dir, List<String> keep) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (keep != null && keep.contains(child.getName())) {
                continue;
            }
            delete(child);
        }
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }
}
