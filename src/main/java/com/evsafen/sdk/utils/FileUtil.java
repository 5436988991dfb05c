/*
 * Reads and writes whole files as UTF-8 text through Okio, optionally passing the text through
 * EncryptionHelper, and adds deletion, copy, move, size and directory helpers. The read and write
 * methods each need ApplicationUtil to supply an application and quietly give up when it is null.
 * Failures are logged and turned into empty strings, false or no action rather than thrown, and
 * streams are closed in finally blocks. Expiry cleanup walks a tree, asking canDelete about each
 * entry before deleting files and then their emptied parent directories.
 */
package com.evsafen.sdk.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.evsafen.sdk.encryption.EncryptionHelper;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Source;

/**
 * Des: 操作文件，且进行作且加解密
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    public static final String FILE_TYPE_CACHE = "cache";
    public static final String FILE_TYPE_DATA = "data";

    /**
     * Reads the whole file as UTF-8 and decrypts it with the application-scoped EncryptionHelper.
     * Returns "" for a null file, no application, empty contents or any I/O error, so callers
     * cannot tell a missing file from an empty one.
     */
    public static String read(File file) {
        if (file == null) {
            return "";
        }
        Application application = ApplicationUtil.getApplication();
        if (application == null) {
            return "";
        }
        BufferedSource bufferedSource = null;
        try {
            bufferedSource = Okio.buffer(Okio.source(file));
            String readStr = bufferedSource.readUtf8();
            // Empty text is returned directly, so decrypt never receives an empty input.
            if (TextUtils.isEmpty(readStr)) {
                return "";
            }
            return EncryptionHelper.getInstance(application).decrypt(readStr);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found", e);
            return "";
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
            return "";
        } finally {
            closeQuietly(bufferedSource);
        }
    }

    /**
     * Same read path as read but returns the raw UTF-8 text. It also returns "" when no
     * application is available.
     */
    public static String readWithoutDecrypt(File file) {
        if (file == null) {
            return "";
        }
        Application application = ApplicationUtil.getApplication();
        if (application == null) {
            return "";
        }
        BufferedSource bufferedSource = null;
        try {
            bufferedSource = Okio.buffer(Okio.source(file));
            String readStr = bufferedSource.readUtf8();
            return readStr;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found", e);
            return "";
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
            return "";
        } finally {
            closeQuietly(bufferedSource);
        }
    }

    /**
     * Encrypts content and overwrites the file with the ciphertext, because Okio.sink(File)
     * truncates. Nothing is written, and an existing file keeps its old contents, when content is
     * empty, no application is set or encryption yields an empty string. Errors are only logged,
     * and there is no result to check.
     */
    public static void write(File file, String content) {
        if (file == null || TextUtils.isEmpty(content)) {
            return;
        }
        Application application = ApplicationUtil.getApplication();
        if (application == null) {
            return;
        }
        String encryptStr = EncryptionHelper.getInstance(application).encrypt(content);
        if (TextUtils.isEmpty(encryptStr)) {
            return;
        }
        BufferedSink bufferedSink = null;
        try {
            bufferedSink = Okio.buffer(Okio.sink(file));
            bufferedSink.writeUtf8(encryptStr);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found", e);
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
        } finally {
            closeQuietly(bufferedSink);
        }

    }

    /**
     * Writes content as plain UTF-8 with no encryption, truncating the file or appending to it
     * depending on doAppend. Returns false for a null file, empty content, no application, or an
     * exception while opening or writing.
     */
    public static boolean writeWithResult(File file, String content, boolean doAppend) {
        if (file == null || TextUtils.isEmpty(content)) {
            return false;
        }
        Application application = ApplicationUtil.getApplication();
        if (application == null) {
            return false;
        }

        BufferedSink bufferedSink = null;
        try {
            if (!doAppend) {
                bufferedSink = Okio.buffer(Okio.sink(file));
            } else {
                bufferedSink = Okio.buffer(Okio.appendingSink(file));
            }
            bufferedSink.writeUtf8(content);
            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found", e);
        } catch (IOException e) {
            Log.e(TAG, "exception", e);
        } finally {
            closeQuietly(bufferedSink);
        }
        return false;
    }

    /**
     * Closes each non-null argument in turn and swallows IOException, so one failing close does
     * not stop the rest. A null array is ignored.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Tries to delete the file. When delete reports failure, it falls back to truncating the file
     * to zero length so its old contents are at least gone.
     */
    public static void deleteFileSafely(File file) {
        boolean ret = file.delete();
        if (!ret) {
            makeFileEmpty(file);
        }
    }

    /**
     * @return true for success and false for failure
     */
    public static boolean deleteFileSafelyWithResult(File file) {
        // Appends the current millisecond time to the path, so /a/b.log becomes for example
        // /a/b.log12345, and deletes under that name. If the rename fails, the new name does not
        // exist, delete returns false, and the original file stays in place.
        File dFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
        file.renameTo(dFile);
        if (dFile.delete()) {
            return true;
        }
        return false;
    }

    /**
     * Opening a FileWriter without append mode creates the file or truncates it to zero length.
     * Nothing is written before it is closed.
     */
    public static void makeFileEmpty(File file) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            closeQuietly(fileWriter);
        }
    }

    /**
     * Deletes depth first, removing children before their directory, because File.delete fails on
     * a non-empty directory. Delete results are ignored, so anything that could not be removed
     * leaves its parent directories behind as well.
     */
    public static void deleteFileRecursive(File root) {
        if (root == null || !root.exists()) {
            return;
        }

        if (!root.isDirectory()) {
            root.delete();
            return;
        }

        File[] files = root.listFiles();
        // A null listing, as from an I/O error or an unreadable directory, is treated like an
        // empty one, and the directory itself is still attempted.
        if (files == null || files.length == 0) {
            root.delete();
            return;
        }

        for (File file : files) {
            deleteFileRecursive(file);
        }
        root.delete();
    }

    /**
     * Maps FILE_TYPE_DATA to the app's internal files directory. Null, empty, FILE_TYPE_CACHE and
     * any unknown type all resolve to the cache directory.
     */
    public static String getDirectory(Context context, String type) {
        if (TextUtils.isEmpty(type)) {
            return getCacheDir(context);
        }
        String dir;
        switch (type) {
            case FILE_TYPE_DATA:
                dir = context.getFilesDir().getAbsolutePath();
                break;
            case FILE_TYPE_CACHE:
            default:
                dir = getCacheDir(context);
        }
        return dir;
    }

    private static String getCacheDir(Context context) {
        // External cache is preferred. getExternalCacheDir returns null when shared storage is
        // unavailable, so the internal cache is the fallback.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return cacheDir.getAbsolutePath();
    }

    /**
     * Collects the names of the direct children only, files and subdirectories alike, without
     * paths. Returns an immutable empty set when dir is null, missing, not a directory or cannot
     * be listed.
     */
    public static Set<String> getDirFileNameSet(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return Collections.emptySet();
        }
        File fList[] = dir.listFiles();
        if (fList == null) {
            return Collections.emptySet();
        }

        Set<String> dirSet = new HashSet<>();
        for (File f : fList) {
            dirSet.add(f.getName());
        }
        return dirSet;
    }

    /**
     * Copies exactly from.length() bytes into to, truncating it first, and returns true only after
     * the sink is flushed. Either argument being a directory returns false. I/O errors are logged
     * and return false.
     */
    public static boolean copyFileTo(File from, File to) {
        BufferedSink bufferedSink = null;
        try {
            if (from.isDirectory() || to.isDirectory()) {
                return false;
            }
            bufferedSink = Okio.buffer(Okio.sink(new BufferedOutputStream(new FileOutputStream(to))));
            Source source = Okio.source(from);
            try {
                // The source is closed in its own finally, so it is released even if writing
                // throws. The sink is closed separately in the outer finally.
                bufferedSink.write(source, from.length());
            } finally {
                closeQuietly(source);
            }
            bufferedSink.flush();
            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (bufferedSink != null) {
                try {
                    bufferedSink.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        return false;
    }

    /**
     * Copies first and then deletes, so the source is removed only after copyFileTo succeeds. If
     * deletion fails, deleteFileSafely truncates the source instead. The elapsed time is logged at
     * error level, and on false the source is left untouched.
     */
    public static boolean moveFileTo(File from, File to) {
        long t = System.currentTimeMillis();
        if (FileUtil.copyFileTo(from, to)) {
            FileUtil.deleteFileSafely(from);
            Log.e(TAG, "move time: " + (System.currentTimeMillis() - t));
            return true;
        }
        return false;
    }

    /**
     * 取得文件大小
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;

        // A missing file is logged and counted as 0 instead of raising an error.
        if (f.exists()) {
            size += f.length();
        } else {
            Log.e(TAG, "获取文件大小不存在!");
        }

        return size;
    }

    /**
     * 取得文件夹大小，递归统计子文件夹
     */
    public static long getFileSizes(File f) throws Exception {
        long size = 0;

        // Only regular files contribute bytes, and directories add nothing of their own. A
        // directory holding a 100-byte file and a subdirectory with a 50-byte file gives 150. A
        // listing that returns null counts as 0, and a non-directory argument returns its own
        // length.
        if (f.isDirectory()) {
            File[] flist = f.listFiles();
            for (int i = 0; flist != null && i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSizes(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } else {
            size = size + f.length();
        }

        return size;
    }

    /**
     * Removes expired entries under root, applying canDelete to root and to every entry beneath
     * it. A directory that fails the check is skipped together with its whole subtree. One that
     * passes is recursed into and then deleted, which succeeds only if all its children were
     * removed, so kept files keep their parent directories.
     */
    public static void deleteFileRecursiveWithExpireTime(File root, long expireTime,
                                                         Collection<String> notClearSuffix,
                                                         Collection<String> clearSuffix) {
        if (root == null || !root.exists()) {
            return;
        }
        // when match clearSuffixes , direct to delete file
        if (!canDelete(root, expireTime, notClearSuffix, clearSuffix)) {
            return;
        }

        if (!root.isDirectory()) {
            root.delete();
            return;
        }

        // As in deleteFileRecursive, a null listing is handled like an empty directory.
        File[] files = root.listFiles();
        if (files == null || files.length == 0) {
            root.delete();
            return;
        }

        for (File file : files) {
            deleteFileRecursiveWithExpireTime(file, expireTime, notClearSuffix, clearSuffix);
        }
        root.delete();
    }

    /**
     * Decides in a fixed order. A clearSuffix match deletes regardless of age and wins over
     * notClearSuffix, and a notClearSuffix match then keeps the entry. Otherwise directories pass
     * so their contents are judged one by one, and files pass only if lastModified is strictly
     * before expireTime. Suffixes are tested against the absolute path, so they match directory
     * names too. For example, with expireTime 5000 a file modified at 4999 is deleted and one
     * modified at 5000 is kept.
     */
    private static boolean canDelete(File file, long expireTime, Collection<String> notClearSuffix,
                                     Collection<String> clearSuffix) {

        if (clearSuffix != null) {
            String absPath = file.getAbsolutePath();
            for (String suffix : clearSuffix) {
                if (absPath.endsWith(suffix)) {
                    return true;
                }
            }
        }

        if (notClearSuffix != null) {
            String absPath = file.getAbsolutePath();
            for (String suffix : notClearSuffix) {
                if (absPath.endsWith(suffix)) {
                    return false;
                }
            }
        }

        if (file.isDirectory()) {
            return true;
        } else if (file.lastModified() < expireTime) {
            return true;
        } else {
            return false;
        }

    }
}
