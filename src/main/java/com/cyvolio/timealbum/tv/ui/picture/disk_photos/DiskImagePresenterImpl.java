/*
 * Pages image entries from the device at the given IP in fixed groups of 40 and hands each group
 * to the view. loadFirst and loadNext share one atomic loading flag, so only one request is in
 * flight at a time. Each request starts at mStartPos, which grows by the number of files returned.
 * The response is converted on an IO thread and delivered on the Android main thread. A group
 * shorter than 40 tells the view that the end has been reached. The firmware flag picks between
 * two request kinds, and onDestroy cancels the latest subscription.
 */
package com.cyvolio.timealbum.tv.ui.picture.disk_photos;

import android.text.TextUtils;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.net.protocol.ObtainFileRequest;
import com.cyvolio.timealbum.tv.net.response.DevObtainFileListResponse;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DiskImagePresenterImpl implements IDiskImagePresenter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Page size. Each request asks for this many entries, and a reply with fewer marks the end of
     * the list.
     */
    private static final int FETCH_DATA_NUM_ONCE = 40;
    private IDiskImageView mView;
    /**
     * Offset of the next request. It is reset to 0 by loadFirst and advanced only by successful
     * replies.
     */
    private int mStartPos;
    private boolean mNewImageVersion;
    private Subscription mSubscription;
    private String mIp;
    /**
     * Set when a request starts and cleared in both result callbacks. Calls that arrive while it
     * is set are dropped.
     */
    AtomicBoolean mIsLoading = new AtomicBoolean(false);

    public DiskImagePresenterImpl(boolean newImageVersion,
            IDiskImageView view, String ip) {
        // TextUtils.isEmpty also covers null, so a null or "" IP fails here with an
        // IllegalArgumentException before any field is set.
        if (TextUtils.isEmpty(ip)) {
            XLLog.e(TAG, "DiskImagePresenterImpl ,ip can not be null");
            throw new IllegalArgumentException(
                    "DiskImagePresenterImpl ,ip can not be null");
        }
        mView = view;
        mNewImageVersion = newImageVersion;
        mIp = ip;
    }

    /**
     * Tells the view that no further pages exist, so it stops asking for more.
     */
    private void onDateReachTail() {
        mView.setLoadComplete();
    }

    @Override
    public void loadFirst() {
        // getAndSet returns the old value. Only the caller that flips false to true goes on, and a
        // second call during a load returns without doing anything.
        boolean isLoad = mIsLoading.getAndSet(true);
        if (!isLoad) {
            // A first load always restarts from offset 0. Its result replaces the view's list
            // instead of extending it.
            mStartPos = 0;
            _fetchNextGroup(true);
        }
    }

    @Override
    public void loadNext() {
        boolean isLoad = mIsLoading.getAndSet(true);
        if (!isLoad) {
            _fetchNextGroup(false);
        }
    }

    /**
     * Builds the request, post-processes the reply off the main thread, then routes it to setData,
     * appendData or onFetchDataFail on the main thread.
     */
    private void _fetchNextGroup(final boolean isFirstGroup) {
        Observable<DevObtainFileListResponse> observable = null;
        if (mNewImageVersion) {// 返回新的图片列表协议
            observable = ObtainFileRequest.NonBackupImagesRequest(mIp,
                    mStartPos, FETCH_DATA_NUM_ONCE);
        } else {// 返回老版的图片列表结果
            observable = ObtainFileRequest.AllImagesRequest(mIp, mStartPos,
                    FETCH_DATA_NUM_ONCE);
        }
        // Only the newest subscription is kept, which is what onDestroy cancels.
        mSubscription = observable.map(
                new Func1<DevObtainFileListResponse, DevObtainFileListResponse>() {
                    @Override
                    public DevObtainFileListResponse call(
                            DevObtainFileListResponse filesResponse) {
                        XLLog.d(TAG, "到这了 1");
                        // Entries are converted only for a successful reply (rtn 0). Failed
                        // replies pass through unchanged so the subscriber can report them.
                        if (filesResponse.rtn == 0) {
                            filesResponse.convertAndfilterVideos(mIp);
                        }
                        return filesResponse;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevObtainFileListResponse>() {
                    @Override
                    public void call(DevObtainFileListResponse filesResponse) {
                        if (mView != null) {
                            if (filesResponse.rtn!= 0) {
                                mView.toast("请求错误");
                                mView.onFetchDataFail(false);
                            } else {
                                // Worked example: a first group of 40 moves mStartPos to 40. A
                                // next group of 17 moves it to 57, and since 17 < 40 the tail is
                                // reported.
                                mStartPos += filesResponse
                                        .getFileCount();
                                if (isFirstGroup) {
                                    mView.setData(filesResponse
                                            .getModels());
                                } else {
                                    mView.appendData(filesResponse
                                            .getModels());
                                }
                                if (filesResponse.getFileCount() < FETCH_DATA_NUM_ONCE) {// 文件数小于步长，说明已加载到末尾
                                    onDateReachTail();
                                }
                            }
                            // The flag is released only inside the mView != null branch, after the
                            // view has been updated.
                            mIsLoading.set(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mView != null) {
                            // true marks a thrown error, while a non-zero rtn above reports false.
                            mView.onFetchDataFail(true);
                            XLLog.e("BackupDevContentPresenterImpl",
                                    "fetchData:" + throwable);
                            throwable.printStackTrace();
                            mIsLoading.set(false);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Unsubscribing drops any pending reply, so no view callback runs after this.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

}
