package com.evsafen.sdk.uelogutil;

import java.io.Closeable;
import java.io.File;

public class ULFileUtils {
    /**
     * Deletes the file (a directory with its content); false when something stays.
     */
    public static boolean deleteFileSafely(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        try {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteFileSafely(child);
                    }
                }
            }
            return file.delete();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
