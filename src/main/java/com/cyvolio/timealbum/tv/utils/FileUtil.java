/*
 * Gives the app's cache directory paths, existence checks, recursive deletion, file-name
 * extraction from a path, and MD5 digests of a string or of a file's bytes. Directory lookups use
 * the application context from TimeAlbumTVApplication.getContext(). Both digest methods turn the
 * 16-byte result into 32 lowercase hex characters through toHex.
 */
package com.cyvolio.timealbum.tv.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件、缓存目录与MD5
 */
public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    private static final String TMP_FILE_DIR = "tmpfile";

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用的外部缓存目录；不可用时返回null
     */
    public static String getExternalCacheDir() {
        // getExternalCacheDir returns null when shared storage is unavailable, and that null is
        // passed on to the caller.
        File dir = TimeAlbumTVApplication.getContext().getExternalCacheDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * 下载后用本地应用打开的文件的缓存目录，不存在时创建。在外部缓存下，不可用时在内部缓存下。
     */
    public static String getTmpFileCacheDir() {
        Context context = TimeAlbumTVApplication.getContext();
        // The external cache is used only when media is mounted and the context gives a directory;
        // otherwise the internal cache is used.
        File base = isSDCardMounted() ? context.getExternalCacheDir() : null;
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, TMP_FILE_DIR);
        // A failed mkdirs is only logged. The path is still returned, so callers may get a
        // directory that does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            XLLog.e(TAG, "getTmpFileCacheDir, mkdirs failed: " + dir);
        }
        return dir.getAbsolutePath();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 删除文件或目录(含其内容)；路径为空或不存在时返回false
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // Children go first because File.delete fails on a non-empty directory. Their results are
        // ignored, so one undeletable child makes the final delete, and the whole call, return
        // false.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null on an I/O error; in that case only the directory itself is
            // tried.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * 取路径最后一段作为文件名，如"/a/b/c.jpg" → "c.jpg"；末尾的"/"忽略
     */
    public static String extractFileNameFromPath(String path) {
        if (path == null) {
            return null;
        }
        String p = path;
        // Trailing slashes are stripped but one character is kept: "/a/b/" → "b", and "/" → ""
        // because lastIndexOf is 0. A name with no slash, such as "abc", stays "abc" since -1 + 1
        // is 0.
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    /**
     * 字符串(UTF-8)的MD5，32位小写十六进制
     */
    public static String getMD5(String content) {
        if (content == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            XLLog.e(TAG, "getMD5: " + e);
            return null;
        }
    }

    /**
     * 文件内容的MD5，32位小写十六进制；读取失败时返回null
     */
    public static String getMd5(File file) {
        // A null file, a missing path and a directory all give null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reading in 8 KB chunks keeps memory use flat for large files. digest() is taken only
            // after read returns -1 at end of file.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            XLLog.e(TAG, "getMd5: " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Each byte gives two lowercase hex digits, high nibble first. The & 0xF masks the sign
     * extension of negative bytes, e.g. (byte) 0xAB → "ab".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
