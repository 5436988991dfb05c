/*
 * Process-wide singleton that holds file-preview settings: the request object, the source and
 * target directories, a file-name directory, an encryption flag, named menu callbacks and the
 * preview database path. FilePreviewHelper fills the directories and the database path at startup,
 * and other preview code reads them later.
 */
package com.evsafen.sdk.preview;

import com.evsafen.sdk.preview.model.request.CommonRequest;
import com.evsafen.sdk.preview.model.request.NotEncryptRequest;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class FilePreviewConfig {
  private static final FilePreviewConfig ourInstance;

  static {
    ourInstance = new FilePreviewConfig();
  }

  public static FilePreviewConfig getInstance() {
    return ourInstance;
  }

  private FilePreviewConfig() {
  }

  /**
   * Holds a NotEncryptRequest until setRequest replaces it.
   */
  private CommonRequest mCommonRequest = new NotEncryptRequest();

  private String sourceDir;
  private String targeFileDir;
  /**
   * Starts as an empty string, not null, so getFileName never returns null unless setFileNameDir
   * is given null.
   */
  private String dirNameDir = "";
  private boolean encrypt;
  /**
   * Keyed by menu name. Adding a second consumer under the same name replaces the first.
   */
  private Map<String, Consumer<FilePreviewControl>> menuListener = new HashMap<>(1);
  private String filePreviewDatabasePath;

  public void setRequest(CommonRequest request) {
    this.mCommonRequest = request;
  }

  public CommonRequest getCommonRequest() {
    // Returns whatever getRequest() produces on the stored object, not the stored object itself.
    return this.mCommonRequest.getRequest();
  }

  public void setFileNameDir(String dir) {
    this.dirNameDir = dir;
  }

  public void setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }

  public String getFileName() {
    return this.dirNameDir;
  }

  public boolean isEncrypt() {
    return this.encrypt;
  }

  public String getSourceDir() {
    return this.sourceDir;
  }

  public void setSourceDir(String sourceDir) {
    this.sourceDir = sourceDir;
  }

  public String getTargetFileDir() {
    return this.targeFileDir;
  }

  public void setTargetFileDir(String targetFileDir) {
    this.targeFileDir = targetFileDir;
  }

  public void addMenu(String menuName, Consumer<FilePreviewControl> consumer) {
    menuListener.put(menuName, consumer);
  }

  /**
   * Returns the live map itself, so changes made through it change this config.
   */
  public Map<String, Consumer<FilePreviewControl>> getMenuListener() {
    return menuListener;
  }

  public String getFilePreviewDatabasePath() {
    return filePreviewDatabasePath;
  }

  public void setFilePreviewDatabasePath(String filePreviewDatabasePath) {
    this.filePreviewDatabasePath = filePreviewDatabasePath;
  }
}
