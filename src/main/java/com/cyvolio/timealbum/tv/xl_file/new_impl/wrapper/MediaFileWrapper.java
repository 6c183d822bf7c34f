/*
 * Builds HTTP URLs for a device file's thumbnails, original, video shot and poster. Each static
 * tools method picks a shape: when mIsNewImageVersion is set or the current XZBDeviceManager
 * device is not an XZB device, it queries dlna.csp on the xctl port with an order code; otherwise
 * it fetches a plain path on the HTTP port. Instance methods pass the stored ip and file.
 */
package com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;
import com.cyvolio.timealbum.tv.xl_file.new_impl.MinFullPathUtil;

public class MediaFileWrapper extends PathWrapper{
	/**
	 * Kept as IFileOnDev because the base class holds the same object privately as IPathable,
	 * which lacks the size these URLs need.
	 */
	IFileOnDev mFileOnDev;
	
	/**
	 * Static, so setting it switches the URL shape for every wrapper and every later tools call.
	 */
	private static boolean mIsNewImageVersion=false;
	public static void setIsNewImageVersion(boolean isNew){
		mIsNewImageVersion = isNew;
	}
	
	public MediaFileWrapper(@NonNull String ip, @NonNull IFileOnDev fileOndev) {
		super(ip, fileOndev);
		mFileOnDev = fileOndev;
	}

	public String getMinPath() {
		return toolsGetMinPath(mIp, mFileOnDev);
	}

	public String getLargePath() {
		return toolsGetLargePath(mIp, mFileOnDev);
	}
	
	//static
	public static String toolsGetMinPath(String ip, @NonNull IFileOnDev fileOndev){
		if(mIsNewImageVersion || !XZBDeviceManager.getInstance().getCurrentDevice().isXZBDevice()){
            //小缩略图url
	        StringBuilder sb = new StringBuilder();
	        sb.append("http://").append(ip).append(":").append(XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort());
	        sb.append("/dlna.csp?fname=dlna&opt=getfiledata&path=");
	        // Uri.encode keeps "/" but escapes the rest, so /a b/c.jpg becomes /a%20b/c.jpg.
	        sb.append(Uri.encode(fileOndev.getPathOnDev(), "/"));
	        sb.append("&size=").append(fileOndev.getFileSize());
	        // Order 1 asks for the small thumbnail; the large and original methods send 2 and 3.
	        sb.append("&order=").append(1);
	        sb.append("&userid=123456");
	        sb.append("&SESSID=&");
	        return sb.toString();
		}else{
			// Points at the .Thumbs copy; for three or fewer path segments MinFullPathUtil returns
			// an empty string, so the URL ends at the port with ?SESSID=.
			return getDownloadUrlByPath(ip, MinFullPathUtil.calculateMinImagePath(fileOndev.getPathOnDev(), fileOndev.getFileSize()));
		}
	}
	
	public static String toolsGetLargePath(String ip, @NonNull IFileOnDev fileOndev){
		if(mIsNewImageVersion || !XZBDeviceManager.getInstance().getCurrentDevice().isXZBDevice()){
			//大缩略图url
	        StringBuilder sb = new StringBuilder();
	        sb.append("http://").append(ip).append(":").append(XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort());
	        sb.append("/dlna.csp?fname=dlna&opt=getfiledata&path=");
	        sb.append(Uri.encode(fileOndev.getPathOnDev(), "/"));
	        sb.append("&size=").append(fileOndev.getFileSize());
	        sb.append("&order=").append(2);
	        sb.append("&userid=123456");
	        sb.append("&SESSID=&");
	        return sb.toString();
		}else{
			return getDownloadUrlByPath(ip, MinFullPathUtil.calculateLargeImagePath(fileOndev.getPathOnDev(), fileOndev.getFileSize()));
		}
	}
	
	/**
	 * The encoded path is appended right after the port, so filePath needs a leading slash.
	 */
	private static String getDownloadUrlByPath(String ip, String filePath){
		String encodeUrl = Uri.encode(filePath, "/");
		
		StringBuilder sb = new StringBuilder();
	    sb.append("http://").append(ip).append(":").append(XZBDeviceManager.getInstance().getCurrentDevice().getHttpPort());
	    sb.append(encodeUrl).append("?SESSID=");
	    return sb.toString();
	}
	
	public static String toolsGetOriginalPath(String ip, @NonNull IFileOnDev fileOndev){
		if(mIsNewImageVersion || !XZBDeviceManager.getInstance().getCurrentDevice().isXZBDevice()){
			StringBuffer sb = new StringBuffer();
	        sb.append("http://").append(ip).append(":").append(XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort());
	        sb.append("/dlna.csp?fname=dlna&opt=getfiledata&path=");
	        sb.append(Uri.encode(fileOndev.getPathOnDev(), "/"));
	        sb.append("&size=").append(fileOndev.getFileSize());
	        sb.append("&order=").append(3);
	        sb.append("&userid=123456");
	        sb.append("&SESSID=&");
	        return sb.toString();
		}else{
			// Unlike the thumbnail methods, this downloads the file at its own path rather than a
			// .Thumbs copy.
			return getDownloadUrlByPath(ip, fileOndev.getPathOnDev());
		}
	}
	
	
	
	/**
	 * 视频非原画插叙请求
	 * */
	public static String toolsGetRealVideoShotPath(String ip, @NonNull IFileOnDev fileOnDev)
	{
		// This branch adds SESSIONID and x-xl-devid, x-xl-pri and x-xl-port parameters, and logs
		// each URL at error level.
		if(mIsNewImageVersion || !XZBDeviceManager.getInstance().getCurrentDevice().isXZBDevice()){
			StringBuilder sb = new StringBuilder();
	        sb.append("http://").append(ip).append(":").append(XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort());
	        sb.append("/").append("dlna.csp?").append("fname=dlna&opt=getfiledata&path=");
	        sb.append(Uri.encode(fileOnDev.getPathOnDev(), "/"));
	        sb.append("&size=" + fileOnDev.getFileSize()).append("&order=").append("1");
	        sb.append("&userid=").append("123465");
	        sb.append("&SESSIONID=");
	        sb.append("&x-xl-devid=");
	        sb.append("&x-xl-pri=").append("2");
	        sb.append("&x-xl-port=").append(XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort());
	        XLLog.e("Duke", "toolsGetRealVideoShotPathNew-->" + sb.toString());
	        return sb.toString();
		}else{
			StringBuilder sb = new StringBuilder();
		    sb.append("http://").append(ip).append(":").append(XZBDeviceManager.getInstance().getCurrentDevice().getHttpPort()).append("/");
		    sb.append(Uri.encode(fileOnDev.getPathOnDev(), "/"));
		    sb.append("?").append("SESSIONID=");
		    sb.append("&x-xl-devid=");
		    sb.append("&x-xl-pri=").append("2");
		    sb.append("&x-xl-port=").append(XZBDeviceManager.getInstance().getCurrentDevice().getHttpPort());
	        XLLog.e("Duke", "toolsGetRealVideoShotPathOld-->" + sb.toString());
		    return sb.toString();
		}
	}
	
	/**
	 * Ignores mIsNewImageVersion and device type: always a direct path on the HTTP port with no
	 * session parameter.
	 */
	public static String toolsGetVideoPosterPath(String ip, @NonNull IFileOnDev fileOnDev){
		StringBuilder sb = new StringBuilder();
	    sb.append("http://").append(ip).append(":").append(XZBDeviceManager.getInstance().getCurrentDevice().getHttpPort());
	    sb.append("/").append(Uri.encode(fileOnDev.getPathOnDev(), "/"));
		return sb.toString();
	}
}
