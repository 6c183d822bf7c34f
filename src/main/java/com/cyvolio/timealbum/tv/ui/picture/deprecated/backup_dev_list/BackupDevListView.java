/*
 * The callbacks a backup-device list screen receives from its presenter: the fetch result, a
 * failure and toast messages.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.backup_dev_list;

import com.cyvolio.timealbum.tv.net.response.DevGetBackupDevsResponse;

public interface BackupDevListView {
    void onInitSuccess(DevGetBackupDevsResponse devGetBackupDevsResponse);

    void onInitFail(Throwable e);

    void toast(String msg);

}
