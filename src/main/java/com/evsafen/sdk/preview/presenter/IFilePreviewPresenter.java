/*
 * Contract for the presenter behind a file preview screen: it receives a FilePreviewControl
 * through initPreview, reports the local file, the original and online URLs and the menu entries,
 * and handles menu taps, opening in another app and teardown.
 */
package com.evsafen.sdk.preview.presenter;

import com.evsafen.sdk.preview.FilePreviewControl;

import java.io.File;
import java.util.ArrayList;

public interface IFilePreviewPresenter {
    /**
     * 开始打开其他app查看
     */
    void startOpenOtherApp();

    /**
     * 获取文件本地存储的路径
     */
    File getSourceFile();

    /**
     * 获取菜单中的内容
     */
    ArrayList<String> getMenuList();

    /**
     * 是否可以在线展示
     */
    boolean canShowOnline();

    /**
     * 获取文件原本的url地址
     */
    String getFileUrl();

    /**
     * 获取转换成在线展示的文件url
     */
    String getOnlineUrl();


    /**
     * 初始化预览组件
     */
    void initPreview(FilePreviewControl control);


    /**
     * 点击了菜单,传递点击菜单的tag
     */
    void onclickNewMenu(String menu);

    /**
     * 销毁
     */
    void onDestroy();
}
