/*
 * Sits between the UI and the network layer. The constructor builds its own MainControllerImpl,
 * passing itself in, and each public method forwards its arguments and listener unchanged to the
 * matching controller method. Results therefore reach the caller only through the listener it
 * supplies, never through a return value.
 */
package com.cyvolio.timealbum.tv.ui;

import com.cyvolio.timealbum.tv.net.protocol.DevGetUsbInfoRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevPingRequest;
import com.cyvolio.timealbum.tv.net.protocol.VideoListRequest;
import com.cyvolio.timealbum.tv.net.protocol.deprecated.DevPhotoCountRequest;

public class MainPresenter {

    private MainView mMainView;
    private MainController mMainController;

    public MainPresenter(MainView mainView) {
        this.mMainView = mainView;
        // The controller is created here rather than supplied from outside, so each presenter owns
        // exactly one MainControllerImpl for its whole lifetime.
        mMainController = new MainControllerImpl(this);
    }

    public void findLanDevice() {
        // Unlike the other methods this one takes no listener, so it gives the caller no way to
        // receive the devices found.
        mMainController.getLanDevice();
    }

    public void pingDevice(String address, DevPingRequest.PingDeviceCallbackListener listener) {
        mMainController.pingDevice(address, listener);
    }

    public void getVideoList(String address, int startPos, int count, int sortBy, int type, int sortType, int serialId, VideoListRequest.VideoListCallbackListener listener) {
        // The paging and sort values are not checked here; they are forwarded as given.
        mMainController.getVideoList(address, startPos, count, sortBy, type, sortType, serialId, listener);
    }

    public void getPhotoCount(String address, DevPhotoCountRequest.PhotoCountCallbackListener listener){
        mMainController.getPhotoCount(address, listener);
    }

    public void getDiskSn(String address, DevGetUsbInfoRequest.GetUsbInfoCallbackListener listener){
        mMainController.getDiskSn(address, listener);
    }
}
