/*
 * Declares four no-argument void methods that implementing classes must provide.
 */
package com.cyvolio.timealbum.tv.ui.view;

public interface ShadowCallBack {
	public void initView();
	public void initListener();
	public void updateData();
	public void destroy();
}
