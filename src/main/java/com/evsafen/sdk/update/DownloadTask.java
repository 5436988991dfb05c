/*
 * Downloads an APK on a background thread. It writes the data to a temporary name, then renames
 * the file to the APK name. Progress is reported to a DownloadListener as byte counts roughly
 * every 4%. On completion the listener gets the final path and a status code. A static status
 * shared by all instances lets startTask skip starting a new download while one is marked as
 * running.
 */
package com.evsafen.sdk.update;

import android.content.Context;
import android.os.AsyncTask;

import com.evsafen.sdk.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Boolean>
{

	/**
	 * Status codes passed to onPostDownload: 2 on success, -1 on failure.
	 */
	public static final int DOWNLOAD_NOT=0;//未下载状态
	public static final int DOWNLOAD_ING=1;//正在下载状态
	 
	public static final int DOWNLOAD_OVER=2;//下载结束状态
	public static final int DOWNLOAD_ERROR=-1;//下载错误状态

	String TAG="DownloadTask";
	private DownloadListener download;
	private String fileName;//新应用程序名字
	private String fileInstallPath;//文件安装路径
	private ApkInfo info;
	private Context mContext;
	/**
	 * Static, so one value is shared by every task. startTask sets it to DOWNLOAD_ING, and
	 * onPostExecute later moves it to DOWNLOAD_OVER or DOWNLOAD_ERROR.
	 */
	private static int downloadingStatus;
	private boolean cleanPreApk=false;

	public DownloadListener getDownload()
	{
		return download;
	}

	public void setDownload(DownloadListener download)
	{
		this.download = download;
	}

	/**
	 * 发下载任务
	 * 
	 * @param appUrl
	 *            下载地址
	 * @param savePath
	 *            文件保存地址
	 */
	public void startTask(String appUrl, String savePath)
	{
		// Starts a separate task that copies this one's listener, APK info and clean flag.
		if (downloadingStatus != DOWNLOAD_ING)
		{
			// 开始下载异步任务。
			DownloadTask task = new DownloadTask();
			task.setDownload(download);
			task.setApkInfo(info, cleanPreApk);
			task.execute(appUrl, savePath);
			downloadingStatus = DOWNLOAD_ING;
		}

	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		boolean result=true;
		
		String appUrl = params[0];
		// For example, params[1] "/dir/" and apk name "app.apk" give "/dir/app.tmp". A name
		// without ".apk" is used as is, so the temporary and final paths are then the same.
		String tempPath=params[1]+getTempName(info.getApkname());
		InputStream in = null;
		FileOutputStream out = null;
		HttpURLConnection conn = null;
		try
		{
			File file=new File(tempPath);
			File fileDir=file.getParentFile();
			if (fileDir != null && !fileDir.exists()){
				if (!fileDir.mkdirs()){
					Log.u(TAG, "Cannot create path: " + fileDir.getPath());
					return false;
				}
			}
			// When requested, every file in the directory whose name ends in ".apk"
			// (case-insensitive) is deleted before the download, and each delete result is logged.
			if (cleanPreApk && fileDir != null && fileDir.listFiles() != null){
				StringBuilder sb = new StringBuilder();
				for (File f : fileDir.listFiles()){
					if (f.getName().toLowerCase().endsWith(".apk")){
						sb.append("\n").append(f.delete()).append(":").append(f.getName());
					}
				}
				if (sb.length() > 0){
					Log.u(TAG, "delete apk file:" + sb.toString());
				}
			}
			out=new FileOutputStream(file);
			URL url = new URL(appUrl);
			conn = (HttpURLConnection) url.openConnection();
			final int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK){
				result = false;
				Log.u(TAG, "Access " + appUrl + " failed. Code:" + conn.getResponseCode());
				return result;
			}
			// Is -1 when the server sends no length. Progress is then negative and nothing is ever
			// published.
			final int totalSize = conn.getContentLength();
			Log.d(TAG,"get length"+totalSize);
			int downLoadFileSize = 0;
			int readCount = -1;
			int lastPro = 0;
			in = conn.getInputStream();
			byte[] buffer = new byte[1024];
			while ((readCount = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, readCount);
				//下载大小
				downLoadFileSize += readCount;
				// 当前下载百分比
				int pro = (int) ((float) downLoadFileSize / totalSize * 100);
				// 每增长4%通知一次进度
				if (pro >= lastPro){
					Log.i(TAG, "publish got progress:" + pro + " loaded:"+ downLoadFileSize + " total:" + totalSize);
					lastPro += 4;
					publishProgress(downLoadFileSize, totalSize);
				}
			}
			out.flush();
			Log.d(TAG, "Succeed to save to " + tempPath);
			// Stays null unless the copy loop completes, so a failed download reports a null path.
			fileInstallPath=params[1]+info.getApkname();
			file.renameTo(new File(fileInstallPath));
		} catch (IOException ex)
		{
			result = false;
			Log.u(TAG, "Download app failed: " + ex.getMessage());
		} finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			} catch (IOException e)
			{
				Log.u(TAG, "Download app failed: " + e.getMessage());
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}


		return result;
	}

	/**
	 * 通知下载进度
	 */
	@Override
	protected void onProgressUpdate(Integer... values)
	{
		
		if (download != null)
		{
			download.onUpdateDownload(values);
		}
	}

	/**
	 * 判断下载是否成功
	 */
	@Override
	protected void onPostExecute(Boolean result)
	{
		if (result){
			downloadingStatus = DOWNLOAD_OVER;
			Log.d(TAG, "Download over.");
		}else
		{
			downloadingStatus = DOWNLOAD_ERROR;
		}
		if (download != null)
		{
			// The listener receives 2 or -1 from the shared status.
			download.onPostDownload(fileInstallPath,downloadingStatus);
		}
	}
	
	public void setApkInfo(ApkInfo info, boolean cleanPreApk){
		this.info = info;
		this.cleanPreApk = cleanPreApk;
	}
	
	private String getTempName(String apkName){
		if (apkName.endsWith(".apk")){
			return apkName.substring(0, apkName.length() - ".apk".length()) + ".tmp";
		}
		return apkName;
	}

}
