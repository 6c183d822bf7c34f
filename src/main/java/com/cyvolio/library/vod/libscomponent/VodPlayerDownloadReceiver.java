/*
 * Reacts to DownloadManager completion broadcasts for the library download only, by comparing the
 * broadcast id with the saved id. On failure it shows a toast and removes both the download and
 * the saved id. On success it clears the saved id, works out where the zip is, and starts
 * VodPlayerInstallLibService with that path if the file exists. Paused, pending and running states
 * are only logged.
 */
package com.cyvolio.library.vod.libscomponent;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.cyvolio.library.R;
import com.cyvolio.library.utils.AndroidConfig;
import com.cyvolio.library.utils.XLLog;

import java.io.File;

public class VodPlayerDownloadReceiver extends BroadcastReceiver{
	private static final String TAG = VodPlayerDownloadReceiver.class.getName();



	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to 0 when the extra is missing. Because 0 also means no id is saved, the check
		// below requires a non-zero id.
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
		XLLog.v(TAG, "VodPlayerDownloadReceiver onReceive, id : "+id);
		long savedId = VodPlayerDownloadManager.getSavedDownloadedId(context);

		// Broadcasts for any other app download are ignored here.
		if ((id != 0 && id == savedId) ) {
			int status = VodPlayerDownloadManager.queryDownloadStatus(context);
			XLLog.v(TAG, "VodPlayerDownloadReceiver onReceive, status : "+status);

			switch (status) {
			case DownloadManager.STATUS_FAILED:
				XLLog.d(TAG, "STATUS_FAILED");
				Toast.makeText(context, R.string.vod_lib_download_error, Toast.LENGTH_SHORT).show();
				if (id != 0) {
					VodPlayerDownloadManager.deleteDownload(id, context);
				}
				break;
			case DownloadManager.STATUS_PAUSED:
				XLLog.d(TAG, "STATUS_PAUSED");
				break;
			case DownloadManager.STATUS_PENDING:
				XLLog.d(TAG, "STATUS_PENDING");
				break;
			case DownloadManager.STATUS_RUNNING:
				XLLog.d(TAG, "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL: {
				XLLog.d(TAG, "STATUS_SUCCESSFUL");
				Toast.makeText(context, R.string.vod_lib_download_finish, Toast.LENGTH_SHORT).show();
					// 清除id保存
				if (id != 0) {
					// Resetting the saved id to 0 stops any later broadcast for this id from being
					// handled again.
					VodPlayerDownloadManager.saveDownloadId(context, 0);
				}

					XLLog.d(TAG, "libs download finished , id : " + id);


					// 安装lib到内部存储
					String zipLibPath = VodPlayerDownloadManager.getDownloadLibAbsolutePath();

					// Android2.3 download manager无法通过getUriForDownloadedFile获取路径
					if (AndroidConfig.isSDKSupport(Build.VERSION_CODES.HONEYCOMB)) {
						// On Honeycomb and later, the real file path comes from DownloadManager when it
						// gives a file URI. Otherwise the fixed path built above is kept.
						DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
						//返回文件内容的URI，用于将其打开。返回空，如果文件id无效。
						Uri uri = downloadManager.getUriForDownloadedFile(id);
						if (uri != null && "file".equals(uri.getScheme())) {
							zipLibPath = uri.getPath();
						}
					}
					XLLog.d(TAG, "zip lib path: " + zipLibPath);

					// The service receives only this path string, so the file must still be
					// present when the service runs.
					File zipLib = new File(zipLibPath);
					if (zipLib.exists()) {
						XLLog.d(TAG, "lib zip file found");
						// 开启service安装
						VodPlayerInstallLibService.startServiceIntent(context, zipLibPath);
					} else {
						XLLog.e(TAG, "lib zip not found");
					}

				break;
			}
			default:
				XLLog.e(TAG, "DownloadStatus not handle");
				break;

			}
		}
	}

}
