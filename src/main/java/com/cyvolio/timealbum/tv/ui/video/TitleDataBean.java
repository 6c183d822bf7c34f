/*
 * Data bean carrying one title string, set through a constructor or setTitleStr and read back
 * through getTitleStr.
 */
package com.cyvolio.timealbum.tv.ui.video;

import com.cyvolio.timealbum.tv.ui.DataBean;

public class TitleDataBean extends DataBean {
    public String title;

    public TitleDataBean() {

    }

    public TitleDataBean(String titleStr) {
        this.title = titleStr;
    }

    public void setTitleStr(String s) {
        this.title = s;
    }

    public String getTitleStr() {
        return title;
    }


}
