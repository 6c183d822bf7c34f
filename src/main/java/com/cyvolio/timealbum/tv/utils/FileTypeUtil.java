package com.cyvolio.timealbum.tv.utils;

import android.content.Intent;
import android.net.Uri;

import com.cyvolio.timealbum.tv.R;

import java.io.File;
import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按扩展名判断文件类型、MIME和图标，以及文件名排序
 */
public class FileTypeUtil {

    /**
     * 文件类型：0 未知，1 文档，2 视频，3 音频，4 压缩包，5 图片，6 种子，7 安装包
     */
    private static final int TYPE_UNKNOWN = 0;
    private static final int TYPE_DOC = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_MUSIC = 3;
    private static final int TYPE_ARCHIVE = 4;
    private static final int TYPE_IMAGE = 5;
    private static final int TYPE_TORRENT = 6;
    private static final int TYPE_APK = 7;

    /**
     * Both tables are filled only in the static block and are read-only afterwards; an extension
     * missing from them counts as unknown.
     */
    private static final Map<String, Integer> sTypeMap = new HashMap<>();
    private static final Map<String, String> sMimeMap = new HashMap<>();

    /**
     * A single Collator is shared by every caller; Collator instances are not thread-safe, which
     * is why compareName locks on it.
     */
    private static final Collator sNameCollator = Collator.getInstance(Locale.CHINA);

    static {
        // Keys must be lower-case, because getSuffix lower-cases the extension before the lookup.
        add(TYPE_VIDEO, "video/mp4", "mp4", "m4v", "f4v");
        add(TYPE_VIDEO, "video/x-matroska", "mkv");
        add(TYPE_VIDEO, "video/x-msvideo", "avi", "divx");
        add(TYPE_VIDEO, "application/vnd.rn-realmedia", "rm", "rmvb");
        add(TYPE_VIDEO, "video/x-flv", "flv");
        add(TYPE_VIDEO, "video/x-ms-wmv", "wmv");
        add(TYPE_VIDEO, "video/x-ms-asf", "asf");
        add(TYPE_VIDEO, "video/quicktime", "mov");
        add(TYPE_VIDEO, "video/3gpp", "3gp");
        add(TYPE_VIDEO, "video/mpeg", "mpg", "mpeg", "vob");
        add(TYPE_VIDEO, "video/mp2t", "ts", "m2ts", "mts");
        add(TYPE_VIDEO, "video/webm", "webm");

        add(TYPE_MUSIC, "audio/mpeg", "mp3");
        add(TYPE_MUSIC, "audio/x-wav", "wav");
        add(TYPE_MUSIC, "audio/x-ms-wma", "wma");
        add(TYPE_MUSIC, "audio/aac", "aac");
        add(TYPE_MUSIC, "audio/mp4", "m4a");
        add(TYPE_MUSIC, "audio/flac", "flac");
        add(TYPE_MUSIC, "audio/ape", "ape");
        add(TYPE_MUSIC, "audio/ogg", "ogg");
        add(TYPE_MUSIC, "audio/amr", "amr");
        add(TYPE_MUSIC, "audio/midi", "mid", "midi");

        add(TYPE_IMAGE, "image/jpeg", "jpg", "jpeg");
        add(TYPE_IMAGE, "image/png", "png");
        add(TYPE_IMAGE, "image/gif", "gif");
        add(TYPE_IMAGE, "image/bmp", "bmp");
        add(TYPE_IMAGE, "image/webp", "webp");

        add(TYPE_APK, "application/vnd.android.package-archive", "apk");

        add(TYPE_DOC, "text/plain", "txt", "log");
        add(TYPE_DOC, "application/msword", "doc", "docx");
        add(TYPE_DOC, "application/vnd.ms-excel", "xls", "xlsx");
        add(TYPE_DOC, "application/vnd.ms-powerpoint", "ppt", "pptx");
        add(TYPE_DOC, "application/pdf", "pdf");
        add(TYPE_DOC, "application/epub+zip", "epub");
        add(TYPE_DOC, "application/x-chm", "chm");
        add(TYPE_DOC, "text/html", "htm", "html");

        add(TYPE_ARCHIVE, "application/zip", "zip");
        add(TYPE_ARCHIVE, "application/x-rar-compressed", "rar");
        add(TYPE_ARCHIVE, "application/x-7z-compressed", "7z");
        add(TYPE_ARCHIVE, "application/x-tar", "tar");
        add(TYPE_ARCHIVE, "application/gzip", "gz");
        add(TYPE_ARCHIVE, "application/x-iso9660-image", "iso");

        add(TYPE_TORRENT, "application/x-bittorrent", "torrent");
    }

    /**
     * Each extension maps to the same type and MIME; a repeated extension would silently overwrite
     * the earlier entry.
     */
    private static void add(int type, String mime, String... suffixes) {
        for (String suffix : suffixes) {
            sTypeMap.put(suffix, type);
            sMimeMap.put(suffix, mime);
        }
    }

    /**
     * 取扩展名(小写，不含点)：先去掉URL的查询参数和路径，如"http://h/a/b.MP4?x=1" → "mp4"；没有时为""
     */
    private static String getSuffix(String name) {
        if (name == null) {
            return "";
        }
        String s = name;
        // The query is cut first so that a '.' or '/' inside it is ignored.
        int query = s.indexOf('?');
        if (query >= 0) {
            s = s.substring(0, query);
        }
        // When there is no '/', lastIndexOf returns -1 and the substring starts at 0, which keeps
        // the whole name.
        s = s.substring(s.lastIndexOf('/') + 1);
        int dot = s.lastIndexOf('.');
        // "a." and "a" both give "". A leading dot is still accepted, so ".bashrc" gives "bashrc".
        if (dot < 0 || dot == s.length() - 1) {
            return "";
        }
        // Locale.US keeps lower-casing independent of the device language; in Turkish, "I" would
        // not become "i".
        return s.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * 文件名、路径或URL的类型，见上面的类型值
     */
    public static int getFileType(String name) {
        // A null name, an empty extension or an unlisted extension all give TYPE_UNKNOWN.
        Integer type = sTypeMap.get(getSuffix(name));
        return type == null ? TYPE_UNKNOWN : type;
    }

    public static boolean isUnknownType(String name) {
        return getFileType(name) == TYPE_UNKNOWN;
    }

    /**
     * 未知扩展名时为通配的任意类型
     */
    public static String getMIMEType(String name) {
        String mime = sMimeMap.get(getSuffix(name));
        return mime == null ? "*/*" : mime;
    }

    /**
     * 用本地应用查看文件的Intent
     */
    public static Intent getOpenFileIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets this intent be started from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), getMIMEType(file.getName()));
        return intent;
    }

    public static int getFileIconResourceId(String name) {
        // Documents, archives, torrents and unknown types all share the generic icon.
        switch (getFileType(name)) {
            case TYPE_IMAGE:
                return R.drawable.file_image;
            case TYPE_VIDEO:
                return R.drawable.file_video;
            case TYPE_MUSIC:
                return R.drawable.file_music;
            case TYPE_APK:
                return R.drawable.file_apk;
            default:
                return R.drawable.file_unknow;
        }
    }

    /**
     * 按名称排序(中文按拼音)。A null name throws NullPointerException, which callers catch.
     */
    public static int compareName(String name1, String name2) {
        // Serialised because Collator.compare uses internal state that concurrent callers would
        // corrupt.
        synchronized (sNameCollator) {
            return sNameCollator.compare(name1, name2);
        }
    }

    /**
     * 按扩展名排序，没有扩展名的在前。A null name throws NullPointerException.
     */
    public static int compareSuffix(String name1, String name2) {
        if (name1 == null || name2 == null) {
            throw new NullPointerException("file name is null");
        }
        // Compares the lower-case extensions only, so "a" comes before "b.jpg" because "" sorts
        // first, and "x.JPG" equals "y.jpg".
        return getSuffix(name1).compareTo(getSuffix(name2));
    }
}
