/*
 * Declares the callbacks a file preview screen offers: progress, name, hint, status and toast
 * text, rendering a downloaded PDF or HTML file, switching to online preview, and closing.
 */
package com.evsafen.sdk.preview.activity;

import android.content.Intent;

import io.reactivex.disposables.Disposable;

import java.io.File;

public interface IFilePreviewView {

    void setProgressNumber(int number);

    void showFileName(String name);

    void showHint(String hint);

    void showPDFFromFile(File file, String defaultPage);

    void showHTML(File file);

    void closeActivity(String name);

    void showOnlinePreview();

    void showToast(String toast);

    void showStatusText(String text);

    void addDispoable(Disposable dispoable);
    //隐藏进度条
    void dismissProgress();

    void requestFail();

    void startActivity(Intent intent);
}
