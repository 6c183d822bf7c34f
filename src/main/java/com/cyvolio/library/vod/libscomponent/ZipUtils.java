/*
 * Unpacks a zip archive into a folder with one static method, checking where each entry would land
 * before anything is written. The target folder is made first, and then the archive is walked
 * once. Directory entries become folders, and file entries are copied through one shared buffer.
 */
package com.cyvolio.library.vod.libscomponent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtils {
    /**
     * Used both as the read buffer size and as the BufferedOutputStream size, so each read moves
     * at most 64 KiB.
     */
    private static final int BUFF_SIZE = 64 * 1024;

    /**
     * Extracts every entry of zipFile under folderPath, keeping the entry paths, and returns the
     * extracted files (not the folders) in archive order. Existing files are overwritten. An entry
     * whose path would land outside folderPath is refused with a ZipException.
     */
    public static ArrayList<File> upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
        ArrayList<File> files = new ArrayList<File>();
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create folder " + folderPath);
        }
        // The trailing separator makes the prefix test exact: with a target of /data/a, a sibling
        // path /data/ab/x would pass a bare startsWith check but fails against /data/a/.
        String folderCanonical = folder.getCanonicalPath() + File.separator;

        ZipFile zf = new ZipFile(zipFile);
        try {
            byte[] buffer = new byte[BUFF_SIZE];
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File dest = new File(folder, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry named ../x resolves
                // above the folder and is refused before any stream is opened.
                if (!dest.getCanonicalPath().startsWith(folderCanonical)) {
                    throw new ZipException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!dest.exists() && !dest.mkdirs()) {
                        throw new IOException("cannot create folder " + dest.getAbsolutePath());
                    }
                    continue;
                }
                File parent = dest.getParentFile();
                // Archives need not list a directory entry before the files inside it, so a file's
                // parent folders are made here as well.
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("cannot create folder " + parent.getAbsolutePath());
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(dest), BUFF_SIZE);
                try {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                } finally {
                    in.close();
                    out.close();
                }
                files.add(dest);
            }
        } finally {
            zf.close();
        }
        return files;
    }
}
