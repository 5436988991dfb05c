/*
 * Runs one resumable HTTP download of a DownloadInfo on AsyncTask's background thread and reports
 * begin, progress and result to the listener on the main thread. The worker resumes from an
 * existing .tmp file only when the .cache file holds the same MD5, and then sends a Range request.
 * It appends the body to the temp file and verifies the MD5 before DownloadInfo.complete renames
 * it. Any exception gives a false result.
 */
package com.garronix.sharp.android.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<DownloadInfo, Long, Boolean> {

    private final Context mContext;
    private DownloadManager.DownloadListener listener;
    private DownloadInfo info;

    public DownloadTask(Context context) {
        this.mContext = context;
    }

    public void setDownloadListener(DownloadManager.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onDownloadBegin("下载中...");
        }
    }

    @Override
    protected Boolean doInBackground(DownloadInfo... params) {
        Boolean result = false;
        info = params[0];
        long current = 0;//已下载长度
        long total = 0;//文件总长度
        File filePath = info.getStoragePath(mContext);
        // getStoragePath runs first, which also caches the directory that getCacheFile reuses.
        File file = info.getTempFile(filePath.getAbsolutePath());
        File cacheFile = info.getCacheFile(mContext);
        InputStream inputStream = null;
        OutputStream out = null;
        try {
            if(file.exists()) {
                //判断cache是否存在
                if(cacheFile.exists()) {
                    FileInputStream fis = new FileInputStream(cacheFile);
                    // Reads at most 32 bytes, the length of a hex MD5 string. A shorter cache file
                    // leaves trailing zero bytes, so the comparison does not match and the
                    // download restarts.
                    byte[] md5 = new byte[32];
                    fis.read(md5);
                    //如果cache内容与md5相同，说明是从上一次下载继续下载
                    if(info.sameWith(md5)) {
                        current = file.length();
                    } else {
                        file.delete();
                        cacheFile.delete();
                    }
                    fis.close();
                } else {
                    file.delete();
                }
            }
            // On a fresh start, creates an empty temp file and writes the expected md5 into the
            // cache file, so a later run can tell whether the partial data belongs to the same
            // file.
            if(current <= 0) {
                file.createNewFile();
                cacheFile.createNewFile();
                //写入cache
                OutputStream os = new FileOutputStream(cacheFile);
                os.write(info.md5.getBytes());
                os.flush();
                os.close();
            }
            // Opened in append mode so that resumed bytes follow the existing partial data.
            out = new FileOutputStream(file, true);
            String url = info.url;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            if(current > 0) {
                // Example: with 4000 bytes already on disk the header is Range: bytes=4000-.
                conn.setRequestProperty("Range", "bytes=" + current + "-");
            }
            // The status decides the totals. On 206 Partial Content, the length header covers only
            // the remaining bytes, so total becomes that length plus current, e.g. 4000 + 6000 =
            // 10000.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                total = conn.getContentLength();
                // A 200 reply means the whole file was sent, so the temp file is reopened
                // truncated and counting restarts from zero.
                if(current > 0) {
                    out.close();
                    out = new FileOutputStream(file, false);
                    current = 0;
                }
            } else if(conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                //返回断点数据
                total = conn.getContentLength() + current;
            } else {
                // Any other status returns false and leaves the temp and cache files as they are.
                return result;
            }
            //已下载部分直接返回给UI
            inputStream = conn.getInputStream();
            if(current > 0) {
                publishProgress(current, total);
            }
            byte[] buffer = new byte[10240];
            int len = 0;
            int temp = 0;
            while ((len = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, len);
                current += len;
                temp += len;
                // Publishes progress each time more than 2% of total has arrived since the last
                // update; with total 10000, that is whenever temp passes 200 bytes. If the server
                // sends no length on a 200 reply, total is -1, the ratio is never positive, and
                // only the final update is sent.
                if((float)temp/total > 0.02) {
                    //超过0.02时更新一次进度
                    temp = 0;
                    publishProgress(current, total);
                }
            }
            out.flush();
            out.close();
            // Cleared so the finally block skips it; the stream is closed before the file is
            // hashed and renamed.
            out = null;
            publishProgress(total, total);
            //校验下载文件的md5，不一致则丢弃
            if(!info.sameWith(file)) {
                file.delete();
                cacheFile.delete();
                return result;
            }
            // Renames .tmp to the timestamped .apk and deletes the cache file, using the fields
            // that getTempFile and getCacheFile set above.
            info.complete(mContext);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if(listener != null) {
            // getSavedFile is called even on failure, so the listener receives a path that may not
            // exist and must check success.
            listener.onDownloadEnd(success, info.getSavedFile(mContext));
        }
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        if(listener != null) {
            // progress[0] is the bytes written so far and progress[1] the expected total.
            listener.onDownloading(progress[0], progress[1]);
        }
    }

}
