/*
 * Fetches the list of backup devices from the current device on an IO thread and passes the
 * response or the error to the BackupDevListView on the main thread. onDestroy unsubscribes so
 * that no callback arrives after teardown.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.backup_dev_list;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.GetBackupDevsRequest;
import com.cyvolio.timealbum.tv.net.response.DevGetBackupDevsResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BackupDevListPresenterImpl implements BackupDevListPresenter {
    public static final String TAG = "BackupDevListPresenterImpl";
    BackupDevListView mView;
    Subscription mSubscription;


    public BackupDevListPresenterImpl(BackupDevListView backupDevListView) {
        mView = backupDevListView;
    }

    @Override
    public void initData() {

        // Each call replaces mSubscription. Only the latest request is kept, and only that one is
        // cancelled by onDestroy.
        mSubscription = GetBackupDevsRequest.getObservable(XZBDeviceManager.getInstance().getCurrentDevice().getIP())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<DevGetBackupDevsResponse>() {
                            @Override
                            public void call(DevGetBackupDevsResponse devGetBackupDevsResponse) {
                                // The response is passed on without checking rtn. The view decides
                                // what a non-zero code means.
                                mView.onInitSuccess(devGetBackupDevsResponse);
                                XLLog.d(TAG, "call onInitSuccess");
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                XLLog.d(TAG, "Throwable onInitFail：" + throwable);
                                mView.onInitFail(throwable);
                            }
                        }
                );
    }

    @Override
    public void onDestroy() {
        // unsubscribe is safe to repeat, so an already finished subscription needs no check here.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
