/*
 * Drives a file preview screen: it loads cached preview info for the file URL from SQLite, shows a
 * PDF or unpacked HTML preview already on disk, and otherwise asks the model for a converted
 * preview and downloads it. The source file is also downloaded when absent, and its download state
 * gates opening it in another app. Download results and progress arrive as RxBus events, matched
 * against mPreviewUrl or mFileUrl, and those events move the view forward. Most view updates are
 * posted to the main handler, and the subscriptions' disposables are handed to the view.
 */
package com.evsafen.sdk.preview.presenter;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.evsafen.sdk.preview.FilePreviewConfig;
import com.evsafen.sdk.preview.FilePreviewControl;
import com.evsafen.sdk.preview.activity.IFilePreviewView;
import com.evsafen.sdk.preview.bean.ConverStates;
import com.evsafen.sdk.preview.bean.FilePreviewBean;
import com.evsafen.sdk.preview.bean.FilePreviewInfo;
import com.evsafen.sdk.preview.bean.JsonResult;
import com.evsafen.sdk.preview.config.Constants;
import com.evsafen.sdk.preview.model.FilePreviewModel;
import com.evsafen.sdk.preview.model.IFilePreviewModel;
import com.evsafen.sdk.preview.utils.ApacheZipUtil;
import com.evsafen.sdk.preview.utils.OpenFileUtils;
import com.evsafen.sdk.preview.utils.db.FilePreviewSqliteManger;
import com.evsafen.sdk.rxbus.RxBus;
import com.evsafen.sdk.rxbus.RxEvent;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.MD5Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilePreviewPresenter implements IFilePreviewPresenter {
    /**
     * Source download states checked by startOpenOtherApp: 0 downloaded, 1 still downloading (the
     * initial value), -1 failed.
     */
    private static final int SOURCE_FILE_SUCC = 0;
    private static final int SOURCE_FILE_ING = 1;
    private static final int SOURCE_FILE_FAIL = -1;
    /**
     * presenter 管理windows对象的控制权
     */
    private IFilePreviewView mIFilePreviewView;
    private IFilePreviewModel mIFilePreviewModel;
    /**
     * Caches FilePreviewInfo rows queried by file URL; it is closed in onDestroy.
     */
    private FilePreviewSqliteManger mFilePreviewSqliteManger;


    /**
     * 用户开发者传过来的对象
     */
    private FilePreviewControl mFilePreviewControl;

    /**
     * 文件信息代理类，缓存处理
     */
    private FilePreviewInfo mFilePreviewInfo = new FilePreviewInfo();

    /**
     * URL of the source file; FILE_COMPLETE and FILE_PROGRESS events are matched against it.
     */
    private String mFileUrl;
    /**
     * 文件路径
     */
    private String mFilePath;
    /**
     * 文件类型
     */
    private String mType;
    /**
     * URL whose preview download events are accepted: the source URL for pdf files, otherwise the
     * converted target returned by the server.
     */
    private String mPreviewUrl;

    private static final String TAG = "FilePreviewPresenter";
    private static final String FILE_SP = "file_sp";

    /**
     * Stays downloading until checkSourceFile or a FILE_COMPLETE event changes it; mSourceProgress
     * keeps the last reported progress for the toast.
     */
    private int mSourceFileStatus = SOURCE_FILE_ING;
    private int mSourceProgress = 0;


    /**
     * Subscribes to RxBus download events at construction, so the view must already accept
     * disposables here.
     */
    public FilePreviewPresenter(IFilePreviewView iFilePreviewWindow) {
        this.mIFilePreviewView = iFilePreviewWindow;
        mIFilePreviewModel = new FilePreviewModel();

        mFilePreviewSqliteManger = new FilePreviewSqliteManger(ApplicationUtil.getApplication());
        initRxBus();
    }


    @Override
    public void initPreview(FilePreviewControl filePreviewControl) {
        // The getters and startOpenOtherApp rely on the control and paths set here.
        this.mFilePreviewControl = filePreviewControl;
        //设置 url type 以及视图
        this.mFileUrl = filePreviewControl.getUrl();
        this.mFilePath = filePreviewControl.getFilePath();
        this.mType = filePreviewControl.getFileType();

        //取出数据库该文件对应的信息
        List<FilePreviewInfo> list = mFilePreviewSqliteManger.query(mFileUrl);
        // A cached row replaces the default info, so its preview path and online status are
        // reused; the URL and path are then overwritten with the current values.
        if (list.size() != 0) {
            mFilePreviewInfo = list.get(0);
            showOnline(mFilePreviewInfo.getOnlinePreviewStatus() == FilePreviewInfo.ONLINE_STATUS_YES);
        }
        mFilePreviewInfo.setFileUrl(mFileUrl);
        mFilePreviewInfo.setFilePath(mFilePath);


        // For pdf the source file itself is the preview, so mPreviewUrl is the source URL and no
        // conversion is requested; until the file exists a loading text shows and the
        // FILE_COMPLETE event later calls showPreview. Other types try a preview on disk first and
        // ask the server only when none is found.
        switch (mType) {
            case "pdf":
                mPreviewUrl = mFilePreviewInfo.getFileUrl();//整个文件预览
                mFilePreviewInfo.setPreviewFilePath(mFilePath);
                boolean success = showPreview();//预览文件正常显示
                if (!success) {
                    setStatusView("正在加载文件，请稍后");
                }
                break;
            default:
                boolean preview = showPreview();
                if (!preview) {
                    requestPreviewFileFormat();//获取预览文件格式
                }
                break;
        }
        // Runs after either branch, so the source download is started whatever the preview state.
        mIFilePreviewView.showFileName(new File(mFilePath).getName());
        checkSourceFile();
    }

    private void checkSourceFile() {
        // A missing source file starts a download, passing the MD5 of the URL; an existing one is
        // marked ready at once.
        if (!new File(mFilePath).exists()) {
            mSourceFileStatus = SOURCE_FILE_ING;
            mIFilePreviewModel.downloadSourceFile(MD5Util.MD5(mFileUrl), mFileUrl, mFilePath);
        } else {
            mSourceFileStatus = SOURCE_FILE_SUCC;
        }
    }

    /**
     * 加载pdf
     */
    private boolean pdfPreview() {

        // Only the existence of the stored path is checked; for pdf type it is the source file
        // path.
        if (new File(mFilePreviewInfo.getPreviewFilePath()).exists()) {
            showPDFPreview();
            return true;
        }
        return false;
    }

    /**
     * 加载html
     */
    private boolean htmlPreview() {
        // The unpacked preview lives in a folder named by the URL's MD5 under the target
        // directory, beside the zip of the same name plus .zip, e.g. dir/ and hash h give folder
        // dir/h and zip dir/h.zip.
        final File packFolder = new File(mFilePreviewControl.getTargeFilePath() + MD5Util.MD5(mFileUrl));
        if (packFolder.exists() && packFolder.isDirectory()) {
            showHTMLPreview(packFolder);
            return true;
        }
        final File previewFile = new File(mFilePreviewInfo.getPreviewFilePath());
        if (previewFile.exists()) {
            // Unzipping is posted to the handler from getShadowHandler and the method returns true
            // at once; the zip is deleted after extraction so later calls take the folder branch,
            // and any error is reported through requestFail.
            HandlerProvider.getShadowHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApacheZipUtil.upZipFile(previewFile, packFolder.getAbsolutePath());
                        previewFile.delete();
                        showHTMLPreview(packFolder);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        requestFail();
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 显示内容
     */
    private boolean showPreview() {
        // The preview kind is chosen by the extension of the stored preview path: .zip goes to
        // HTML, .pdf to PDF, and no path or any other extension returns false.
        if (TextUtils.isEmpty(mFilePreviewInfo.getPreviewFilePath())) {
            return false;
        }
        if (mFilePreviewInfo.getPreviewFilePath().endsWith(".zip")) {
            return htmlPreview();
        } else if (mFilePreviewInfo.getPreviewFilePath().endsWith(".pdf")) {
            return pdfPreview();
        }
        return false;
    }

    /**
     * 获取预览文件格式
     */
    private void requestPreviewFileFormat() {
        // After a waiting text, the model reports status text through the first consumer, where
        // null means failure, and the parsed response through the second.
        setStatusView("尝试加载预览文件，请稍后");
        mIFilePreviewModel.requestDownloadPreviewFileByRetry(mFilePreviewControl, new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (s != null) {
                    setStatusView(s);
                } else {
                    requestFail();
                }
            }
        }, new Consumer<JsonResult<FilePreviewBean>>() {
            @Override
            public void accept(JsonResult<FilePreviewBean> jsonResult) throws Exception {
                // A response without data is ignored, leaving the status text shown and nothing
                // saved.
                if (jsonResult.data == null) {
                    return;
                }
                FilePreviewBean fileBean = jsonResult.data;

                mFilePreviewInfo.setOnlinePreviewStatus(fileBean.isViewOnlineSupport() ? FilePreviewInfo.ONLINE_STATUS_YES : FilePreviewInfo.ONLINE_STATUS_NO);
                mFilePreviewInfo.setOnlinePreviewUrl(fileBean.getViewOnlineUrl());

                // On success mPreviewUrl becomes the target URL so its FILE_PREVIEW_COMPLETE event
                // passes the filter, and the target is downloaded to a path built from the URL's
                // MD5 ending .zip for html or .pdf for pdf; any other format is saved but nothing
                // is downloaded.
                if (fileBean.getConvertStatus() == ConverStates.SUCC.getStatus()) {
                    //转换成功
                    mPreviewUrl = fileBean.getTarget();
                    mFilePreviewInfo.setPreviewFormat(fileBean.getTargetFormat());
                    switch (fileBean.getTargetFormat()) {
                        case "html":
                            mFilePreviewInfo.setPreviewFilePath
                                    (mFilePreviewControl.getTargeFilePath() + MD5Util.MD5(mFilePreviewInfo.getFileUrl()) + ".zip");
                            mIFilePreviewModel.downloadPreviewFile(mFilePreviewInfo.getFileUrl(), fileBean.getTarget(), mFilePreviewInfo.getPreviewFilePath());
                            break;
                        case "pdf":
                            mFilePreviewInfo.setPreviewFilePath
                                    (mFilePreviewControl.getTargeFilePath() + MD5Util.MD5(mFilePreviewInfo.getFileUrl()) + ".pdf");
                            mIFilePreviewModel.downloadPreviewFile(mFilePreviewInfo.getFileUrl(), fileBean.getTarget(), mFilePreviewInfo.getPreviewFilePath());
                            break;
                    }
                    //转换中 或者 转换失败全部用统一错误提示
                }
                // Statuses OTHER and FIAL offer online preview when supported and report failure;
                // any other status only saves the info.
                if (fileBean.getConvertStatus() == ConverStates.OTHER.getStatus() || fileBean.getConvertStatus() == ConverStates.FIAL.getStatus()) {
                    showOnline(fileBean.isViewOnlineSupport());
                    requestFail();
                }
                // Saved for every response with data, so the next initPreview can reuse the
                // preview path and online flags.
                mFilePreviewSqliteManger.updateORInsert(mFilePreviewInfo);
            }
        });
    }

    /**
     * 展示用户是否可以用在线模式
     */
    private void showOnline(final boolean show) {
        // Posted to the main handler so the view is called there whatever thread the caller is on;
        // false shows nothing and does not hide an earlier online option.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mIFilePreviewView.showOnlinePreview();
                }
            }
        });

    }

    /**
     * 请求错误
     */
    private void requestFail() {
        Log.e(TAG, "request fail");
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mIFilePreviewView.requestFail();
            }
        });

    }

    private void setStatusView(final String text) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mIFilePreviewView.showStatusText(text);
            }
        });

    }

    /**
     * Shows a hint rather than status text; the download event handlers use it for network
     * failures.
     */
    private void setHintView(final String text) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mIFilePreviewView.showHint(text);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Stops pending model responses, then closes the database manager that the response
        // callback writes to.
        mIFilePreviewModel.stopResponse();
        mFilePreviewSqliteManger.close();
    }

    @Override
    public File getSourceFile() {
        return new File(mFilePath);
    }

    @Override
    public void startOpenOtherApp() {
        File file = getSourceFile();
        // Opening is refused while downloading or after a failed download; e.g. progress 42 gives
        // a toast ending in (42).
        if (mSourceFileStatus == SOURCE_FILE_ING) {
            mIFilePreviewView.showToast(String.format("正在下载文件，请稍等（%s）", String.valueOf(mSourceProgress)));
            return;
        }
        if (mSourceFileStatus == SOURCE_FILE_FAIL) {
            mIFilePreviewView.showToast("文件加载失败，请重试");
            return;
        }
        String type = OpenFileUtils.getFileType(mFilePath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri fileUri;
        // From API 24 a FileProvider content URI with authority packageName + ".provider" and a
        // read grant is used; older versions pass the plain file URI.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//赋予权限，对方app可能需要这个权限打开.
            fileUri = FileProvider.getUriForFile(ApplicationUtil.getApplication(), ApplicationUtil.getApplication().getPackageName() + ".provider", file);//在AndroidManifest中的android:authorities值
        } else {
            fileUri = Uri.fromFile(file);
        }

        intent.setDataAndType(fileUri, type);
        List<ResolveInfo> resolveInfoList = ApplicationUtil.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // With no matching activity a toast is shown, and the chooser is started in either case.
        if (resolveInfoList.size() <= 0) {
            mIFilePreviewView.showToast("没有支持打开的应用");
        }
        mIFilePreviewView.startActivity(Intent.createChooser(intent, "指定打开应用"));
    }

    @Override
    public String getFileUrl() {
        return mFileUrl;
    }

    @Override
    public boolean canShowOnline() {
        // Reflects the cached row or the latest server response, whichever set it last.
        return mFilePreviewInfo.getOnlinePreviewStatus() == FilePreviewInfo.ONLINE_STATUS_YES;
    }

    @Override
    public String getOnlineUrl() {
        return mFilePreviewInfo.getOnlinePreviewUrl();
    }

    @Override
    public ArrayList<String> getMenuList() {
        return mFilePreviewControl.getMenuList();
    }

    @Override
    public void onclickNewMenu(String menu) {
        // The listener is looked up by menu text in the shared FilePreviewConfig map; a missing
        // entry does nothing, and any exception it throws is caught here and not passed on.
        Consumer<FilePreviewControl> listener = FilePreviewConfig.getInstance().getMenuListener().get(menu);
        if (listener != null) {
            try {
                listener.accept(mFilePreviewControl);
            } catch (Exception e) {

            }
        }
    }

    /**
     * 展示html
     */
    private void showHTMLPreview(final File packFolder) {
        Log.i(TAG, "离线预览html：" + packFolder.getAbsolutePath());
        // Matches names starting with index.htm, so both index.htm and index.html count; exactly
        // one match is required, and none or several report failure.
        final File[] files = packFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().startsWith("index.htm");
            }
        });
        if (files == null || files.length != 1) {
            requestFail();
        } else {
            HandlerProvider.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    mIFilePreviewView.showHTML(files[0]);
                }
            });
        }
    }

    /**
     * 展示pdf
     */
    private void showPDFPreview() {
        // Unlike most view updates here, this calls the view directly on the caller's thread.
        if (TextUtils.isEmpty(mFilePreviewInfo.getPreviewFilePath())) {
            return;
        }
        File file = new File(mFilePreviewInfo.getPreviewFilePath());
        if (!file.exists()) {
            mIFilePreviewView.showStatusText("文件异常，请重试");
            return;
        }
        mIFilePreviewView.showPDFFromFile(file, null);
    }

    private void initRxBus() {
        // Preview completion counts only for mPreviewUrl; failure shows a network hint, success
        // hides the progress and reruns showPreview, which now finds the downloaded file.
        Disposable disposablePreviewComplate = RxBus.inst().toObserver().filter(new Predicate<RxEvent>() {
            @Override
            public boolean test(RxEvent rxEvent) throws Exception {
                return rxEvent.type == Constants.EventConst.FILE_PREVIEW_COMPLETE;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent event) throws Exception {
                if (event.data instanceof Map) {
                    Map map = (Map) event.data;
                    String fileUrl = (String) map.get("fileUrl");
                    boolean result = (boolean) map.get("result");
                    if (!fileUrl.equals(mPreviewUrl)) {
                        return;
                    }
                    if (!result) {
                        Log.i(TAG, "下载失败:" + fileUrl);
                        setHintView("网络异常，请检查连接状态");
                        return;
                    }
                    Log.i(TAG, "下载成功:" + fileUrl);
                    mIFilePreviewView.dismissProgress();
                    showPreview();

                }
            }
        });

        // Preview progress updates the progress number only for the current preview URL.
        Disposable disposablePreviewProgress = RxBus.inst().toObserver().filter(new Predicate<RxEvent>() {
            @Override
            public boolean test(RxEvent rxEvent) throws Exception {
                return rxEvent.type == Constants.EventConst.FILE_PREVIEW_PROGRESS;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent event) throws Exception {
                Log.d(TAG, "preview file progress:" + event);
                if (event.data instanceof Map) {
                    Map map = (Map) event.data;
                    String fileUrl = (String) map.get("fileUrl");
                    int progress = (int) map.get("progress");
                    Log.i(TAG, "下载进度:" + progress);
                    if (fileUrl.equals(mPreviewUrl)) {
                        mIFilePreviewView.setProgressNumber(progress);
                    }
                }
            }
        });

        // Source completion sets mSourceFileStatus; for a path ending in pdf it also calls
        // showPreview, because for pdf type the preview path is the source path.
        Disposable disposableFileComplate = RxBus.inst().toObserver().filter(new Predicate<RxEvent>() {
            @Override
            public boolean test(RxEvent rxEvent) throws Exception {
                return rxEvent.type == Constants.EventConst.FILE_COMPLETE;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent event) throws Exception {
                if (event.data instanceof Map) {
                    Map map = (Map) event.data;
                    String fileUrl = (String) map.get("fileUrl");
                    boolean result = (boolean) map.get("result");
                    String filePath = (String) map.get("filePath");
                    if (!fileUrl.equals(mFileUrl)) {
                        return;
                    }
                    if (!result) {
                        Log.i(TAG, "下载失败:" + fileUrl);
                        setHintView("网络异常，请检查连接状态");
                        mSourceFileStatus = SOURCE_FILE_FAIL;
                        return;
                    }
                    Log.i(TAG, "下载成功:" + fileUrl);
                    mSourceFileStatus = SOURCE_FILE_SUCC;
                    if (filePath.endsWith("pdf")) {//source file is pdf,then should load pdf file
                        showPreview();
                    }
                }
            }
        });

        Disposable disposableFileProgress = RxBus.inst().toObserver().filter(new Predicate<RxEvent>() {
            @Override
            public boolean test(RxEvent rxEvent) throws Exception {
                return rxEvent.type == Constants.EventConst.FILE_PROGRESS;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent event) throws Exception {
                Log.d(TAG, "file progress:" + event);
                if (event.data instanceof Map) {
                    Map map = (Map) event.data;
                    String fileUrl = (String) map.get("fileUrl");
                    int progress = (int) map.get("progress");
                    Log.i(TAG, "下载进度:" + progress);
                    if (fileUrl.equals(mFileUrl)) {
                        // For pdf the source download is the preview download, so its progress is
                        // shown; for other types it is only kept for the toast in
                        // startOpenOtherApp.
                        if ("pdf".equals(mType)) {
                            mIFilePreviewView.setProgressNumber(progress);
                        }
                        mSourceProgress = progress;
                    }
                }
            }
        });
        // The view holds all four subscriptions' disposables and ends them.
        mIFilePreviewView.addDispoable(disposablePreviewComplate);
        mIFilePreviewView.addDispoable(disposablePreviewProgress);
        mIFilePreviewView.addDispoable(disposableFileComplate);
        mIFilePreviewView.addDispoable(disposableFileProgress);
    }
}
