/*
 * Downloads a player-library zip through the Android DownloadManager to a fixed path on external
 * storage, and keeps the download id and the installed library version in the app's default shared
 * preferences. startDownload checks the storage directory, deletes any earlier zip, enqueues the
 * request and saves the returned id. The receivers compare incoming ids against that saved id, and
 * queryDownloadStatus and deleteDownload read or clear it. The remaining static helpers copy
 * assets or files through streams, compute a file's MD5 as hex, and URL-encode path segments in
 * GB2312.
 */
package com.cyvolio.library.vod.libscomponent;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;

import com.cyvolio.library.utils.XLLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 点播播放器监库下载管理器
 *
 */
public class VodPlayerDownloadManager {
	private static final String TAG = VodPlayerDownloadManager.class.getName();
	/**
	 * Preference key for the pending download id. A stored 0, which is also the default when
	 * nothing is saved, means no library download is pending.
	 */
	private static final String KEY_LIBS_DOWNLOAD_ID = "vod_player_libs_download_id";
	private static final String KEY_LIBS_VERSION = "vod_player_libs_version";
	private static final String DOWNLOAD_SUB_PATH = "player_lib_zip";
	/**
	 * Used both as the public-directory type in startDownload and as a suffix of the
	 * external-storage root in getDownloadLibAbsolutePath and checkDownloadLibDir, so the
	 * destination and the path looked up later match.
	 */
	private static final String DOWNLOAD_DIR_TYPE = "/download/";

	/**
	 * The context is ignored and all members are static, so an instance holds no state.
	 */
	public VodPlayerDownloadManager(Context context) {

	}

	/**
	 * Reports a missing SD card or a failed enqueue only through downloadListener, which may be
	 * null. On success the new id replaces any previously saved one.
	 */
	public static void startDownload(Context context, String downloadUrl, VodDownloadManagerListener downloadListener) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		VodPlayerDownloadManager.getDownloadPrefs(context);
		// True only when external storage is mounted and the download directory exists, creating
		// it first if needed.
		boolean isSdcardDirOk = VodPlayerDownloadManager.checkDownloadLibDir();

		if (isSdcardDirOk) {
			XLLog.d(TAG, "func startDownload, url : " + downloadUrl);
			{
				// 先删除以前下的lib压缩包
				String zipLibPath = VodPlayerDownloadManager.getDownloadLibAbsolutePath();
				File zipLib = new File(zipLibPath);
				// Clears any zip left at the fixed destination so that a later existence check on
				// this path cannot pick up an older file.
				if (zipLib.exists()) {
					zipLib.delete();
					XLLog.d(TAG, "zip lib file deleted!");
				}
			}

			Uri srcUri = Uri.parse(downloadUrl);
			DownloadManager.Request request = new DownloadManager.Request(srcUri);
			// Either mobile or Wi-Fi may carry the download, but not a roaming connection.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			// 设置文件类型
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			// The MIME type is derived from the URL's file extension. For an unknown extension the
			// lookup yields null, and the request goes out with no explicit type.
			String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl));
			request.setMimeType(mimeString);

			try {
				// Any exception from setting the destination or from enqueue is reported as
				// onDownloadManagerNotValid, and no id is saved.
				request.setDestinationInExternalPublicDir(DOWNLOAD_DIR_TYPE,DOWNLOAD_SUB_PATH);
				request.setTitle("播放库下载中");
				long id = downloadManager.enqueue(request);
				// Must be saved here so that VodPlayerDownloadReceiver and
				// VodPlayerNotificationClickReceiver can match broadcasts to this download.
				saveDownloadId(context, id);
				XLLog.d(TAG, "start download, id : " + id);
			} catch (Exception e) {
				XLLog.e(TAG, "start download Exception "+e.getMessage());
				if (downloadListener != null) {
					downloadListener.onDownloadManagerNotValid();
				}
			}
		} else {
			XLLog.e(TAG, "sdcard not found");
			if (downloadListener != null) {
				downloadListener.onSDCardNotExit();
			}
		}

	}

	/**
	 * Returns a DownloadManager STATUS_* value for the saved id. It returns -1 when no row matches
	 * or when any exception is thrown.
	 */
	public static int queryDownloadStatus(Context context) {
		int status = -1;
		XLLog.d(TAG, "func queryDownloadStatus");
		try {
			long id = getSavedDownloadedId(context);
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(id);
			Cursor c = downloadManager.query(query);
			try {
				if (c.moveToFirst()) {
					status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					// The reason code is only logged; callers receive just the status.
					int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
					XLLog.d(TAG, "reason : " + reason);
				}
			} finally {
				c.close();
			}

		} catch (Exception e) {
			XLLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}

		return status;
	}

	/**
	 * The saved-id key is removed before the DownloadManager entry, so getSavedDownloadedId
	 * returns 0 afterwards.
	 */
	public static void deleteDownload(long id, Context context) {
		XLLog.d(TAG, "func deleteDownload");
		SharedPreferences prefs = VodPlayerDownloadManager.getDownloadPrefs(context);
		{
			prefs.edit().remove(KEY_LIBS_DOWNLOAD_ID).commit();
		}

		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManager.remove(id);
	}

	/**
	 * Only checks that a File object was returned, not that the directory exists on disk.
	 */
	public static boolean isDownloadDestinationExist() {
		boolean isExist = false;
		File downloadDest = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR_TYPE);

		if (downloadDest != null) {
			isExist = true;
		}

		return isExist;
	}

	/**
	 * Yields 0 when no id has been saved or after deleteDownload has removed the key.
	 */
	public static long getSavedDownloadedId(Context context) {
		SharedPreferences prefs = VodPlayerDownloadManager.getDownloadPrefs(context);
		return prefs.getLong(KEY_LIBS_DOWNLOAD_ID, 0);
	}

	public static void saveDownloadId(Context context, long id) {
		SharedPreferences prefs = VodPlayerDownloadManager.getDownloadPrefs(context);
		{
			prefs.edit().putLong(KEY_LIBS_DOWNLOAD_ID, id).commit();
		}

	}

	public static void saveDownloadLibVersion(Context context, String versionString) {
		SharedPreferences prefs = VodPlayerDownloadManager.getDownloadPrefs(context);
		{
			prefs.edit().putString(KEY_LIBS_VERSION, versionString).commit();
		}
	}

	/**
	 * Returns an empty string when no version has been saved; VodPlayerInstallLibService stores
	 * the native library version here after a successful install.
	 */
	public static String getDownloadLibVersion(Context context) {
		SharedPreferences prefs = VodPlayerDownloadManager.getDownloadPrefs(context);
		return prefs.getString(KEY_LIBS_VERSION, "");
	}

	/**
	 * Every key lives in the app-wide default preferences, so other code using those preferences
	 * shares the same file.
	 */
	public static SharedPreferences getDownloadPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Destination folder into which VodPlayerInstallLibService copies the extracted libraries.
	 */
	public static String getLibsInnerStorageForder(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Built from the external-storage root rather than taken from DownloadManager; the receiver
	 * replaces it with the reported file URI path where that is available.
	 */
	public static String getDownloadLibAbsolutePath() {
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String zipLibPath = sdcardPath + DOWNLOAD_DIR_TYPE + DOWNLOAD_SUB_PATH;
		return zipLibPath;
	}

	/**
	 * Returns false when storage is not mounted, when the directory still does not exist after
	 * mkdirs, or on any exception.
	 */
	public static boolean checkDownloadLibDir() {
		boolean dirReady = false;
		try {
			if (VodPlayerDownloadManager.isExternalStorageAvailable()) {
				String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				String downloadPath = sdcardPath + DOWNLOAD_DIR_TYPE;

				File downloadDir = new File(downloadPath);
				if (!downloadDir.exists()) {
					downloadDir.mkdirs();
					XLLog.d(TAG, "func checkDownloadLibDir, mkdirs");
				}

				if (downloadDir.exists()) {
					dirReady = true;
				} else {
					dirReady = false;
				}
			}
		} catch (Exception e) {
			XLLog.d(TAG, "makeDownloadLibDir exception : " + e.getMessage());
			e.printStackTrace();
		}

		return dirReady;
	}

	public static boolean isExternalStorageAvailable() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	public static String encodeGB(String string) {

		String[] s = string.split("/");
		for (int i = 1; i < s.length; i++) {
			try {
				s[i] = URLEncoder.encode(s[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			s[0] = s[0] + "/" + s[i];
		}
		// URLEncoder turns spaces into "+", so these are rewritten as "%20" across the whole
		// string, including the first segment.
		s[0] = s[0].replaceAll("\\+", "%20");
		return s[0];
	}

	/**
	 * 复制assets文件到应用内部files目录
	 *
	 * @param context
	 *            当前context
	 * @param fromFile
	 *            assets中源文件的路径
	 * @param toFile
	 *            files目录下的目标文件名
	 * @return 目标文件是否存在
	 */
	public static boolean copyAssertsToFileDir(Context context, String fromFile, String toFile) {

		File file = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = context.getAssets().open(fromFile);

			String filePath = context.getFilesDir().getAbsoluteFile() + File.separator + toFile;
			file = new File(filePath);
			// The existing target is removed before writing, so an old copy is never partly
			// overwritten.
			if (file.exists()) {
				file.delete();
				XLLog.e(TAG, "delete older lib : " + filePath);
			}
			fos = new FileOutputStream(file);
            VodPlayerDownloadManager.copyFileTo(is, fos);
		} catch (IOException e) {
			// On failure both streams are closed and the partial target is deleted, which makes
			// the return value false.
			closeQuietly(fos);
			closeQuietly(is);
			if (file != null) {
				file.delete();
			}
			e.printStackTrace();
		}

        // False when the asset cannot be opened, because file is still null, or when a failed copy
        // deleted the target.
        return file != null && file.exists();
	}

	/**
	 * Returns false for null or directory arguments and false after a failed copy. When src does
	 * not exist, nothing is copied and the result just reports whether target already exists.
	 */
	public static boolean copyFile(File src, File target) {

		boolean result = false;
		if (src != null && target != null) {
			if (!src.isDirectory() && !target.isDirectory() ) {
				if (src.exists()) {
					// An existing target is deleted; otherwise its missing parent directories are
					// created before the file is written.
					if (target.exists()) {
						target.delete();
					} else {
						File parent = target.getParentFile();
						if (!parent.exists()) {
							parent.mkdirs();
						}
					}
					FileInputStream fis = null;
					FileOutputStream fos = null;
					try {
						target.createNewFile();

						fis = new FileInputStream(src);
						fos = new FileOutputStream(target);
						copyFileTo(fis, fos);
					} catch (Exception e) {
						// Any failure closes the streams, deletes the partial target and returns
						// false.
						closeQuietly(fos);
						closeQuietly(fis);
						target.delete();
						XLLog.d(TAG, "func copyFile, exception");
						e.printStackTrace();
						return result;
					}
				}
				// After a successful copy this is true, because the target file was created.
				result = target.exists();
			}
		}
		return result;
	}

	/**
	 * Copies in 1 KB chunks until read returns no bytes. It then flushes and closes both streams,
	 * so callers must not reuse them. It returns true on success, and errors surface as an
	 * IOException.
	 */
	public static boolean copyFileTo(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = is.read(buf)) > 0) {
			os.write(buf, 0, len);
		}
		os.flush();
		os.close();
		is.close();

		return true;
	}

	/**
	 * Close errors are only logged, so cleanup on a failure path cannot throw over the original
	 * error.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null for a path that is not a regular file, or when reading or creating the digest
	 * fails.
	 */
	public static String getFileMD5(File f) {
		String md5 = null;
		if (f.isFile()) {
			MessageDigest digest = null;
			FileInputStream in = null;
			byte buffer[] = new byte[1024];
			int len;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(f);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();

			} catch (Exception e) {
				closeQuietly(in);
				e.printStackTrace();
				return md5;
			}
			// The digest is turned into a positive number and printed in lowercase base 16.
			// Leading zero nibbles are not printed, so a digest starting with 0x0f yields a string
			// starting with "f" that is shorter than 32 characters.
			BigInteger bigInt = new BigInteger(1, digest.digest());
			md5=bigInt.toString(16);
		}
		
		return md5;
	}

	/** 下载管理器监听**/
	public interface VodDownloadManagerListener {
		/** sd卡不存在 **/
		public void onSDCardNotExit();

		/** 下载管理器状态无效(如用户禁用) **/
		public void onDownloadManagerNotValid();

		/** 已经下载过 **/
		public void onAlreadyDownloading();
	}

}
