/*
 * Builds a device handle from raw search fields through DeviceSearchManager's factory and exposes
 * its id, name and IP by delegating to it. It also inherits the untyped payload from BaseEvent.
 */
package com.cyvolio.timealbum.tv.event;

import com.cyvolio.timealbum.tv.searcher.DeviceSearchManager;
import com.cyvolio.timealbum.tv.searcher.XLDevHandle;

public class SearchInstanceEvent extends BaseEvent {


    private XLDevHandle udpSearchDevice;

    public SearchInstanceEvent(String deviceId, String deviceName, String ip,int romVersion, int component, int terminal, int httpPort,int mpsPort,int xctlPort) {
        // The handle is created once here, so every getter reads the same object, and
        // getUdpSearchDevice returns that instance itself.
        udpSearchDevice = DeviceSearchManager.createUDPSearchDevice(deviceId,deviceName,ip,romVersion,component,terminal,httpPort,mpsPort,xctlPort);
    }

    public String getDeviceId(){
        return udpSearchDevice.getID();
    }

    public String getDeviceName(){
        return udpSearchDevice.getName();
    }

    public String getIp(){
        return udpSearchDevice.getIP();
    }

    public XLDevHandle getUdpSearchDevice() {
        return udpSearchDevice;
    }
}
