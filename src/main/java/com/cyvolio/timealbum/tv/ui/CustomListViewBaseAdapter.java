/*
 * Base adapter for a TV list whose rows are either title rows or image rows holding several items.
 * Subclasses supply row views, data binding, selection visuals and remote-key handling. Next to
 * the data it keeps mItemPosList, which has one list of ItemPos per row: a single entry for a
 * title row and one entry per item for an image row. That list is rebuilt in the constructor and
 * on every notifyDataSetChanged, so key navigation can address cells by row and column. The
 * current selection starts as the ItemPos given to the constructor.
 */
package com.cyvolio.timealbum.tv.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.ui.view.CustomListViewNew;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomListViewBaseAdapter extends BaseAdapter{
	/**
	 * The list this adapter serves, handed in by the caller for subclasses to use.
	 */
	public CustomListViewNew mListView;
	protected LayoutInflater mInflater;
	protected List<RowBean> mDatas = new ArrayList<RowBean>();
	
	protected Context mContext;  
	
	// 每一行中各项的位置
	protected List<List<ItemPos>> mItemPosList = new ArrayList<List<ItemPos>>();
	
	/**
	 * Cell currently selected, as a row and column into mItemPosList; it can be null if the caller
	 * passed null.
	 */
	protected ItemPos mCurrentSelectedItem;
	protected int firstVisiableRow = 0;
	
	public abstract void updateItemStatus(View currentItemView);
	public abstract void updateItemSelectedView(View currentItemView);
	public abstract void updateItemUnSelectedView(View currentItemView);
	public abstract void updateViewData(View view, int position);

    public abstract View createTitleRowView(ViewGroup parent);
    public abstract View createImageRowView(ViewGroup parent);
   
    public abstract void onLeftKeyPressed();
    public abstract void onRightKeyPresssed();
    public abstract void onUpKeyPressed();
    public abstract void onDownKeyPressed();
    public abstract void onMenuKeyPressed();
    public abstract void onOKKeyPressed();
    
    //设置某一个Item为被选中状态
	public abstract void setSelectedItem(final ItemPos item);
	
	protected OnItemClickListener mOnItemClickListener;
    protected OnItemSelectedListener mOnItemSelectedListener;
    protected OnFocusChangedListener mOnFocusChangedListener;
    
	/**
	 * Define the Item click event listener
	 */
	public interface OnItemClickListener {
		public abstract void onItemClick(DataBean bean);
	}
	
	public interface OnItemSelectedListener {
		public abstract void onItemSelected(DataBean bean);
	}
	public interface OnFocusChangedListener{
	    public abstract void onFocusChanged(boolean hasFocus, CustomListViewNew list);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
        mOnItemClickListener = listener;
    }
	
	public void setOnItemSelectedListener(OnItemSelectedListener listener){
        mOnItemSelectedListener = listener;
    }
	
	public void setOnFocusChangedListener(OnFocusChangedListener listener){
        mOnFocusChangedListener = listener;
    }

	public CustomListViewBaseAdapter(Context context, List<RowBean> data, ItemPos initItemPos, CustomListViewNew listView){
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The caller's list is held, not copied, so later changes to it show up after
		// notifyDataSetChanged. It must be non-null, since initPosList calls size() on it.
		mDatas = data;
		mListView =listView;
		mContext = context;
		mCurrentSelectedItem = initCurrentSelectedItem(initItemPos);
		// Positions are built after mDatas is set, because initPosList reads it.
		initPosList();
	}
	

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas == null ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		final int nType = getItemViewType(position);
		View currentItemView = convertView;
		if (convertView == null) {
			// 创建不同的视图
			switch (nType) {
			case 0:
				currentItemView = createTitleRowView(parent);
				break;
			case 1:
				currentItemView = createImageRowView(parent);
				break;
			default:
				break;
			}
		}
		// Runs for both new and reused views, so every bind refreshes the row's contents.
		updateViewData(currentItemView, position);
		return currentItemView;
	}
	
    @Override
    public int getItemViewType(int position) {
        // Defaults to 1, so any RowBean that is neither title nor image is drawn as an image row.
        int nType = 1; 
        RowBean item = mDatas.get(position);
        if(item instanceof TitleRowBean) {
            nType = 0;
        }else if(item instanceof ImageRowBean) {
            nType = 1;
        }
        return nType;
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    public ItemPos getSelectedItem(){
		return mCurrentSelectedItem;
	}

	
	@Override
	public void notifyDataSetChanged() {
		// Positions are rebuilt before the base notification, so views redrawn afterwards see a
		// layout that matches the new data.
		initPosList();
		super.notifyDataSetChanged();
	}   
	
    private void initPosList(){
		mItemPosList.clear();
		
		final int dataSize = mDatas.size();
		// A row of any other RowBean subclass gets no entry here, which shifts later rows' indices
		// in mItemPosList.
		for (int j = 0; j < dataSize; j++) {
			RowBean itemData = mDatas.get(j);
			if (itemData instanceof TitleRowBean) {
				List<ItemPos> titleItemPosList = new ArrayList<ItemPos>();
				final ItemPos itemPos = new ItemPos();
				itemPos.row = j;
				itemPos.column = 0;
                // Type mirrors getItemViewType: 0 marks a title cell, 1 an image cell.
                itemPos.type = 0;
                itemPos.status = 1;
				titleItemPosList.add(itemPos);
				mItemPosList.add(titleItemPosList);
			} else if (itemData instanceof ImageRowBean) {
				List<ItemPos> imageItemPosList = new ArrayList<ItemPos>();
				final ImageRowBean imageData = (ImageRowBean) itemData;
				
				// One ItemPos per item; an image row with no items still adds an empty list, so
				// row indices stay aligned.
				final int imageDataListSize = imageData.getItemList().size();
				for (int i = 0; i < imageDataListSize; i++) {
					final ItemPos itemPos = new ItemPos();
					itemPos.row = j;
					itemPos.column = i;
                    itemPos.type = 1;
                    itemPos.status = 1;
					imageItemPosList.add(itemPos);
				}
				
				mItemPosList.add(imageItemPosList);
			}
		}
	}
	
	private ItemPos initCurrentSelectedItem(ItemPos initItemPos){
	    return initItemPos;
    }
    
    public class ViewHolder{

    }
    public class TitleViewHolder extends ViewHolder{
        public TextView mTitleTextView;
        public TextView mTextPadding;
    }
    
}
