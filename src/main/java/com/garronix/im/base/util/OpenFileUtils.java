/*
 * Builds an ACTION_VIEW intent that asks another app to open a local file. getFileIntent hands off
 * to getDefaultIntent, which takes the MIME type from getFileType and the data URI from getUri.
 * getUri returns a FileProvider content URI on Android 7.0 and later and a plain file URI below
 * that. getFileType maps the extension in two steps, first to an integer index and then from that
 * index to a MIME type.
 */
package com.garronix.im.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class OpenFileUtils {

    /**
     * openActivity is ignored; the intent depends only on path and context.
     */
    public static Intent getFileIntent(String path, Class<?> openActivity, Context context) {
        return getDefaultIntent(path, context);
    }

    private static Intent getDefaultIntent(String path, Context context) {
        String type = getFileType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from a non-Activity context, and the grant flags let
        // the receiving app read and write through the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // path must be a filesystem path, not a URI string, because it is wrapped in a File.
        intent.setDataAndType(getUri(new File(path), context), type);
        return intent;
    }

    private static Uri getUri(File file, Context context) {
        // Android 7.0 及以上改用 FileProvider 获取文件的 uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".provider". It must match a FileProvider
            // declared in the manifest, and the file must lie under one of that provider's
            // configured paths, or getUriForFile fails.
            String authority = context.getPackageName() + ".provider";
            return FileProvider.getUriForFile(context.getApplicationContext(), authority, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 根据文件后缀名获得对应的MIME类型。
     */
    public static String getFileType(String fileName) {
        // 取得扩展名
        String end = fileName.substring(fileName.lastIndexOf(".") + 1);

        // -1 stays when no case matches, and the second switch has no case for it, so the type
        // remains text/plain.
        int i = -1;
        // String switches are case-sensitive, so "JPG" or "PDF" fall through to text/plain.
        switch (end) {
            case "jpg":
            case "jpeg":
                i = 0;
                break;
            case "gif":
                i = 2;
                break;
            case "webp":
                i = 3;
                break;
            case "png":
                i = 4;
                break;
            case "bmp":
                i = 5;
                break;
            case "txt":
                i = 6;
                break;
            case "xml":
                i = 7;
                break;
            case "cpp":
                i = 8;
                break;
            case "h":
                i = 10;
                break;
            case "conf":
                i = 9;
                break;
            case "prop":
                i = 11;
                break;
            case "rc":
                i = 12;
                break;
            case "sh":
                i = 13;
                break;
            case "pdf":
                i = 14;
                break;
            case "doc":
            case "docx":
                i = 15;
                break;
            case "xls":
            case "xlsx":
                i = 17;
                break;
            case "ppt":
            case "pptx":
            case "pps":
                i = 19;
                break;
            case "mp4":
                i = 22;
                break;
            // Uppercase "MP4" is listed on its own because of that case sensitivity; it reaches
            // the same video type as "mp4".
            case "MP4":
                i = 23;
                break;
            case "avi":
                i = 24;
                break;
            case "mpe":
                i = 25;
                break;
            case "mpeg":
                i = 26;
                break;
            case "mpg":
                i = 27;
                break;
            case "mpg4":
                i = 28;
                break;
            case "m4u":
                i = 29;
                break;
            case "m4v":
                i = 30;
                break;
            case "apk":
                i = 31;
                break;
            case "mp3":
                i = 32;
                break;
            case "amr":
                i = 33;
                break;
            case "ogg":
                i = 34;
                break;
            case "wav":
                i = 35;
                break;
            case "wma":
                i = 36;
                break;
            case "wmv":
                i = 37;
                break;
            case "zip":
                i = 38;
                break;
            case "wps":
                i = 39;
                break;
            // rmvb gets index 40, which maps to audio/x-pn-realaudio rather than the video group.
            case "rmvb":
                i = 40;
                break;
            case "tar":
                i = 41;
                break;
            case "tgz":
                i = 42;
                break;
            case "exe":
                i = 43;
                break;
            case "htm":
                i = 44;
                break;
            case "html":
                i = 45;
                break;
            case "rtf":
                i = 46;
                break;
        }
        // 未知后缀按纯文本处理
        String type = "text/plain";
        switch (i) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                type = "image/*";
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                type = "text/plain";
                break;
            case 14:
                type = "application/pdf";
                break;
            case 15:
            case 16:
                type = "application/msword";
                break;
            case 17:
            case 18:
                type = "application/vnd.ms-excel";
                break;
            case 19:
            case 20:
            case 21:
                type = "application/vnd.ms-powerpoint";
                break;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                type = "video/*";
                break;
            case 31:
                type = "application/vnd.android.package-archive";
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                type = "audio/*";
                break;
            case 38:
                type = "application/x-zip-compressed";
                break;
            case 39:
                type = "application/vnd.ms-works";
                break;
            case 40:
                type = "audio/x-pn-realaudio";
                break;
            case 41:
                type = "application/x-tar";
                break;
            case 42:
                type = "application/x-compressed";
                break;
            case 43:
                type = "application/octet-stream";
                break;
            case 44:
            case 45:
                type = "text/html";
                break;
            case 46:
                type = "application/rtf";
                break;
        }
        return type;
    }
}
