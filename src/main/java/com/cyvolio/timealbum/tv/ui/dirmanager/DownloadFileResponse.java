/*
 * Holds a download-list reply: a result code, a count field and the list of entries.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import java.util.List;

/**
 * 下载的文件列表
 */
public class DownloadFileResponse {
	public int rtn;

	public int totle;

	public List<DownloadFileItem> filelist;
}
