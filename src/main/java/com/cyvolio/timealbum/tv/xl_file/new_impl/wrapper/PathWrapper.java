/*
 * Pairs a device IP with a path to give the file name or a download URL.
 */
package com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cyvolio.timealbum.tv.utils.FileUtil;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IPathable;

public class PathWrapper {
	private IPathable mPath;
	protected String mIp;
	public PathWrapper(@NonNull String ip, @NonNull IPathable path) {
		super();
		
		// TextUtils.isEmpty is true for null and "", so both throw.
		if(TextUtils.isEmpty(ip)){
			throw new IllegalArgumentException("PathWrapper, ip can not be empty");
		}
		
		this.mIp = ip;
		this.mPath = path;
	}
	
	public String getFileName(){
		return FileUtil.extractFileNameFromPath(mPath.getPathOnDev());
	}

	public String getDownloadPath(){
		String filePath = Uri.encode(mPath.getPathOnDev(),"/");  // 编码，保留路径分隔符
		String downUrl = "http://" + this.mIp + ":80" + filePath + "?SESSID=&";
		return downUrl;
	}
}
