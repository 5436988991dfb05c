/*
 * Gzip-compresses one file into another through a 2048-byte copy loop, and deletes a compressed
 * file only when UELogHelper's compression flag is set. Failures are logged, never thrown.
 */
package com.evsafen.sdk.utils;

import com.evsafen.sdk.uelog.UELogHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {

    public static String compress(String src) {
        // The output path is the input path plus "_gz", so logs/a.txt becomes logs/a.txt_gz. The
        // path is returned even if compression failed.
        String dest = src + "_gz";
        compress(src, dest);
        return dest;
    }

    public static void compress(String src, String dest) {
        FileInputStream in = null;
        GZIPOutputStream out = null;
        try {
            // The destination is opened, and so created or truncated, before the source, so it
            // exists even when the source cannot be read. Closing the gzip stream in finally also
            // writes its trailer.
            out = new GZIPOutputStream(new FileOutputStream(dest));
            in = new FileInputStream(src);
            byte[] buffer = new byte[2048];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.e("GZipUtils", "Compress file Failed: ", e);
        } finally {
            closeSafe(in);
            closeSafe(out);
        }
    }

    /**
     * 删除压缩后的文件
     */
    public static void removeCompressFile(String path) {
        if (UELogHelper.sLocalLogEnableCompression) {
            File logFile = new File(path);
            if (logFile.exists()) {
                logFile.delete();
            }
        }
    }

    public static void closeSafe(Closeable cls) {
        try {
            if (cls != null) {
                cls.close();
            }
        } catch (IOException e) {
        }
    }
}
