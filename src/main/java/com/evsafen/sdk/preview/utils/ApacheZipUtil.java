/*
 * Extracts each entry of a zip archive into a target directory. Entry names are read as GBK,
 * directories are created as needed, and each file's bytes are copied through a 1 KB buffer. Both
 * streams and the archive are closed in finally blocks, even when a copy fails.
 */
package com.evsafen.sdk.preview.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ApacheZipUtil {

  private static final String TAG = "ApacheZipUtil";

  /**
   * @param savePath 解压路径
   */
  public static void upZipFile(File zipFile, String savePath) throws Exception {
    ZipFile zfile = new ZipFile(zipFile, "GBK");//条目名按GBK编码读取
    try {
    Enumeration zList = zfile.getEntries();
    ZipEntry ze = null;
    // The canonical root keeps a trailing separator so that a sibling folder such as /data/out2
    // cannot pass the prefix test against /data/out.
    String saveRoot = new File(savePath).getCanonicalPath() + File.separator;
    while (zList.hasMoreElements()) {
      ze = (ZipEntry) zList.nextElement();
      String name = ze.getName();
      String outFilePath = savePath + "/" + name;
      // 跳过会解压到目标目录之外的条目
      if (!(new File(outFilePath).getCanonicalPath() + File.separator).startsWith(saveRoot)) {
        continue;
      }
      if (ze.isDirectory()) {
        Log.i(TAG,"正在创建解压目录 - " + name);
        File decompressDirFile = new File(outFilePath);
        if (!decompressDirFile.exists()) {
          decompressDirFile.mkdirs();
        }
        continue;
      }
      Log.i(TAG,"正在创建解压文件 - " + name);
      // The parent directory is cut at the last '/' of the built path. Because outFilePath always
      // contains the '/' added above, lastIndexOf never returns -1 here.
      String fileDir = outFilePath.substring(0, outFilePath.lastIndexOf("/"));
      File fileDirFile = new File(fileDir);
      if (!fileDirFile.exists()) {
        fileDirFile.mkdirs();
      }
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savePath + "/" + name));
      try {
        BufferedInputStream bis = new BufferedInputStream(zfile.getInputStream(ze));
        try {
          byte[] readContent = new byte[1024];
          int readCount = bis.read(readContent);
          while (readCount != -1) {
            bos.write(readContent, 0, readCount);
            readCount = bis.read(readContent);
          }
        } finally {
          bis.close();
        }
      } finally {
        bos.close();
      }
    }
    } finally {
      zfile.close();
    }
    Log.i(TAG,String.format("savePath: %s",savePath));
  }
}
