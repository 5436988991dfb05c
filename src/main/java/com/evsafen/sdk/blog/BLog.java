package com.evsafen.sdk.blog;

import android.content.Context;

import com.evsafen.sdk.utils.ApplicationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The BLog file log. Local lines go to files named "LocalLog<start seconds>_<n>" in the local log
 * dir (in the simple-init dir before init); a file is rolled when it reaches the max length and
 * the oldest files go once there are more than the max count. UELog lines (writeBLog) are also
 * handed to BLogUpLoadImpl for upload. Levels: v=6, d=5, i=4, w=3, e=2, f=1, n=0; a line is kept
 * when its level is at most the tracked level.
 */
public class BLog {
    private static final String PREFIX = "LocalLog";
    private static int sTrackLevel = 6;
    private static long sMaxFileLength = 2 * 1024 * 1024;
    private static int sMaxFileCount = 20;
    private static boolean sUpload = true;
    private static boolean sDelete = true;
    private static volatile boolean sInit;
    private static File sCurrent;
    private static int sSeq;

    public static synchronized void init() {
        sInit = true;
        sCurrent = null;
        BLogUpLoadImpl.start();
    }

    public static String getLevelText(int level) {
        switch (level) {
            case 6: return "V";
            case 5: return "D";
            case 4: return "I";
            case 3: return "W";
            case 2: return "E";
            case 1: return "F";
            case 0: return "N";
            default: return String.valueOf(level);
        }
    }

    /**
     * -1 (or null) leaves a setting as it is.
     */
    public static synchronized void setTrackSelf(int level, int maxFileLength, int maxFileCount, Boolean upload, Boolean delete) {
        if (level >= 0) sTrackLevel = level;
        if (maxFileLength > 0) sMaxFileLength = maxFileLength;
        if (maxFileCount > 0) sMaxFileCount = maxFileCount;
        if (upload != null) sUpload = upload;
        if (delete != null) sDelete = delete;
    }

    public static void writeBLog(int level, String log) {
        writeBLogLocal(level, log);
        if (sUpload) {
            BLogUpLoadImpl.enqueue(log);
        }
    }

    public static synchronized void writeBLogLocal(int level, String log) {
        if (level > sTrackLevel) {
            return;
        }
        File dir = new File(sInit ? getLocalLogDir() : getSimpleInitDir());
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        if (sCurrent == null || !sCurrent.getParentFile().equals(dir) || sCurrent.length() >= sMaxFileLength) {
            sCurrent = new File(dir, PREFIX + (System.currentTimeMillis() / 1000) + "_" + (sSeq++));
            trim(dir);
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(sCurrent, true), StandardCharsets.UTF_8);
            writer.write(log);
            writer.write('\n');
        } catch (IOException e) {
            android.util.Log.e("BLog", "write failed", e);
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void trim(File dir) {
        if (!sDelete) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length < sMaxFileCount) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i <= files.length - sMaxFileCount; i++) {
            files[i].delete();
        }
    }

    private static File root() {
        Context context = ApplicationUtil.getContext();
        return new File(context.getFilesDir(), "blog");
    }

    public static String getLocalLogDir() {
        return new File(root(), "local").getPath();
    }

    public static String getSimpleInitDir() {
        return new File(root(), "simple_init").getPath();
    }
}
