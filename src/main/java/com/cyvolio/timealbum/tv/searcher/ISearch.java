package com.cyvolio.timealbum.tv.searcher;

/**
 * A LAN search strategy; isTimeout is polled to end its receive loop.
 */
public interface ISearch {
    /**
     * 方法调用才开始搜索
     * @param timeout 搜索超时时间
     */
    void startSearch(int timeout);

    /**
     * 搜索是否超时
     * @return
     */
    boolean isTimeout();
}
