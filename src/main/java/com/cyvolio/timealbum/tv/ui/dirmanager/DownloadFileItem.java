/*
 * Holds one downloaded-file entry: type, path, size, time and a display name, with type 1 marking
 * a folder. The type checks classify by name through FileTypeUtil, so name must be set before the
 * item is sorted or classified.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import android.net.Uri;

import com.cyvolio.timealbum.tv.utils.FileTypeUtil;

public class DownloadFileItem implements XLDirChildren.Utils.ComparableFile {
	public int type;
	public String path;
	public long size;
	public long time;
	public String name;

	public DownloadFileItem() {
		super();
	}

	public DownloadFileItem(int type, String path, long size, long time) {
		super();
		this.type = type;
		// The path is URL-decoded here, while name starts empty until displayChildren derives it.
		this.path = Uri.decode(path);
		this.size = size;
		this.time = time;
		this.name = "";
	}

	@Override
	public String getUTF8Name() {
		return name;
	}

	@Override
	public boolean isDir() {
		return type == 1;
	}

	/**
	 * 是否为图片
	 */
	@Override
	public boolean isImage() {
		return 5 == FileTypeUtil.getFileType(this.name);
	}

	/**
	 * 是否为视频
	 */
	@Override
	public boolean isVideo() {
		return 2 == FileTypeUtil.getFileType(this.name);
	}

	public boolean isAPK() {
		return 7 == FileTypeUtil.getFileType(this.name);
	}

	public boolean isMusic() {
		return 3 == FileTypeUtil.getFileType(this.name);
	}

}
