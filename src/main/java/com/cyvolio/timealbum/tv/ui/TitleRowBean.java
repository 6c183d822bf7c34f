/*
 * Row type that carries one DataBean, set through the constructor or the setter.
 */
package com.cyvolio.timealbum.tv.ui;

/**
 * 继承于RowBean,添加定义了DataBean对象
 */
public class TitleRowBean extends RowBean {

	private DataBean mDataBean;

	public TitleRowBean(DataBean dataBean) {
		super();
		this.mDataBean = dataBean;
	}

	/**
	 * Leaves the DataBean null until setDataBean is called.
	 */
	public TitleRowBean() {
		super();
	}

	public DataBean getDataBean() {
		return mDataBean;
	}

	public void setDataBean(DataBean dataBean) {
		this.mDataBean = dataBean;
	}
}
