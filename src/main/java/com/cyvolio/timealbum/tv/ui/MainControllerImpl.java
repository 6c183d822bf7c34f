/*
 * Carries out the presenter's device requests without doing any work of its own. Each request
 * method wraps its arguments in a protocol request object, converts it with toVolleyRequest and
 * adds it to the shared Volley queue from VolleyManager. The LAN search is the exception: it goes
 * straight to the DeviceSearchManager singleton. Nothing is returned, so results reach the caller
 * only through the listener it passed in, once Volley delivers the response.
 */
package com.cyvolio.timealbum.tv.ui;

import com.cyvolio.timealbum.tv.net.VolleyManager;
import com.cyvolio.timealbum.tv.net.protocol.DevGetUsbInfoRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevPingRequest;
import com.cyvolio.timealbum.tv.net.protocol.VideoListRequest;
import com.cyvolio.timealbum.tv.net.protocol.deprecated.DevPhotoCountRequest;
import com.cyvolio.timealbum.tv.searcher.DeviceSearchManager;

public class MainControllerImpl implements MainController {

    private MainPresenter mainPresenter;

    public MainControllerImpl(MainPresenter mainPresenter) {
        this.mainPresenter = mainPresenter;
    }

    @Override
    public void getLanDevice() {
        // Passes the value 5000 to the singleton search manager. No listener is given here, so
        // this method offers no way to receive the devices found.
        DeviceSearchManager.getInstance().searchLocalDevice(5000);
    }

    @Override
    public void getVideoList(String address, int startPos, int count, int sortBy, int type, int sortType, int serialId, VideoListRequest.VideoListCallbackListener listener) {
        // All seven paging and sorting values pass through unchanged. Nothing here checks ranges,
        // so startPos, count and the sort codes must already be values the device accepts.
        VolleyManager.getInstance().getQueue().add(new VideoListRequest(address,
                startPos, count, sortBy, type, sortType, serialId, listener).toVolleyRequest());
    }

    @Override
    public void pingDevice(String address, DevPingRequest.PingDeviceCallbackListener listener) {
        VolleyManager.getInstance().getQueue().add(new DevPingRequest(address, listener).toVolleyRequest());
    }

    @Override
    public void getPhotoCount(String address, DevPhotoCountRequest.PhotoCountCallbackListener listener) {
        VolleyManager.getInstance().getQueue().add(new DevPhotoCountRequest(address, listener).toVolleyRequest());
    }

    @Override
    public void getDiskSn(String address, DevGetUsbInfoRequest.GetUsbInfoCallbackListener listener) {
        VolleyManager.getInstance().getQueue().add(new DevGetUsbInfoRequest(address, listener).toVolleyRequest());
    }
}
