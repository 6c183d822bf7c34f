/*
 * Carries the boolean result of a device ping, which stays changeable after construction through
 * setPingResult.
 */
package com.cyvolio.timealbum.tv.event;

public class PingDeviceEvent {

    private boolean mPingResult;

    public PingDeviceEvent(boolean pingResult) {
        this.mPingResult = pingResult;
    }

    public boolean getPingResult() {
        return mPingResult;
    }

    public void setPingResult(boolean pingResult) {
        this.mPingResult = pingResult;
    }
}
