/*
 * Implements the presenter by wrapping each call in a protocol request object and adding its
 * Volley form to the shared queue from VolleyManager. Each method therefore returns at once, and
 * results reach the caller only through the listener it passed in. The view given to the
 * constructor is stored but not read here, and openFile does nothing.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import com.cyvolio.timealbum.tv.net.VolleyManager;
import com.cyvolio.timealbum.tv.net.protocol.DevGetDownloadFileListRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevGetFileListRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevGetUsbInfoRequest;

public class QueryDirPresenterImpl implements QueryDirPresenter {

    private QueryDirView mQueryDirView;

    public QueryDirPresenterImpl(QueryDirView queryDirView) {
        mQueryDirView = queryDirView;
    }

    @Override
    public void getFileList(String ip, String encodedPath,
                            DevGetFileListRequest.GetFileListCallbackListener callbackListener) {
        // encodedPath must already be URI-encoded; the activity encodes it with Uri.encode before
        // calling.
        VolleyManager.getInstance().getQueue()
                .add(new DevGetFileListRequest(ip, encodedPath, callbackListener)
                        .toVolleyRequest());

    }

    @Override
    public void openFile() {
    }

    @Override
    public void getPartitionList(String ip, DevGetUsbInfoRequest.GetUsbInfoCallbackListener getUsbInfoCallbackListener) {
        VolleyManager.getInstance().getQueue()
                .add(new DevGetUsbInfoRequest(ip, getUsbInfoCallbackListener)
                        .toVolleyRequest());
    }

    @Override
    public void getDownloadFileList(String ip, DevGetDownloadFileListRequest.GetDownloadFileListCallbackListener getDownloadFileListCallbackListener) {
        VolleyManager.getInstance().getQueue()
                .add(new DevGetDownloadFileListRequest(ip, getDownloadFileListCallbackListener)
                        .toVolleyRequest());
    }
}
