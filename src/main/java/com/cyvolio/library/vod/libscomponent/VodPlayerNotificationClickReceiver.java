/*
 * Handles clicks on DownloadManager notifications. If any clicked id equals the saved library
 * download id, it cancels that download through deleteDownload, which also clears the saved id,
 * and shows a toast. It stops at the first matching id.
 */
package com.cyvolio.library.vod.libscomponent;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cyvolio.library.R;
import com.cyvolio.library.utils.XLLog;

@SuppressLint("InlinedApi")
public class VodPlayerNotificationClickReceiver extends BroadcastReceiver {
	private static final String TAG = VodPlayerNotificationClickReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		long ids[] = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
		XLLog.d(TAG, "VodPlayerNotificationClickReceiver, ids : "+ids);
		long libsDownloadId = VodPlayerDownloadManager.getSavedDownloadedId(context);
		XLLog.d(TAG, "libsDownloadId : "+libsDownloadId);
		
		// The array is null when the broadcast carries no click ids, and nothing is done in that
		// case.
		if (ids != null) {
			for (long id : ids) {
				// The saved id is 0 when no library download is pending, so no real download id
				// can match it.
				if (id == libsDownloadId) {
					XLLog.d(TAG, "libs download notification clicked");
					VodPlayerDownloadManager.deleteDownload(id, context);
					Toast.makeText(context,  R.string.vod_lib_download_delete, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

}
