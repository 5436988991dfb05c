package com.obdetro.react.init;

import com.obdetro.reswizard.core.QPIOUtils;
import com.obdetro.reswizard.core.ResWizard;
import com.obdetro.reswizard.core.model.Package;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds a project's business bundle and reads it once ahead of the engine, on the package thread,
 * so the loader later finds it in the file cache.
 */
public class PreviewBundleLoader {
    public static final PreviewBundleLoader inst = new PreviewBundleLoader();
    public static final String BUNDLE_NAME = "index.android.bundle";

    private final Map<String, String> mBizPath = new ConcurrentHashMap<>();

    public void startReadBiz(final String projectId) {
        QPIOUtils.getIOHandler().post(new Runnable() {
            @Override
            public void run() {
                RNXMonitor.RNX.readBizStart(projectId);
                File bundle = bundleFile(projectId);
                if (bundle != null) {
                    try (InputStream in = new FileInputStream(bundle)) {
                        byte[] buffer = new byte[64 * 1024];
                        while (in.read(buffer) != -1) {
                            // read through only
                        }
                        mBizPath.put(projectId, bundle.getPath());
                    } catch (IOException e) {
                        mBizPath.remove(projectId);
                    }
                }
                RNXMonitor.RNX.readBizEnd(projectId);
            }
        });
    }

    /** The bundle file of the project's loaded package, or null when it has none. */
    public String getBizPath(String projectId) {
        String path = mBizPath.get(projectId);
        if (path != null && new File(path).exists()) {
            return path;
        }
        File bundle = bundleFile(projectId);
        return bundle != null ? bundle.getPath() : null;
    }

    private static File bundleFile(String projectId) {
        Package pack = ResWizard.getInstance().getLoadedPackage(projectId + "_android");
        if (pack == null || pack.path == null) {
            return null;
        }
        File bundle = new File(pack.path, BUNDLE_NAME);
        return bundle.isFile() ? bundle : null;
    }
}
