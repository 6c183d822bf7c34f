/*
 * Binds the rows of a TV video list to views and moves a remote-key selection across them. The
 * list data in mDatas mixes title rows, shown through TitleViewHolder, with image rows of up to
 * six RealVideoDataBean items, shown through ContentViewHolder. mItemPosList gives each cell an
 * ItemPos, which is stored as the tag of that cell's view. Key handlers build a target ItemPos and
 * pass it to setSelectedItem or setSelectedItemOne; these clamp it, restyle the old and new cells
 * and scroll the list so that firstVisiableRow follows the selection. After a data refresh,
 * notifyDataSetChanged reselects the last focused item by matching its name and first letter.
 */
package com.cyvolio.timealbum.tv.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.CustomListViewBaseAdapter;
import com.cyvolio.timealbum.tv.ui.DataBean;
import com.cyvolio.timealbum.tv.ui.ImageRowBean;
import com.cyvolio.timealbum.tv.ui.ItemPos;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.RowBean;
import com.cyvolio.timealbum.tv.ui.TitleRowBean;
import com.cyvolio.timealbum.tv.ui.view.CustomListViewNew;
import com.cyvolio.timealbum.tv.ui.view.RealVideoItemView;
import com.cyvolio.timealbum.tv.utils.AnimationUtil;
import com.cyvolio.timealbum.tv.utils.LocalPlayRecordManager;
import com.cyvolio.timealbum.tv.utils.ScreenUtils;
import com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper.MediaFileWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * View type 0 is a title row and 1 is an image row; updateViewData, onUpKeyPressed and
 * onDownKeyPressed all depend on this split. In ItemPos, status drives the focused background
 * style and highlightStatus drives the unfocused highlight style, with 0 meaning selected and 1
 * meaning not selected.
 */
public class VideoAdapter extends CustomListViewBaseAdapter {

    private static final String TAG = VideoAdapter.class.getSimpleName();

    /**
     * Item remembered through setLastFocusedItemData; notifyDataSetChanged looks for it in the
     * refreshed rows to decide where focus lands.
     */
    private RealVideoDataBean mLastVideoDataBean;

    /**
     * True when the current device has at least one play record. It sets the starting
     * firstVisiableRow and adds row 5 to the odd rows that snap the scroll to the row above.
     */
    private boolean hasVideoPlayRecord;

    public VideoAdapter(Context mContext, List<RowBean> mDatas, ItemPos mSelectedItem, CustomListViewNew mListView) {
        super(mContext, mDatas, mSelectedItem, mListView);
        // The lookup dereferences the current device from XZBDeviceManager for its name and disk
        // serial, so a current device is expected to be set before the adapter is built.
        List<DeviceVideoPlayRecord.VideoPlayRecord> playRecords= LocalPlayRecordManager.getInstance().getVideoPlayRecords(mContext, XZBDeviceManager.getInstance().getCurrentDevice().getName(), XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn());
        // A null record list counts as no records, just like an empty one.
        hasVideoPlayRecord = playRecords == null ? false : playRecords.size() > 0;
        // The list starts at row 2 when records exist and at row 0 otherwise; setSelectedItem
        // compares its scroll target against this value to decide whether to scroll.
        firstVisiableRow = hasVideoPlayRecord ? 2 : 0;
    }

    /**
     * 获取Header View
     */
    @Override
    public View createTitleRowView(ViewGroup parent) {
        TitleViewHolder mHeaderTitleViewHolder = new TitleViewHolder();
        View converView = mInflater.inflate(R.layout.header, parent, false);
        //获取header view中的标题控件
        mHeaderTitleViewHolder.mTitleTextView = (TextView) converView.findViewById(R.id.header);
        // The holder is kept as the view tag so updateViewData and getTitleRowView can find the
        // title TextView again without another lookup.
        converView.setTag(mHeaderTitleViewHolder);
        return converView;
    }

    @Override
    public View createImageRowView(ViewGroup parent) {
        ContentViewHolder contentViewHolder = new ContentViewHolder();
        View v = mInflater.inflate(R.layout.layout_videoitem_line_newone, parent, false);
        // The six cells are registered in layout order, so holder index 0 to 5 equals the column
        // index used by updateViewData, getItemByPos and getRowView.
        initVideoItemView(contentViewHolder, v, R.id.realvideoitem_one);
        initVideoItemView(contentViewHolder, v, R.id.realvideoitem_two);
        initVideoItemView(contentViewHolder, v, R.id.realvideoitem_three);
        initVideoItemView(contentViewHolder, v, R.id.realvideoitem_four);
        initVideoItemView(contentViewHolder, v, R.id.realvideoitem_five);
        initVideoItemView(contentViewHolder, v, R.id.realvideoitem_six);
        v.setTag(contentViewHolder);
        return v;
    }

    /**
     * Finds one cell by id and appends it to the holder; the order of calls fixes each cell's
     * column index.
     */
    private void initVideoItemView(ContentViewHolder holder, View v, int resId) {
        RealVideoItemView videoItemView = (RealVideoItemView) v.findViewById(resId);
        holder.addImageView(videoItemView);
    }

    @Override
    public void updateViewData(View view, int position) {
        XLLog.e(TAG, "VideoAdapter upateViewData");
        // Any view type other than 0 or 1 falls through the switch and the view is left unchanged.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                TitleViewHolder holder = (TitleViewHolder) view.getTag();
                TitleRowBean titleData = (TitleRowBean) mDatas.get(position);
                TitleDataBean dataBean = (TitleDataBean) titleData.getDataBean();
                holder.mTitleTextView.setText(dataBean.getTitleStr());
                // The title text view carries the row's first ItemPos as its tag, and
                // getTitleRowView matches on it by row.
                ItemPos itemPos = mItemPosList.get(position).get(0);
                holder.mTitleTextView.setTag(itemPos);
                break;
            case 1:
                ContentViewHolder imageViewHolder = (ContentViewHolder) view.getTag();
                ImageRowBean imageRow = (ImageRowBean) mDatas.get(position);
                List<DataBean> itemList = imageRow.getItemList();
                // A short row hides its unused trailing cells and clears their tags. For example,
                // 4 items hide cells 4 and 5. The cleared tags stop getItemByPos from matching
                // stale positions, and INVISIBLE keeps the cells out of getImageVisibleSize.
                if (itemList.size() < 6) {
                    for (int j = itemList.size(); j < 6; j++) {
                        RealVideoItemView videoItemView = imageViewHolder.getImageListItemView(j);
                        videoItemView.setVisibility(View.INVISIBLE);
                        videoItemView.setTag(null);
                    }
                }
                for (int i = 0; i < itemList.size(); i++) {
                    RealVideoDataBean item = (RealVideoDataBean) itemList.get(i);
                    String path = "";
                    String videoName = "";
                    RealVideoItemView videoItemView = imageViewHolder.getImageListItemView(i);
                    if (videoItemView != null) {
                        // A reused row view may still have cells hidden by an earlier, shorter
                        // row, so each cell that now has data is shown again.
                        if (videoItemView.getVisibility() == View.INVISIBLE) {
                            videoItemView.setVisibility(View.VISIBLE);
                        }
                    }
                    //判断是影视剧还是系列视频
                    String oldPath = "";
                    // Type 1 takes its poster from getImgPath and shows the video name with the
                    // count badge hidden. Type 2 takes its poster from getImagePath and shows the
                    // series name plus a file count badge. Any other type leaves path and name
                    // empty.
                    if (item.getType() == 1) {
                        //从封面URL中获取截图的完整路径
                        path = item.getImgPath();
                        oldPath = path;
                        String posterNewName = "";
                        String posterName = "";
                        if (!TextUtils.isEmpty(path)) {
                            // The file name after the last slash gets x2 inserted before .jpg; for
                            // example, /p/abc.jpg becomes /p/abcx2.jpg. oldPath keeps the
                            // unmodified path to serve as the placeholder image.
                            posterName = path.substring(path.lastIndexOf("/") + 1);
                            if (!TextUtils.isEmpty(posterName)) {
                                posterNewName = posterName.replace(".jpg", "x2.jpg");
                            }
                        }
                        if (!TextUtils.isEmpty(posterNewName)) {
                            path = path.replace(posterName, posterNewName);
                        }
                        //从项目的数据里，获取影视的名称
                        videoName = item.getVideoName();
                        videoItemView.setSerialFileCountBgInVisible();
                    } else if (item.getType() == 2) {
                        //从封面URL中获取截图的完整路径
                        path = item.getImagePath();
                        oldPath = path;
                        String posterNewName = "";
                        String posterName = "";
                        if (!TextUtils.isEmpty(path)) {
                            // Same x2 poster name rewrite as for type 1, applied to the series
                            // poster path.
                            posterName = path.substring(path.lastIndexOf("/") + 1);
                            if (!TextUtils.isEmpty(posterName)) {
                                posterNewName = posterName.replace(".jpg", "x2.jpg");
                            }
                        }
                        if (!TextUtils.isEmpty(posterNewName)) {
                            path = path.replace(posterName, posterNewName);
                        }
                        //从视频剧集的数据里，获取系列名字
                        videoName = item.getSerialName();
                        //设置文件的总个数
                        videoItemView.setSerialFileCountBgVisible();
                        item.getSerialFileCount();
                        // Counts above 99 are shown as 99+; for example, 120 shows 99+ and 42
                        // shows 42.
                        videoItemView.setSerialFileCount(item.getSerialFileCount() > 99 ? "99+" : item.getSerialFileCount() + "");
                    }
                    // Background status 0 is the selected style, matching status 0 in
                    // updateItemStatus. A reused cell that is still styled as selected is scaled
                    // back and has its marquee stopped before the new state is applied.
                    if (videoItemView.getItemBgVisibileStatus() == 0) {
                        updateItemUnSelectedView(videoItemView);
                    } else {
                        videoItemView.setVideoItemBgInVisible();
                    }
                    // This tag is what getItemByPos, updateItemStatus and both selection methods
                    // read to identify the cell.
                    ItemPos itemPosImage = mItemPosList.get(position).get(i);
                    videoItemView.setTag(itemPosImage);
                    // When the list has no focus, only highlightStatus is set and the highlight
                    // style is applied; with focus, status drives the background style instead. In
                    // both cases 0 marks the cell whose row and column equal mCurrentSelectedItem,
                    // and 1 marks every other cell.
                    if(!mListView.isFocused())//没有焦点时显示高亮
                    {
                        if (mCurrentSelectedItem == null || !(itemPosImage.row == mCurrentSelectedItem.row && itemPosImage.column == mCurrentSelectedItem.column)) {
                            itemPosImage.highlightStatus = 1;
                        } else {
                            itemPosImage.highlightStatus = 0;
                        }
                        updateItemStatusForHighLight(videoItemView);
                    }
                    else {
                        if (mCurrentSelectedItem == null || !(itemPosImage.row == mCurrentSelectedItem.row && itemPosImage.column == mCurrentSelectedItem.column)) {
                            itemPosImage.status = 1;
                        } else {
                            itemPosImage.status = 0;
                        }
                        updateItemStatus(videoItemView);
                    }
                    // With no poster path, a shot path is built from the file path, file size and
                    // device IP. If that is also empty, the fixed drawable URI is used. A
                    // non-empty poster path is instead resolved through toolsGetVideoPosterPath
                    // for the same IP.
                    if (TextUtils.isEmpty(path)) {
                        //尝试获取实拍视频截图
                        if (!TextUtils.isEmpty(item.getFilePath())) {
                            //防止海报地址是空
                            path = MediaFileWrapper.toolsGetRealVideoShotPath(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), new VideoFile(item.getFilePath(), item.getFileSize(), true));
                        }
                        if (TextUtils.isEmpty(path)) {
                            path = "drawable://2130837627";
                        }
                    } else {
                        path = MediaFileWrapper.toolsGetVideoPosterPath(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), new VideoFile(path, 0, false));
                    }
                    //设置占位图
                    if (TextUtils.isEmpty(oldPath)) {
                        oldPath = "drawable://2130837627";
                    }

                    // Image errors are caught and printed so one bad poster does not stop the rest
                    // of the row from binding; the name is still set afterwards.
                    try {
                        videoItemView.setVideoImage(path, oldPath);
                    } catch (Exception e) {
                        //处理海报图找不到或加载失败情况
                        e.printStackTrace();
                    }
                    videoItemView.setVideoName(videoName);
                }
                break;
        }
    }

    /**
     * Moves the focused-style selection to itemPos, clamping the passed object in place. The old
     * cell gets status 1 and the new one status 0, both applied through updateItemStatus. A scroll
     * target row is then chosen, snapped and passed to setSelection. Example without records:
     * firstVisiableRow is 0 and row 4 is selected; 0+2<4 gives target 5, which is capped to 4, so
     * the list starts at row 4.
     */
    @Override
    public void setSelectedItem(ItemPos itemPos) {
        if (itemPos == null) {
            return;
        }
        // The column is clamped to the target row's cell count, then the row to the number of
        // rows; for example, column 7 in a 3-item row becomes 2.
        int columncount = mItemPosList.get(itemPos.row).size();//获取该列item个数
        if (itemPos.column >= columncount) {//边界控制
            itemPos.column = columncount - 1;
        } else if (itemPos.column < 0) {
            itemPos.column = 0;
        }
        if (itemPos.row >= mItemPosList.size()) {
            itemPos.row = mItemPosList.size() - 1;
        } else if (itemPos.row < 0) {
            itemPos.row = 0;
        }

        if (mCurrentSelectedItem != null) {
            //更新之前选择item的显示状态
            RealVideoItemView unSelectedItemView = getItemByPos(mCurrentSelectedItem);
            if (unSelectedItemView != null) {
                ((ItemPos) unSelectedItemView.getTag()).status = 1;
                ((ItemPos) unSelectedItemView.getTag()).highlightStatus = 1;
                updateItemStatus(unSelectedItemView);
            }
        }
        // Starting from the current first row means no scroll unless a branch below changes it.
        int targetScrollRow = firstVisiableRow;
        //更新选择item的显示状态
        RealVideoItemView selectedItemView = getItemByPos(itemPos);
        // When the target cell is among the list's child views, it is styled directly and the
        // scroll target comes from its row relative to firstVisiableRow.
        if (selectedItemView != null) {
            ((ItemPos) selectedItemView.getTag()).status = 0;
            ((ItemPos) selectedItemView.getTag()).highlightStatus = 1;
            updateItemStatus(selectedItemView);
            /**
             * 更新选择状态
             */
            mCurrentSelectedItem = itemPos;
            /**
             * 更新listview 的显示位置
             */
            if (hasVideoPlayRecord) {
                // Rows 1, 3 and 5 snap to the row above. Other rows scroll only when they are
                // above firstVisiableRow or more than two rows below it.
                if (mCurrentSelectedItem.row == 1) {
                    targetScrollRow = 0;
                } else if (mCurrentSelectedItem.row == 3) {
                    targetScrollRow = 2;
                } else if (mCurrentSelectedItem.row == 5) {
                    targetScrollRow = 4;
                } else {
                    if (firstVisiableRow > mCurrentSelectedItem.row) {
                        targetScrollRow = mCurrentSelectedItem.row;
                    } else if (firstVisiableRow + 2 < mCurrentSelectedItem.row) {
                        targetScrollRow = mCurrentSelectedItem.row + 1;
                    }
                }
            } else {
                // Without records only row 1 snaps to row 0; the remaining rules match the branch
                // with records.
                if (mCurrentSelectedItem.row == 1) {
                    targetScrollRow = 0;
                } else {
                    if (firstVisiableRow > mCurrentSelectedItem.row) {
                        targetScrollRow = mCurrentSelectedItem.row;
                    } else if (firstVisiableRow + 2 < mCurrentSelectedItem.row) {
                        targetScrollRow = mCurrentSelectedItem.row + 1;
                    }
                }
            }
        } else {
            //更新第一行的显示顺序
            int currentRow = mCurrentSelectedItem.row;
            int newRow = itemPos.row;
            //更新当前选择项
            mCurrentSelectedItem = itemPos;

            // Moving down puts the new row second from the top, or puts the last row itself at the
            // top. Moving up puts the new row at the top; staying on the same row does not scroll.
            if (newRow > currentRow) {

                if (itemPos.row == mItemPosList.size() - 1) {
                    targetScrollRow = newRow;
                } else {
                    targetScrollRow = newRow - 1;
                }
            } else if (newRow < currentRow) {
                targetScrollRow = newRow;
            }

        }
        // The target is capped at the selected row. Rows 1, 3 and, with records, 5 then map to the
        // row above before firstVisiableRow is stored and the list scrolls.
        if (targetScrollRow != firstVisiableRow) {
            if (targetScrollRow > mCurrentSelectedItem.row) {
                targetScrollRow = mCurrentSelectedItem.row;
            }
            if (hasVideoPlayRecord) {
                if (targetScrollRow == 1) {
                    firstVisiableRow = 0;
                } else if (targetScrollRow == 3) {
                    firstVisiableRow = 2;
                } else if (targetScrollRow == 5) {
                    firstVisiableRow = 4;
                } else {
                    firstVisiableRow = targetScrollRow;
                }
            } else {
                if (targetScrollRow == 1) {
                    firstVisiableRow = 0;
                } else if (targetScrollRow == 3) {
                    firstVisiableRow = 2;
                } else {
                    firstVisiableRow = targetScrollRow;
                }
            }
            mListView.setSelection(firstVisiableRow);
        }
        /**
         * 最后一行的选中项超出屏幕底部时，滚动到该行
         */
        if (itemPos.row == mItemPosList.size() - 1 && selectedItemView != null) {
            int[] location = new int[2];
            selectedItemView.getLocationOnScreen(location);
            if (location[1] > (ScreenUtils.getScreenHeight() - selectedItemView.getLayoutParams().height)) {
                mListView.setSelection(itemPos.row);
            }
        }
    }

    /**
     * 以高亮方式选中指定item
     */
    public void setSelectedItemOne(ItemPos itemPos) {
        // Applies the same clamping and scrolling as setSelectedItem but styles through
        // highlightStatus. The new cell gets highlightStatus 0 and status 1, the old cell gets 1
        // for both, and updateItemStatusForHighLight applies them. Scrolling ignores
        // hasVideoPlayRecord, snaps only rows 1 and 3, and has no last-row check.
        if (itemPos == null) {
            return;
        }
        int columncount = mItemPosList.get(itemPos.row).size();//获取该列item个数
        if (itemPos.column >= columncount) {//边界控制
            itemPos.column = columncount - 1;
        } else if (itemPos.column < 0) {
            itemPos.column = 0;
        }
        if (itemPos.row >= mItemPosList.size()) {
            itemPos.row = mItemPosList.size() - 1;
        } else if (itemPos.row < 0) {
            itemPos.row = 0;
        }
        if (mCurrentSelectedItem != null) {
            //更新之前选择item显示状态
            RealVideoItemView unSelectedItemView = getItemByPos(mCurrentSelectedItem);
            if (unSelectedItemView != null) {
                ((ItemPos) unSelectedItemView.getTag()).highlightStatus = 1;
                ((ItemPos) unSelectedItemView.getTag()).status = 1;
                updateItemStatusForHighLight(unSelectedItemView);
            }
        }
        int targetScrollRow = firstVisiableRow;
        //更新选择item显示状态
        RealVideoItemView selectedItemView = getItemByPos(itemPos);
        if (selectedItemView != null) {
            ((ItemPos) selectedItemView.getTag()).highlightStatus = 0;
            ((ItemPos) selectedItemView.getTag()).status = 1;
            updateItemStatusForHighLight(selectedItemView);
            /**
             * 更新选择状态
             */
            mCurrentSelectedItem = itemPos;
            /**
             * 更新listview 的显示位置
             */
            if (mCurrentSelectedItem.row == 1) {
                targetScrollRow = 0;
            } else if (firstVisiableRow > mCurrentSelectedItem.row) {
                targetScrollRow = mCurrentSelectedItem.row;
            } else if (firstVisiableRow + 2 < mCurrentSelectedItem.row) {
                targetScrollRow = mCurrentSelectedItem.row + 1;
            }
        } else {

            //更新第一行的显示顺序
            int currentRow = mCurrentSelectedItem.row;
            int newRow = itemPos.row;
            //更新当前选择项
            mCurrentSelectedItem = itemPos;
            // For an off-screen target, moving down puts the new row second from the top and
            // moving up puts it at the top.
            if (newRow > currentRow) {
                targetScrollRow = newRow - 1;
            } else if (newRow < currentRow) {
                targetScrollRow = newRow;
            }
        }
        if (targetScrollRow != firstVisiableRow) {
            if (targetScrollRow > mCurrentSelectedItem.row) {
                targetScrollRow = mCurrentSelectedItem.row;
            }
            if (targetScrollRow == 1) {
                firstVisiableRow = 0;
            } else if (targetScrollRow == 3) {
                firstVisiableRow = 2;
            } else {
                firstVisiableRow = targetScrollRow;
            }
            mListView.setSelection(firstVisiableRow);
        }
    }

    /**
     * Clears both styles from the selected cell while keeping the selection position;
     * onUpKeyPressed calls this when focus moves to the title bar.
     */
    public void unFocused() {
        getSelectedItem().highlightStatus = 1;
        RealVideoItemView unSelectedItemView = getItemByPos(mCurrentSelectedItem);
        if (unSelectedItemView != null) {
            ((ItemPos) unSelectedItemView.getTag()).status = 1;
            ((ItemPos) unSelectedItemView.getTag()).highlightStatus = 1;
            updateItemStatus(unSelectedItemView);
        }
    }

    /**
     * A column of -1 at the left edge is clamped back to 0 by setSelectedItem, so pressing left at
     * column 0 reselects the same cell.
     */
    @Override
    public void onLeftKeyPressed() {
        ItemPos currentItemPosLeft = new ItemPos();
        currentItemPosLeft.row = getSelectedItem().row;
        currentItemPosLeft.column = getSelectedItem().column - 1;
        setSelectedItem(currentItemPosLeft);
    }

    /**
     * At the last cell of a row, focus leaves the list through mOnFocusChangedListener with false;
     * otherwise the selection moves one column right.
     */
    @Override
    public void onRightKeyPresssed() {
        ItemPos itemPos = getSelectedItem();
        int columncount = mItemPosList.get(itemPos.row).size();
        if ((columncount - 1) == itemPos.column) {
            mOnFocusChangedListener.onFocusChanged(false, mListView);
        } else {
            ItemPos currentItemPosRight = new ItemPos();
            currentItemPosRight.row = getSelectedItem().row;
            currentItemPosRight.column = getSelectedItem().column + 1;
            setSelectedItem(currentItemPosRight);
        }
    }

    /**
     * A title row directly above is skipped by moving up two rows. For example, from row 2 with a
     * title at row 1 the target is row 0, which is below 1, so focus moves to the title bar.
     */
    @Override
    public void onUpKeyPressed() {
        ItemPos currentItemPosUp = new ItemPos();
        if (getItemViewType(getSelectedItem().row - 1) == 1) {
            currentItemPosUp.row = getSelectedItem().row - 1;
        } else {
            currentItemPosUp.row = getSelectedItem().row - 2;
        }
        currentItemPosUp.column = getSelectedItem().column;
        // Focus leaves only when the context is a MainTabActivity; with any other context the key
        // does nothing at the top.
        if (currentItemPosUp.row < 1) {
            if (mContext != null && mContext instanceof MainTabActivity) {
                MainTabActivity activity = (MainTabActivity) mContext;
                activity.titleBarFocused();
                unFocused();
            }
        } else {
            setSelectedItem(currentItemPosUp);
        }


    }

    /**
     * Row + 1 is clamped to the last row; if that row is not an image row, the target becomes row
     * + 2, clamped again. For example, from row 2 with a title at row 3 the target is row 4. The
     * column is kept, and setSelectedItem clamps it to the new row's width.
     */
    @Override
    public void onDownKeyPressed() {
        ItemPos currentItemPos = new ItemPos();
        currentItemPos.row = getSelectedItem().row + 1;
        if (currentItemPos.row >= getCount()) {
            currentItemPos.row = getCount() - 1;
        }
        //若为header view则跳过
        if (getItemViewType(currentItemPos.row) != 1) {

            currentItemPos.row = getSelectedItem().row + 2;
        }

        if (currentItemPos.row >= getCount()) {
            currentItemPos.row = getCount() - 1;

        }
        currentItemPos.column = getSelectedItem().column;
        setSelectedItem(currentItemPos);
    }

    /**
     * Nothing happens without a click listener or when the selected row is a title row, because
     * getItemDataByPos then returns null.
     */
    @Override
    public void onOKKeyPressed() {
        ItemPos pos = getSelectedItem();
        RealVideoDataBean item = getItemDataByPos(pos);
        if (mOnItemClickListener != null && item != null) {
            mOnItemClickListener.onItemClick(item);
        }
    }

    /**
     * The menu key has no action in this list.
     */
    @Override
    public void onMenuKeyPressed() {

    }

    /**
     * Returns the bean at the given row and column, or null when that row is not an ImageRowBean.
     * The column is expected to lie within the row's item list.
     */
    private RealVideoDataBean getItemDataByPos(ItemPos pos) {
        RowBean itemData = mDatas.get(pos.row);
        return itemData instanceof ImageRowBean ? (RealVideoDataBean) ((ImageRowBean) itemData).getItemList().get(pos.column) : null;
    }

    /**
     * Only rows currently attached to the list are scanned. A row is identified by the ItemPos tag
     * on its first cell, so an off-screen row or one with no visible cells gives null.
     */
    public ContentViewHolder getRowView(int row) {
        for (int i = 0; i < mListView.getChildCount(); i++) {

            View view = mListView.getChildAt(i);
            Object childview = view.getTag();
            if (childview != null && childview instanceof ContentViewHolder) {
                ContentViewHolder holder = (ContentViewHolder) childview;
                if (holder.getImageVisibleSize() > 0) {
                    RealVideoItemView itemView = holder.getImageListItemView(0);
                    if (itemView != null && itemView.getTag() != null) {
                        ItemPos _pos = (ItemPos) itemView.getTag();
                        if (_pos.row == row) {
                            return holder;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches on the ItemPos tag that updateViewData puts on the title text view; off-screen title
     * rows give null.
     */
    public TitleViewHolder getTitleRowView(int row) {
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            Object childview = view.getTag();
            if (childview != null && childview instanceof TitleViewHolder) {
                TitleViewHolder holder = (TitleViewHolder) childview;
                ItemPos objTag = (ItemPos) holder.mTitleTextView.getTag();
                if (objTag != null && objTag.row == row)
                {
                    return holder;
                }
            }
        }
        return null;
    }

    /**
     * Returns the visible cell in an attached image row whose tag matches both row and column. A
     * null pos or an off-screen cell gives null, which the selection methods use to pick their
     * off-screen path.
     */
    public RealVideoItemView getItemByPos(ItemPos pos) {
        RealVideoItemView view = null;
        if (pos == null) {
            return view;
        }
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View rowView = mListView.getChildAt(i);
            Object childview = rowView.getTag();
            if (childview != null && childview instanceof ContentViewHolder) {
                ContentViewHolder viewHolder = (ContentViewHolder) childview;
                // Hidden cells sit only at the tail of a row, so indices from 0 to the visible
                // count minus 1 are exactly the visible cells.
                for (int n = 0; n < viewHolder.getImageVisibleSize(); n++) {
                    view = viewHolder.getImageListItemView(n);
                    if (view != null && view.getTag() != null) {
                        ItemPos _pos = (ItemPos) view.getTag();
                        if (_pos.column == pos.column && _pos.row == pos.row)//获取该行中的item view
                        {
                            return view;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Holds the cells of one image row in column order, as registered by createImageRowView.
     */
    public class ContentViewHolder extends ViewHolder {
        ArrayList<RealVideoItemView> mImageViews = new ArrayList<RealVideoItemView>();

        public void addImageView(RealVideoItemView v) {
            mImageViews.add(v);
        }

        public RealVideoItemView getImageListItemView(int index) {
            // An index past the end gives null instead of throwing.
            return index >= mImageViews.size() ? null : mImageViews.get(index);
        }

        /**
         * Counts VISIBLE cells only, so the trailing cells hidden for a short row are excluded.
         */
        public int getImageVisibleSize() {
            int count = 0;
            for (RealVideoItemView item : mImageViews) {
                if (item.getVisibility() == View.VISIBLE) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Applies the focused style from status. The highlight is cleared first, then status 0 selects
     * and 1 unselects, but only when the cell's background state differs, so repeated calls do not
     * replay the scale animation.
     */
    @Override
    public void updateItemStatus(View view) {

        RealVideoItemView itemView = (RealVideoItemView) view;
        ItemPos itemPos = (ItemPos) itemView.getTag();
        itemView.setVideoItemHighLightInVisible();
        if (itemView.getItemBgVisibileStatus() != itemPos.status) {
            if (itemPos.status == 0)//选择CRITEM
            {
                updateItemSelectedView(itemView);
            } else if (itemPos.status == 1) {
                updateItemUnSelectedView(itemView);
            }
        }
    }
    /**
     * Counterpart of updateItemStatus for an unfocused list. It hides the background, then applies
     * highlightStatus 0 or 1 only when the current highlight state differs.
     */
    public void updateItemStatusForHighLight(View view) {

        RealVideoItemView itemView = (RealVideoItemView) view;
        ItemPos itemPos = (ItemPos) itemView.getTag();
        itemView.setVideoItemBgInVisible();
        if (itemView.getItemHighLigthVisibleStatus() != itemPos.highlightStatus) {
            if (itemPos.highlightStatus == 0)//选择CRITEM
            {
                updateItemSelectedViewForHighLight(itemView);
            } else if (itemPos.highlightStatus == 1) {
                updateItemUnSelectedViewForHighLight(itemView);
            }
        }
    }

    /**
     * Scales the poster from 1.0 to 1.1 over 70 ms, starts the name marquee and reports the cell's
     * bean to mOnItemSelectedListener. The background is shown unless status is 1.
     */
    @Override
    public void updateItemSelectedView(View view) {
        if (view != null) {
            RealVideoItemView realVideoItemView = (RealVideoItemView) view;
            ItemPos itempos = (ItemPos) view.getTag();
            realVideoItemView.setVideoItemHighLightInVisible();
            if (itempos.status == 1) {
                realVideoItemView.setVideoItemBgInVisible();
            } else {
                realVideoItemView.setVideoItemBgVisible();
            }
            AnimationUtil.scaleAnimation(realVideoItemView.getVideoPosterLayout(), 1.0f, 1.1f, 1.0f, 1.1f, 70);
            realVideoItemView.startVideoNameTextMarqueue();
            RealVideoDataBean dataBean = getItemDataByPos(itempos);
            if (dataBean != null && mOnItemSelectedListener != null) {
                mOnItemSelectedListener.onItemSelected(dataBean);
            }
        }
    }

    /**
     * Sets both statuses of the selected item to 1 and unselects its cell; when the cell is off
     * screen nothing is changed, not even the statuses.
     */
    public void hideFocusView() {
        ItemPos itemPos = getSelectedItem();
        RealVideoItemView itemView = getItemByPos(itemPos);
        if (itemView != null) {
            itemPos.highlightStatus = 1;
            itemPos.status = 1;
            updateItemUnSelectedView(itemView);
        }

    }
    /**
     * A highlightStatus of 1 hides the highlight and scales back to 1.0; any other value shows the
     * highlight and scales up to 1.1.
     */
    public void updateItemSelectedViewForHighLight(View view) {
        if (view != null) {
            RealVideoItemView realVideoItemView = (RealVideoItemView) view;
            ItemPos itempos = (ItemPos) view.getTag();
            if (itempos.highlightStatus == 1) {
                realVideoItemView.setVideoItemHighLightInVisible();
                AnimationUtil.scaleAnimation(realVideoItemView.getVideoPosterLayout(), 1.1f, 1.0f, 1.1f, 1.0f, 70);
            } else {
                realVideoItemView.setVideoItemHighLightVisible();
                AnimationUtil.scaleAnimation(realVideoItemView.getVideoPosterLayout(), 1.0f, 1.1f, 1.0f, 1.1f, 70);
            }
        }

    }
    /**
     * Hides both the background and the highlight, scales back to 1.0 and stops the name marquee.
     */
    @Override
    public void updateItemUnSelectedView(View view) {
        if (view != null) {
            RealVideoItemView realVideoItemView = (RealVideoItemView) view;
            ItemPos tag = (ItemPos) view.getTag();
            realVideoItemView.setVideoItemBgInVisible();
            realVideoItemView.setVideoItemHighLightInVisible();
            AnimationUtil.scaleAnimation(realVideoItemView.getVideoPosterLayout(), 1.1f, 1.0f, 1.1f, 1.0f, 70);
            realVideoItemView.stopVideoNameTextMarqueue();
        }
    }

    /**
     * Hides only the highlight and scales back; the background and the marquee are left as they
     * are.
     */
    public void updateItemUnSelectedViewForHighLight(View view) {
        if (view != null) {
            RealVideoItemView realVideoItemView = (RealVideoItemView) view;
            ItemPos tag = (ItemPos) view.getTag();
            realVideoItemView.setVideoItemHighLightInVisible();
            AnimationUtil.scaleAnimation(realVideoItemView.getVideoPosterLayout(), 1.1f, 1.0f, 1.1f, 1.0f, 70);
        }

    }

    /**
     * After the base refresh, a focused list moves the selection to wherever the last focused item
     * now sits. When that item is not found, or none was stored, the selection is left as it was.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mListView.isFocused()) {
            RealVideoDataBean lastFocusedItemDataBean = getLastFocusedItemData();
            ItemPos newFocusedItemPos = findNewFocusedPos(mDatas, lastFocusedItemDataBean);
            if (newFocusedItemPos != null) {
                setSelectedItem(newFocusedItemPos);
            }
        }
    }

    /**
     * Searches image rows in order for the first bean whose display name and first letter equal
     * those of the last item; the name is the video name for type 1 and the series name for type
     * 2. The match is returned with status 0 and highlightStatus 1; for example, an item at row 3,
     * column 2 gives ItemPos row 3, column 2.
     */
    private ItemPos findNewFocusedPos(List<RowBean> rows, DataBean lastFocusedItemData) {
        if (lastFocusedItemData == null || rows == null) {
            return null;
        }
        ItemPos itemPos = new ItemPos();
        boolean isFind = false;
        if (lastFocusedItemData instanceof RealVideoDataBean) {
            RealVideoDataBean lastFocusedVideoItemDataBean = (RealVideoDataBean) lastFocusedItemData;
            String lastItemName = "";
            if (lastFocusedVideoItemDataBean.getType() == 1) {
                lastItemName = lastFocusedVideoItemDataBean.getVideoName();
            } else if (lastFocusedVideoItemDataBean.getType() == 2) {
                lastItemName = lastFocusedVideoItemDataBean.getSerialName();
            }
            for (int i = 0; i < rows.size(); i++) {
                RowBean rowBean = rows.get(i);
                if (rowBean instanceof ImageRowBean) {
                    List<DataBean> items = ((ImageRowBean) rowBean).getItemList();
                    for (int j = 0; j < items.size(); j++) {
                        RealVideoDataBean dataBean = (RealVideoDataBean) items.get(j);
                        String name = "";
                        if (dataBean.getType() == 1) {
                            name = dataBean.getVideoName();
                        } else if (dataBean.getType() == 2) {
                            name = dataBean.getSerialName();
                        }
                        if (TextUtils.equals(name, lastItemName) && TextUtils.equals(dataBean.getFirstLetter(), lastFocusedVideoItemDataBean.getFirstLetter())) {
                            isFind = true;
                            itemPos.row = i;
                            itemPos.column = j;
                            itemPos.highlightStatus = 1;
                            itemPos.status = 0;
                            break;
                        }
                    }
                    // Leaves the outer loop as well, so the first match in row order wins.
                    if (isFind) {
                        break;
                    }
                }
            }
        }
        return isFind ? itemPos : null;
    }

    /**
     * Must be called before a refresh for notifyDataSetChanged to restore focus; passing null
     * turns that restore off.
     */
    public void setLastFocusedItemData(RealVideoDataBean videoDataBean) {
        mLastVideoDataBean = videoDataBean;
    }

    public RealVideoDataBean getLastFocusedItemData() {
        return mLastVideoDataBean;
    }

}
