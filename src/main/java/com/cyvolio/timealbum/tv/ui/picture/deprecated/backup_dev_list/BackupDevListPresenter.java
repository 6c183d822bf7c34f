/*
 * The presenter contract: initData starts the device-list fetch, and onDestroy cancels it.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.backup_dev_list;

public interface BackupDevListPresenter {
    void initData();

    void onDestroy();
}
