/*
 * Describes one document preview: source and target paths, URL, file type, local path, menu names,
 * an encryption flag and a conversion bean. Instances are put together with the nested builder,
 * and show starts FilePreviewActivity with an intent built from the instance.
 */
package com.evsafen.sdk.preview;

import android.content.Context;
import android.content.Intent;

import com.evsafen.sdk.preview.activity.FilePreviewActivity;
import com.evsafen.sdk.preview.bean.BaseResult;
import com.evsafen.sdk.preview.bean.PreviewConverBean;

import java.util.ArrayList;

public class FilePreviewControl extends BaseResult {

  /**
   * Fixed version id for Java serialization of this object.
   */
  private static final long serialVersionUID = 1485197355674768771L;

  public void show(Context context) {
    Intent intent = FilePreviewActivity.getJumpIntent(this);
    // FLAG_ACTIVITY_NEW_TASK lets show work with a non-Activity context such as the application.
    // Android refuses such a start without the flag.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private String sourceFilePath;

  private String targeFilePath;

  private String url;

  private String fileType;

  private String filePath;

  /**
   * Never null on an instance made by build. Calling setMenuList(null) afterwards can still make
   * it null.
   */
  private ArrayList<String> mMenuList;

  private boolean encryption;

  private PreviewConverBean mPreviewConverBean;

  public String getSourceFilePath() {
    return sourceFilePath;
  }

  public void setSourceFilePath(String sourceFilePath) {
    this.sourceFilePath = sourceFilePath;
  }

  public String getTargeFilePath() {
    return targeFilePath;
  }

  public void setTargeFilePath(String targeFilePath) {
    this.targeFilePath = targeFilePath;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getFileType() {
    return fileType;
  }

  public void setFileType(String fileType) {
    this.fileType = fileType;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public ArrayList<String> getMenuList() {
    return mMenuList;
  }

  public void setMenuList(ArrayList<String> mMenuList) {
    this.mMenuList = mMenuList;
  }

  public boolean isEncryption() {
    return encryption;
  }

  public void setEncryption(boolean encryption) {
    this.encryption = encryption;
  }

  public PreviewConverBean getPreviewConverBean() {
    return mPreviewConverBean;
  }

  public void setPreviewConverBean(PreviewConverBean previewConverBean) {
    this.mPreviewConverBean = previewConverBean;
  }

  @Override
  public String toString() {
    return "FilePreviewControl{" +
        "sourceFilePath='" + sourceFilePath + '\'' +
        ", targeFilePath='" + targeFilePath + '\'' +
        ", url='" + url + '\'' +
        ", fileType='" + fileType + '\'' +
        ", filePath='" + filePath + '\'' +
        ", mMenuList=" + mMenuList +
        ", encryption=" + encryption +
        ", mPreviewConverBean=" + mPreviewConverBean +
        '}';
  }

  /**
   * Collects values and copies them into a new FilePreviewControl on each build. The menu list
   * object passed in is handed over as is, not copied.
   */
  public static final class FilePreviewControlBuilder {
    private String sourceFilePath;
    private String targeFilePath;
    private String url;
    private String fileType;
    private String filePath;
    private ArrayList<String> mMenuList;
    private boolean encryption;
    private PreviewConverBean mPreviewConverBean;

    private FilePreviewControlBuilder() {
    }

    /**
     * Static entry point, because the constructor is private.
     */
    public static FilePreviewControlBuilder aFilePreviewControl() {
      return new FilePreviewControlBuilder();
    }

    public FilePreviewControlBuilder withSourceFilePath(String sourceFilePath) {
      this.sourceFilePath = sourceFilePath;
      return this;
    }

    public FilePreviewControlBuilder withTargeFilePath(String targeFilePath) {
      this.targeFilePath = targeFilePath;
      return this;
    }

    public FilePreviewControlBuilder withUrl(String url) {
      this.url = url;
      return this;
    }

    public FilePreviewControlBuilder withFileType(String fileType) {
      this.fileType = fileType;
      return this;
    }

    public FilePreviewControlBuilder withFilePath(String filePath) {
      this.filePath = filePath;
      return this;
    }

    public FilePreviewControlBuilder withMenuList(ArrayList<String> menuList) {
      this.mMenuList = menuList;
      return this;
    }

    /**
     * The encryption flag and the conversion bean are always set together here.
     */
    public FilePreviewControlBuilder withEncryption(boolean encryption,
        PreviewConverBean previewConverBean) {
      this.encryption = encryption;
      this.mPreviewConverBean = previewConverBean;
      return this;
    }

    public FilePreviewControl build() {
      FilePreviewControl control = new FilePreviewControl();
      control.setUrl(url);
      control.setSourceFilePath(sourceFilePath);
      control.setTargeFilePath(targeFilePath);
      control.setFilePath(filePath);
      control.setFileType(fileType);
      control.setEncryption(encryption);
      control.setPreviewConverBean(mPreviewConverBean);
      // A missing menu list becomes an empty list, so consumers of a built control need no null
      // check.
      if (mMenuList == null) {
        control.setMenuList(new ArrayList<String>());
      } else {
        control.setMenuList(mMenuList);
      }
      return control;
    }
  }
}
