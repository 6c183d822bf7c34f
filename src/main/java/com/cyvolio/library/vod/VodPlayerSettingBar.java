/*
 * Builds a settings panel for the VOD player with a function list (audio track, subtitles) and one
 * sub-list per function, all driven by key callbacks from VodPlayerParamSettingListView. Every
 * adapter wraps its rows with two null rows in front and two behind so a real row can sit in the
 * middle, and each list is told that front count and its last selectable position. Right or Enter
 * on a function calls onFuncItemClick, which asks the OnVodPlayerParamsListener for current data,
 * builds a fresh sub-list adapter and moves focus into it. Enter on a sub-list reports the choice
 * to the listener where there is one; Enter, Left or Back then hands focus back to the function
 * list through returnToFunctionListViews.
 */
package com.cyvolio.library.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.library.R;

import java.util.ArrayList;

public class VodPlayerSettingBar extends RelativeLayout implements VodPlayerParamSettingListView.OnListViewKeyEventListener {
	private static String TAG = VodPlayerSettingBar.class.getSimpleName();
	
	/**
	 * Unpadded function entries; initDatas fills it before initViews, so FuncsAdapter copies both
	 * entries and the function list's last selectable position is computed from its size.
	 */
	private ArrayList<FuncsInfo> mFuncsInfos = new ArrayList<FuncsInfo>();
	private FuncsAdapter mFuncsAdapter;
	private VodPlayerParamSettingListView mListView;
	/**
	 * Replaced each time the subtitle list is opened; onEnterKeyClick reads the chosen row back
	 * from it, so it must be the adapter currently set on mSubtitleListView.
	 */
	private SubtitleListAdapter mSubTitleListAdapter;
	
	private ImageView mIvAudioTrackFocus;
	private FrameLayout mAudioTrackLayout; //音轨
	private VodPlayerParamSettingListView mAudioTrackListView;
	
	private ImageView mIvSubtitleFocus;
	private FrameLayout mSubtitlesLayout;
	private VodPlayerParamSettingListView mSubtitleListView;
	
	private ImageView mIvFuncListFocus;
	
	/**
	 * May stay null: every call on it below is guarded, and without it the audio list opens empty
	 * and the subtitle list shows only the no-subtitle row.
	 */
	private VodPlayerView.OnVodPlayerParamsListener mOnVodPlayerParamsListener;
	
	public VodPlayerSettingBar(Context context) {
		this(context, null);
	}
	
	public VodPlayerSettingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * initDatas must run first, because initViews hands mFuncsInfos to FuncsAdapter, which copies
	 * it at construction.
	 */
	public VodPlayerSettingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDatas(context);
		initViews(context);
	}
	
	private void initDatas(Context context) {
		mFuncsInfos.add(new FuncsInfo("id_audio", "音轨选择", R.drawable.vod_player_settingbar_icon_audiotrack_noram, R.drawable.vod_player_settingbar_icon_audiotrack_focus));
		mFuncsInfos.add(new FuncsInfo("id_subtitles", "字幕设置", R.drawable.vod_player_settingbar_icon_subtitle_normal, R.drawable.vod_player_settingbar_icon_subtitle_focus));
	}
	
	private void initViews(Context context) {
		// Inflates into this view itself, so the ids looked up below belong to the settings bar's
		// own layout.
		View v = View.inflate(context, R.layout.vod_player_settingbar, this);
		
		mIvSubtitleFocus = (ImageView)v.findViewById(R.id.ivSubtitleFocus);
		mSubtitlesLayout = (FrameLayout)v.findViewById(R.id.fl_SubtitlesLayout);
		mSubtitleListView = (VodPlayerParamSettingListView)v.findViewById(R.id.lv_Subtitles);
		mSubtitleListView.setDividerHeight(0);
		// This bar receives the key callbacks of all three lists and tells them apart by the
		// list's id.
		mSubtitleListView.setOnListViewKeyEventListener(this);
		mSubtitleListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Stretch the focus highlight to the width of the newly selected row; the cast
				// requires the highlight to sit inside a FrameLayout in the layout.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mIvSubtitleFocus.getLayoutParams();
				lp.width = view.getWidth();
				mIvSubtitleFocus.setLayoutParams(lp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mIvAudioTrackFocus = (ImageView)v.findViewById(R.id.ivAudioTrackFocus);
		mAudioTrackLayout = (FrameLayout)v.findViewById(R.id.fl_AudioTrackLayout);
		mAudioTrackListView = (VodPlayerParamSettingListView)v.findViewById(R.id.lv_AudioTrack);
		mAudioTrackListView.setDividerHeight(0);
		mAudioTrackListView.setOnListViewKeyEventListener(this);
		mAudioTrackListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mIvAudioTrackFocus.getLayoutParams();
				lp.width = view.getWidth();
				mIvAudioTrackFocus.setLayoutParams(lp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		mListView = (VodPlayerParamSettingListView)v.findViewById(R.id.funcsList);
		mIvFuncListFocus = (ImageView)v.findViewById(R.id.ivFuncListFocus);
		mFuncsAdapter = new FuncsAdapter(context, mListView, mFuncsInfos);
		mListView.setAdapter(mFuncsAdapter);
		mListView.setOnListViewKeyEventListener(this);
		// The list gets the same front padding the adapter adds, and its last selectable position
		// is size + 2 - 1; with the two functions that is 3, so only padded positions 2 and 3 hold
		// real rows.
		mListView.setInvalidItemCountInFront(FuncsAdapter.INVALIDITEMINFRONT);
		mListView.setDividerHeight(0);//设置divider高度为0
		mListView.setmaxSelectPosition(mFuncsInfos.size() + FuncsAdapter.INVALIDITEMINFRONT - 1);
		mListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mIvFuncListFocus.getLayoutParams();
				lp.width = view.getWidth();
				mIvFuncListFocus.setLayoutParams(lp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * Receiver of the audio track and subtitle queries and choices; null stops all reporting.
	 */
	public void setOnVodPlayerParamsChangedListener(VodPlayerView.OnVodPlayerParamsListener l) {
    	mOnVodPlayerParamsListener = l;
    }

	/**
	 * Row views of one function entry, cached on the row by FuncsAdapter.getView.
	 */
	private class ViewHoder {
		ImageView mIcon;
		TextView mFuncName;
		ImageView mArrow;
	}
	
	/**
	 * One function row: mFuncId is what onFuncItemClick dispatches on, and the two resources are
	 * the icons for the unselected and selected state.
	 */
	public class FuncsInfo {
		public String mFuncId;
		public String mFuncName;
		public int mIconRes;
		public int mFocusIconRes;
		
		public FuncsInfo(String funcId, String name, int res, int focusRes) {
			mFuncId = funcId;
			mFuncName = name;
			mIconRes = res;
			mFocusIconRes = focusRes;
		}
	}
	
	/**
	 * One row of the subtitle list; mType picks how SubtitleListAdapter labels it and mSelected
	 * decides the radio image. Negative types mark operation rows, not real subtitles.
	 */
	public class SubtitleInfo {
		public static final int ITEM_TYPE_NOSUBTITLE = -1;// 没有字幕,显示无字幕
		public static final int ITEM_TYPE_CLOSESUBTITLE = -2;// 关闭字幕,显示相应的图片
		public static final int ITEM_TYPE_INNERSUBTITLE = 0;// 内部字幕
		public static final int ITEM_TYPE_OUTERSUBTITLE = 1;// 外部字幕
		public static final int ITEM_TYPE_ONLINESUBTITLE = 2;// 在线字幕
		
		public String mSubtitleName;
		public int mType;
		public boolean mSelected;
		
		public SubtitleInfo() {
			mSelected = false;
		}
	}
	
	public class InnerSubtitleInfo extends SubtitleInfo {
		/**
		 * Index of this subtitle in the list the listener filled, sent back through
		 * onSelectInnerSubtitle; it differs from the row position by the close row and the
		 * padding.
		 */
		public int mPosition;
		
		public InnerSubtitleInfo(String subtitleName, int position) {
			super();
			mType = ITEM_TYPE_INNERSUBTITLE;
			mSubtitleName = subtitleName;
			mPosition = position;
		}
	}
	
	public class OuterSubtitleInfo extends SubtitleInfo {
		
		public OuterSubtitleInfo() {
			super();
			mType = ITEM_TYPE_OUTERSUBTITLE;
		}
	}
	
	/**
	 * Operation row (no subtitle or close subtitle) whose type and text come from the caller.
	 */
	public class OperateSubTitleInfo extends SubtitleInfo {
		public OperateSubTitleInfo(int nType, String operaterName) {
			mType = nType;
			mSubtitleName = operaterName;
		}
		
	}
	
	/**
	 * Adapter over the function list, padded with null rows at both ends; getView reads the padded
	 * list by raw position, while getItem counts from the first real entry.
	 */
	public class FuncsAdapter extends BaseAdapter {
		public static final int INVALIDITEMINFRONT = 2;
		public static final int INVALIDITEMINTAIL = 2;
		
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<FuncsInfo> mFuncsList = new ArrayList<FuncsInfo>();
		private ListView mListView;
		private boolean mIsExpand = false; // 标志着是否已经选取了一个具体的功能选项
		
		public FuncsAdapter(Context context, ListView listView, ArrayList<FuncsInfo> funcInfos) {
			
			// Two nulls in front, the entries, then two nulls behind: with two functions the
			// padded list is null, null, audio, subtitles, null, null, and getCount returns 6.
			for (int i=0;i<INVALIDITEMINFRONT;i++) {
				mFuncsList.add(null);
			}

			mFuncsList.addAll(funcInfos);
			
			for (int i=0;i<INVALIDITEMINTAIL;i++) {
				mFuncsList.add(null);
			}
			mContext = context;
			mListView = listView;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mFuncsList != null ? mFuncsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Position 0 maps to the first real entry, so callers pass an index counted past the
			// front padding, such as an index into mFuncsInfos.
			return mFuncsList.get(position + INVALIDITEMINFRONT);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vod_player_settingbar_funcitem, null);
				ViewHoder viewHoder = new ViewHoder();
				viewHoder.mIcon = (ImageView)convertView.findViewById(R.id.icon);
				viewHoder.mFuncName = (TextView)convertView.findViewById(R.id.name);
				viewHoder.mArrow = (ImageView)convertView.findViewById(R.id.arrow);
				convertView.setTag(viewHoder);
			}
			
			ViewHoder viewHoder = (ViewHoder)convertView.getTag();
			FuncsInfo fi = mFuncsList.get(position);
			if(fi == null){ //为了居中显示的那几个空行
				convertView.setVisibility(View.INVISIBLE); 
			}else{
				// When a function is expanded only the selected row stays visible, so the function
				// list shows just the opened function.
				if (mIsExpand && position != mListView.getSelectedItemPosition()) {
					convertView.setVisibility(View.INVISIBLE); 
				} else {
					convertView.setVisibility(View.VISIBLE); 
					viewHoder.mFuncName.setText(mFuncsList.get(position).mFuncName);
					
					// The look depends on the list's current selection, which is why the up and
					// down key handlers refresh the adapter: the focus icon and arrow then follow
					// the selection. The arrow points left while expanded and right otherwise.
					if (position == mListView.getSelectedItemPosition()) {
						viewHoder.mIcon.setImageResource(mFuncsList.get(position).mFocusIconRes);
						viewHoder.mArrow.setVisibility(VISIBLE);
						if (mIsExpand) {
							viewHoder.mArrow.setImageResource(R.drawable.vod_player_settingbar_icon_arrow_left);
						} else {
							viewHoder.mArrow.setImageResource(R.drawable.vod_player_settingbar_icon_arrow_right);
						}
					} else {
						viewHoder.mIcon.setImageResource(mFuncsList.get(position).mIconRes);
						viewHoder.mArrow.setVisibility(INVISIBLE);
					}
				}
			}
			
			return convertView;
		}

		// 具体描述见mIsExpand的注释。
		public void setExpand(boolean bExpand) {
			// Redraws every row so the hide and show rule in getView takes effect at once.
			mIsExpand = bExpand;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Adapter over the subtitle rows built by onFuncItemClick, with the same two-and-two null
	 * padding.
	 */
	public class SubtitleListAdapter extends BaseAdapter {
		public static final int INVALIDITEMINFRONT = 2;
		public static final int INVALIDITEMINTAIL = 2;
		
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<SubtitleInfo> mSubtitleList = new ArrayList<SubtitleInfo>();
		
		public SubtitleListAdapter(Context context, ArrayList<SubtitleInfo> subtitleList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			
			for (int i=0;i<INVALIDITEMINFRONT; i++) {
				mSubtitleList.add(null);
			}
			
			mSubtitleList.addAll(subtitleList);
			
			for (int i=0;i<INVALIDITEMINTAIL; i++) {
				mSubtitleList.add(null);
			}
		}

		@Override
		public int getCount() {
			return mSubtitleList != null ? mSubtitleList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Adds the front padding back, so it takes the row index without padding.
			return mSubtitleList.get(position + INVALIDITEMINFRONT);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vod_player_settingbar_subtitle_item, null);
				ViewHolder viewHoder = new ViewHolder();
				viewHoder.mRadioButton = (ImageView) convertView.findViewById(R.id.RadioButton);
				viewHoder.mSubtitleName = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHoder);
			}
			
			
			if (mSubtitleList.get(position) == null) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				ViewHolder viewHolder = (ViewHolder) convertView.getTag();
				convertView.setVisibility(View.VISIBLE);
				viewHolder.mRadioButton.setVisibility(View.VISIBLE);
				
				SubtitleInfo subtitleInfo = mSubtitleList.get(position);
				
				// Labels use the row number without padding: the close row takes index 0, so the
				// first inner subtitle at padded position 3 reads 字幕1. The no-subtitle row hides
				// its radio image.
				if (subtitleInfo.mType == SubtitleInfo.ITEM_TYPE_NOSUBTITLE) {
					viewHolder.mSubtitleName.setText(subtitleInfo.mSubtitleName);
					viewHolder.mRadioButton.setVisibility(View.GONE);
				} else if (subtitleInfo.mType == SubtitleInfo.ITEM_TYPE_CLOSESUBTITLE) {
					viewHolder.mSubtitleName.setText(subtitleInfo.mSubtitleName);
				} else if (subtitleInfo.mType == SubtitleInfo.ITEM_TYPE_INNERSUBTITLE) {
					viewHolder.mSubtitleName.setText(String.format("字幕%d(内嵌 %s)", position - INVALIDITEMINFRONT, subtitleInfo.mSubtitleName));
				} else if (subtitleInfo.mType == SubtitleInfo.ITEM_TYPE_OUTERSUBTITLE) {
					viewHolder.mSubtitleName.setText(String.format("字幕%d(外挂 %s)", position - INVALIDITEMINFRONT, subtitleInfo.mSubtitleName));
				} else if (subtitleInfo.mType == SubtitleInfo.ITEM_TYPE_ONLINESUBTITLE){
					viewHolder.mSubtitleName.setText(String.format("字幕%d(在线 %s)", position - INVALIDITEMINFRONT, subtitleInfo.mSubtitleName));
				}
				
				// mSelected is fixed when the list is built, so the radio image shows the state at
				// opening time until the list is rebuilt.
				if (subtitleInfo.mSelected) {
					viewHolder.mRadioButton.setImageResource(R.drawable.vod_player_settingbar_icon_select_selected);
				} else {
					viewHolder.mRadioButton.setImageResource(R.drawable.vod_player_settingbar_icon_select_normal);
				}
			}
			
			return convertView;
		}
	
		private class ViewHolder {
			TextView mSubtitleName;
			ImageView mRadioButton;
		}
	}
	
	/**
	 * Adapter over audio track names; reuses the subtitle row layout and marks the current track
	 * with the selected radio image.
	 */
	public class AudioTrackListAdapter extends BaseAdapter {
		public static final int INVALIDITEMINFRONT = 2;
		public static final int INVALIDITEMINTAIL = 2;
		
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<String> mAudioTrackList = new ArrayList<String>();
		private int mCurAudioTrackIndex;
		
		public AudioTrackListAdapter(Context context, ArrayList<String> audioTrackList, int curAudioTrackIndex) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			
			for (int i=0;i<INVALIDITEMINFRONT; i++) {
				mAudioTrackList.add(null);
			}
			
			mAudioTrackList.addAll(audioTrackList);
			
			for (int i=0;i<INVALIDITEMINTAIL; i++) {
				mAudioTrackList.add(null);
			}
			
			// Store the current index in padded coordinates so getView can compare it with its raw
			// position: track 0 becomes position 2.
			mCurAudioTrackIndex = curAudioTrackIndex + INVALIDITEMINFRONT;
		}
		
		@Override
		public int getCount() {
			return mAudioTrackList != null ? mAudioTrackList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.vod_player_settingbar_subtitle_item, null);
				ViewHoder viewHoder = new ViewHoder();
				viewHoder.mRadioButton = (ImageView) convertView.findViewById(R.id.RadioButton);
				viewHoder.mSubtitleName = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(viewHoder);
			}
			
			if (mAudioTrackList.get(position) == null) {
				convertView.setVisibility(View.INVISIBLE);
			} else {
				convertView.setVisibility(View.VISIBLE);
				ViewHoder viewHoder = (ViewHoder) convertView.getTag();
				
				// A track named exactly "unkown" is shown by number only. Numbers start at 1:
				// padded position 2 reads 音轨1, position 3 reads 音轨2.
				if (mAudioTrackList.get(position).equals("unkown")) {
					viewHoder.mSubtitleName.setText(String.format("音轨%d", position + 1 - INVALIDITEMINFRONT));
				} else {
					viewHoder.mSubtitleName.setText(String.format("音轨%d(%s)", position + 1 - INVALIDITEMINFRONT,mAudioTrackList.get(position)));
				}
				if (mCurAudioTrackIndex == position) {
					viewHoder.mRadioButton.setImageResource(R.drawable.vod_player_settingbar_icon_select_selected);
				} else {
					viewHoder.mRadioButton.setImageResource(R.drawable.vod_player_settingbar_icon_select_normal);
				}
			}
			
			return convertView;
		}
		
		private class ViewHoder {
			TextView mSubtitleName;
			ImageView mRadioButton;
		}
	}
	
	/**
	 * Opens the sub-list for funcId: collapses the function list to the chosen row, hides its
	 * focus image, shows the panel, fills a new adapter from the listener and moves focus and
	 * selection into it. Any other id does nothing.
	 */
	private void onFuncItemClick(String funcId) {
		if (funcId.equals("id_audio")) {
			mFuncsAdapter.setExpand(true);
			mIvFuncListFocus.setVisibility(View.INVISIBLE);
			mAudioTrackLayout.setVisibility(View.VISIBLE);
			int curAudioTrackIndex = 0;
			ArrayList<String> audioTrackList = new ArrayList<String>();
			if (mOnVodPlayerParamsListener != null) {
				// The listener fills audioTrackList and returns the current track index; without a
				// listener the list stays empty and index 0 is used.
				curAudioTrackIndex = mOnVodPlayerParamsListener.getAudioTrackList(audioTrackList);
			}
			
			AudioTrackListAdapter adapter = new AudioTrackListAdapter(getContext(), audioTrackList, curAudioTrackIndex);
			
			// Padding count and last selectable position are set before the adapter; with three
			// tracks the last position is 3 + 2 - 1 = 4.
			mAudioTrackListView.setInvalidItemCountInFront(AudioTrackListAdapter.INVALIDITEMINFRONT);
			mAudioTrackListView.setmaxSelectPosition(audioTrackList.size() + AudioTrackListAdapter.INVALIDITEMINFRONT - 1);
			mAudioTrackListView.setAdapter(adapter);
			mAudioTrackListView.requestFocus();
			// Select the current track in padded coordinates and place it two row heights from the
			// top, the room the front padding rows take.
			mAudioTrackListView.setSelectionFromTop(curAudioTrackIndex + AudioTrackListAdapter.INVALIDITEMINFRONT, (int)(getResources().getDimension(R.dimen.vod_player_settingbar_funlist_item_height) * AudioTrackListAdapter.INVALIDITEMINFRONT));
		} else if (funcId.equals("id_subtitles")) {
			mFuncsAdapter.setExpand(true);
			mIvFuncListFocus.setVisibility(View.INVISIBLE);
			mSubtitlesLayout.setVisibility(View.VISIBLE);
			int curSubtitleIndex = 0;
			boolean isSubtitleOpen = false;
			
			ArrayList<SubtitleInfo> subtitleInfos = new ArrayList<SubtitleInfo>();
			ArrayList<String> subTitles = new ArrayList<String>();
			
			if (mOnVodPlayerParamsListener != null) {
				// getInnerSubtitles fills subTitles and returns the current subtitle's index in
				// that list.
				curSubtitleIndex = mOnVodPlayerParamsListener.getInnerSubtitles(subTitles);
				isSubtitleOpen = mOnVodPlayerParamsListener.isSubtitleOpen();
			}
			
			// No subtitles: a single no-subtitle row at index 0, for which Enter reports nothing.
			if (subTitles.size() == 0) {
				OperateSubTitleInfo info = new OperateSubTitleInfo(SubtitleInfo.ITEM_TYPE_NOSUBTITLE, "无字幕");
				subtitleInfos.add(info);
				curSubtitleIndex = 0;
			} else {
				// With subtitles the close row comes first and is marked when subtitles are off;
				// the matching inner row is marked only when they are on.
				OperateSubTitleInfo info = new OperateSubTitleInfo(SubtitleInfo.ITEM_TYPE_CLOSESUBTITLE, "关闭字幕");
				if (!isSubtitleOpen) {
					info.mSelected = true;
				}
				subtitleInfos.add(info);
				
				
				for (int i=0; i<subTitles.size(); i++) {
					InnerSubtitleInfo subTitleInfo = new InnerSubtitleInfo(subTitles.get(i), i);
					if (isSubtitleOpen && curSubtitleIndex == i) {
						subTitleInfo.mSelected = true;
					}
					subtitleInfos.add(subTitleInfo);
				}
				
				// Convert to a row index: off selects the close row at 0, on shifts one past it.
				// Example: three subtitles, open, current 1 gives rows close, s0, s1, s2 with
				// index 2, padded position 4.
				if (!isSubtitleOpen) {
					curSubtitleIndex = 0;
				} else {
					curSubtitleIndex++;
				}				
			}
			
			mSubTitleListAdapter = new SubtitleListAdapter(getContext(), subtitleInfos);
			mSubtitleListView.setInvalidItemCountInFront(SubtitleListAdapter.INVALIDITEMINFRONT);
			mSubtitleListView.setmaxSelectPosition(subtitleInfos.size() + SubtitleListAdapter.INVALIDITEMINFRONT - 1);
			mSubtitleListView.setAdapter(mSubTitleListAdapter);
			mSubtitleListView.setSelectionFromTop(curSubtitleIndex + SubtitleListAdapter.INVALIDITEMINFRONT, (int)(getResources().getDimension(R.dimen.vod_player_settingbar_funlist_item_height) * SubtitleListAdapter.INVALIDITEMINFRONT));
			mSubtitleListView.requestFocus();
		}
	}

	/**
	 * Resets the panel: selection on the first real function placed below the padding rows, focus
	 * there, list collapsed, and both sub-panels removed from layout.
	 */
	public void setShowDefault() {
		mListView.setSelectionFromTop(FuncsAdapter.INVALIDITEMINFRONT, (int)(getResources().getDimension(R.dimen.vod_player_settingbar_funlist_item_height) * FuncsAdapter.INVALIDITEMINFRONT));
		mListView.requestFocus();
		mFuncsAdapter.setExpand(false);
		mSubtitlesLayout.setVisibility(View.GONE);
		mAudioTrackLayout.setVisibility(View.GONE);
	}
	
	// 隐藏当前的子列表，把焦点交回功能列表。
	private void returnToFunctionListViews(View curShowView) {
		// INVISIBLE keeps the panel's layout space, unlike setShowDefault, which uses GONE.
		curShowView.setVisibility(View.INVISIBLE);
		mListView.requestFocus();
		mFuncsAdapter.setExpand(false);
		mIvFuncListFocus.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Left leaves a sub-list; on the function list it is consumed without action. Any other list
	 * returns false.
	 */
	@Override
	public boolean onLeftKeyClick(AdapterView<?> parent, int postion) {
		boolean handled = false;
		int id = parent.getId();
		
		if (id == R.id.lv_AudioTrack) {
			handled = true;
			returnToFunctionListViews(mAudioTrackLayout);
		} else if (id == R.id.lv_Subtitles) {
			handled = true;
			returnToFunctionListViews(mSubtitlesLayout);
		} else if (id == R.id.funcsList) {
			handled = true;
		}
		
		return handled;
	}

	/**
	 * Right opens the selected function; on either sub-list it is consumed so focus stays there.
	 */
	@Override
	public boolean onRightKeyClick(AdapterView<?> parent, int position) {
		boolean handled = false;
		int id = parent.getId();
		
		if (parent.getId() == R.id.lv_AudioTrack) {
			handled = true;
		} else if (parent.getId() == R.id.lv_Subtitles) {
			handled = true;
		} else if (id == R.id.funcsList) {
			handled = true;
			// position is taken as an index counted from the first real function, as getItem
			// expects.
			FuncsInfo funcInfo = (FuncsInfo) mFuncsAdapter.getItem(position);
			onFuncItemClick(funcInfo.mFuncId);
		}
		
	
		return handled;
	}

	/**
	 * Enter on the audio list reports the position and returns; on the function list it opens the
	 * function; on the subtitle list it reports the chosen row and always returns to the function
	 * list.
	 */
	@Override
	public boolean onEnterKeyClick(AdapterView<?> parent, int position) {
		boolean handled = false;
		
		if (parent.getId() == R.id.lv_AudioTrack) {
			handled = true;
			// 告知播放器需要真正的选择位置
			if (mOnVodPlayerParamsListener != null) {
				mOnVodPlayerParamsListener.onAudioTrackChanged(position);
			}
			returnToFunctionListViews(mAudioTrackLayout);
		} else if (parent.getId() == R.id.funcsList) {
			handled = true;
			// Checks the unpadded mFuncsInfos at the same index that getItem then reads.
			if (mFuncsInfos.get(position) != null) {
				FuncsInfo funcInfo = (FuncsInfo) mFuncsAdapter.getItem(position);
				onFuncItemClick(funcInfo.mFuncId);
			}
		} else if (parent.getId() == R.id.lv_Subtitles) {
			handled = true;
			SubtitleInfo subTitleItem = (SubtitleInfo) mSubTitleListAdapter.getItem(position);
			if(subTitleItem  != null){
				// Inner rows send their index in the listener's list, not the row position; the
				// close row calls onCloseSubTitle; the no-subtitle row reports nothing.
				if (subTitleItem instanceof InnerSubtitleInfo) {
					if (mOnVodPlayerParamsListener != null) {
						InnerSubtitleInfo innerSubtitleInfo = (InnerSubtitleInfo) subTitleItem;
						mOnVodPlayerParamsListener.onSelectInnerSubtitle(innerSubtitleInfo.mPosition);
					}
				} else if (subTitleItem instanceof OperateSubTitleInfo) {
					if (subTitleItem.mType == SubtitleInfo.ITEM_TYPE_CLOSESUBTITLE) {
						if (mOnVodPlayerParamsListener != null) {
							mOnVodPlayerParamsListener.onCloseSubTitle();
						}
					} 
				}
			}
			returnToFunctionListViews(mSubtitlesLayout);
		}
		
		return handled;
	}
	
	/**
	 * Back leaves a sub-list; on the function list it returns false, leaving the key unhandled
	 * here.
	 */
	@Override
	public boolean onBackbackKeyClick(AdapterView<?> parent, int position) {
		boolean handled = false;
		
		if (parent.getId() == R.id.lv_AudioTrack) {
			handled = true;
			returnToFunctionListViews(mAudioTrackLayout);
		} else if (parent.getId() == R.id.lv_Subtitles) {
			handled = true;
			returnToFunctionListViews(mSubtitlesLayout);
		} else if (parent.getId() == R.id.funcsList) {
		}
		
		return handled;
	}

	/**
	 * Refresh so getView redraws the icons and arrow for the new selection; returns true for every
	 * list.
	 */
	@Override
	public boolean onUpKeyClick(AdapterView<?> parent) {
		if (parent.getId() == R.id.funcsList) {
			mFuncsAdapter.notifyDataSetChanged();
		}
		return true;
	}

	/**
	 * Mirrors onUpKeyClick for the down key.
	 */
	@Override
	public boolean onDownKeyClick(AdapterView<?> parent) {
		if (parent.getId() == R.id.funcsList) {
			mFuncsAdapter.notifyDataSetChanged();
		}
		return true;
	}
}
