/*
 * Listens for pass-through push messages that carry a log-upload key and then zips and uploads a
 * log file or directory. A path supplied in the message is used only if it exists and lies inside
 * the app's local log directory; otherwise the whole log directory is uploaded. The notification
 * and command callbacks do nothing.
 */
package com.garronix.im.btalk.push;

import com.garronix.im.base.util.FileUtils;
import com.garronix.im.btalk.util.FileZipUploadManager;
import com.garronix.pushcenter.Message;
import com.garronix.pushcenter.PushCommand;
import com.garronix.pushcenter.PushListener;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.io.IOException;

public class MiPushLogReporterReciver implements PushListener {
    private static final String SEND_LOG = "com.push.upload.log";
    private static final String SEND_LOG_PATH = "com.push.upload.log.path";

    /**
     * 收到透传消息
     */
    @Override
    public void onReceiveMessage(String id, Message message) {
        if (message.getExtra() != null) {
            if (message.getExtra().containsKey(SEND_LOG)) {



                // A missing path key leaves an empty string, which fails the existence check below
                // and so falls back to the log directory.
                String path = "";
                if (message.getExtra().containsKey(SEND_LOG_PATH)) {
                    path = message.getExtra().get(SEND_LOG_PATH);
                }
                String logPath = FileUtils.getLocalLogPath(ApplicationUtil.getContext());
                // Both checks must pass; a path outside the log directory is replaced with the log
                // directory.
                if (!FileUtils.isFileExist(path) || !isWithinDirectory(path, logPath)) {
                    path = logPath;
                }

                FileZipUploadManager manager = FileZipUploadManager.FileZipUploadManagerBuilder.aFileZipUploadManager()
                        .build();
                Log.u("FileZipUploadManager", "来自MIPUSH");
                manager.uploadFile(new File(path));
            }
        }

    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator suffix keeps a
     * sibling directory from matching, e.g. base /data/logs accepts /data/logs/a.txt but rejects
     * /data/logs2/x.
     */
    private static boolean isWithinDirectory(String path, String baseDir) {
        if (path == null || baseDir == null) {
            return false;
        }
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 收到通知消息
     */
    @Override
    public void onNotificationMessageArrived(String id, Message message) {

    }

    /**
     * 收到通知消息，并被用户点击
     */
    @Override
    public void onNotificationMessageClicked(String id, Message message) {

    }

    /**
     * 返回命令结果
     */
    @Override
    public void onCommandResult(String id, PushCommand commandResult) {

    }
}
