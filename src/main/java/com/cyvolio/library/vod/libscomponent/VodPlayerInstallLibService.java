/*
 * Installs a downloaded player-library zip as a started service. It copies the zip into the cache
 * directory, checks its MD5 against a server value chosen by CPU ABI, unzips it next to the copy,
 * and copies each extracted file into the app's files directory. It saves the library version only
 * when every copy succeeds. In every case it shows a toast, sends a local
 * ACTION_BROADCAST_INSTALL_LIB broadcast whose EXTRA_KEY_PLAYERLIB_RESULT holds the outcome,
 * deletes the cache copy and the original zip, and stops itself.
 */
package com.cyvolio.library.vod.libscomponent;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.cyvolio.library.R;
import com.cyvolio.library.utils.UrlConfig;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.mediaplayer.MediaPlayerProxy;

import java.io.File;
import java.util.ArrayList;

public class VodPlayerInstallLibService extends Service {
        public static final String ACTION_BROADCAST_INSTALL_LIB = "action_xl_downlaod_playerlib";
        public static final String EXTRA_KEY_PLAYERLIB_RESULT = "extraBoolean_PlayerResult";
        private final static String EXTRA_KEY_LIBPATH = "extraString_libpath";
        private static final String TAG = VodPlayerInstallLibService.class.getName();
        private Binder mBinder = null;

        /**
         * Passes the zip path as a string extra, which onStartCommand reads back.
         */
        public static void startServiceIntent(Context context, String libsPath) {
            Intent intent = new Intent(context, VodPlayerInstallLibService.class);
            intent.putExtra(EXTRA_KEY_LIBPATH, libsPath);
            context.startService(intent);
        }

	@Override
	public void onCreate() {
		XLLog.d(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		XLLog.d(TAG, "onStartCommand");

		boolean isInstallOk = false;
		String libPath = intent.getStringExtra(EXTRA_KEY_LIBPATH);
		XLLog.d(TAG, "zip lib path: " + libPath);
		File fileLib = new File(libPath);
		if (fileLib.exists()) {
			// 先复制到应用内部目录，校验和解压都基于内部副本
			File localLib = new File(getCacheDir(), fileLib.getName());
			// If this copy fails, fileMD5 below is null. equalsIgnoreCase(null) then returns
			// false, so the install is reported as failed.
			boolean isLocalCopied = VodPlayerDownloadManager.copyFile(fileLib, localLib);
			long libSize = localLib.length();
            String fileMD5 = isLocalCopied ? VodPlayerDownloadManager.getFileMD5(localLib) : null;
			XLLog.d(TAG, "zip lib found");
			XLLog.d(TAG, "zip lib length : " + libSize);
			XLLog.d(TAG, "zip lib md5 : " + fileMD5);

            String md5FromServer = "";
            String cpuABI = MediaPlayerProxy.getCpuABI();
            // x86 devices check against the x86 checksum, and every other ABI uses the armv6vfp
            // checksum.
            if (cpuABI.equals(MediaPlayerProxy.CPU_ABI_X86)) {
                md5FromServer = UrlConfig.getVodPlayerLibMD5X86();
            }else{
                md5FromServer = UrlConfig.getVodPlayerLibMD5Armv6vfp();
            }


			// The comparison ignores case, so an uppercase server checksum still matches the
			// lowercase hex from getFileMD5.
			if (md5FromServer.equalsIgnoreCase(fileMD5)) {
				XLLog.d(TAG, "md5 ok");
				String libFileFolder = localLib.getParent();
				try {
					ArrayList<File> libFiles = ZipUtils.upZipFile(localLib, libFileFolder);
					XLLog.d(TAG, "unZipFile finished, so file num : " + libFiles.size());

					String dstFolderPath = VodPlayerDownloadManager.getLibsInnerStorageForder(this);
					XLLog.d(TAG, "libs inner storage file forder : " + dstFolderPath);
					XLLog.d(TAG, "start copy files : ");
					// Stops at the first failed copy, leaving isInstallOk false. When the zip
					// yields no files the loop never runs, and the result also stays false.
					for (File file : libFiles) {
						File dstFile = new File(dstFolderPath, file.getName());
						isInstallOk = VodPlayerDownloadManager.copyFile(file, dstFile);
						if (!isInstallOk) {
							XLLog.e(TAG, "copy lib to inner storage error : " + file.getAbsolutePath());
							break;
						} else {
							XLLog.d(TAG, "copy from : " + file.getAbsolutePath() + "  to : " + dstFile.getAbsolutePath());
						}
					}

					// The version is recorded only after every extracted file has been copied, so
					// getDownloadLibVersion reflects only complete installs.
					if (isInstallOk) {
						XLLog.d(TAG, "congratulations, libs ready");
						// 保存版本号
						VodPlayerDownloadManager.saveDownloadLibVersion(this, MediaPlayerProxy.NATIVE_LIBRARY_VERSION);
						Toast.makeText(this, R.string.vod_lib_download_install_ok, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					XLLog.e(TAG, "onStartCommand exception");
					e.printStackTrace();
				}
			}
			// The cache copy is removed whether or not the checksum matched.
			if (localLib.exists()) {
				localLib.delete();
			}
		} else {
			XLLog.e(TAG, "lib not found");
		}

		// The result broadcast goes out on every path, including when the zip was not found.
		Intent resultIntent = new Intent(ACTION_BROADCAST_INSTALL_LIB);
		if (isInstallOk == false) {
			Toast.makeText(this, R.string.vod_lib_download_install_failed, Toast.LENGTH_SHORT).show();
			resultIntent.putExtra(EXTRA_KEY_PLAYERLIB_RESULT, false);
		} else {
			resultIntent.putExtra(EXTRA_KEY_PLAYERLIB_RESULT, true);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

		// 删除lib压缩包
		if (fileLib.exists()) {
			fileLib.delete();
			XLLog.d(TAG, "zip lib file deleted!");
		}

        this.stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		XLLog.d(TAG, "onBind");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		XLLog.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onLowMemory() {
		XLLog.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		XLLog.d(TAG, "onDestroy");
		super.onDestroy();
	}

    class UpgradeBinder extends Binder {
        public VodPlayerInstallLibService getService(){
            return VodPlayerInstallLibService.this;
        }
    }

}
