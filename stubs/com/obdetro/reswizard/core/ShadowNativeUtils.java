// Stand-in for libbzip2-lib, the native patcher behind NativeUtils: a Robolectric shadow of
// patchPackage. It builds the new package from the loaded one and a feature patch: every file under
// patchMergeDir (the loaded package, unpacked), with the entries of the patch zip
// (patchFeaturePack: the files added or changed, by their path in the package) written over them,
// is zipped into destZipPack. The answer is null on success, otherwise what went wrong (and no
// destZipPack is left).
package com.obdetro.reswizard.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@Implements(NativeUtils.class)
public class ShadowNativeUtils {

    @Implementation
    protected static String patchPackage(String patchFeaturePack, String patchMergeDir, String destZipPack) {
        if (patchFeaturePack == null || patchMergeDir == null || destZipPack == null) {
            return "missing argument";
        }
        File patch = new File(patchFeaturePack);
        File base = new File(patchMergeDir);
        File dest = new File(destZipPack);
        if (!patch.isFile()) {
            return "no patch file " + patchFeaturePack;
        }
        if (!base.isDirectory()) {
            return "no package directory " + patchMergeDir;
        }
        try (ZipFile patchZip = new ZipFile(patch);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest))) {
            Set<String> patched = new LinkedHashSet<>();
            Enumeration<? extends ZipEntry> entries = patchZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || name.startsWith("/") || name.contains("..")) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = patchZip.getInputStream(entry)) {
                    copy(in, out);
                }
                out.closeEntry();
                patched.add(name);
            }
            addDirectory(base, "", patched, out);
        } catch (IOException e) {
            dest.delete();
            return String.valueOf(e.getMessage());
        }
        return null;
    }

    /** Adds the files of dir that the patch does not replace, by their path under the package root. */
    private static void addDirectory(File dir, String prefix, Set<String> patched, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                addDirectory(file, name + "/", patched, out);
            } else if (!patched.contains(name)) {
                out.putNextEntry(new ZipEntry(name));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, out);
                }
                out.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
