package com.evsafen.sdk.cutandroll;

import com.evsafen.sdk.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The UELog store of the shop implementation: each log is one JSON line in the current file of
 * the "ueLogs" directory; the file is cut when it reaches the file size (or on saveForce), and cut
 * files wait, oldest first, until getJsonLogs/clear have sent them.
 */
public class CRErrorHelper {
    private static final String TAG = "CRErrorHelper";
    private static final String DIR = "ueLogs";
    private static final String CURRENT = "current";
    private static final long FILE_SIZE = 32 * 1024;
    private static CRErrorHelper sInstance;

    private CRHelper.CRType mCrType = CRHelper.CRType.STRIP;
    private long mDirSize = 5 * 1024 * 1024;
    private CRHelper.OnCheckHasSendListener mListener;
    private File mDir;

    public static synchronized CRErrorHelper createHelper() {
        if (sInstance == null) {
            sInstance = new CRErrorHelper();
        }
        return sInstance;
    }

    private synchronized File dir() {
        if (mDir == null) {
            mDir = CRFileSystem.createFileSystem(CRDataManager.getContext()).getDirFile(DIR);
        }
        return mDir;
    }

    public synchronized void setCrType(CRHelper.CRType type) {
        mCrType = type;
    }

    /**
     * The size limit of the directory, in KB.
     */
    public synchronized void setDirSize(int dirSizeKb) {
        mDirSize = dirSizeKb * 1024L;
    }

    public synchronized void setOnSaveListener(CRHelper.OnCheckHasSendListener listener) {
        mListener = listener;
    }

    public void saveErrorFromJS(JSONObject log) {
        save(log.toString());
    }

    public void saveErrorFromJS(String info) {
        save(info);
    }

    public void saveErrorWithNative(String info) {
        JSONObject log = new JSONObject();
        try {
            log.put("native_key", "native");
            log.put("native_value", info);
        } catch (JSONException e) {
            return;
        }
        save(log.toString());
    }

    /**
     * Cuts the current file now, so what it holds can be sent.
     */
    public void saveForce() {
        boolean cut;
        synchronized (this) {
            cut = cutCurrent();
        }
        notifyListener(cut);
    }

    public synchronized boolean hasCanSendFile() {
        return sendableFiles().length > 0;
    }

    /**
     * The logs of the oldest cut file, null when none waits.
     */
    public synchronized JSONArray getJsonLogs() {
        File[] files = sendableFiles();
        if (files.length == 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(files[0]), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty()) continue;
                try {
                    array.put(new JSONObject(line));
                } catch (JSONException e) {
                    array.put(line);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read " + files[0], e);
            return null;
        } finally {
            closeQuietly(reader);
        }
        return array;
    }

    /**
     * Deletes the count oldest cut files (after they were sent).
     */
    public synchronized void clear(int count) {
        File[] files = sendableFiles();
        for (int i = 0; i < count && i < files.length; i++) {
            files[i].delete();
        }
    }

    private void save(String line) {
        if (line == null) {
            return;
        }
        boolean cut = false;
        synchronized (this) {
            File dir = dir();
            if (dirLength(dir) >= mDirSize) {
                if (mCrType == CRHelper.CRType.SIZE) {
                    Log.d(TAG, "store full, log dropped");
                    return;
                }
                File[] files = sendableFiles();
                for (int i = 0; i < files.length && dirLength(dir) >= mDirSize; i++) {
                    files[i].delete();
                }
            }
            File current = new File(dir, CURRENT);
            Writer writer = null;
            try {
                writer = new OutputStreamWriter(new FileOutputStream(current, true), StandardCharsets.UTF_8);
                writer.write(line.replace('\n', ' '));
                writer.write('\n');
            } catch (IOException e) {
                Log.e(TAG, "write log", e);
            } finally {
                closeQuietly(writer);
            }
            if (current.length() >= FILE_SIZE) {
                cut = cutCurrent();
            }
        }
        notifyListener(cut);
    }

    private boolean cutCurrent() {
        File current = new File(dir(), CURRENT);
        if (!current.exists() || current.length() == 0) {
            return false;
        }
        return current.renameTo(new File(dir(), String.valueOf(nextCutName())));
    }

    private long nextCutName() {
        long name = System.currentTimeMillis();
        File[] files = sendableFiles();
        if (files.length > 0) {
            name = Math.max(name, Long.parseLong(files[files.length - 1].getName()) + 1);
        }
        return name;
    }

    private void notifyListener(boolean cut) {
        CRHelper.OnCheckHasSendListener listener = mListener;
        if (cut && listener != null) {
            listener.onHasSendFile(DIR);
        }
    }

    private File[] sendableFiles() {
        File[] files = dir().listFiles();
        if (files == null) {
            return new File[0];
        }
        File[] cut = Arrays.stream(files).filter(f -> f.isFile() && f.getName().matches("\\d+")).toArray(File[]::new);
        Arrays.sort(cut, Comparator.comparingLong(f -> Long.parseLong(f.getName())));
        return cut;
    }

    private static long dirLength(File dir) {
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) total += f.length();
        }
        return total;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
