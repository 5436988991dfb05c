/*
 * Describes one APK download by its URL and expected MD5 hex string, and derives the files the
 * download uses. These are a .tmp file being written, a .cache file holding the expected MD5 so
 * that a paused download can resume, and the final timestamped .apk. The base name is the URL's
 * last path segment with its extension removed. Paths are resolved lazily and cached in fields.
 * complete needs getTempFile and getCacheFile to have run first, because it renames the temp file
 * and deletes the cache file through those fields.
 */
package com.garronix.sharp.android.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class DownloadInfo {

    public String url;
    public String name;//带后缀的完整名称
    public String md5;
    private File storagePath;
    private File tempFile;
    private File cacheFile;
    private File savedFile;

    public DownloadInfo(String url, String md5) {
        this.url = url;
        this.md5 = md5;
    }

    /**
     * Returns the text after the last '/'. With no slash, lastIndexOf gives -1 and the whole URL
     * is returned; a null URL gives null. Example: .../app-1.2.apk gives app-1.2.apk.
     */
    public String getName() {
        String name = null;
        if(url != null) {
            int index = url.lastIndexOf('/');
            name = url.substring(index + 1);
        }
        return name;
    }

    /**
     * Caches the full name in the public name field, then cuts it at the last dot: app-1.2.apk
     * becomes app-1.2. The name must contain a dot.
     */
    private String getSubName() {
        if(name == null) {
            name = getName();
        }
        int index = name.lastIndexOf('.');
        String subName = name.substring(0, index);
        return subName;
    }

    private String getTempName() {
        return getSubName() + ".tmp";
    }

    public File getTempFile(String path) {
        String tempName = getTempName();
        tempFile = new File(path + "/" + tempName);
        return tempFile;
    }

    /**
     * Hashes the file in 1 KB chunks and compares the hex digest with md5, ignoring case. The
     * %032x format keeps the leading zeros that BigInteger drops. Any exception, such as a missing
     * file, yields false.
     */
    public boolean sameWith(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            for(int len = -1; (len = fis.read(buffer, 0, 1024)) != -1; ) {
                md.update(buffer, 0, len);
            }
            BigInteger bigInt = new BigInteger(1, md.digest());
            if(String.format("%032x", bigInt).equalsIgnoreCase(md5)) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    //下载完毕
    public void complete(Context context) {
        String subName = getSubName();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Creates savedFile on demand so the rename below has a target path even if no caller
        // asked for it earlier.
        if(savedFile == null) {
            getSavedFile(context);
        }
        //改临时文件名字
        tempFile.renameTo(savedFile);
        //删除cache文件
        cacheFile.delete();
    }

    /**
     * Prefers the app's external Downloads directory and caches the result. If that is null, it
     * falls back to a downloads folder under the external cache dir, or under the internal cache
     * dir when the external cache is also null.
     */
    public File getStoragePath(Context context) {
        if (storagePath == null) {
            storagePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (storagePath != null && !storagePath.exists()) {
                // 创建目录
                storagePath.mkdirs();
            }
        }

        if (storagePath == null) {
            // 外部存储未挂载,转为内置存储路径
            File dataDir = context.getExternalCacheDir();
            if (dataDir == null) {
                dataDir = context.getCacheDir();
            }
            storagePath = new File(dataDir.getAbsolutePath() + File.separator + "downloads" + File.separator);
            if (!storagePath.exists()) {
                storagePath.mkdirs();
            }
        }

        return storagePath;
    }

    //获取保存的apk文件
    public File getSavedFile(Context context) {
        if (savedFile == null) {
            if(storagePath == null) {
                getStoragePath(context);
            }
            String path = storagePath.getAbsolutePath();
            long timestamp = com.facebook.react.common.SystemClock.currentTimeMillis();
            // Each call on a fresh instance produces a new name such as app-1.2-<millis>.apk, so
            // earlier downloads are never overwritten.
            path += "/" + getSubName() + "-" + timestamp + ".apk";
            savedFile = new File(path);
        }

        return savedFile;
    }

    public String getCacheFileName() {
        return getSubName() + ".cache";
    }

    //缓存文件，用于暂停下载之后，继续下载时判断新的md5和old下载文件的md5是否一致，不一致说明不是一个下载文件
    public File getCacheFile(Context context) {
        if (cacheFile == null) {
            if(storagePath == null) {
                getStoragePath(context);
            }
            cacheFile = new File(storagePath.getAbsolutePath() + "/" + getCacheFileName());
        }
        return cacheFile;
    }

    /**
     * Decodes the bytes read from the cache file with the platform charset and compares them with
     * the expected md5, ignoring case.
     */
    public boolean sameWith(byte[] md5) {
        String temp = new String(md5);
        if(temp.equalsIgnoreCase(this.md5)) {
            return true;
        }
        return false;
    }
}
