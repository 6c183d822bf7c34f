/*
 * Calls the presenter makes on the fragment: the first page, later pages, a failure, the end of
 * data, and messages.
 */
package com.cyvolio.timealbum.tv.ui.picture.backup_dev_content;

import com.cyvolio.timealbum.tv.ui.picture.ImageFileModel;

import java.util.List;

public interface BackUpDevContentView {
	
	void toast(String msg);
	
	void setData(List<ImageFileModel> listFiles);

	void appendData(List<ImageFileModel> listFiles);

	void onFetchDataFail(boolean isNetCause);

	void setLoadComplete();
}
