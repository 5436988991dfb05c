package com.garronix.im.base.util.graphics;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.util.FileUtils;

import java.io.File;
import java.security.MessageDigest;

/**
 * Files of the IM disk cache: downloads keyed by URL, voice files, temporary files.
 */
public class MyDiskCache {
    private static final String IMAGE_DIR = "imcache";
    private static final String VOICE_DIR = "voice";
    private static final String TEMP_DIR = "temp";

    private static File dir(String name) {
        File dir = new File(FileUtils.getExternalFilesDir(BtalkIMApp.getContext()), name);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * The cache file of a URL (named by the URL's MD5); a local path is its own file.
     */
    public static File getFile(String url) {
        if (url == null) return null;
        if (url.startsWith("/")) return new File(url);
        if (url.startsWith("file://")) return new File(url.substring("file://".length()));
        return new File(dir(IMAGE_DIR), md5(url));
    }

    public static File getVoiceFile(String name) {
        return new File(dir(VOICE_DIR), name);
    }

    public static File getTempCacheFile(String name) {
        return new File(dir(TEMP_DIR), name);
    }

    public static File[] getAllCacheDir() {
        return new File[]{dir(IMAGE_DIR), dir(VOICE_DIR), dir(TEMP_DIR)};
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
