/*
 * Builds a VIEW intent for opening a local file in another app. The MIME type comes from the file
 * extension. The Uri comes from a FileProvider on Android N and later, or is a plain file Uri on
 * earlier releases.
 */
package com.evsafen.sdk.preview.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class OpenFileUtils {
    /**
     * 返回打开文件完整Intent
     *
     * @param path 文件路径
     * @return 返回打开文件完整Intent
     */
    public static Intent getFileIntent(String path, Class<?> superClass, Context context) {
        // Delegates to getDefaultIntent, so the result depends only on the path and the context.
        return getDefaultIntent(path, context);
    }


    /**
     * 获取默认的intent
     */
    private static Intent getDefaultIntent(String path , Context context) {
        String type = getFileType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent start from a non-Activity context. The grant flags pass read
        // and write access on the content Uri to the receiving app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags (Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        File file = new File(path);
        Uri uri = getUri(file, context);
        intent.setDataAndType(uri, type);
        return intent;
    }


    private static Uri getUri(File file, Context context) {
        Uri uri = null;
        // From Android N a file Uri cannot be shared across apps, so a content Uri is built from
        // the authority <package>.provider. That authority must match a provider declared in the
        // app manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String packageName = context.getPackageName();
            String appProvider = packageName + ".provider";
            uri = FileProvider.getUriForFile(context.getApplicationContext(), appProvider, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }




    /**
     * 根据文件后缀名获得对应的MIME类型。
     *
     * @param filePath 路径
     */
    public static String getFileType(String filePath) {
        // The extension is the text after the last dot and is matched case-sensitively. Only mp4
        // has an upper-case variant, so a name ending in .PDF falls through to the default. With
        // no dot, lastIndexOf returns -1 and the whole path is treated as the extension, which
        // gives text/plain.
        String type = "*/*";
        String fileName = filePath;
        /* 获取文件的后缀名 */
        String end = fileName.substring(fileName.lastIndexOf(".") + 1);
        /* 在MIME和文件类型的匹配表中找到对应的MIME类型。 */
        switch (end) {
            case "amr":
            case "mp3":
            case "ogg":
            case "wav":
            case "wma":
            case "wmv":
                type = "audio/*";
                break;
            case "mp4":
            case "MP4":
            case "avi":
            case "mpe":
            case "mpeg":
            case "mpg":
            case "mpg4":
            case "m4u":
            case "m4v":
                type = "video/*";
                break;
            case "jpg":
            case "gif":
            case "png":
            case "jpeg":
            case "bmp":
            case "webp":
                type = "image/*";
                break;
            case "doc":
            case "docx":
                type = "application/msword";
                break;
            case "xlsx":
            case "xls":
                type = "application/vnd.ms-excel";
                break;
            case "ppt":
            case "pps":
            case "pptx":
                type = "application/vnd.ms-powerpoint";
                break;
            case "pdf":
                type = "application/pdf";
                break;
            case "apk":
                type = "application/vnd.android.package-archive";
                break;
            case "rtf":
                type = "application/rtf";
                break;
            case "tar":
                type = "application/x-tar";
                break;
            case "tgz":
                type = "application/x-compressed";
                break;
            case "zip":
                type = "application/x-zip-compressed";
                break;
            case "rmvb":
                type = "audio/x-pn-realaudio";
                break;
            case "exe":
                type = "application/octet-stream";
                break;
            case "wps":
                type = "application/vnd.ms-works";
                break;
            case "html":
            case "htm":
                type = "text/html";
                break;
            default:
                type = "text/plain";
                break;
        }
        return type;
    }

}
