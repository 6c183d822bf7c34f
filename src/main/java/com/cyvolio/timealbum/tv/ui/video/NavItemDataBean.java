/*
 * Holds one navigation entry's key, navStr, which NavAdapter uses to pick its icon and to re-find
 * it after data changes.
 */
package com.cyvolio.timealbum.tv.ui.video;

import com.cyvolio.timealbum.tv.ui.DataBean;

public class NavItemDataBean extends DataBean {

	public NavItemDataBean() {
	}

	public NavItemDataBean(String navStr) {
		this.navStr = navStr;
	}

	public String navStr;

	public void setNavStr(String navStr) {
		this.navStr = navStr;
	}

	public String getNavStr() {
		return navStr;
	}
}
