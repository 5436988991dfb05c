package com.garronix.im.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * File helpers of the IM layer: hashes, sizes, copies, unique names in a folder.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    public enum FileSizeUnit {
        B, KB, M, G
    }

    public interface FinishListener {
        void onFinish(File file, boolean successful, String message);
    }

    /**
     * Lower-case hex MD5 of the file's content; "" when it can't be read.
     */
    public static String fileToMD5(File file) {
        if (file == null || !file.isFile()) return "";
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) digest.update(buffer, 0, n);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "fileToMD5", e);
            return "";
        }
    }

    /**
     * The file's size in the unit (whole units, rounded up); 0 when missing.
     */
    public static int getFileSize(String path, FileSizeUnit unit) {
        if (TextUtils.isEmpty(path)) return 0;
        File file = new File(path);
        if (!file.isFile()) return 0;
        long len = file.length();
        switch (unit) {
            case KB:
                return (int) ((len + 1023) / 1024);
            case M:
                return (int) ((len + 1024 * 1024 - 1) / (1024 * 1024));
            case G:
                return (int) ((len + 1024L * 1024 * 1024 - 1) / (1024L * 1024 * 1024));
            default:
                return (int) len;
        }
    }

    public static String getFormatFileSize(String path) {
        if (TextUtils.isEmpty(path)) return formatByteSize(0);
        return formatByteSize(new File(path).length());
    }

    /**
     * 512 -> "512B", 2048 -> "2.00KB", then MB and GB.
     */
    public static String formatByteSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024.0) + "KB";
        if (size < 1024L * 1024 * 1024) return df.format(size / (1024.0 * 1024)) + "MB";
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * The first len bytes of the file (fewer when shorter); empty when unreadable.
     */
    public static byte[] toByteArray(File file, int len) {
        byte[] buffer = new byte[len];
        int read = 0;
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while (read < len && (n = in.read(buffer, read, len - read)) != -1) read += n;
        } catch (IOException e) {
            return new byte[0];
        }
        if (read == len) return buffer;
        byte[] out = new byte[read];
        System.arraycopy(buffer, 0, out, 0, read);
        return out;
    }

    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) return false;
        if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "copyFile", e);
            return false;
        }
    }

    public static void copyFiles(File src, File dest) {
        copyFile(src, dest);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        out.flush();
    }

    /**
     * Copies the asset assetDir/fileName into the folder destDir (made when missing).
     */
    public static void copyAssertFile(Context context, String assetDir, String fileName, String destDir) throws IOException {
        File dir = new File(destDir);
        if (!dir.exists()) dir.mkdirs();
        try (InputStream in = context.getAssets().open(assetDir + "/" + fileName);
             OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            copy(in, out);
        }
    }

    /**
     * Copies a content uri into dir under its display name (a random one when it has none).
     */
    public static File copyContentToFile(Context context, Uri uri, File dir) {
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (Exception e) {
            LogUtil.e(TAG, "copyContentToFile name", e);
        }
        if (TextUtils.isEmpty(name)) name = UUID.randomUUID().toString();
        name = name.replaceAll("[/\\\\]", "_");
        if (!dir.exists()) dir.mkdirs();
        File target = new File(dir, name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) return null;
            copy(in, out);
            return target;
        } catch (IOException e) {
            LogUtil.e(TAG, "copyContentToFile", e);
            return null;
        }
    }

    /**
     * copyContentToFile on a worker thread; the listener hears the copy or the failure.
     */
    public static void copyContent(final Context context, final Uri uri, final File dir, final FinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                String message = null;
                try {
                    file = copyContentToFile(context, uri, dir);
                } catch (Exception e) {
                    message = e.getMessage();
                }
                if (listener != null) {
                    listener.onFinish(file, file != null, file != null ? null : (message == null ? "copy failed" : message));
                }
            }
        }).start();
    }

    /**
     * A local path for a file or content uri (the _data column); null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index >= 0) return cursor.getString(index);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "getPath", e);
            }
        }
        return null;
    }

    public static File getExternalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    /**
     * The folder of the IM engine's log files.
     */
    public static String getLocalLogPath(Context context) {
        File dir = new File(getExternalFilesDir(context), "log");
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Makes parent/name when missing and returns its path with a trailing separator, so callers
     * append a file name directly (the preview set-up's "<dbPath>uid_preview.db").
     */
    public static String createFolder(String parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFileExist(String dir, String name) {
        return !TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name) && new File(dir, name).exists();
    }

    /**
     * The md5 a file-server path carries: the last path segment without its extension
     * (".../ab12cd.pdf?name=x" -> "ab12cd").
     */
    public static String getFileMd5FromUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.indexOf('.');
        return dot >= 0 ? last.substring(0, dot) : last;
    }

    /**
     * The name under which the file of this md5 is (or will be) kept in dir: fileName, or
     * "name(1).ext", "name(2).ext", ... when a different file already holds the name.
     */
    public static String getFileNameByMd5(String md5, String dir, String fileName) {
        if (TextUtils.isEmpty(fileName)) return fileName;
        String candidate = fileName;
        int i = 1;
        while (isFileExist(dir, candidate)) {
            if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(fileToMD5(new File(dir, candidate)))) {
                return candidate;
            }
            if (TextUtils.isEmpty(md5)) return candidate;
            candidate = numbered(fileName, i++);
        }
        return candidate;
    }

    /**
     * The name the file at srcPath gets in destDir: name itself when free or holding the same
     * content, otherwise "name(n).ext" with the first free n.
     */
    public static String renameFileIfExist(String srcPath, String destDir, String name) {
        if (TextUtils.isEmpty(name)) return name;
        String md5 = TextUtils.isEmpty(srcPath) ? "" : fileToMD5(new File(srcPath));
        String candidate = name;
        int i = 1;
        while (isFileExist(destDir, candidate)) {
            if (!TextUtils.isEmpty(md5) && md5.equals(fileToMD5(new File(destDir, candidate)))) {
                return candidate;
            }
            candidate = numbered(name, i++);
        }
        return candidate;
    }

    private static String numbered(String name, int n) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0) return name + "(" + n + ")";
        return name.substring(0, dot) + "(" + n + ")" + name.substring(dot);
    }

    /**
     * Saves the first frame of a video as a JPEG next to it and returns its path; "" on failure.
     */
    public static String getFristFrameOfFile(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime();
            if (bitmap == null) return "";
            File out = new File(videoPath + "_thumb.jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e(TAG, "getFristFrameOfFile", e);
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A uri for a path; text that already has a scheme is parsed as a uri.
     */
    public static Uri toUri(String path) {
        if (path == null) return null;
        if (path.contains("://")) return Uri.parse(path);
        return Uri.fromFile(new File(path));
    }

    public static void writeToFile(String content, File file, boolean overwrite) {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, !overwrite)) {
            writer.write(content == null ? "" : content);
        } catch (IOException e) {
            LogUtil.e(TAG, "writeToFile", e);
        }
    }

    /**
     * The first line of the file in the charset (UTF-8 when null); null when unreadable.
     */
    public static String readFirstLine(File file, String charset) {
        if (file == null || !file.isFile()) return null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                charset == null ? "UTF-8" : charset))) {
            return reader.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    public static long getDirSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) for (File child : children) size += getDirSize(child);
        return size;
    }

    public static void removeDir(File file) {
        if (file == null || !file.exists()) return;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) for (File child : children) removeDir(child);
        }
        file.delete();
    }

    /**
     * Deletes everything inside dir; with deleteSelf also dir itself.
     */
    public static void deleteAllInnerFileRecursve(File dir, boolean deleteSelf) {
        if (dir == null || !dir.exists()) return;
        File[] children = dir.listFiles();
        if (children != null) for (File child : children) removeDir(child);
        if (deleteSelf) dir.delete();
    }

    public static void deleteFileSafely(File file) {
        if (file != null && file.exists()) {
            // rename first so a half-deleted file never keeps the old name
            File tmp = new File(file.getParent(), System.currentTimeMillis() + ".del");
            if (file.renameTo(tmp)) tmp.delete(); else file.delete();
        }
    }

    public static long calculateDiskSize(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public static long calculateDiskFree(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
}
