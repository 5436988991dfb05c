/*
 * Per-process singleton that starts APK downloads into the app's external Downloads directory.
 * Each startDownload builds a fresh DownloadTask, replacing the stored one.
 */
package com.evsafen.sdk.update;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DownLoadManager
{
	private static DownLoadManager instance;
	private Context mContext;
	private DownloadTask task;
	
	File fileDir;
	
	private DownLoadManager(Context context)
	{
		mContext=context;
		// getExternalFilesDir returns null when external storage is unavailable; getSavePath then
		// returns "".
		fileDir= mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
	}
	
	public static DownLoadManager getInstance(Context context){
		if(instance==null){
			instance=new DownLoadManager(context);
		}
		return instance;
	}
	
	public void startDownload(String url,String apkName, boolean cleanPreApk, DownloadListener download){
		ApkInfo apkInfo=new ApkInfo(url,apkName);
		task=new DownloadTask();
		task.setApkInfo(apkInfo, cleanPreApk);
		task.setDownload(download);
		// The two arguments become doInBackground's params: the URL, then the directory ending in
		// "/".
		task.execute(url,getSavePath());
	}
	
	public String getSavePath(){
		if (fileDir != null){
			return fileDir + "/";
		}
		return "";
	}
}
