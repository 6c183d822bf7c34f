/*
 * Lets a component take over a back press before its hosting Fragment handles it.
 */
package com.cyvolio.timealbum.tv.ui;

public interface BackPressListener{
    /**
     * true表示重写了返回事件，不需要Fragment自己再处理;
     * false表示未重写，需要Fragment自己处理
     */
	public boolean onBackPressed();
}
