/*
 * Drives a TV directory grid whose rows are either title rows (view type 0) or image rows (view
 * type 1) of up to three MineDirItemView tiles. Each tile's tag is its ItemPos from mItemPosList,
 * where status 0 means selected and 1 means not selected. Remote-key handlers build a target
 * ItemPos and pass it to setSelectedItem, which clamps it, flips the status of the old and new
 * tiles, and scrolls the list. updateViewData binds row data and recomputes each tile's status
 * from mCurrentSelectedItem.
 */
package com.cyvolio.timealbum.tv.ui.dirmanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.CustomListViewBaseAdapter;
import com.cyvolio.timealbum.tv.ui.DataBean;
import com.cyvolio.timealbum.tv.ui.ImageRowBean;
import com.cyvolio.timealbum.tv.ui.ItemPos;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.RowBean;
import com.cyvolio.timealbum.tv.ui.TitleRowBean;
import com.cyvolio.timealbum.tv.ui.video.TitleDataBean;
import com.cyvolio.timealbum.tv.ui.view.CustomListViewNew;
import com.cyvolio.timealbum.tv.ui.view.MineDirItemView;
import com.cyvolio.timealbum.tv.utils.AnimationUtil;

import java.util.ArrayList;
import java.util.List;

public class MineDirAdapter extends CustomListViewBaseAdapter {

  public MineDirAdapter(Context context, List<RowBean> datas,
      ItemPos currentSelectedItem, CustomListViewNew listView) {
    super(context, datas, currentSelectedItem, listView);
  }

  @Override
  public void updateItemStatus(View view) {
    MineDirItemView itemView = (MineDirItemView) view;
    ItemPos itemPos = (ItemPos) itemView.getTag();
    if (itemView.getItemBgVisibileStatus() != itemPos.status) {
      if (itemPos.status == 0) {
        updateItemSelectedView(itemView);
      } else if (itemPos.status == 1) {
        updateItemUnSelectedView(itemView);
      }
    }
  }

  @Override
  public void updateItemSelectedView(View view) {
    if (view != null) {
      MineDirItemView dirItemView = (MineDirItemView) view;
      ItemPos itempos = (ItemPos) view.getTag();
      if (itempos.status == 1) {
        dirItemView.setDirItemBgInVisible();
      } else {
        dirItemView.setDirItemBgVisible();
      }
      AnimationUtil.scaleAnimation(dirItemView.getImgePosterLayout(), 1.0f,
          1.1f, 1.0f, 1.1f, 70);
      dirItemView.startDirItemNameTextMarqueue();
    }
  }

  @Override
  public void updateItemUnSelectedView(View view) {
    if (view != null) {
      MineDirItemView dirItemView = (MineDirItemView) view;
      dirItemView.setDirItemBgInVisible();
      AnimationUtil.scaleAnimation(dirItemView.getImgePosterLayout(), 1.1f,
          1.0f, 1.1f, 1.0f, 70);
      dirItemView.stopDirItemNameTextMarqueue();
    }
  }

  @Override
  public void onLeftKeyPressed() {
    ItemPos currentItemPosLeft = new ItemPos();
    currentItemPosLeft.row = getSelectedItem().row;
    currentItemPosLeft.column = getSelectedItem().column - 1;
    setSelectedItem(currentItemPosLeft);
  }

  @Override
  public void onRightKeyPresssed() {
    ItemPos currentItemPosRight = new ItemPos();
    currentItemPosRight.row = getSelectedItem().row;
    currentItemPosRight.column = getSelectedItem().column + 1;
    setSelectedItem(currentItemPosRight);
  }

  @Override
  public void onUpKeyPressed() {
    ItemPos currentItemPosUp = new ItemPos();
    currentItemPosUp.column = getSelectedItem().column;
    currentItemPosUp.row = getSelectedItem().row - 1;
    if (currentItemPosUp.row >= 0 && getItemViewType(currentItemPosUp.row) != 1)
      currentItemPosUp.row = currentItemPosUp.row - 1;
    if (currentItemPosUp.row < 0) {
      if (mContext != null && mContext instanceof MainTabActivity) {
        MainTabActivity activity = (MainTabActivity) mContext;
        activity.titleBarFocused();
        unFocused();
      }
    } else {
      setSelectedItem(currentItemPosUp);
    }
  }

  @Override
  public void onDownKeyPressed() {
    ItemPos currentItemPos = new ItemPos();
    currentItemPos.row = getSelectedItem().row + 1;
    if (currentItemPos.row >= getCount()) {
      currentItemPos.row = getCount() - 1;
    }
    if (getItemViewType(currentItemPos.row) != 1)
      currentItemPos.row = getSelectedItem().row + 2;// 下移2
    if (currentItemPos.row >= getCount()) {
      currentItemPos.row = getCount() - 1;
    }
    currentItemPos.column = getSelectedItem().column;
    setSelectedItem(currentItemPos);
  }

  @Override
  public void onOKKeyPressed() {
    ItemPos pos = getSelectedItem();
    MineDirItemDataBean item = getItemDataByPos(pos);
    if (mOnItemClickListener != null && item != null) {
      mOnItemClickListener.onItemClick(item);
    }
  }

  @Override
  public void onMenuKeyPressed() {

  }

  /**
   * Clears the selected look without moving mCurrentSelectedItem, so the selection is kept for
   * when focus returns.
   */
  public void unFocused() {
    MineDirItemView unSelectedItemView = getItemByPos(mCurrentSelectedItem);
    if (null != unSelectedItemView) {
      ((ItemPos) unSelectedItemView.getTag()).status = 1;
      ((ItemPos) unSelectedItemView.getTag()).highlightStatus = 1;
      updateItemStatus(unSelectedItemView);
    }
  }

  private MineDirItemDataBean getItemDataByPos(ItemPos pos) {
    // Title rows give null; for image rows the column indexes the row's item list directly.
    RowBean itemData = mDatas.get(pos.row);
    if (itemData instanceof ImageRowBean) {
      ImageRowBean imageRowbean = (ImageRowBean) itemData;
      List<DataBean> list = imageRowbean.getItemList();
      MineDirItemDataBean item = (MineDirItemDataBean) list.get(pos.column);
      return item;
    }
    return null;
  }

  /**
   * Searches only rows attached to the list view and matches on the first tile's ItemPos row, so a
   * row scrolled off screen gives null.
   */
  public ContentViewHolder getRowView(int row) {
    for (int i = 0; i < mListView.getChildCount(); i++) {
      View view = mListView.getChildAt(i);
      Object childview = view.getTag();
      if (childview != null && childview instanceof ContentViewHolder) {
        ContentViewHolder holder = (ContentViewHolder) childview;
        if (holder.getImageVisibleSize() > 0) {
          MineDirItemView itemView = holder.getImageListItemView(0);
          if (itemView != null && itemView.getTag() != null) {
            ItemPos _pos = (ItemPos) itemView.getTag();
            if (_pos.row == row)
              return holder;
          }
        }
      }
    }
    return null;
  }

  /**
   * Only on-screen tiles with an ItemPos tag can match; hidden tiles have a null tag and are
   * skipped.
   */
  public MineDirItemView getItemByPos(ItemPos pos) {
    for (int i = 0; i < mListView.getChildCount(); i++) {
      View view = mListView.getChildAt(i);
      Object childview = view.getTag();
      if (childview != null && childview instanceof ContentViewHolder) {
        ContentViewHolder viewHolder = (ContentViewHolder) childview;
        for (int n = 0; n < viewHolder.getImageVisibleSize(); n++) {
          MineDirItemView imageListItemView = viewHolder
              .getImageListItemView(n);
          if (imageListItemView != null && imageListItemView.getTag() != null) {
            ItemPos _pos = (ItemPos) imageListItemView.getTag();
            if ((_pos.column == pos.column) && (_pos.row == pos.row))
              return imageListItemView;
          }
        }
      }
    }
    return null;

  }

  @Override
  public View createTitleRowView(ViewGroup parent) {
    TitleViewHolder viewHolder = new TitleViewHolder();
    View convertView = mInflater.inflate(R.layout.layout_dir_header, parent,
        false);
    viewHolder.mTitleTextView = (TextView) convertView
        .findViewById(R.id.header);
    viewHolder.mTextPadding = (TextView) convertView
        .findViewById(R.id.dir_header_padding);
    convertView.setTag(viewHolder);
    return convertView;
  }

  @Override
  public View createImageRowView(ViewGroup parent) {
    ContentViewHolder viewHolder = new ContentViewHolder();
    View v = mInflater.inflate(R.layout.layout_diritem_line, parent, false);
    initDirItemView(viewHolder, v, R.id.diritem_one);
    initDirItemView(viewHolder, v, R.id.diritem_two);
    initDirItemView(viewHolder, v, R.id.diritem_three);
    v.setTag(viewHolder);
    return v;
  }

  private void initDirItemView(ContentViewHolder holder, View v, int resId) {
    MineDirItemView dirItemView = (MineDirItemView) v.findViewById(resId);
    holder.addImageView(dirItemView);
  }

  @Override
  public void updateViewData(View view, int position) {
    int type = getItemViewType(position);
    switch (type) {
      case 0:
        TitleViewHolder holder = (TitleViewHolder) view.getTag();
        TitleRowBean titleData = (TitleRowBean) mDatas.get(position);
        TitleDataBean titleDataBean = (TitleDataBean) titleData.getDataBean();
        holder.mTitleTextView.setText(titleDataBean.getTitleStr());
        // Stores the title TextView on the row's single ItemPos.
        ItemPos itemPos = mItemPosList.get(position).get(0);
        itemPos.tag = holder.mTitleTextView;
        // Only positions 0 and 2 set the padding; any other title row keeps what its recycled view
        // had.
        if (position == 0) {
          holder.mTextPadding.setVisibility(View.VISIBLE);
        } else if (position == 2) {
          holder.mTextPadding.setVisibility(View.GONE);
        }
        break;
      case 1:
        ContentViewHolder imageViewHolder = (ContentViewHolder) view.getTag();
        ImageRowBean imageRowBean = (ImageRowBean) mDatas.get(position);
        List<DataBean> itemList = imageRowBean.getItemList();
        // hide the unused item views of the 3 in a row
        if (itemList.size() < 3) {
          for (int j = itemList.size(); j < 3; j++) {
            MineDirItemView dirItemView = imageViewHolder
                .getImageListItemView(j);
            dirItemView.setVisibility(View.INVISIBLE);
            dirItemView.setTag(null);
          }
        }

        for (int i = 0; i < itemList.size(); i++) {
          MineDirItemDataBean item = (MineDirItemDataBean) itemList.get(i);
          MineDirItemView dirItemView = imageViewHolder.getImageListItemView(i);
          if (dirItemView.getVisibility() == View.INVISIBLE) {
            dirItemView.setVisibility(View.VISIBLE);
          }
          // A tile that still shows a background gets the full unselected transition; any other
          // tile only has its background hidden.
          if (dirItemView.getItemBgVisibileStatus() == 0) {
            updateItemUnSelectedView(dirItemView);
          } else {
            dirItemView.setDirItemBgInVisible();
          }
          ItemPos itemPosImage = mItemPosList.get(position).get(i);
          dirItemView.setTag(itemPosImage);
          // The selected state comes from mCurrentSelectedItem, so a tile that scrolls back into
          // view is highlighted again.
          if (itemPosImage.row == mCurrentSelectedItem.row
              && itemPosImage.column == mCurrentSelectedItem.column) {
            itemPosImage.status = 0;
          } else {
            itemPosImage.status = 1;
          }
          updateItemStatus(dirItemView);

          dirItemView.setDirName(item.name);
          // The entry named 已下载文件 gets its own image; any other gets the partition image back,
          // which a recycled tile may have lost.
          if (TextUtils.equals(item.name, "已下载文件")) {
            String path = "drawable://2130837579";
            dirItemView.setDirImage(path);
          } else {
            dirItemView.setDirImage("drawable://" + R.drawable.picture_partition_icon);
          }
        }

        break;
    }
  }

  @Override
  public void setSelectedItem(ItemPos itemPos) {
    if (itemPos != null) {
      // The column is clamped against the column count of the requested row, then the row is
      // clamped to the list.
      int columncount = mItemPosList.get(itemPos.row).size();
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
      // Keeps the current scroll unless a case below moves it.
      int toScrollRow = firstVisiableRow;
      MineDirItemView unSelectedItemView = getItemByPos(mCurrentSelectedItem);
      if (unSelectedItemView != null) {
        ((ItemPos) unSelectedItemView.getTag()).status = 1;
        updateItemStatus(unSelectedItemView);
      }
      MineDirItemView selectedItemView = getItemByPos(itemPos);
      if (selectedItemView != null) {
        ((ItemPos) selectedItemView.getTag()).status = 0;
        updateItemStatus(selectedItemView);
        mCurrentSelectedItem = itemPos;

        // For an on-screen target: row 0 scrolls to the top, a row above the first visible row
        // scrolls to it, and a row more than two below it asks for row + 1, which the cap below
        // brings back to the row.
        if (mCurrentSelectedItem.row == 0) {
          toScrollRow = 0;
        } else if (firstVisiableRow > mCurrentSelectedItem.row) {
          toScrollRow = mCurrentSelectedItem.row;
        } else if (firstVisiableRow + 2 < mCurrentSelectedItem.row) {
          toScrollRow = mCurrentSelectedItem.row + 1;
        }
      } else {
        // For an off-screen target, moving down scrolls to the new row minus 2 and moving up
        // scrolls to the new row; from row 3 to row 5 this scrolls to row 3.
        int currentRow = mCurrentSelectedItem.row;
        int newRow = itemPos.row;
        mCurrentSelectedItem = itemPos;
        if (newRow > currentRow) {
          // moving down
          toScrollRow = newRow - 2;
        } else if (newRow < currentRow) {
          // moving up
          toScrollRow = newRow;
        }
      }

      // setSelection is called only when the first visible row changes, and never to a row below
      // the selected one.
      if (toScrollRow != firstVisiableRow) {
        if (toScrollRow > mCurrentSelectedItem.row) {
          toScrollRow = mCurrentSelectedItem.row;
        }

        firstVisiableRow = toScrollRow;
        mListView.setSelection(firstVisiableRow);
      }
    }

  }

  /**
   * Tiles are added in layout order (one, two, three), so a tile's index equals its column.
   */
  public class ContentViewHolder extends ViewHolder {
    ArrayList<MineDirItemView> mImageViews = new ArrayList<MineDirItemView>();

    public ContentViewHolder() {
      super();
    }

    public void addImageView(MineDirItemView v) {
      mImageViews.add(v);
    }

    public MineDirItemView getImageListItemView(int index) {
      return (index >= mImageViews.size()) ? null : mImageViews.get(index);
    }

    /**
     * Counts only VISIBLE tiles; tiles hidden as INVISIBLE are left out.
     */
    public int getImageVisibleSize() {
      int count = 0;

      for (MineDirItemView item : mImageViews) {
        if (item.getVisibility() == View.VISIBLE) {
          count++;
        }
      }
      return count;
    }
  }
}
