/*
 * Heartbeat reply model holding only the status code read from rtn.
 */
package com.cyvolio.timealbum.tv.net.response;

/**
 * 心跳(heartbeat)返回：{"rtn":0}，0为在线
 */
public class DeviceStatus {
    public int rtn;
}
