package com.cyvolio.timealbum.tv.ui.dirmanager;

/**
 * 目录管理器
 */
public interface QueryDirView {
}
