/*
 * Gson model of the getbackupdevs reply: a status code plus the list of backup devices.
 */
package com.cyvolio.timealbum.tv.net.response;

import com.cyvolio.timealbum.tv.net.entities.XLBackupDevice;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * getbackupdevs返回：备份过照片的设备
 */
public class DevGetBackupDevsResponse {

    @Expose
    public int rtn;

    @Expose
    public List<XLBackupDevice> backupDevices;
}
