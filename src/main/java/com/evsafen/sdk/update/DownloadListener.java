package com.evsafen.sdk.update;

/**
 * 下载进度监听
 * 
 */
public interface DownloadListener
{
	/**
	 * 文件开始下载前可做的操作
	 */
	public void onPreDownload(String... params);
	/**
	 * 更新进度条操作
	 * 
	 * @param val 已下载大小与总大小
	 */
	public void onUpdateDownload(Integer... val);
	/**
	 * 文件下载结束后可做的操作
	 */
	public void onPostDownload(String path,int status);
}
