/*
 * Callbacks through which the upgrade presenter reports update-check results and closes the update
 * alert; the presenter shown calls only showHasForceUpgrade, showHasNonForceUpgrade, hasNoUpgrade
 * and dismissUpdateAlertDialog.
 */
package com.cyvolio.timealbum.tv.ui.upgrade;

/**
 * 提供升级相关操作
 */
public interface UpgradeView {

    /**
     * 有强制更新
     */
    public void showHasForceUpgrade();

    /**
     * 有非强制更新
     * @param softVerCode
     * @param versionInfo
     */
    public void showHasNonForceUpgrade(int softVerCode, String versionInfo);

    /**
     * 没有更新
     */
    public void hasNoUpgrade();

    /**
     * 显示进度框
     * @param title
     * @param msg
     */
    public void showProgressDialog(String title, String msg);


    /**
     * 设置下载进度
     */
    public void setDownloadProess(int downloadProgress, int totalSize);

    /**
     * 关闭升级弹窗
     */
    public void dismissUpdateAlertDialog();

    public void showCompleted(boolean isShowInstallBtn) ;

    public void showDownloadFailed(boolean isForceUpdate,int downLoadType,int respCode);

}
