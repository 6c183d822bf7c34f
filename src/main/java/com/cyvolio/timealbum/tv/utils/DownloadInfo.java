/*
 * Progress snapshot: bytes written so far, and the response's reported length, which is negative
 * when unknown.
 */
package com.cyvolio.timealbum.tv.utils;

public class DownloadInfo {
    public long totalWritten;
    public long contentLength;

    public DownloadInfo(long totalWritten, long contentLength) {
        this.totalWritten = totalWritten;
        this.contentLength = contentLength;
    }
}
