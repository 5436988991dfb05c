package com.garronix.im.btalk.model.share.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.garronix.im.base.util.FileUtils;
import com.garronix.im.btalk.model.share.AppShare;
import com.garronix.im.btalk.model.share.Enum.ShareTypeEnum;
import com.garronix.im.btalk.model.share.ShareType;
import com.garronix.im.btalk.model.share.bean.ShareBean;
import com.facebook.react.common.MapBuilder;
import com.google.common.collect.Lists;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ActivityStackUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.FileUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseShareType implements ShareType {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; the int product fits without overflow before widening
     * to long.
     */
    private static final long MAX_FILE_SIZE = 100 * 1024 * 1024;
    /**
     * checkFileNumber rejects lists larger than this, so exactly 12 items pass.
     */
    private static final int MAX_FILE_NUMER = 12;
    private static final String TAG = "BaseShareType";
    public static final String MATCH_IMAMGE = "(.*.jpeg)|(.*.png)|(.*.jpg)|(.*.JPEG)";
    public static final String MATCH_VIDEO = "(.*.avi)|(.*.wmv)|(.*.mp4)";

    @Override
    public void type(Intent intent, ShareBean shareBean) throws Exception {

        Log.u(TAG, "type");
        // Both run on every call; each checks the action, so for one Intent at most one of them
        // adds content.
        single(intent, shareBean);
        multiple(intent, shareBean);
    }


    private void multiple(Intent intent, final ShareBean shareBean) throws Exception {
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
                && intent.hasExtra(Intent.EXTRA_STREAM)) {
            Log.u(TAG, "多文件分享");
            ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (imageUris != null) {
                List<ShareBean.ShareContentBean> shareContentBeans = shareBean.getShareContentBeans();
                for (final Uri uri : imageUris) {
                    ShareBean.ShareContentBean contentBean = null;
                    // A null result (no copy, vetoed, or missing file) is skipped and not reported
                    // to the monitor.
                    contentBean = addMonitor(new Function<Object, ShareBean.ShareContentBean>() {
                        @Override
                        public ShareBean.ShareContentBean apply(Object o) throws Exception {
                            File file = getUriFile(uri);
                            if (file == null)
                                return null;
                            if (AppShare.getShareConfig().getIntercept().fileIntercept(file, shareBean))
                                return null;
                            ShareBean.ShareContentBean<String> shareContentBean = null;
                            if (file.exists()) {
                                String name = file.getName();
                                shareContentBean = new ShareBean.ShareContentBean<>();
                                shareContentBean.setValue("file://" + file.getAbsolutePath());
                                shareContentBean.setLength(file.length());
                                shareContentBean.setName(name);
                                shareContentBean.setTypeEnum(getUriType(shareContentBean.getValue()));
                            }
                            return shareContentBean;
                        }
                    });
                    if (contentBean != null)
                        shareContentBeans.add(contentBean);
                }
            }
        }
    }


    /**
     * Single stream: a null or missing copy is dropped before the intercept runs, whereas multiple
     * lets the intercept see a missing file first.
     */
    private void single(Intent intent, final ShareBean shareBean) throws Exception {
        if (Intent.ACTION_SEND.equals(intent.getAction())
                && intent.hasExtra(Intent.EXTRA_STREAM)) {
            Log.u(TAG, "单文件分享");
            final Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {
                ShareBean.ShareContentBean contentBean = addMonitor(new Function<Object, ShareBean.ShareContentBean>() {
                    @Override
                    public ShareBean.ShareContentBean apply(Object o) throws Exception {
                        File file = getUriFile(imageUri);
                        if (file == null || !file.exists())
                            return null;
                        if (AppShare.getShareConfig().getIntercept().fileIntercept(file, shareBean))
                            return null;
                        String name = file.getName();
                        ShareBean.ShareContentBean<String> contentBean = new ShareBean.ShareContentBean<>();
                        contentBean.setName(name);
                        contentBean.setLength(file.length());
                        contentBean.setValue("file://" + file.getAbsolutePath());
                        contentBean.setTypeEnum(getUriType(contentBean.getValue()));
                        return contentBean;
                    }
                });
                if (contentBean != null) {
                    shareBean.addShareContent(Lists.<ShareBean.ShareContentBean>newArrayList(contentBean));
                }
            }
        }
    }

    /**
     * Runs the function and reports the elapsed time per share type.
     */
    public ShareBean.ShareContentBean addMonitor(Function<Object, ShareBean.ShareContentBean> function) throws Exception {
        // Time spans copying, interception and bean creation. It is reported only for non-null
        // results, tagged with the bean's type name, e.g. shareType=IMAGE.
        long time = System.currentTimeMillis();
        ShareBean.ShareContentBean contentBean = function.apply(null);
        if (contentBean == null)
            return null;
        time = System.currentTimeMillis() - time;
        JSONObject extJson = new JSONObject(MapBuilder.of("shareType", contentBean.getTypeEnum().name()));
        WmonitorUtils.average("app_external_share", time, extJson, null);

        return contentBean;
    }

    /**
     * Content Uris are copied by FileUtils.copyContentToFile into the save directory, and other
     * Uris are copied by path. A null Uri, or a non-content Uri without a path, gives null.
     */
    File getUriFile(Uri imageUri) {
        if (imageUri == null)
            return null;
        File shareFile = null;
        File cacheRoot = AppShare.getShareConfig().getSavePath();
        // The save directory is created if absent so that the copy has somewhere to be written.
        if (!cacheRoot.exists())
            cacheRoot.mkdirs();
        Application application = ApplicationUtil.getApplication();
        if ("content".equals(imageUri.getScheme())) {
            shareFile = FileUtils.copyContentToFile(application, imageUri, cacheRoot);
        } else {
            if (imageUri.getPath() != null) {
                File originalFile = new File(imageUri.getPath());
                // Path Uris into the app's own data directory are refused with SecurityException,
                // which propagates out of share to the listener's error callback.
                if (isInAppDataDir(application, originalFile)) {
                    throw new SecurityException("无法分享该文件");
                }
                // Spaces are stripped from the copy's name: "/sdcard/My Photo.jpg" becomes
                // MyPhoto.jpg in the save directory.
                shareFile = new File(cacheRoot, originalFile.getName().replaceAll(" ", ""));
                FileUtils.copyFile(originalFile, shareFile);
            }
        }

        return shareFile;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator suffix keeps
     * siblings apart: with data dir /data/data/app, /data/data/app/files/x is inside but
     * /data/data/app2/x is not. An IOException counts as inside, so the file is refused.
     */
    private static boolean isInAppDataDir(Application application, File file) {
        try {
            String dataDir = new File(application.getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Reads the "_data" column of the first row and returns its last path segment. It returns null
     * when the query gives no cursor, no rows, no such column or an empty value, and the cursor is
     * closed in every case.
     */
    String getUriName(Uri uri) {
        String name = null;
        final String column = "_data";
        Cursor cursor = ApplicationUtil.getApplication().getContentResolver()
                .query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(column);
                if (column_index >= 0) {
                    String path = cursor.getString(column_index);
                    if (!TextUtils.isEmpty(path)) {
                        name = new File(path).getName();
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    abstract ShareTypeEnum getUriType(String value);

    @Override
    public String getType() {
        // Subclasses supply the MIME prefix that ShareTypeManger matches against.
        return null;
    }

    /**
     * Example: 13 Uris exceed the limit, so the method shows an alert, deletes copies already in
     * the bean and returns false; 12 return true.
     */
    boolean checkFileNumber(ArrayList<Uri> imageUris, ShareBean shareBean) {
        if (imageUris != null && imageUris.size() > MAX_FILE_NUMER) {
            showAlert("一次上传最多支持" + MAX_FILE_NUMER + "个对象");
            deleteFiles(shareBean.getShareContentBeans());
            return false;
        }
        return true;
    }

    boolean checkFileSize(File file, ShareBean shareBean) {
        // Strictly greater: a file of exactly 104,857,600 bytes passes.
        if (file != null && file.length() > MAX_FILE_SIZE) {
            showAlert("文件大小不能大于100M");
            deleteFiles(shareBean.getShareContentBeans());
            return false;
        }
        return true;
    }

    private void deleteFiles(List<ShareBean.ShareContentBean> shareContentBeans) {
        for (ShareBean.ShareContentBean bean : shareContentBeans) {
            if (bean.getValue() != null && bean.getValue().toString().startsWith("file://")) {
                FileUtil.deleteFileSafely(new File(URI.create(bean.getValue().toString())));
            }
        }
    }

    private void showAlert(final String message) {
        // Dialogs must be built on the main thread, so the alert is posted to the main handler
        // whatever the caller's thread.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityStackUtil.getCurrentTopActivity();
                // Activity.isDestroyed exists only from API 17, so older devices get a toast
                // instead. On newer ones, no live top activity means no message at all.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity == null || activity.isDestroyed()) {
                        return;
                    }
                    new AlertDialog.Builder(activity)
                            .setTitle(com.garronix.im.btalk.R.string.app_name)
                            .setMessage(message)
                            .setPositiveButton("确定", null)
                            .create()
                            .show();
                } else {
                    ShadowToast.show(Toast.makeText(ApplicationUtil.getContext(), message, Toast.LENGTH_LONG));
                }
            }
        });
    }
}
