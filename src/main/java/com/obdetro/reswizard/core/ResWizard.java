package com.obdetro.reswizard.core;

import android.content.Context;
import android.text.TextUtils;

import com.obdetro.reswizard.core.model.Package;
import com.obdetro.reswizard.rxevent.EventConst;
import com.obdetro.reswizard.rxevent.FirstUpdateInfoProvider;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hot update of the offline packages (bundles). Loaded packages live unpacked in
 * files/reswizard/loaded/ID; an update is downloaded and unpacked into files/reswizard/prepared/ID
 * and takes the loaded one's place on replaceSinglePackage (at once when the package was not loaded
 * yet). All work runs on the QPIOUtils thread; progress goes to the observers and onto RxBus.
 */
public class ResWizard {
    private static final String TAG = "ResWizard";
    private static final String META_FILE = "packages.json";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final ResWizard INSTANCE = new ResWizard();

    private File mRoot;
    private final Map<String, Package> mLoaded = new HashMap<>();
    private final Map<String, Package> mPrepared = new HashMap<>();
    private final List<OnPackageUpdateObserver> mObservers = new ArrayList<>();
    private boolean mFirstRequestDone;

    public static ResWizard getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        mRoot = new File(context.getFilesDir(), "reswizard");
        mLoaded.clear();
        File meta = new File(mRoot, META_FILE);
        if (!meta.exists()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(readText(meta));
            for (int i = 0; i < array.length(); i++) {
                Package p = Package.fromJson(array.getJSONObject(i));
                if (p.packageId != null && p.path != null && new File(p.path).isDirectory()) {
                    mLoaded.put(p.packageId, p);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bad " + meta, e);
        }
    }

    public synchronized void addObserver(OnPackageUpdateObserver observer) {
        mObservers.add(observer);
    }

    public synchronized Package getLoadedPackage(String packageId) {
        return mLoaded.get(packageId);
    }

    /** The newest known state of the package: the prepared update, else the loaded one. */
    public synchronized Package getPackageInfo(String packageId) {
        Package prepared = mPrepared.get(packageId);
        return prepared != null ? prepared : mLoaded.get(packageId);
    }

    public synchronized Map<String, Package> getAllLoadedPackage() {
        return new HashMap<>(mLoaded);
    }

    /**
     * Puts the prepared update of the package in place of the loaded one. False when no update is
     * prepared or it cannot be moved.
     */
    public boolean replaceSinglePackage(String packageId) {
        List<OnPackageUpdateObserver> observers;
        Package prepared;
        boolean replaced;
        synchronized (this) {
            observers = new ArrayList<>(mObservers);
            prepared = mPrepared.remove(packageId);
            replaced = false;
            if (prepared != null && mRoot != null) {
                File target = new File(new File(mRoot, "loaded"), packageId);
                File old = new File(target.getPath() + ".old");
                deleteAll(old);
                target.renameTo(old);
                target.getParentFile().mkdirs();
                if (new File(prepared.path).renameTo(target)) {
                    prepared.path = target.getPath();
                    prepared.isLoaded = 1;
                    mLoaded.put(packageId, prepared);
                    saveMeta();
                    replaced = true;
                    deleteAll(old);
                } else {
                    old.renameTo(target);
                }
            }
        }
        for (OnPackageUpdateObserver observer : observers) {
            if (replaced) {
                observer.onPackageReplaceSuccess(prepared);
            } else if (prepared != null) {
                observer.onPackageNotReplace(prepared);
            }
        }
        return replaced;
    }

    /** Asks the update server at requestUrl for newer packages, on the package thread. */
    public void checkUpdate(final String requestUrl) {
        QPIOUtils.getIOHandler().post(new Runnable() {
            @Override
            public void run() {
                requestUpdate(requestUrl);
            }
        });
    }

    void requestUpdate(String requestUrl) {
        RxBus.inst().send(new RxEvent(EventConst.START_REQUEST_QP_INFOS));
        List<Package> updates = new ArrayList<>();
        List<Package> deletes = new ArrayList<>();
        String tips;
        try {
            if (TextUtils.isEmpty(requestUrl)) {
                throw new IOException("no update url");
            }
            JSONObject versions = new JSONObject();
            for (Package p : getAllLoadedPackage().values()) {
                versions.put(p.packageId, p.version);
            }
            Request request = new Request.Builder().url(requestUrl)
                    .post(RequestBody.create(MediaType.parse("application/json"), new JSONObject().put("packages", versions).toString()))
                    .build();
            JSONObject result;
            try (Response response = OkHttpClientProvider.getOkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("http " + response.code());
                }
                result = new JSONObject(response.body().string());
            }
            JSONArray array = result.optJSONArray("packages");
            for (int i = 0; array != null && i < array.length(); i++) {
                Package p = Package.fromJson(array.getJSONObject(i));
                Package loaded = getLoadedPackage(p.packageId);
                if (p.packageId != null && (loaded == null || loaded.version < p.version)) {
                    updates.add(p);
                }
            }
            JSONArray deleteArray = result.optJSONArray("deletePackages");
            for (int i = 0; deleteArray != null && i < deleteArray.length(); i++) {
                Package loaded = getLoadedPackage(deleteArray.getString(i));
                if (loaded != null) {
                    deletes.add(loaded);
                }
            }
            tips = result.optString("tips");
        } catch (Exception e) {
            Log.e(TAG, "update request failed", e);
            for (OnPackageUpdateObserver observer : observers()) {
                observer.onSendUpdateRequestFailure(String.valueOf(e.getMessage()));
            }
            RxBus.inst().send(new RxEvent(EventConst.REQUEST_QP_INFOS_FAILED, String.valueOf(e.getMessage())));
            finishRequest();
            return;
        }
        for (OnPackageUpdateObserver observer : observers()) {
            observer.onReceiveRequestInfo(updates, deletes, tips);
        }
        for (Package p : deletes) {
            removeLoaded(p.packageId);
        }
        if (updates.isEmpty()) {
            RxBus.inst().send(new RxEvent(EventConst.UPDATE_NO_QP));
            finishRequest();
            return;
        }
        List<Package> business = new ArrayList<>();
        for (Package p : updates) {
            if (p.packageId.endsWith("_android")) {
                business.add(p);
            }
        }
        List<Collection<Package>> data = new ArrayList<>();
        data.add(updates);
        data.add(business);
        RxBus.inst().send(new RxEvent(EventConst.SHOULD_UPDATE_QP, data));
        for (Package p : updates) {
            updatePackage(p);
        }
        finishRequest();
    }

    /**
     * Downloads and prepares one package. A package that is not loaded yet, or whose observers all
     * agree, replaces the loaded one right away.
     */
    void updatePackage(Package pack) {
        Package loaded = getLoadedPackage(pack.packageId);
        File work = new File(mRoot, "download");
        File prepared = new File(new File(mRoot, "prepared"), pack.packageId);
        work.mkdirs();
        File download = new File(work, pack.packageId + "-" + pack.version);
        try {
            downloadTo(pack, download);
            if (!TextUtils.isEmpty(pack.md5) && !pack.md5.equalsIgnoreCase(fileMd5(download))) {
                throw new IOException("md5 mismatch");
            }
            for (OnPackageUpdateObserver observer : observers()) {
                observer.onDownloadSuccess(pack);
            }
        } catch (Exception e) {
            download.delete();
            Log.e(TAG, "download " + pack + " failed", e);
            for (OnPackageUpdateObserver observer : observers()) {
                observer.onDownloadFailure(pack, String.valueOf(e.getMessage()));
            }
            return;
        }
        try {
            File zip = download;
            if (pack.patchBaseVersion >= 0) {
                if (loaded == null || loaded.version != pack.patchBaseVersion) {
                    throw new IOException("patch base " + pack.patchBaseVersion + " not loaded");
                }
                zip = new File(work, pack.packageId + "-" + pack.version + ".zip");
                String error = NativeUtils.patchPackage(download.getPath(), loaded.path, zip.getPath());
                if (!TextUtils.isEmpty(error) || !zip.exists()) {
                    throw new IOException("patch failed: " + error);
                }
            }
            synchronized (this) {
                mPrepared.remove(pack.packageId);
            }
            deleteAll(prepared);
            unzip(zip, prepared);
            zip.delete();
            download.delete();
            pack.path = prepared.getPath();
            pack.isLoaded = 0;
            synchronized (this) {
                mPrepared.put(pack.packageId, pack);
            }
        } catch (Exception e) {
            deleteAll(prepared);
            download.delete();
            Log.e(TAG, "prepare " + pack + " failed", e);
            for (OnPackageUpdateObserver observer : observers()) {
                observer.onPrepareFailure(pack);
            }
            return;
        }
        for (OnPackageUpdateObserver observer : observers()) {
            observer.onPrepareSuccess(pack);
        }
        List<Package> data = new ArrayList<>();
        data.add(pack);
        RxBus.inst().send(new RxEvent(EventConst.PREPARE_QP_SUCCESS, data));
        boolean immediately = true;
        for (OnPackageUpdateObserver observer : observers()) {
            immediately &= observer.onPackageUpdateImmediately(pack, loaded);
        }
        if (loaded == null || immediately) {
            replaceSinglePackage(pack.packageId);
        }
    }

    private void downloadTo(Package pack, File file) throws IOException {
        Request request = new Request.Builder().url(pack.url).build();
        try (Response response = OkHttpClientProvider.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("http " + response.code());
            }
            long total = response.body().contentLength();
            long current = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    for (OnPackageUpdateObserver observer : observers()) {
                        observer.onPackageUpdateProgress(pack, total, current);
                    }
                }
            }
        }
    }

    private void finishRequest() {
        RxBus.inst().send(new RxEvent(EventConst.REQUEST_FINISHED));
        if (!mFirstRequestDone) {
            mFirstRequestDone = true;
            FirstUpdateInfoProvider.getInstance().notifyFirstUpdateFinished();
        }
    }

    private synchronized void removeLoaded(String packageId) {
        Package p = mLoaded.remove(packageId);
        if (p != null) {
            deleteAll(new File(p.path));
            saveMeta();
        }
    }

    private synchronized List<OnPackageUpdateObserver> observers() {
        return new ArrayList<>(mObservers);
    }

    private void saveMeta() {
        JSONArray array = new JSONArray();
        for (Package p : mLoaded.values()) {
            array.put(p.toJson());
        }
        mRoot.mkdirs();
        File tmp = new File(mRoot, META_FILE + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(array.toString().getBytes(UTF8));
        } catch (IOException e) {
            Log.e(TAG, "cannot save packages", e);
            return;
        }
        tmp.renameTo(new File(mRoot, META_FILE));
    }

    static void unzip(File zip, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static String fileMd5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return new String(data, 0, off, UTF8);
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
