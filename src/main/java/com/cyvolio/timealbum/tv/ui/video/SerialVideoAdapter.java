/*
 * Drives a remote-controlled grid of series videos made of title rows and image rows of up to four
 * tiles. Each key handler builds a neighbouring ItemPos and passes it to setSelectedItem, which
 * clamps it, clears the old highlight, highlights the new tile and scrolls the list to keep it in
 * view. Selection lives in two places: each tile's ItemPos tag, where status 0 means selected and
 * 1 means not, and the shared mCurrentSelectedItem and firstVisiableRow. updateViewData rebuilds a
 * recycled row's status from mCurrentSelectedItem. As a result, a selection set while its row was
 * off screen shows up once that row is bound.
 */
package com.cyvolio.timealbum.tv.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.CustomListViewBaseAdapter;
import com.cyvolio.timealbum.tv.ui.DataBean;
import com.cyvolio.timealbum.tv.ui.ImageRowBean;
import com.cyvolio.timealbum.tv.ui.ItemPos;
import com.cyvolio.timealbum.tv.ui.RowBean;
import com.cyvolio.timealbum.tv.ui.TitleRowBean;
import com.cyvolio.timealbum.tv.ui.view.CustomListViewNew;
import com.cyvolio.timealbum.tv.ui.view.SerialRealVideoItemView;
import com.cyvolio.timealbum.tv.utils.AnimationUtil;
import com.cyvolio.timealbum.tv.utils.ScreenUtils;
import com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper.MediaFileWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 真实视频系列视频显示界面适配器
 */
public class SerialVideoAdapter extends CustomListViewBaseAdapter{

    /**
     * 真实视频适配器
     */
    public SerialVideoAdapter(Context context, List<RowBean> datas,
            ItemPos itemPos, CustomListViewNew listView) {
        super(context, datas, itemPos, listView);
    }
    
    /**
     * Acts only when the tile's shown background state differs from its tag status, so a tile is
     * not animated twice. The tag must be a non-null ItemPos.
     */
    @Override
    public void updateItemStatus(View view) {
        SerialRealVideoItemView itemView = (SerialRealVideoItemView)view;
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
        if(view != null){
            SerialRealVideoItemView serialRealVideoItemView = (SerialRealVideoItemView)view;
            ItemPos itempos = (ItemPos) view.getTag();
            if (itempos.status == 1) {
                serialRealVideoItemView.setVideoItemBgInVisible();
            } else {
                serialRealVideoItemView.setVideoItemBgVisible();
            }
            AnimationUtil.scaleAnimation(serialRealVideoItemView.getSerialVideoItemImagePosterLayout(), 1.0f, 1.1f, 1.0f, 1.1f, 70L);
            // 开启跑马灯
            serialRealVideoItemView.startVideoNameTextMarqueue();
        }
    }
    
    @Override
    public void updateItemUnSelectedView(View view){
        if(view != null){
            SerialRealVideoItemView serialRealVideoItemView = (SerialRealVideoItemView)view;
            serialRealVideoItemView.setVideoItemBgInVisible();
            AnimationUtil.scaleAnimation(serialRealVideoItemView.getSerialVideoItemImagePosterLayout(), 1.1f, 1.0f, 1.1f, 1.0f, 70L);
            // 关闭跑马灯
            serialRealVideoItemView.stopVideoNameTextMarqueue();
        }
    }
    
    @Override
    public void onLeftKeyPressed() {
        // At column 0 this gives -1, which setSelectedItem clamps back to 0, so the selection
        // stays put.
        ItemPos currentItemPosLeft = new ItemPos();
        currentItemPosLeft.row = getSelectedItem().row;
        currentItemPosLeft.column = getSelectedItem().column - 1;
        setSelectedItem(currentItemPosLeft);
    }

    @Override
    public void onRightKeyPresssed() {
        // Past the last tile, setSelectedItem clamps the column to the row's width.
        ItemPos currentItemPosRight = new ItemPos();
        currentItemPosRight.row = getSelectedItem().row;
        currentItemPosRight.column = getSelectedItem().column + 1;
        setSelectedItem(currentItemPosRight);
    }

    @Override
    public void onUpKeyPressed() {
        ItemPos currentItemPosUp = new ItemPos();
        // The column is kept as it is. If the row above is shorter, setSelectedItem moves it to
        // that row's last tile.
        currentItemPosUp.column = getSelectedItem().column;
        currentItemPosUp.row = getSelectedItem().row - 1;
        if(currentItemPosUp.row < 0){
            currentItemPosUp.row = 0; 
        }
        setSelectedItem(currentItemPosUp);
    }

    @Override
    public void onDownKeyPressed() {
        ItemPos currentItemPos = new ItemPos();
        // The row is capped at getCount() - 1. For example, with 6 rows, moving down from row 5
        // gives 6, which is capped back to 5.
        currentItemPos.row = getSelectedItem().row + 1;
        if (currentItemPos.row >= getCount()) {
            currentItemPos.row = getCount() - 1;
        }
        currentItemPos.column = getSelectedItem().column;
        setSelectedItem(currentItemPos);
    }

    @Override
    public void onMenuKeyPressed() {
    }

    @Override
    public void onOKKeyPressed() {
        // Title rows map to a null item, so OK on them fires nothing.
        ItemPos pos = getSelectedItem();
        RealVideoDataBean item = getItemDataByPos(pos);
        if (null != mOnItemClickListener && null != item) {
            mOnItemClickListener.onItemClick(item);
        }
    }
    
    private RealVideoDataBean getItemDataByPos(ItemPos pos){
        // Non-image rows return null. For image rows the column indexes the row's item list
        // directly.
        RowBean itemData = mDatas.get(pos.row);
        if(itemData instanceof ImageRowBean){
            return (RealVideoDataBean)((ImageRowBean)itemData).getItemList().get(pos.column);
        }else{
            return null;
        }
    }

    @Override
    public View createTitleRowView(ViewGroup parent) {
        TitleViewHolder viewHolder = new TitleViewHolder();
        View convertView = mInflater.inflate(R.layout.header, parent, false);
        viewHolder.mTitleTextView = (TextView) convertView.findViewById(R.id.header);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public View createImageRowView(ViewGroup parent) {
        // The four tiles are added in layout order, so holder index n matches column n.
        ContentViewHolder viewHolder = new ContentViewHolder();
        View v = mInflater.inflate(R.layout.layout_serialvideoitem_line_newone, parent, false);
        initVideoItemView(viewHolder, v, R.id.serialrealvideoitem_one);
        initVideoItemView(viewHolder, v, R.id.serialrealvideoitem_two);
        initVideoItemView(viewHolder, v, R.id.serialrealvideoitem_three);
        initVideoItemView(viewHolder, v, R.id.serialrealvideoitem_four);
        v.setTag(viewHolder);
        return v;
    }
    
    private void initVideoItemView(ContentViewHolder holder, View v, int resId){
        SerialRealVideoItemView videoItemView = (SerialRealVideoItemView)v.findViewById(resId);
        holder.addImageView(videoItemView);
    }
    
    @Override
    public void updateViewData(View view, int position) {
        // View type 0 is a title row and 1 is an image row.
        int type = getItemViewType(position);
        switch (type) {
        case 0:
            TitleViewHolder holder = (TitleViewHolder) view.getTag();
            TitleRowBean titleData = (TitleRowBean)mDatas.get(position);
            TitleDataBean titleDataBean = (TitleDataBean)titleData.getDataBean();
            holder.mTitleTextView.setText(titleDataBean.getTitleStr());
            // The title row's only ItemPos keeps its TextView as its tag.
            ItemPos itemPos = mItemPosList.get(position).get(0);
            itemPos.tag = holder.mTitleTextView;
            break;
        case 1:
            ContentViewHolder imageViewHolder = (ContentViewHolder) view.getTag();
            ImageRowBean imageData = (ImageRowBean)mDatas.get(position);
            List<DataBean> itemList = imageData.getItemList();
            // Spare tiles are hidden and their tags cleared, so getItemByPos and
            // getImageVisibleSize skip them. For example, with 3 items, tile index 3 is hidden.
            if(itemList.size() < 4){
                for (int j = itemList.size(); j < 4; j++) {
                    SerialRealVideoItemView videoItemView = imageViewHolder.getImageListItemView(j);
                    videoItemView.setVisibility(View.INVISIBLE);
                    videoItemView.setTag(null);
                }
            }
            
            for (int i = 0; i < itemList.size(); i++) {
                RealVideoDataBean item = (RealVideoDataBean)itemList.get(i);
                String path = "";
                String videoName;
                SerialRealVideoItemView videoItemView = imageViewHolder.getImageListItemView(i);
                if(videoItemView.getVisibility() == View.INVISIBLE){
                    videoItemView.setVisibility(View.VISIBLE);
                }
                // Recycled views may carry a highlight from another row. It is undone first, then
                // the status set below decides whether it is shown again.
                if (videoItemView.getItemBgVisibileStatus() == 0) {
                    updateItemUnSelectedView(videoItemView);
                } else {
                    videoItemView.setVideoItemBgInVisible();
                }
                // Binding the position's ItemPos as the tag ties this recycled tile to its grid
                // cell. Its status is then set from whether the cell equals mCurrentSelectedItem.
                ItemPos itemPosImage = mItemPosList.get(position).get(i);
                videoItemView.setTag(itemPosImage);
                if (itemPosImage.row == mCurrentSelectedItem.row && itemPosImage.column == mCurrentSelectedItem.column) {
                    itemPosImage.status = 0;
                } else {
                    itemPosImage.status = 1;
                }
                updateItemStatus(videoItemView);
                // With no name, the caption falls back to the last path segment, for example
                // "/a/b/clip.mp4" gives "clip.mp4". A path without "/" or an empty path gets the
                // fixed label.
                videoName = item.getVideoName();
                if(TextUtils.isEmpty(videoName)){
                	String filePath = item.getFilePath();
                	if(!TextUtils.isEmpty(filePath)){
                		int index = filePath.lastIndexOf("/");
                		if(index >= 0){
                			videoName = filePath.substring(index + 1);
                		}else{
                			videoName = "其他视频";	
                		}
                	}else{
                		videoName = "其他视频";
                	}
                }
                if(!TextUtils.isEmpty(item.getFilePath())){
					// The screenshot path is built from the current device's IP and a VideoFile
					// made from the item's path and size.
					path = MediaFileWrapper.toolsGetRealVideoShotPath(XZBDeviceManager.getInstance()
							.getCurrentDevice().getIP(),
							new VideoFile(item.getFilePath(), item
									.getFileSize(), true));
				}
                if(TextUtils.isEmpty(path)){
                	// A fixed drawable URI is used when no screenshot path could be built.
                	path = "drawable://2130837618";
                }
                videoItemView.setVideoImage(path);
                videoItemView.setVideoName(videoName);
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void setSelectedItem(ItemPos itemPos) {
        // 将itemPos限制在mItemPosList范围内
        int columncount = mItemPosList.get(itemPos.row).size();
        if (itemPos.column >= columncount) {
            itemPos.column = columncount - 1;
        } else if(itemPos.column < 0){
            itemPos.column = 0;
        }
        
        if(itemPos.row >= mItemPosList.size()){
            itemPos.row = mItemPosList.size() - 1;
        }else if(itemPos.row < 0){
            itemPos.row = 0;
        }

        // Nothing happens when the clamped position equals the current one, which is the case for
        // key presses at an edge.
        if (itemPos.row != mCurrentSelectedItem.row || itemPos.column != mCurrentSelectedItem.column) {
            SerialRealVideoItemView unSelectedItemView = getItemByPos(mCurrentSelectedItem);
            if(unSelectedItemView != null){
                ((ItemPos) unSelectedItemView.getTag()).status = 1;
                updateItemStatus(unSelectedItemView);
            }

            // The starting value equals firstVisiableRow, which means no scroll unless a rule
            // below changes it.
            int targetScrollRow = firstVisiableRow;
            SerialRealVideoItemView selectedItemView = getItemByPos(itemPos);
            if(selectedItemView != null){
                ((ItemPos) selectedItemView.getTag()).status = 0;
                updateItemStatus(selectedItemView);
                mCurrentSelectedItem = itemPos;
                // When the tile is on screen: row 0 scrolls to the top, a row above the window
                // scrolls to itself, and a row more than 3 below the first visible row targets the
                // next row. For example, with first visible row 2 and selected row 6, the target
                // is 7, which the cap below lowers to 6.
                if(mCurrentSelectedItem.row == 0){
                    targetScrollRow = 0; 
                }else if(firstVisiableRow > mCurrentSelectedItem.row){
                    targetScrollRow = mCurrentSelectedItem.row;
                }else if(firstVisiableRow + 3 < mCurrentSelectedItem.row){
                    targetScrollRow = mCurrentSelectedItem.row + 1;
                }
            }else{
                // The target tile is not attached yet, so only the selection is recorded and its
                // highlight is applied when updateViewData binds that row.
                int currentRow = mCurrentSelectedItem.row;
                int newRow = itemPos.row;
                mCurrentSelectedItem = itemPos;
                // Moving down puts the new row two rows below the top, or one for the last row.
                // For example, with 10 rows, row 8 targets 6 and row 9 targets 8. Moving up puts
                // the new row at the top.
                if(newRow > currentRow){
                    //最后一行特殊处理
                    if(newRow == mItemPosList.size() -1){
                        targetScrollRow = newRow - 1;
                    }else{
                        targetScrollRow = newRow - 2;
                    }
                }else if(newRow < currentRow){
                    targetScrollRow = newRow;
                }
            }
            if(targetScrollRow != firstVisiableRow){
                // The target is capped so it never passes the selected row before the list
                // scrolls.
                if(targetScrollRow > mCurrentSelectedItem.row){
                    targetScrollRow = mCurrentSelectedItem.row;
                }
                firstVisiableRow = targetScrollRow;
                mListView.setSelection(firstVisiableRow);
            }
            
            //第一行、最后一行特殊处理
            if(itemPos.row == mItemPosList.size() -1){
                // On the last row, when the tile's top on screen is lower than the screen height
                // minus its layout height, the list jumps to that row.
                if(selectedItemView != null){
                    int[] location = new int[2];
                    selectedItemView.getLocationOnScreen(location);
                    if(location[1] > (ScreenUtils.getScreenHeight() - selectedItemView.getLayoutParams().height)){
                        mListView.setSelection(itemPos.row);
                    }
                }
            }else if(itemPos.row == 0){
                if(selectedItemView != null){
                    // Selecting any tile in row 0 always resets the list to its first position.
                    mListView.setSelection(0);
                }
            }
        }
    }
    
    /**
     * 根据item位置（row：行，column：列）在当前可见的行中查找对应的item view
     * @param pos
     * @return 找到的item view，找不到返回null
     */
    public SerialRealVideoItemView getItemByPos(ItemPos pos) {
        // Only attached child rows are searched. Title rows carry a TitleViewHolder and are
        // skipped.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            Object childview = view.getTag();
            if (null != childview && childview instanceof ContentViewHolder) {
                ContentViewHolder viewHolder = (ContentViewHolder) childview;
                // The bound is the number of visible tiles. Hidden tiles are only the trailing
                // ones, so indices below it match bound columns.
                for (int n = 0; n < viewHolder.getImageVisibleSize(); n++) {
                    SerialRealVideoItemView imageListItemView = viewHolder.getImageListItemView(n);
                    if (imageListItemView != null && imageListItemView.getTag() != null) {
                        ItemPos _pos = (ItemPos) imageListItemView.getTag();
                        if (_pos.column == pos.column && _pos.row == pos.row) {
                            return imageListItemView;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    public ContentViewHolder getRowView(int row){
        // A row is identified by its first tile's tag. Rows with no visible tile, or rows not
        // attached, return null.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            Object childview = view.getTag();
            if (null != childview && childview instanceof ContentViewHolder) {
                ContentViewHolder holder = (ContentViewHolder)childview;
                if(holder.getImageVisibleSize() > 0){
                    SerialRealVideoItemView itemView = holder.getImageListItemView(0);
                    if(itemView != null && itemView.getTag() != null){
                        ItemPos _pos = (ItemPos) itemView.getTag();
                        if(_pos.row == row){
                            return holder;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps a row's tiles in insertion order, so a tile's index is its column.
     */
    public class ContentViewHolder extends ViewHolder {
        ArrayList<SerialRealVideoItemView> mImageViews = new ArrayList<SerialRealVideoItemView>();

        public void addImageView(SerialRealVideoItemView v) {
            mImageViews.add(v);
        }

        public SerialRealVideoItemView getImageListItemView(int index) {
            // An out-of-range index returns null instead of throwing.
            return index >= mImageViews.size() ? null : mImageViews.get(index);
        }
        
        public int getImageVisibleSize(){
            // Counts only VISIBLE tiles. After binding this equals the row's item count, since
            // spare tiles are set INVISIBLE.
            int count = 0;
            for(SerialRealVideoItemView item : mImageViews){
                if(item.getVisibility() == View.VISIBLE){
                    count++;
                }
            }
            return count;
        }
    }
}
