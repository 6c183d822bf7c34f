/*
 * Loads a folder listing from the current device for an IPhotoAlbumView. getPathData checks the
 * path and whether the device is online. It then starts the request on an IO thread, with results
 * delivered on the main thread, and shows a cancelable waiting dialog whose cancel stops that
 * request. Success and failure both hide the dialog before reporting to the view.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.DevGetPhotoAlbumRequest;
import com.cyvolio.timealbum.tv.net.response.DevGetPhotoAlbumResponse;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PhotoAlbumPresenterImpl implements IPhotoAlbumPresenter{


    private IPhotoAlbumView mView;
    private Subscription mSubscription;
    public PhotoAlbumPresenterImpl(IPhotoAlbumView view){
        mView = view;
    }
    @Override
    public void getPathData(String path) {
        // Child paths are formed by joining this path with '/' and a name, so an empty path or one
        // with a trailing slash is refused.
        if(TextUtils.isEmpty(path)||path.endsWith("/")){
            throw new IllegalArgumentException("path invalid:"+path);
        }
        // An offline device gets a toast and no request, so no dialog is shown.
        if(!XZBDeviceManager.getInstance().getCurrentDevice().isOnline()){
            mView.showToast("设备离线，请重试");
            return;
        }

        // Subscribing happens before the dialog is shown, so the cancel listener has a
        // subscription to stop. The listener captures this final local copy.
        final Subscription subscription = DevGetPhotoAlbumRequest.getObservable(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), path,
                DevGetPhotoAlbumRequest.Type.BothFilePathThumb)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevGetPhotoAlbumResponse>() {
                    @Override
                    public void call(DevGetPhotoAlbumResponse response) {
                        mView.hideWaitingDialog();
                        mView.onLoadData(response);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mView.hideWaitingDialog();
                        mView.showToast("失败");
                    }
                });
        // onDestroy stops whichever request was started last.
        mSubscription = subscription;
        mView.showWaitingDialog("加载中...",true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                subscription.unsubscribe();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
