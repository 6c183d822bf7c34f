/*
 * Base for events that carry an optional untyped payload, which the accessors store and return
 * unchanged.
 */
package com.cyvolio.timealbum.tv.event;

public abstract class BaseEvent {

    private Object mUserData;

    public Object getUserData() {
        return mUserData;
    }

    public void setUserData(Object userData) {
        this.mUserData = userData;
    }

}
