/*
 * Requests from the fragment: the first group, the next group, and release on destroy.
 */
package com.cyvolio.timealbum.tv.ui.picture.backup_dev_content;

public interface BackupDevContentPresenter {

	void fetchFirstGroup();
	
	void onDestroy();
	
	void fetchNextGroup();
}
