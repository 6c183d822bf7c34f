/*
 * Holds the name shown on a directory tile and the entry's path, as row data for the adapter.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import com.cyvolio.timealbum.tv.ui.DataBean;

public class MineDirItemDataBean extends DataBean {
  String name;
  String path;

  public MineDirItemDataBean() {
    super();
  }

  public MineDirItemDataBean(String name, String path) {
    super();
    this.name = name;
    this.path = path;
  }

}
