/*
 * At application creation, optionally lays out preview folders and records them in
 * FilePreviewConfig, and always deletes an older preview directory. Both jobs are submitted to the
 * single-thread pool in that order. sEnableFilePreviewConfig must be true before init runs, or no
 * directories or database path are configured.
 */
package com.evsafen.sdk.preview;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.evsafen.sdk.preview.utils.FilePreviewUtil;
import com.evsafen.sdk.utils.FileUtil;
import com.evsafen.sdk.utils.ThreadPoolUtil;
import com.evsafen.standardwormpex.application.OnApplicationCreate;

import java.io.File;

public class FilePreviewHelper {

  private static final String TAG = "FilePreviewHelper";

  public static boolean sEnableFilePreviewConfig;

  @OnApplicationCreate
  public static void init(final Application application) {
    Log.d(TAG, "init");
    if (sEnableFilePreviewConfig) {
      ThreadPoolUtil.getSingleThreadPool().submit(new Runnable() {
        @Override
        public void run() {
          FilePreviewConfig.getInstance().setFileNameDir("");
          // Three subfolders, originFile, previewFile and db, are created under this root. Each
          // path comes back with a trailing separator.
          String rootPath = FilePreviewUtil.getDefaultPreviewFilePath(application, "office-file");
          Log.d(TAG, "rootPath:" + rootPath);
          String sourcePdf = createFolder(rootPath, "originFile");
          String targetHtml = createFolder(rootPath, "previewFile");
          String dbPath = createFolder(rootPath, "db");

          FilePreviewConfig.getInstance().setTargetFileDir(targetHtml);
          FilePreviewConfig.getInstance().setSourceDir(sourcePdf);
          // dbPath already ends with a separator, so the result is the db folder followed by
          // "default_preview.db".
          FilePreviewConfig.getInstance()
              .setFilePreviewDatabasePath(String.format("%s%s_preview.db", dbPath, "default"));
        }
      });
    }
    ThreadPoolUtil.getSingleThreadPool().submit(new Runnable() {
      @Override
      public void run() {
        deleteOldFile(application, "OfficeFile");
      }
    });

  }

  private static void deleteOldFile(Context context, String oldDir) {
    try {
      String path = FilePreviewUtil.getPreviewFilePath(context, oldDir);
      File oldFile = new File(path);
      FileUtil.deleteFileRecursive(oldFile);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns the folder's absolute path with a trailing separator. The same path is returned
   * whether the folder already existed or mkdirs was just called.
   */
  public static String createFolder(String parentDirPath, String folderName) {
    File file = new File(parentDirPath + File.separator + folderName);
    if (file.exists()) {
      return file.getAbsolutePath() + File.separator;
    }
    file.mkdirs();
    return file.getAbsolutePath() + File.separator;
  }
}
