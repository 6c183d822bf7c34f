/*
 * Actions the photo screen calls: load the first page, load the next page, and clean up.
 */
package com.cyvolio.timealbum.tv.ui.picture.disk_photos;

public interface IDiskImagePresenter {
    /**
     * 加载首次请求
     */
    void loadFirst();

    /**
     * 加载下一页
     */
    void loadNext();

    /**
     * 生命周期执行完后调用进行清理
     */
    void onDestroy();

}
