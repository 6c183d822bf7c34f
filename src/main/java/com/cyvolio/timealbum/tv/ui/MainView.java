package com.cyvolio.timealbum.tv.ui;

/**
 * 前端View接口。
 */
public interface MainView {
}
