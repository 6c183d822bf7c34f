/*
 * Row holding a list of item beans. It starts with an empty list, which setItemList replaces by
 * reference and addChildItemData appends to.
 */
package com.cyvolio.timealbum.tv.ui;

import java.util.ArrayList;
import java.util.List;

public class ImageRowBean extends RowBean{
    private List<DataBean> imgItemList = null;

	public ImageRowBean() {
	    imgItemList = new ArrayList<DataBean>();
	}
	
	public void setItemList(List<DataBean> itemList){
		this.imgItemList = itemList;
	}
	
	public List<DataBean> getItemList(){
		return imgItemList;
	}

	public void addChildItemData(DataBean itemData){
	    imgItemList.add(itemData);
	}
}
