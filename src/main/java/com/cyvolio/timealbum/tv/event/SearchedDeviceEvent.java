/*
 * Wraps one found device handle, stored by reference and replaceable through the setter.
 */
package com.cyvolio.timealbum.tv.event;

import com.cyvolio.timealbum.tv.searcher.XLDevHandle;

public class SearchedDeviceEvent {


    private XLDevHandle searchedDevice;

    public SearchedDeviceEvent(XLDevHandle searchedDevice) {
        this.searchedDevice = searchedDevice;
    }

    public XLDevHandle getSearchedDevice() {
        return searchedDevice;
    }

    public void setSearchedDevice(XLDevHandle searchedDevice) {
        this.searchedDevice = searchedDevice;
    }
}
