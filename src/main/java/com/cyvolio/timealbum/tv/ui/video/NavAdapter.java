/*
 * Drives a TV navigation list whose image rows each show a NavItemView with an icon picked by the
 * entry's navStr from two maps: blue for the normal look, white for the selected or highlighted
 * look. Two modes share one selection, mCurrentSelectedItem. While the list has focus,
 * ItemPos.status (0 selected, 1 not) drives a background, a scale animation and an onItemSelected
 * callback; without focus, highlightStatus drives a highlight frame instead. setSelectedItem and
 * setSelectedItemForHighLight clamp the target, reset the old view, mark the new one and scroll
 * the list. updateViewData reapplies these states on every bind, and notifyDataSetChanged re-finds
 * the last focused entry by navStr.
 */
package com.cyvolio.timealbum.tv.ui.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.CustomListViewBaseAdapter;
import com.cyvolio.timealbum.tv.ui.DataBean;
import com.cyvolio.timealbum.tv.ui.ImageRowBean;
import com.cyvolio.timealbum.tv.ui.ItemPos;
import com.cyvolio.timealbum.tv.ui.RowBean;
import com.cyvolio.timealbum.tv.ui.TitleRowBean;
import com.cyvolio.timealbum.tv.ui.view.CustomListViewNew;
import com.cyvolio.timealbum.tv.ui.view.NavItemView;
import com.cyvolio.timealbum.tv.utils.AnimationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavAdapter extends CustomListViewBaseAdapter {

	private static final String TAG = NavAdapter.class.getSimpleName();

	/**
	 * Entry that notifyDataSetChanged searches for in the new data to restore the selection; it is
	 * set only through setLastFocusedItemData.
	 */
	private NavItemDataBean mLastNavDataBean;

	/**
	 * Maps a navStr key to the drawable used when an item is selected or highlighted.
	 */
	private Map<String, Integer> mFirstLetterToWhiteImage = new HashMap<String, Integer>();

	/**
	 * Maps a navStr key to the drawable used for the normal, unselected look.
	 */
	private Map<String, Integer> mFirstLetterToBlueImage = new HashMap<String, Integer>();

	public NavAdapter(Context context, List<RowBean> datas,
			ItemPos initPos, CustomListViewNew listView) {
		super(context, datas, initPos, listView);
		initFirstLetterToImage();
	}
	
	/**
	 * Fills both maps with the same 29 keys: "&", "@", the capitals A to Z and "#". Lookup is an
	 * exact string match, so a lowercase "a" or any other string finds no entry.
	 */
	private void initFirstLetterToImage() {
		mFirstLetterToBlueImage.put("&", R.drawable.ic_navitem_playrecord_blue);
		mFirstLetterToWhiteImage.put("&", R.drawable.ic_navitem_playrecord_whte);
		
		mFirstLetterToBlueImage.put("@", R.drawable.ic_navitem_recentlyadd_blue);
		mFirstLetterToWhiteImage.put("@", R.drawable.ic_navitem_recentlyadd_white);
		
		mFirstLetterToBlueImage.put("A", R.drawable.a);
		mFirstLetterToWhiteImage.put("A", R.drawable.a_h);
		
		mFirstLetterToBlueImage.put("B", R.drawable.b);
		mFirstLetterToWhiteImage.put("B", R.drawable.b_h);
		
		mFirstLetterToBlueImage.put("C", R.drawable.c);
		mFirstLetterToWhiteImage.put("C", R.drawable.c_h);
		
		mFirstLetterToBlueImage.put("D", R.drawable.d);
		mFirstLetterToWhiteImage.put("D", R.drawable.d_h);
		
		mFirstLetterToBlueImage.put("E", R.drawable.e);
		mFirstLetterToWhiteImage.put("E", R.drawable.e_h);
		
		mFirstLetterToBlueImage.put("F", R.drawable.f);
		mFirstLetterToWhiteImage.put("F", R.drawable.f_h);
		
		mFirstLetterToBlueImage.put("G", R.drawable.g);
		mFirstLetterToWhiteImage.put("G", R.drawable.g_h);
		
		mFirstLetterToBlueImage.put("H", R.drawable.h);
		mFirstLetterToWhiteImage.put("H", R.drawable.h_h);
		
		mFirstLetterToBlueImage.put("I", R.drawable.i);
		mFirstLetterToWhiteImage.put("I", R.drawable.i_h);
		
		mFirstLetterToBlueImage.put("J", R.drawable.j);
		mFirstLetterToWhiteImage.put("J", R.drawable.j_h);
		
		mFirstLetterToBlueImage.put("K", R.drawable.k);
		mFirstLetterToWhiteImage.put("K", R.drawable.k_h);
		
		mFirstLetterToBlueImage.put("L", R.drawable.l);
		mFirstLetterToWhiteImage.put("L", R.drawable.l_h);
		
		mFirstLetterToBlueImage.put("M", R.drawable.m);
		mFirstLetterToWhiteImage.put("M", R.drawable.m_h);
		
		mFirstLetterToBlueImage.put("N", R.drawable.n);
		mFirstLetterToWhiteImage.put("N", R.drawable.n_h);
		
		mFirstLetterToBlueImage.put("O", R.drawable.o);
		mFirstLetterToWhiteImage.put("O", R.drawable.o_h);
		
		mFirstLetterToBlueImage.put("P", R.drawable.p);
		mFirstLetterToWhiteImage.put("P", R.drawable.p_h);
		
		mFirstLetterToBlueImage.put("Q", R.drawable.q);
		mFirstLetterToWhiteImage.put("Q", R.drawable.q_h);
		
		mFirstLetterToBlueImage.put("R", R.drawable.r);
		mFirstLetterToWhiteImage.put("R", R.drawable.r_h);
		
		mFirstLetterToBlueImage.put("S", R.drawable.s);
		mFirstLetterToWhiteImage.put("S", R.drawable.s_h);
		
		mFirstLetterToBlueImage.put("T", R.drawable.t);
		mFirstLetterToWhiteImage.put("T", R.drawable.t_h);
		
		mFirstLetterToBlueImage.put("U", R.drawable.u);
		mFirstLetterToWhiteImage.put("U", R.drawable.u_h);
		
		mFirstLetterToBlueImage.put("V", R.drawable.v);
		mFirstLetterToWhiteImage.put("V", R.drawable.v_h);
		
		mFirstLetterToBlueImage.put("W", R.drawable.w);
		mFirstLetterToWhiteImage.put("W", R.drawable.w_h);
		
		mFirstLetterToBlueImage.put("X", R.drawable.x);
		mFirstLetterToWhiteImage.put("X", R.drawable.x_h);
		
		mFirstLetterToBlueImage.put("Y", R.drawable.y);
		mFirstLetterToWhiteImage.put("Y", R.drawable.y_h);
		
		mFirstLetterToBlueImage.put("Z", R.drawable.z);
		mFirstLetterToWhiteImage.put("Z", R.drawable.z_h);
		
		// 特殊字符统一使用#
		mFirstLetterToBlueImage.put("#", R.drawable.ic_navitem_special_blue);
		mFirstLetterToWhiteImage.put("#", R.drawable.ic_navitem_special_white);
	}
	
	/**
	 * Returns 0 when navStr has no entry, for example "a" or "AB"; the white variant below does
	 * the same with the other map.
	 */
	private int getBlueImageWithFirstLetter(String navStr) {
		Integer result = mFirstLetterToBlueImage.get(navStr);
		return result == null ? 0 : result.intValue();
	}
	
	private int getWhiteImageWithFirstLetter(String navStr) {
		Integer result = mFirstLetterToWhiteImage.get(navStr);
		return result == null ? 0 : result.intValue();
	}

	/**
	 * 根据status更新指定ItemView的选中背景样式，同时隐藏焦点框
	 * */
	@Override
	public void updateItemStatus(View view) {
		// Focused-mode refresh. The highlight frame is hidden and the icon reset to blue first.
		// The background is then switched by status only if its current visibility state differs:
		// status 0 goes through updateItemSelectedView (white icon, background, enlarge, callback)
		// and 1 through updateItemUnSelectedView. Any other value changes nothing more.
		NavItemView itemView = (NavItemView) view;
		ItemPos itemPos = (ItemPos) itemView.getTag();
		//将焦点样式设置为不可见
		itemView.setNavItemHighLightInVisible();
		NavItemDataBean dataBean = getItemDataByPos(itemPos);
		if (dataBean != null) {
			itemView.setNavItemImage(getBlueImageWithFirstLetter(dataBean.navStr));
		}
		
		// When the background already matches status, returning here skips the scale animation and
		// the onItemSelected callback, so repeated binds of an unchanged item do not re-animate
		// it.
		if (itemView.getItemBgVisibileStatus() == itemPos.status) {
			return;
		}
		
		if (itemPos.status == 0) {
			updateItemSelectedView(itemView);
		} else if (itemPos.status == 1) {
			updateItemUnSelectedView(itemView);
		} 
	}
	
	/**
	 * 将指定ItemView的属性设置成正常(没有焦点状态)下的样式
	 * */
	public void updateItemStatusForHighLight(View view) {
		// Unfocused counterpart of updateItemStatus. The background is always hidden, and the
		// highlight frame is changed only when its visibility state differs from highlightStatus.
		NavItemView itemView = (NavItemView) view;
		ItemPos itemPos = (ItemPos) itemView.getTag();
		//将底框图片设置为不可见状态
		itemView.setNavItemBgInVisible();
		if (itemView.getHightLightVisibleStatus() == itemPos.highlightStatus) {//如果焦点框可见与否的状态和当前状态标志一致，那么直接退出，界面不用更新了
			return;
		}
		
		if (itemPos.highlightStatus == 0) {//如果当前标志为高亮
			updateItemSelectedViewForHighLight(itemView);//更新焦点框为可见
		} else if (itemPos.highlightStatus == 1) {//如果当前标志为普通
			updateItemUnSelectedViewForHighLight(itemView);//更新焦点框为不可见
		} 
	}

	/**
	 * 更新该项为选中状态，放大并回调到外层
	 * */
	@Override
	public void updateItemSelectedView(View view) {
		// The item's own status decides the look: status 1 gives no background and a blue icon,
		// anything else the background and a white icon. Either way the item is enlarged. When
		// both the data bean and the listener exist, onItemSelected receives the bean.
		if (view != null) {
			NavItemView navItemView = (NavItemView) view;
			ItemPos itempos = (ItemPos) view.getTag();
			NavItemDataBean dataBean = getItemDataByPos(itempos);
			if (itempos.status == 1) {
				navItemView.setNavItemBgInVisible();
				if (dataBean != null) {
					navItemView.setNavItemImage(getBlueImageWithFirstLetter(dataBean.navStr));
				}
			} else {
				navItemView.setNavItemBgVisible();
				if (dataBean != null) {
					navItemView.setNavItemImage(getWhiteImageWithFirstLetter(dataBean.navStr));
				}
			}
			// Scales both axes from 1.0 to 1.2 with duration 70; updateItemUnSelectedView plays
			// the reverse, 1.2 back to 1.0.
			AnimationUtil.scaleAnimation(navItemView.getNavItem(), 1.0f, 1.2f, 1.0f, 1.2f, 70);
			if (dataBean != null && mOnItemSelectedListener != null) {
				mOnItemSelectedListener.onItemSelected(dataBean);
			}
		}
	}

	/**
	 * 更新该项为未选中状态，并缩回原大小
	 * */
	@Override
	public void updateItemUnSelectedView(View view) {
		// Hides the background, restores the blue icon and shrinks the item back; no listener is
		// called.
		if (view != null) {
			NavItemView navItemView = (NavItemView) view;
			navItemView.setNavItemBgInVisible();
			NavItemDataBean dataBean = getItemDataByPos((ItemPos)navItemView.getTag());
			if (dataBean != null) {
				navItemView.setNavItemImage(getBlueImageWithFirstLetter(dataBean.navStr));
			}
			AnimationUtil.scaleAnimation(navItemView.getNavItem(), 1.2f, 1.0f, 1.2f, 1.0f, 70);
		}
	}
	
	/**
     * 获取指定ItemPos的数据bean，非图片行返回null
	 * */
	private NavItemDataBean getItemDataByPos(ItemPos pos) {
		// pos.row must index mDatas, and for an image row pos.column must index its item list.
		// Title rows give null, which every caller checks before using navStr.
		RowBean itemData = mDatas.get(pos.row);
		return itemData instanceof ImageRowBean ? (NavItemDataBean) ((ImageRowBean)itemData).getItemList().get(pos.column):null;
	}
	
	/**
     * 设置当前焦点框到指定的NavItem（高亮模式）
	 * */
	public void setSelectedItemForHighLight(ItemPos itemPos) {
		// 边界情况处理
		int columncount = mItemPosList.get(itemPos.row).size();
		// itemPos.row must already be a valid index, since the column count is read from that row
		// before the row itself is clamped. Example: with 4 positions in the row, column 5 becomes
		// 3 and column -1 becomes 0. The clamped values are written back into the caller's
		// itemPos.
		if (itemPos.column >= columncount) {
			itemPos.column = columncount - 1;
		} else if (itemPos.column < 0) {
			itemPos.column = 0;
		}

		if (itemPos.row >= mItemPosList.size()) {
			itemPos.row = mItemPosList.size() - 1;
		} else if (itemPos.row < 0) {
			itemPos.row = 0;
		}

		// The old item is found only if its row is attached to the list. Otherwise its flags are
		// left as they are, and updateViewData sets them when that row is next bound.
		NavItemView unSelectedItemView = getItemByPos(mCurrentSelectedItem);
		if (unSelectedItemView != null) {
			((ItemPos) unSelectedItemView.getTag()).highlightStatus = 1;
			((ItemPos) unSelectedItemView.getTag()).status = 1;
			//设置焦点框为不可见状态
			updateItemStatusForHighLight(unSelectedItemView);
		}

		// Scroll target when the new item is on screen, tracked in firstVisiableRow. Example: with
		// first visible row 2, selecting row 7 gives 2+3<7, so the target is 8, which the cap
		// below lowers to 7. Selecting row 4 from the same start keeps row 2 at the top.
		int targetScrollRow = firstVisiableRow;
		NavItemView selectedItemView = getItemByPos(itemPos);
		if (selectedItemView != null) {
			((ItemPos) selectedItemView.getTag()).highlightStatus = 0;//将当前焦点框设置为显示状态
			((ItemPos) selectedItemView.getTag()).status = 1;
			updateItemStatusForHighLight(selectedItemView);//更新到界面上
			mCurrentSelectedItem = itemPos;
			if (mCurrentSelectedItem.row == 0) {//如果当前选中的是第一项
				targetScrollRow = 0;
			} else if (firstVisiableRow>mCurrentSelectedItem.row) {//如果要选中的行在第一个可见行之上
				targetScrollRow = mCurrentSelectedItem.row;//那么将目标行设置为要选中的行
			} else if (firstVisiableRow+3<mCurrentSelectedItem.row){//如果要选中的行超出第一个可见行下方3行，则向下滚动
				targetScrollRow = mCurrentSelectedItem.row+1;
			}
		} else {
			// The target is not on screen, so only the stored selection changes here; its
			// highlight is applied by updateViewData when the row gets bound. Example: moving from
			// row 5 to row 9 targets row 7, and moving from row 9 to row 5 targets row 5.
			int currentRow = mCurrentSelectedItem.row;//记下旧的选中框位置
			int newRow = itemPos.row;//记下欲要到达的位置
			mCurrentSelectedItem = itemPos;//赋值新的选中框位置
			if (newRow>currentRow) {//如果要到达的位置大于旧位置
				targetScrollRow = newRow-2;
			} else if (newRow<currentRow) {
				targetScrollRow = newRow;
			}
		}
		
		// The cap keeps the first visible row at or above the selected row; setSelection then
		// scrolls the list to that row.
		if (targetScrollRow != firstVisiableRow) {
			if (targetScrollRow > mCurrentSelectedItem.row) {//目标滚动行不能超过选中行
				targetScrollRow = mCurrentSelectedItem.row;
			}
			firstVisiableRow = targetScrollRow;
			mListView.setSelection(firstVisiableRow);
		}
	}
	
	/**
	 * 更新该项为没有焦点的状态即可。
	 * */
	public void updateItemUnSelectedViewForHighLight(View view) {		
		// Hides the highlight frame and restores the blue icon; unlike updateItemUnSelectedView,
		// it plays no animation.
		if (view != null) {
			NavItemView navItemView = (NavItemView) view;
			navItemView.setNavItemHighLightInVisible();
			NavItemDataBean dataBean = getItemDataByPos((ItemPos)navItemView.getTag());
			if (dataBean != null) {
				navItemView.setNavItemImage(getBlueImageWithFirstLetter(dataBean.navStr));
			}
		}
	}
	
	/**
	 * 根据highlightStatus更新该项焦点框的显示状态
	 * */
	public void updateItemSelectedViewForHighLight(View view) {
		// The item's own highlightStatus decides: 1 hides the frame and shows a blue icon,
		// anything else shows the frame and a white icon. No animation or callback runs in
		// highlight mode.
		if (view != null) {
			NavItemView navItemView = (NavItemView) view;
			ItemPos itempos = (ItemPos) view.getTag();
			NavItemDataBean dataBean = getItemDataByPos(itempos);
			if (itempos.highlightStatus == 1) {
				navItemView.setNavItemHighLightInVisible();//焦点框设置为不可见状态
				if (dataBean != null) {
					navItemView.setNavItemImage(getBlueImageWithFirstLetter(dataBean.navStr));
				}
			} else {
				navItemView.setNavItemHighLightVisible();//焦点框设置为可见
				if (dataBean != null) {
					navItemView.setNavItemImage(getWhiteImageWithFirstLetter(dataBean.navStr));
				}
			}
		}
	}


	/**
	 * The left key reports to mOnFocusChangedListener that this list lost focus. The listener is
	 * used without a null check, so it must be set first.
	 */
	@Override
	public void onLeftKeyPressed() {
		mOnFocusChangedListener.onFocusChanged(false,mListView);
	}

	/**
	 * The right and OK keys are ignored by this list.
	 */
	@Override
	public void onRightKeyPresssed() {
	}

	@Override
	public void onUpKeyPressed() {
		// A new ItemPos is built so that setSelectedItem, which clamps and stores the object it
		// receives, works on a separate instance from the current selection. The column is kept,
		// and row 0 stays 0, so Up on the top row reselects it.
		ItemPos currentItemPosUp = new ItemPos();
		currentItemPosUp.column = getSelectedItem().column;
		currentItemPosUp.row = getSelectedItem().row - 1;
		if (currentItemPosUp.row < 0) {
			currentItemPosUp.row = 0;
		}
		setSelectedItem(currentItemPosUp);
	}

	@Override
	public void onDownKeyPressed() {
		ItemPos currentItemPos = new ItemPos();
		currentItemPos.row = getSelectedItem().row + 1;
		// Example: with getCount() 10, Down from row 9 computes 10, which is clamped back to 9.
		if (currentItemPos.row >= this.getCount()) {
			currentItemPos.row = this.getCount() - 1;
		}
		currentItemPos.column = getSelectedItem().column;
		setSelectedItem(currentItemPos);
	}

	@Override
	public void onOKKeyPressed() {

	}

	/**
	 * 获取指定行对应的ContentViewHolder
	 * */
	public ContentViewHolder getRowView(int row) {
		// Only rows currently attached to mListView are searched. A row is matched through the
		// ItemPos tag of its first item view, so title rows, rows with no visible item and
		// off-screen rows give null.
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View view = mListView.getChildAt(i);
			Object childview = view.getTag();
			//如果标签是NavAdapter中的自定义视图类
			if (childview != null && childview instanceof ContentViewHolder) {
				ContentViewHolder holder = (ContentViewHolder) childview;
				if (holder.getImageVisibleSize() > 0) {
					NavItemView itemView = holder.getImageListItemView(0);
					if (itemView != null && itemView.getTag() != null) {//如果能够获取到列表中行数
						ItemPos _pos = (ItemPos)itemView.getTag();
						if (_pos.row == row) {//如果找到的行就是和目标行相同
							return holder;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 根据ItemPos获取指定的Item
	 * @param pos 位置信息
	 * @return 具体的NavItemView
	 * */
	public NavItemView getItemByPos(ItemPos pos) {
		// Linear scan of the attached rows and their item views by row and column. It returns null
		// when the row is scrolled off or is a title row, and the selection code relies on that
		// null to tell on-screen targets from off-screen ones.
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View view = mListView.getChildAt(i);
			Object childview = view.getTag();
			if (childview != null && childview instanceof ContentViewHolder) {
				ContentViewHolder viewHolder = (ContentViewHolder) childview;
				for (int n = 0; n < viewHolder.getImageVisibleSize(); n++) {
					NavItemView imageListItemView = viewHolder.getImageListItemView(n);
					if (imageListItemView != null && imageListItemView.getTag() != null) {
						ItemPos _pos = (ItemPos)imageListItemView.getTag();
						if (_pos.column == pos.column && _pos.row == pos.row) {//行列都匹配
							return imageListItemView;
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * NavAdapter不需要menu键，因此这里不做任何处理。
	 * */
	@Override
	public void onMenuKeyPressed() {
	}

	@Override
	public View createTitleRowView(ViewGroup parent) {
		// The TitleViewHolder stored as the tag is read back by updateViewData for type 0 rows.
		TitleViewHolder viewHolder = new TitleViewHolder();
		View convertView = mInflater.inflate(R.layout.header, parent, false);
		viewHolder.mTitleTextView = (TextView)convertView.findViewById(R.id.header);
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * 创建包含NavItemView的行视图
	 * */
	@Override
	public View createImageRowView(ViewGroup parent) {
		// Each image row view holds exactly one NavItemView. Image rows must therefore have at
		// most one item, since getImageListItemView returns null past index 0 and updateViewData
		// uses that view without a check.
		ContentViewHolder viewHolder = new ContentViewHolder();
		View v = mInflater.inflate(R.layout.layout_navitem_line, parent, false);
		NavItemView navItemView = (NavItemView)v.findViewById(R.id.nav_item);
		viewHolder.addImageView(navItemView);
		v.setTag(viewHolder);
		return v;
	}

	/**
	 * 将具体的数据赋值给具体view。
	 * 1.列表有焦点时，由status决定选中背景
	 * 2.列表没有焦点时，由highlightStatus决定焦点框
	 * */
	@Override
	public void updateViewData(View view, int position) {
		XLLog.e(TAG, "NavAdapter updateViewData");
		// 绑定新数据时，需要重置绑定数据前的观察焦点的item view状态
		int type = getItemViewType(position);
		// Type 0 is bound as a title row and 1 as an image row; any other type is left untouched.
		switch (type) {
		case 0: {
			TitleViewHolder holder = (TitleViewHolder) view.getTag();
			TitleRowBean titleData = (TitleRowBean) mDatas.get(position);
			TitleDataBean titleDataBean = (TitleDataBean) titleData.getDataBean();
			holder.mTitleTextView.setText(titleDataBean.getTitleStr());
			// The title's ItemPos keeps a reference to its TextView in tag.
			ItemPos itemPos = mItemPosList.get(position).get(0);
			itemPos.tag = holder.mTitleTextView;
			break;
		}
		case 1: {
			ContentViewHolder imageViewHolder = (ContentViewHolder) view.getTag();
			ImageRowBean imageData = (ImageRowBean) mDatas.get(position);
			List<DataBean> itemList = imageData.getItemList();
			for (int i = 0; i < itemList.size(); i++) {
				NavItemDataBean item = (NavItemDataBean) itemList.get(i);
				NavItemView navItemView = imageViewHolder.getImageListItemView(i);
				// Row views are reused, so visibility and tag are reset on every bind, and the
				// background follows the item status.
				if (navItemView.getVisibility() == View.INVISIBLE) {
					navItemView.setVisibility(View.VISIBLE);
				}
				// The ItemPos from mItemPosList becomes the view's tag, so every later getTag()
				// cast in this adapter edits that same shared entry.
				ItemPos itemPosImage = mItemPosList.get(position).get(i);//mItemPosList中的值代表着每一个点击框的坐标位置
				navItemView.setTag(itemPosImage);
				String navItemName = item.getNavStr();
				// Blue is the default; the white icon is applied only for the current selection
				// below.
				navItemView.setNavItemImage(getBlueImageWithFirstLetter(navItemName));
				// 如果没有焦点
				if (!mListView.isFocused()) {
					navItemView.setNavItemBgInVisible();//将背景图片设置为不可见
					// Without list focus, the current selection is marked with highlightStatus 0
					// and the white icon, and every other item with 1.
					// updateItemStatusForHighLight then shows or hides the frame only where its
					// state differs.
					if (itemPosImage.row == mCurrentSelectedItem.row && itemPosImage.column == mCurrentSelectedItem.column) {
						itemPosImage.highlightStatus = 0;
						navItemView.setNavItemImage(getWhiteImageWithFirstLetter(navItemName));
					} else {
						itemPosImage.highlightStatus = 1;
					}
					updateItemStatusForHighLight(navItemView);
				} else {
					// With focus, the same comparison sets status instead, and updateItemStatus
					// applies the background, enlargement and callback for the selected item.
					if (itemPosImage.row == mCurrentSelectedItem.row && itemPosImage.column == mCurrentSelectedItem.column) {
						itemPosImage.status = 0;
					} else {
						itemPosImage.status = 1;
					}
					updateItemStatus(navItemView);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 设置当前焦点框到指定的NavItem
	 * */
	@Override
	public void setSelectedItem(ItemPos itemPos) {
		// 边界情况处理
		int columncount = mItemPosList.get(itemPos.row).size();
		// Focused-mode version of setSelectedItemForHighLight, with the same clamping and the same
		// requirement that itemPos.row is already valid. The new item gets status 0, so
		// updateItemStatus shows its background, enlarges it and fires onItemSelected.
		if (itemPos.column >= columncount) {
			itemPos.column = columncount - 1;
		} else if (itemPos.column < 0) {
			itemPos.column = 0;
		}
		
		if (itemPos.row >= mItemPosList.size()) {
			itemPos.row = mItemPosList.size() - 1;
		} else if (itemPos.row < 0) {
			itemPos.row = 0;
		}
		
		// The old item is reset only when its row is on screen.
		NavItemView unSelectedItemView = getItemByPos(mCurrentSelectedItem);//通过旧的选中位置找到具体的视图
		if (unSelectedItemView != null) {
			((ItemPos) unSelectedItemView.getTag()).status  = 1;
			((ItemPos) unSelectedItemView.getTag()).highlightStatus  = 1;
			updateItemStatus(unSelectedItemView);//获取到了之前的点击框，设置为正常状态
		}
		
		int targetScrollRow = firstVisiableRow;//默认保持当前第一个可见行
		NavItemView selectedItemView = getItemByPos(itemPos);//得到了当前要点击的点击框
		if (selectedItemView != null) {
			//当前目标选中框，滚动目标行可能根据情况得到不同的值
			((ItemPos) selectedItemView.getTag()).status  = 0;
			((ItemPos) selectedItemView.getTag()).highlightStatus  = 1;
			updateItemStatus(selectedItemView);//设置选中状态
			mCurrentSelectedItem = itemPos;//将旧值置换成新值
			// Example: with first visible row 2, selecting row 3 gives target 4, which the cap
			// below lowers to 3, so any move down to a visible row puts that row at the top.
			// Moving to row 1 also puts row 1 at the top.
			if (mCurrentSelectedItem.row == 0) {//如果当前要选中的值就是0
				targetScrollRow = 0;//那么滚动显示框也在最上面
			} else if (firstVisiableRow>mCurrentSelectedItem.row) {//如果要选中的行在第一个可见行之上
				targetScrollRow = mCurrentSelectedItem.row;//那么滚动的目标行就为要选中的行位置
			} else if (firstVisiableRow<mCurrentSelectedItem.row){
				targetScrollRow = mCurrentSelectedItem.row+1;
			}
		} else {
			// The target row is off screen, so it becomes the first visible row in either
			// direction, and updateViewData marks it when bound.
			int currentRow = mCurrentSelectedItem.row;//目标项当前不可见
			int newRow = itemPos.row;
			mCurrentSelectedItem = itemPos;
			if (newRow>currentRow) {
				targetScrollRow = newRow;
			} else if (newRow<currentRow){
				targetScrollRow = newRow;
			}
		}
		
		if (targetScrollRow != firstVisiableRow) {//当前要滚动到的目标行不同于起始显示行
			if (targetScrollRow > mCurrentSelectedItem.row) {
				targetScrollRow = mCurrentSelectedItem.row;
			}			
			firstVisiableRow = targetScrollRow;
			mListView.setSelection(firstVisiableRow);
		}
	}

	/**
	 * 在更新的数据绑定显示到页面之前，判断如果有上次选择的项，需要重置上次选择项为最新数据的选择项
	 * */
	@Override
	public void notifyDataSetChanged() {
		// super is called first. The selection is moved only while the list has focus and the last
		// focused navStr is found in mDatas; otherwise mCurrentSelectedItem keeps its old row and
		// column.
		super.notifyDataSetChanged();
		NavItemDataBean lastDataBean = getLastFocusedItemData();//获取到了上一个点击项的数据结果
		ItemPos newFocusedItemPos = findNewFocusedPos(mDatas, lastDataBean);//在新数据中找到该点击项对应的行和列
		if (mListView.isFocused() && newFocusedItemPos != null) {
			setSelectedItem(newFocusedItemPos);
		}
	}

	public void setLastFocusedItemData(NavItemDataBean navDataBean) {
		mLastNavDataBean = navDataBean;
	}

	public NavItemDataBean getLastFocusedItemData() {
		return mLastNavDataBean;
	}

	/**
	 * Returns the first match in row order, then column order, comparing navStr with equals. It
	 * gives null when either argument is null, the entry is not a NavItemDataBean, or nothing
	 * matches. Every item in an image row must be a NavItemDataBean with a non-null navStr, or the
	 * cast or the equals call throws. Example: rows title, "&", "@", title, "A" searched for "A"
	 * give row 4, column 0.
	 */
	private ItemPos findNewFocusedPos(List<RowBean> datas, DataBean lastFocusedItemData) {
		ItemPos itemPos = null;
		if (lastFocusedItemData == null || datas == null) {
			return itemPos;
		}
		
		itemPos = new ItemPos();
		if (lastFocusedItemData instanceof NavItemDataBean) {
			NavItemDataBean lastFocusedNavItemDataBean = (NavItemDataBean)lastFocusedItemData;
			for (int i = 0; i < datas.size(); i++) {
				RowBean rowBean = datas.get(i);
				if (rowBean instanceof ImageRowBean) {
					List<DataBean> items = ((ImageRowBean)rowBean).getItemList();
					for (int j = 0; j < items.size(); j++) {
						NavItemDataBean dataBean = (NavItemDataBean)items.get(j);
						if (dataBean.getNavStr().equals(lastFocusedNavItemDataBean.getNavStr())) {
							itemPos.row = i;
							itemPos.column = j;
							return itemPos;
						}
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Row-view holder in which the list index of each NavItemView is its column in that row.
	 */
	public class ContentViewHolder extends ViewHolder {

		ArrayList<NavItemView> mImageViews = new ArrayList<NavItemView>();

		public void addImageView(NavItemView v) {
			mImageViews.add(v);
		}

		/**
		 * An index past the end gives null instead of throwing; a negative index still throws.
		 */
		public NavItemView getImageListItemView(int index) {
			return index >= mImageViews.size() ? null : mImageViews.get(index);
		}

		/**
		 * Counts only VISIBLE views, and callers use the count as a loop bound starting at index
		 * 0.
		 */
		public int getImageVisibleSize() {
			int count = 0;
			for (NavItemView item : mImageViews) {
				if (item.getVisibility() == View.VISIBLE) {
					count++;
				}
			}
			return count;
		}
	}

	/**
	 * Resets both flags of the current selection and plays the unselected look and shrink, but
	 * only when its view is on screen; otherwise nothing changes.
	 */
	public void hideFocusView() {
		ItemPos itemPos = getSelectedItem();
		NavItemView itemView = getItemByPos(itemPos);
		if (itemView != null) {
			itemPos.highlightStatus = 1;
			itemPos.status = 1;
			updateItemUnSelectedView(itemView);
		}
	}
}
