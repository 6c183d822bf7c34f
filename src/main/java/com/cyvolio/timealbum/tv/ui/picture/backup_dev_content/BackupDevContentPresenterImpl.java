/*
 * Pages through the backup files of one phone stored on the current device and hands each page to
 * a BackUpDevContentView. fetchFirstGroup resets the offset and replaces the list; fetchNextGroup
 * appends the next page. Both go through _fetchNextGroup, which uses mStatus to drop or cancel
 * overlapping requests and sends one GetBackupFilesRequest. The response is converted on an IO
 * thread and delivered on the main thread, where the offset advances and the view is updated.
 * onDestroy detaches the view and cancels any request still running.
 */
package com.cyvolio.timealbum.tv.ui.picture.backup_dev_content;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.GetBackupFilesRequest;
import com.cyvolio.timealbum.tv.net.response.DevGetBackupFilesResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BackupDevContentPresenterImpl implements BackupDevContentPresenter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Page size sent with each request; a page shorter than this marks the end of the data.
     */
    private static final int FETCH_DATA_NUM_ONCE = 40;

    /**
     * Offset of the next file to request. It is reset to 0 by fetchFirstGroup and advanced only by
     * the number of files a successful response returns.
     */
    private int mStartPos;
    private BackUpDevContentView mView;
    private Subscription mSubscription;

    /**
     * Request state shared by the fetch methods and the result callbacks; it returns to IDLE only
     * when a result or error reaches a callback while the view is still attached.
     */
    private int mStatus = STATUS.IDLE;

    private interface STATUS {
        public static final int IDLE = 0;
        public static final int FETCHING_FIRST = 1;
        public static final int FETCHING_NEXT = 2;
    }

    private String mPhoneDid;

    public BackupDevContentPresenterImpl(BackUpDevContentView view, String phoneDid) {
        mView = view;
        mPhoneDid = phoneDid;
    }

    private void onDateReachTail() {
        mView.setLoadComplete();
    }

    @Override
    public void fetchFirstGroup() {
        XLLog.d(TAG, "fetchFirstGroup");
        mStartPos = 0;
        _fetchNextGroup(true);
    }

    @Override
    public void fetchNextGroup() {
        XLLog.d(TAG, "fetchNextGroup");
        _fetchNextGroup(false);
    }


    /**
     * Overlap rules: a running first-page fetch blocks every new request, and a running next-page
     * fetch blocks another next-page fetch. A first-page request cancels a running next-page
     * fetch, so a fresh list is never mixed with appended rows.
     */
    private synchronized void _fetchNextGroup(final boolean isFirstGroup) {
        switch (mStatus) {
            case STATUS.FETCHING_FIRST:
                return;
            case STATUS.IDLE:
                break;
            case STATUS.FETCHING_NEXT:
                if (isFirstGroup) {
                    if (mSubscription != null && !mSubscription.isUnsubscribed()) {
                        mSubscription.unsubscribe();
                    }
                } else {
                    return;//如果已经在拉去次页数据就不要继续拉取了
                }
                break;
            default:
                break;
        }
        // The state is set before the request starts, so a second call made before the result
        // arrives sees the busy state.
        mStatus = isFirstGroup ? STATUS.FETCHING_FIRST : STATUS.FETCHING_NEXT;
        XLLog.d(TAG, String.format("_fetchNextGroup, 开始请求, isFirstGroup: %s, mStartPos: %d", isFirstGroup, mStartPos));
        // The device address is read on every call, so each page goes to whatever device is
        // current at that moment.
        String ip = XZBDeviceManager.getInstance().getCurrentDevice().getIP();

        mSubscription = GetBackupFilesRequest.getBackupFiles(ip, mStartPos, FETCH_DATA_NUM_ONCE, mPhoneDid)
                .map(new Func1<DevGetBackupFilesResponse, DevGetBackupFilesResponse>() {
                    @Override
                    public DevGetBackupFilesResponse call(DevGetBackupFilesResponse devGetBackupFilesResponse) {
                        XLLog.d(TAG, "到这了 1");
                        // Only successful responses are converted, and this runs on the IO thread
                        // set by subscribeOn, not on the main thread.
                        if (devGetBackupFilesResponse.getRtn() == 0) {
                            devGetBackupFilesResponse.convertAndfilterVideos(ip);
                        }
                        return devGetBackupFilesResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<DevGetBackupFilesResponse>() {
                            @Override
                            public void call(DevGetBackupFilesResponse filesResponse) {
                                if (mView != null) {
                                    // A non-zero rtn leaves mStartPos unchanged, so a retry asks
                                    // for the same page again.
                                    if (filesResponse.getRtn() != 0) {
                                        mView.toast("请求错误");
                                        mView.onFetchDataFail(false);
                                    } else {
                                        // Example: the first page returns 40 files, so mStartPos
                                        // becomes 40. The next page returns 25, so mStartPos
                                        // becomes 65, and because 25 < 40 the view is told loading
                                        // is complete.
                                        mStartPos += filesResponse.getFileCount();
                                        if (isFirstGroup) {
                                            mView.setData(filesResponse.getModels());
                                        } else {
                                            mView.appendData(filesResponse.getModels());
                                        }
                                        if (filesResponse.getFileCount() < FETCH_DATA_NUM_ONCE) {
                                            onDateReachTail();
                                        }
                                    }
                                    // The state is reset on both the error and the success path,
                                    // so the next scroll can fetch again.
                                    mStatus = STATUS.IDLE;
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (mView != null) {
                                    mView.onFetchDataFail(true);
                                    XLLog.e("BackupDevContentPresenterImpl", "fetchData:" + throwable);
                                    throwable.printStackTrace();
                                    mStatus = STATUS.IDLE;
                                }
                            }
                        }
                );

    }

    @Override
    public void onDestroy() {
        // The view is cleared first, so a result that is still queued on the main thread changes
        // nothing.
        mView = null;
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }
}
