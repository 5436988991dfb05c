/*
 * Reads, writes and deletes files as whole UTF-8 strings through Okio, with read and write passing
 * the text through EncryptionHelper built from ApplicationUtil.getContext(). The decrypting read
 * first fetches the raw text via readWithNoDecrypt and then decrypts it. Errors become "" or no
 * action after logging. Also offers recursive directory removal, clearing of only the files
 * directly inside a directory, and a buffered byte copy.
 */
package com.evsafen.sdk.utils;

import android.app.Application;
import android.text.TextUtils;

import com.evsafen.sdk.encryption.EncryptionHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Des: 文件操作
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 读文件带解密
     */
    public static String read(File file) {
        // Decryption is skipped, and "" is returned, when no application is available or the raw
        // read yields empty text from a missing, unreadable or empty file.
        String content = readWithNoDecrypt(file);
        Application application = ApplicationUtil.getApplication();
        if (application == null) {
            return "";
        }
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return EncryptionHelper.getInstance(ApplicationUtil.getContext()).decrypt(content);
    }

    /**
     * 读文件不带解密
     */
    public static String readWithNoDecrypt(File file) {
        if (file == null) {
            return "";
        }
        BufferedSource bufferedSource = null;
        try {
            bufferedSource = Okio.buffer(Okio.source(file));
            String ret = bufferedSource.readUtf8();
            if (TextUtils.isEmpty(ret)) {
                return "";
            }
            return ret;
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
     * 写文件带加密
     */
    public static void write(File file, String content) {
        // Encrypts the content and overwrites the file with it. Empty content, no application or
        // empty ciphertext leave any existing file unchanged, and I/O errors are only logged.
        if (file == null || TextUtils.isEmpty(content)) {
            return;
        }
        Application application = ApplicationUtil.getApplication();
        if (application == null) {
            return;
        }
        String encryptStr = EncryptionHelper.getInstance(ApplicationUtil.getContext()).encrypt(content);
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
     * 读取文件路径
     */
    public static String readStringByFile(String filePath) {
        // Returns the raw text without decryption, or "" on any read error.
        File file = new File(filePath);
        return readWithNoDecrypt(file);
    }

    /**
     * Same contract as FileUtil.closeQuietly: null entries are skipped and an IOException from
     * each close is swallowed.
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
     * 删除文件
     */
    public static void deleteFileSafely(File file) {
        // Existence is checked first, so a missing file is not recreated empty by the truncation
        // fallback in makeFileEmpty.
        if (file.exists()) {
            boolean ret = file.delete();
            if (!ret) {
                makeFileEmpty(file);
            }
        }
    }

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
     * 删除文件夹以及下面所有的文件
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            return;
        }
        // A null listing still attempts to remove the directory, which succeeds only if it is in
        // fact empty.
        File[] files = dir.listFiles();
        if (files == null) {
            dir.delete();
            return;
        }
        // Files are deleted and subdirectories are recursed into before the final delete of dir,
        // because a non-empty directory cannot be deleted. Any child left behind makes that final
        // delete fail silently.
        for (File file : files) {
            if (file.isFile()) {
                file.delete(); // 删除所有文件
            } else if (file.isDirectory()) {
                deleteDirWihtFile(file); // 递规的方式删除文件夹
            }
        }
        dir.delete();// 删除目录本身
    }

    /**
     * 文件复制
     */
    public static void copyFiles(File inputFile, File outputFile) {
        // Streams the whole input into outputFile through a 2 MiB buffer, overwriting any previous
        // content. The loop stops when read returns -1 at end of input. Any exception is logged
        // and swallowed, so callers get no signal of a failed or partial copy.
        FileInputStream fs = null;
        FileOutputStream fos = null;
        try {
            fs = new FileInputStream(inputFile);
            fos = new FileOutputStream(outputFile);
            int byteread = 0; // 读取的字节数
            byte[] buffer = new byte[1024 * 1024 * 2];
            while ((byteread = fs.read(buffer)) != -1) {
                fos.write(buffer, 0, byteread);
            }
            fs.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.u(TAG, "copyFiles exception!" + e.getMessage());
        } finally {
            closeQuietly(fs, fos);
        }
    }

    /**
     * 文件夹下删除文件，不会清空文件夹
     */
    public static void delectFileOnDirectory(File file) {
        // Deletes only the regular files directly inside the directory. Subdirectories and
        // everything under them are kept.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] fList = file.listFiles();
        if (fList == null) {
            return;
        }
        for (File f : fList) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

}
