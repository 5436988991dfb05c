/*
 * Holds one APK's download URL and file name; DownloadTask derives the temporary and final file
 * paths from the name.
 */
package com.evsafen.sdk.update;

/**
 * apk信息以及下载地址
 */
public class ApkInfo
{
	private String apkname;
	private String url;
	
	public ApkInfo(String url,String apkname)
	{
		super();
		this.url=url;
		this.apkname=apkname;
	}
	public String getApkname()
	{
		return apkname;
	}
	public void setApkname(String apkname)
	{
		this.apkname = apkname;
	}
	public String getUrl()
	{
		return url;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	
	
}
