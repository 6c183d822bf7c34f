/*
 * Declares what the directory screen asks of its presenter: listing a folder, reading USB
 * partition info and the download file list, each by device IP with a callback listener, plus an
 * argument-free openFile.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import com.cyvolio.timealbum.tv.net.protocol.DevGetDownloadFileListRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevGetFileListRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevGetUsbInfoRequest;

public interface QueryDirPresenter {
    public void getFileList(String ip, String encodedPath,
                            DevGetFileListRequest.GetFileListCallbackListener callbackListener);

    public void openFile();

    public void getPartitionList(String ip, DevGetUsbInfoRequest.GetUsbInfoCallbackListener getUsbInfoCallbackListener);

    public void getDownloadFileList(String ip, DevGetDownloadFileListRequest.GetDownloadFileListCallbackListener getDownloadFileListCallbackListener);
}
