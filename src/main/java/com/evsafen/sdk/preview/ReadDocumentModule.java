/*
 * React Native module that opens document previews. readDocument builds a default bean from a URL.
 * readDocumentByParam builds the bean from a map, checks it, then stamps it with a timestamp and a
 * sign. Both map the URL to a cached local path, the MD5 of the URL plus its suffix under the
 * configured source directory, and pass it to FilePreviewUtil.startPreview with the promise.
 * Invalid input is rejected here with code "-101".
 */
package com.evsafen.sdk.preview;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.evsafen.sdk.preview.bean.PreviewConverBean;
import com.evsafen.sdk.preview.utils.FilePreviewUtil;
import com.evsafen.sdk.utils.MD5Util;

import java.io.File;
import java.util.Map;

public class ReadDocumentModule extends ReactContextBaseJavaModule {

  private static final String TAG = "ReadDocumentModule";

  public ReadDocumentModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "ReadDocumentModule";
  }

  @Override
  public void initialize() {
  }

  @ReactMethod
  public void readDocument(String url, Promise promise) {

    PreviewConverBean previewConverBean = FilePreviewUtil.createDefaultBean(url);
    newReadDocument(url, previewConverBean, promise);

  }

  @ReactMethod
  public void readDocumentByParam(ReadableMap readableMap, Promise promise) {
    // url \u53c2\u6570 \u662f\u5fc5\u987b\u7684
    PreviewConverBean previewConverBean = new PreviewConverBean();
    // Gathers the fields that feed the sign. The key itself is not added and is passed to the sign
    // function separately.
    Map<String, String> signMap = MapBuilder.of();
    if (readableMap.hasKey("fileUrl")) {
      String fileUrl = readableMap.getString("fileUrl");
      previewConverBean.setFileUrl(fileUrl);
      signMap.put("fileUrl", fileUrl);
    } else {
      promise.reject("-101", "url\u53c2\u6570\u5f02\u5e38");
      return;
    }

    if (readableMap.hasKey("param")) {
      String param = readableMap.getString("param");
      previewConverBean.setParam(param);
      signMap.put("param", param);
    }

    // code \u548c key \u53c2\u6570\u4e3a\u53ef\u9009\u53c2\u6570, \u4f46\u662f\u5fc5\u987b\u540c\u65f6\u8bbe\u7f6e;
    if (readableMap.hasKey("bizCode") && readableMap.hasKey("key")) {
      String bizCode = readableMap.getString("bizCode");
      String key = readableMap.getString("key");
      previewConverBean.setBizCode(bizCode);
      previewConverBean.setKey(key);
      signMap.put("bizCode", bizCode);
    } else if (readableMap.hasKey("bizCode") || readableMap.hasKey("key")) {
      promise.reject("-101", "code\u3001key\u53c2\u6570\u5f02\u5e38");
      return;
    }

    previewConverBean.setTimestamp(System.currentTimeMillis());
    signMap.put("timestamp", String.valueOf(previewConverBean.getTimestamp()));

    // Without a bizCode the sign is computed with "default" in its place.
    if (signMap.get("bizCode") == null) {
      signMap.put("bizCode", "default");
    }
    String sign = FilePreviewUtil.getFilePreviewSign(signMap, previewConverBean.getKey());
    previewConverBean.setSign(sign);

    String fileUrl = previewConverBean.getFileUrl();
    String suf = getSuffix(fileUrl);
    String filePath;
    // A caller-supplied filePath is used only if that file already exists. Otherwise the hashed
    // cache path is used.
    if (readableMap.hasKey("filePath")) {
      filePath = readableMap.getString("filePath");
      if (!new File(filePath).exists()) {
        filePath = getFilePath(fileUrl, suf);
      }
    } else {
      filePath = getFilePath(fileUrl, suf);
    }

    FilePreviewUtil.startPreview(filePath, suf, previewConverBean, promise);
  }

  private void newReadDocument(String url, PreviewConverBean previewConverBean, Promise promise) {
    // A null or empty URL is rejected before any path is derived.
    if (!TextUtils.isEmpty(url)) {
      String suffix = getSuffix(url);
      String filePath = getFilePath(url, suffix);
      FilePreviewUtil.startPreview(filePath, suffix, previewConverBean, promise);
    } else {
      promise.reject("-101", "url \u53c2\u6570\u5f02\u5e38");
    }
  }

  private String getFilePath(String url, String suffix) {
    String sourceDir = FilePreviewConfig.getInstance().getSourceDir();
    if (TextUtils.isEmpty(suffix)) {
      return sourceDir + MD5Util.MD5(url);
    }
    return sourceDir + MD5Util.MD5(url) + "." + suffix;
  }

  private String getSuffix(String url) {
    int start = url.lastIndexOf('.');
    if (start > -1) {
      String sub = url.substring(start + 1);
      if (!sub.contains(File.separator)) {
        return sub;
      }
    }
    return "";
  }
}
