/*
 * Shows a TV video library from the current device as two focusable lists: a grid of video rows
 * under section titles, and a one-column navigator of letter keys. Loading starts in onCreateView
 * with a disk-info request. Its success and failure callbacks both page through all videos and
 * also fetch the most recently added ones. Each answer sets a finish flag, and showData rebuilds
 * the screen through notifyVideoUI only once both flags are set. notifyVideoUI also fills two
 * letter-to-position maps that keep the lists in step: selecting a video highlights its letter,
 * and selecting a letter moves the grid to that letter's first video. Clicks play a video through
 * a saved default player or a chooser dialog, or open a series screen, and plays are stored as
 * local records that feed a "最近播放" section.
 */
package com.cyvolio.timealbum.tv.ui.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.common.UrlConstants;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.DevGetUsbInfoRequest;
import com.cyvolio.timealbum.tv.net.protocol.VideoListRequest;
import com.cyvolio.timealbum.tv.net.response.DevObtainRealVideosResponse;
import com.cyvolio.timealbum.tv.net.response.XLUSBInfoResponse;
import com.cyvolio.timealbum.tv.ui.CustomListViewBaseAdapter;
import com.cyvolio.timealbum.tv.ui.DataBean;
import com.cyvolio.timealbum.tv.ui.ImageRowBean;
import com.cyvolio.timealbum.tv.ui.ItemPos;
import com.cyvolio.timealbum.tv.ui.MainMenuView;
import com.cyvolio.timealbum.tv.ui.MainPresenter;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.MainView;
import com.cyvolio.timealbum.tv.ui.RowBean;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.TitleRowBean;
import com.cyvolio.timealbum.tv.ui.dialog.ChooseOpenVideoDialog;
import com.cyvolio.timealbum.tv.ui.view.CustomListViewNew;
import com.cyvolio.timealbum.tv.utils.APPUtil;
import com.cyvolio.timealbum.tv.utils.AppSettings;
import com.cyvolio.timealbum.tv.utils.LocalPlayRecordManager;
import com.cyvolio.timealbum.tv.utils.OperateResourceUtil;
import com.cyvolio.timealbum.tv.utils.StringUtil;
import com.cyvolio.timealbum.tv.utils.UrlUitl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFragment extends TABaseFragment implements MainView {
    private static final String TAG = VideoFragment.class.getSimpleName();

    /**
     * Set by showMenuBar and cleared by hideMenuBar. While true, dispatchKeyEvent offers keys to
     * the root view first, and BACK closes the menu.
     */
    private boolean isMenuBarShow = false;

    private RelativeLayout mNoVideoTips;
    private CustomListViewNew mLsVideoList;
    private CustomListViewNew mNavigatorView;

    private MainMenuView mMenuBar;

    private MainPresenter mainPresenter;
    /**
     * View that held focus when the menu opened. hideMenuBar reads its Integer tag (1 or 2, set in
     * initView) to put focus back on the same list.
     */
    private View mCurrentFocusedView;
    private MainTabActivity mActivity;

    private List<String> mPlayerDatas;
    private NavAdapter mNavAdapter;

    /**
     * Holds at most six items, trimmed in handleGetRecentlyAddVideoListSuccess. Their firstletter
     * is overwritten with "@" when rows are built.
     */
    private List<DevObtainRealVideosResponse.RealVideoListItem> mVideoRecentlyAddList = new ArrayList<>();
    /**
     * Accumulates every page of the video-list requests. initAllVideoListData fills in missing
     * names and first letters on these items in place, so later rebuilds see them already set.
     */
    private List<DevObtainRealVideosResponse.RealVideoListItem> mAllVideoList = new ArrayList<>();
    private List<RowBean> mAllVideoRowList = new ArrayList<>();

    private String mDiskSn;
    /**
     * Initial grid selection passed to VideoAdapter. notifyVideoUI rewrites only its row: 1
     * without play records, 3 with them, which is the first row of the recently-added section.
     */
    private ItemPos mVideoListInitPos = new ItemPos(1, 0, 1, 0, null);
    /**
     * Initial navigator selection; notifyVideoUI sets its row to the "@" key, 0 or 1.
     */
    private ItemPos mNavInitPos = new ItemPos(0, 0, 1, 0, null);
    /**
     * Grid rows, each section being a title row followed by image rows. The adapter is built with
     * this list object, so rebuilds clear and refill it rather than replace it.
     */
    private List<RowBean> mAdapterDatas = new ArrayList<>();

    /**
     * Both flags must be true before showData renders anything. The recently-added flag is also
     * set when that request fails.
     */
    private boolean isFinishGetVideoRecentlyAdd = false;
    private boolean isFinishGetAllVideoList = false;

    private List<RowBean> mNavAdapterData = new ArrayList<>();

    /**
     * Maps a first letter ("&" recently played, "@" recently added, or a name letter) to its
     * navigator row, column 0.
     */
    private Map<String, ItemPos> mFirstLetterToNavPosMap = new HashMap<>();

    /**
     * Maps a first letter to the grid position of the first video in its run. "&" and "@" point at
     * the image row just after their section title.
     */
    private Map<String, ItemPos> mFirstLetterToVideoListMap = new HashMap<>();

    /**
     * Stays -1 until handleGetVideoList sees a lone-series answer. After that, every later page is
     * requested for that series id.
     */
    private long mSeriesid = -1;

    private VideoAdapter mAdapter;

    private View mView;


    /**
     * Receives the path the chooser dialog reports and turns it back into a play record.
     */
    private ChooseOpenVideoDialog.OnRealVideoItemPlayListener onRealVideoItemPlayListener = new ChooseOpenVideoDialog.OnRealVideoItemPlayListener() {

        @Override
        public void onRealVideoItemPlay(String videoPath) {
            // The first item with an equal file path is recorded and the loop stops. A path with
            // no match records nothing.
            for (DevObtainRealVideosResponse.RealVideoListItem realVideoListItem : mAllVideoList) {
                if (!TextUtils.equals(realVideoListItem.filepath, videoPath)) {
                    continue;
                }
                RealVideoDataBean dataBean = new RealVideoDataBean();
                dataBean.setImagePath(realVideoListItem.imagepath);
                dataBean.setImgPath(realVideoListItem.imgpath);
                dataBean.setVideoName(realVideoListItem.videoname);
                dataBean.setSerialFileCount(realVideoListItem.filecount);
                dataBean.setType(realVideoListItem.type);
                dataBean.setSerialName(realVideoListItem.seriesname);
                dataBean.setFilePath(realVideoListItem.filepath);
                dataBean.setSerialId(realVideoListItem.seriesid);
                dataBean.setFileSize(realVideoListItem.filesize);
                dataBean.setFirstLetter(realVideoListItem.firstletter);
                addPlayRecordToLocalList(dataBean);
                break;
            }

        }
    };

	public boolean dispatchKeyEvent(KeyEvent event){
		boolean ret = false;
		// While the menu is shown, its lists get the key first; MENU, or a BACK they leave, toggles it.
		if(isMenuBarShow && mView.dispatchKeyEvent(event)){
			return true;
		}
		if(event.getKeyCode() == KeyEvent.KEYCODE_MENU || (isMenuBarShow && event.getKeyCode() == KeyEvent.KEYCODE_BACK)){
			if(!isMenuBarShow){
				showMenuBar();
			}else{
				hideMenuBar();
			}
			return true;
		}
		// BUTTON_B, or BACK on key down, hands focus to the title bar. The instanceof test is
		// false when mActivity is null, so such keys then fall through to the root view.
		if((event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B
				||(event.getKeyCode() == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN))
				&& mActivity instanceof MainTabActivity){
			mActivity.titleBarFocused();
			// Clears the grid's focus look only when rows have been built.
			if(mAdapterDatas!=null && mAdapterDatas.size()>0){
				mAdapter.unFocused();
			}
			ret =  true;
		}else{
			// All other keys go to the fragment's root view; false is returned before the view
			// exists.
			if(mView != null){
				ret =  mView.dispatchKeyEvent(event);
			}
		}
		return ret;
	}

    public VideoAdapter getVideoAdapter() {
		return mAdapter;
	}

	/**
	 * True once the no-video tip is hidden, which happens when paging reaches an empty page.
	 * handleError shows the tip again.
	 */
	public boolean isGetVideoData(){
		return mNoVideoTips.getVisibility() == View.GONE;
	}
	
	public void setVideoListFocused(){
		mLsVideoList.requestFocus();
		XLLog.e(TAG, "current focus view-->"+mActivity.getCurrentFocus());
        // Reapplies the current row and column through a fresh ItemPos so the selection is redrawn
        // on the now-focused list. Only row and column are copied.
        ItemPos itemPos = new ItemPos();
        itemPos.row = mAdapter.getSelectedItem().row;
        itemPos.column = mAdapter.getSelectedItem().column;
        mAdapter.setSelectedItem(itemPos);
	}

	@Override
	public void onResume(){
        super.onResume();
        // Rebuilds rows on every resume so records added elsewhere appear. Nothing happens until
        // both lists have loaded.
        notifyVideoUI();
	}
	
    private void initView(View view) {

        mNoVideoTips = (RelativeLayout) view.findViewById(R.id.novideo_tips);
        mLsVideoList = (CustomListViewNew) view.findViewById(R.id.ls_videolist);
        // Tags 1 and 2 let hideMenuBar tell which list held focus when the menu opened.
        mLsVideoList.setTag(Integer.valueOf(1));
        mNavigatorView = (CustomListViewNew) view.findViewById(R.id.ls_videonav);
        mNavigatorView.setTag(Integer.valueOf(2));

        mMenuBar = (MainMenuView)view.findViewById(R.id.rl_menubar);
    }

    private String getDefaultPlayer(){
    	// Returns the saved "package|activity" string, with null passed as the default;
    	// handleVideoItemClick splits it on "|".
    	return AppSettings.getString(UrlConstants.DEFAULT_PLAYER_KEY, null);
    }
    
    private void showMenuBar(){
        // Focus is saved before the menu takes it, so hideMenuBar can restore it.
        mCurrentFocusedView = mActivity.getCurrentFocus();
        isMenuBarShow = true;
        mMenuBar.setVisibility(View.VISIBLE);
        mMenuBar.showDefaultMenu();
    }

    private void hideMenuBar(){
        isMenuBarShow = false;
        mMenuBar.setVisibility(View.GONE);

        // With no saved view, focus falls back to the video grid.
        if(mCurrentFocusedView == null){
            mLsVideoList.requestFocus();
            mNavigatorView.loseFocus();
            mNavAdapter.hideFocusView();
            mAdapter.setSelectedItem(mAdapter.getSelectedItem());
            return;
        } 
        // tag 1: video list, tag 2: navigator
        int viewTag = (Integer) mCurrentFocusedView.getTag();
        if(viewTag == 1){
            mLsVideoList.requestFocus();
            mNavigatorView.loseFocus();
            mNavAdapter.hideFocusView();
            mAdapter.setSelectedItem(mAdapter.getSelectedItem());
        }else if(viewTag == 2){
            mNavigatorView.requestFocus();
            mLsVideoList.loseFocus();
            mAdapter.hideFocusView();
            mNavAdapter.setSelectedItem(mNavAdapter.getSelectedItem());
        }
    }

    /**
     * Grid items are RealVideoDataBean and navigator items are NavItemDataBean, hence the casts in
     * these listeners.
     */
    private CustomListViewBaseAdapter.OnItemClickListener mOnVideoItemClickListener = new CustomListViewBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(DataBean detail) {
            RealVideoDataBean item = (RealVideoDataBean) detail;
            handleVideoItemClick(item);
        }
    };


	private CustomListViewBaseAdapter.OnFocusChangedListener mOnListViewFocusChangedListener = new CustomListViewBaseAdapter.OnFocusChangedListener() {

		@Override
		public void onFocusChanged(boolean hasFocus, CustomListViewNew focusView) {
			// Gaining focus needs no work. When one list loses focus, focus moves to the other
			// list: the losing list drops its focus look and the other reapplies its saved
			// selection.
			if(hasFocus){
				// do nothing
			}else{
				if(focusView == mNavigatorView){
					mLsVideoList.requestFocus();
					mNavigatorView.loseFocus();
					mNavAdapter.hideFocusView();
					mAdapter.setSelectedItem(mAdapter.getSelectedItem());
				}else if(focusView == mLsVideoList){
					mNavigatorView.requestFocus();
					mLsVideoList.loseFocus();
					mAdapter.hideFocusView();
					mNavAdapter.setSelectedItem(mNavAdapter.getSelectedItem());
				}
			}
		}
	};

    private CustomListViewBaseAdapter.OnItemSelectedListener  mOnVideoItemSelectedListener = new CustomListViewBaseAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(DataBean detail) {
        	RealVideoDataBean data = (RealVideoDataBean)detail;
            handleOnVideoItemSelected(data);
        }
    };

    private CustomListViewBaseAdapter.OnItemSelectedListener mONavItemSelectedListener = new CustomListViewBaseAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(DataBean detail) {
            handleOnNavItemSelected((NavItemDataBean) detail);
        }
    };
    
    /**
     * Runs on each grid selection and highlights the navigator row for the video's first letter. A
     * letter with no navigator row, such as an empty one, highlights nothing.
     */
    public void handleOnVideoItemSelected(RealVideoDataBean data){
        String firstLetter = data.getFirstLetter();
        ItemPos itemPos = getNavRowByFirstLetter(firstLetter);
        if(itemPos != null){
            // This ItemPos is the object stored in the map, so the status is set on the map entry
            // itself.
            itemPos.highlightStatus = 0;
            mNavAdapter.setSelectedItemForHighLight(itemPos);
        }
    }

    private void handleOnNavItemSelected(NavItemDataBean data){
        String firstLetter = data.getNavStr();
        // Moves the grid to the first video of the chosen letter. For example, "@" gives row 1 (or
        // row 3 when play records exist), column 0.
        ItemPos itemPos = getVideoListPosByFirstLetter(firstLetter);
        if(itemPos != null){
            itemPos.highlightStatus = 0;
            mAdapter.setSelectedItemOne(itemPos);
        }
    }

    private ItemPos getNavRowByFirstLetter(String firstLetter){
        return mFirstLetterToNavPosMap.get(firstLetter);
    }

    private ItemPos getVideoListPosByFirstLetter(String firstLetter){

        return mFirstLetterToVideoListMap.get(firstLetter);
    }

    // 在首页的列表中添加一条播放记录到本地缓存中
    private void addPlayRecordToLocalList(RealVideoDataBean item){
        if(mActivity == null){
            return;
        }
        // 构建VideoPlayRecord
        String fileName="";
       
        // The record name is the video name for type 1, the series name for type 2, and empty for
        // other types.
        if(item.getType() == 1)
        {
        	fileName = item.getVideoName();
        }
        else if(item.getType() == 2)
        {
        	fileName = item.getSerialName();
        }
        
        // The timestamp is local time as yyyyMMddHHmmss. "&" is the key the recently-played
        // section uses in both letter maps.
        DeviceVideoPlayRecord.VideoPlayRecord videoPlayRecord = new DeviceVideoPlayRecord.VideoPlayRecord(
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
                item.getVideoName(), item.getSerialName(), item.getFilePath(), item.getImgPath(), item.getImagePath(),
                item.getType(), item.getSerialFileCount(), item.getSerialId(), item.getFileSize(), "&",
                fileName);
        // Saved only when the current device has a non-empty disk serial. A failed disk-info
        // request stores "", so no record is kept.
        if(!TextUtils.isEmpty(XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn())){
            LocalPlayRecordManager.getInstance().addVideoPlayRecord(
                    mActivity,
                    XZBDeviceManager.getInstance().getCurrentDevice().getName(),
                    XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn(),
                    videoPlayRecord);
        }
    }

	/**
	 * 通知最新的视频列表到视频界面
	 */
	public void notifyVideoUI()
	{
        // Rows are rebuilt only when both lists hold data; otherwise the current rows stay as they
        // are.
        if (mAllVideoList == null || mAllVideoList.size() == 0
                || mVideoRecentlyAddList == null || mVideoRecentlyAddList.size() == 0) {
            return;
        }

		// Before clearing, each adapter receives the item under its current selection, looked up
		// by row and column in the old rows. Title rows carry no items and are skipped.
		if(mAdapter != null){
			RowBean rowBean = mAdapterDatas.get(mAdapter.getSelectedItem().row);
			ItemPos lastFocusedItemPos = mAdapter.getSelectedItem();
			if(rowBean instanceof ImageRowBean){
				ImageRowBean imgRowBean = (ImageRowBean)rowBean;
				mAdapter.setLastFocusedItemData((RealVideoDataBean)imgRowBean.getItemList().get(lastFocusedItemPos.column));
			}
		}

		if(mNavAdapter != null){
			RowBean rowBean = mNavAdapterData.get(mNavAdapter.getSelectedItem().row);
			ItemPos lastFocusedItemPos = mNavAdapter.getSelectedItem();
			if(rowBean instanceof ImageRowBean){
				ImageRowBean imgRowBean = (ImageRowBean)rowBean;
				mNavAdapter.setLastFocusedItemData((NavItemDataBean)imgRowBean.getItemList().get(lastFocusedItemPos.column));
			}
		}

		// Cleared and refilled in place rather than replaced; the adapters were built with these
		// same list objects.
		mAdapterDatas.clear();
		mNavAdapterData.clear();
		mFirstLetterToNavPosMap.clear();
		mFirstLetterToVideoListMap.clear();

		boolean hasVideoPlayRecord = false;
        if(mActivity != null) {
            List<DeviceVideoPlayRecord.VideoPlayRecord> playRecords = LocalPlayRecordManager.getInstance().getVideoPlayRecords(
                    mActivity,
                    XZBDeviceManager.getInstance().getCurrentDevice().getName(),
                    XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn());
            // A null result leaves the flag false, and so does an empty list.
            if (playRecords == null) {
                hasVideoPlayRecord = false;
            } else if (playRecords.size() > 0) {
                hasVideoPlayRecord = true;
            }

            if (hasVideoPlayRecord) {
                TitleRowBean title = new TitleRowBean();
                title.setDataBean(new TitleDataBean("最近播放"));
                mAdapterDatas.add(title);
                // 最多取前6条播放记录，放在一行中
                ImageRowBean imageRowBean = new ImageRowBean();
                // Only the first six records are shown, filling one grid row.
                for (int i = 0; i < playRecords.size() && i < 6; i++) {
                    DeviceVideoPlayRecord.VideoPlayRecord playRecord = playRecords.get(i);
                    imageRowBean.addChildItemData(new RealVideoDataBean(
                            playRecord.imagePath,
                            playRecord.imgPath,
                            playRecord.videoName,
                            playRecord.serialName,
                            playRecord.serialFileCount,
                            playRecord.type,
                            playRecord.filePath,
                            playRecord.serialId,
                            playRecord.fileSize,
                            playRecord.firstLetter));
                }
                mAdapterDatas.add(imageRowBean);
                // The recently-played section gets the "&" navigator key at row 0. Its grid entry
                // is row 1, the image row after the title at row 0.
                ImageRowBean navimageRowBean = new ImageRowBean();
                navimageRowBean.addChildItemData(new NavItemDataBean("&"));
                mNavAdapterData.add(navimageRowBean);
                mFirstLetterToNavPosMap.put("&", new ItemPos(mFirstLetterToNavPosMap.size(), 0, 1, 0, null));
                mFirstLetterToVideoListMap.put("&", new ItemPos(mFirstLetterToVideoListMap.size() * 2 + 1, 0, 1, 0, null));
            }
        }
        // Each section added so far is one title row plus one image row, so the next image row is
        // size*2+1: 1 with no play records, 3 with them. The navigator start row is 0 or 1 in the
        // same way.
        mVideoListInitPos.row = mFirstLetterToVideoListMap.size() * 2 + 1;
        mNavInitPos.row = mFirstLetterToNavPosMap.size();

        // "@" marks the recently-added section. With play records it maps to navigator row 1 and
        // grid row 3.
        mFirstLetterToNavPosMap.put("@", new ItemPos(mFirstLetterToNavPosMap.size(), 0, 1, 0, null));
        mFirstLetterToVideoListMap.put("@", new ItemPos(mFirstLetterToVideoListMap.size() * 2 + 1, 0, 1, 0, null));
        ImageRowBean navimageRowBean = new ImageRowBean();
        navimageRowBean.addChildItemData(new NavItemDataBean("@"));
        mNavAdapterData.add(navimageRowBean);

        // add "最近添加"
        initRecentlyAddData();
        // add "所有视频"
        initAllVideoListData();
        // 初始化导航条
        initNavData();

        // Adapters are created once, and only when there is an activity; later rebuilds just
        // notify them. Both share one focus listener so focus can pass between the lists.
        if (mAdapter == null) {
            if (mActivity != null) {
                mAdapter = new VideoAdapter(mActivity, mAdapterDatas, mVideoListInitPos, mLsVideoList);
                mAdapter.setOnItemClickListener(mOnVideoItemClickListener);
                mAdapter.setOnFocusChangedListener(mOnListViewFocusChangedListener);
                mAdapter.setOnItemSelectedListener(mOnVideoItemSelectedListener);
                mLsVideoList.setAdapter(mAdapter);

                mNavAdapter = new NavAdapter(mActivity, mNavAdapterData, mNavInitPos, mNavigatorView);
                mNavAdapter.setOnItemSelectedListener(mONavItemSelectedListener);
                mNavAdapter.setOnFocusChangedListener(mOnListViewFocusChangedListener);
                mNavigatorView.setAdapter(mNavAdapter);
            }
        } else {
            mAdapter.notifyDataSetChanged();
            mNavAdapter.notifyDataSetChanged();
        }
		
	}

    private void handleVideoItemClick(RealVideoDataBean item){
    	if(mActivity == null){
    		return;
    	}
        // Type 1 is a single video to play and type 2 is a series opened in its own screen. Other
        // types do nothing.
        if (item.getType() == 1) {

            // Encodes the path for the URL but keeps its "/" separators.
            String videoPath = Uri.encode(item.getFilePath(), "/");
            String videoPlayPath = UrlUitl.generateVideoPlayUrlWithFilePath(videoPath);

            String defaultPlayerStr = getDefaultPlayer();
            if(!TextUtils.isEmpty(defaultPlayerStr)){
                // The setting is "package|activity"; the pipe is escaped because split takes a
                // regular expression.
                String[] targetAppInfo = defaultPlayerStr.split("\\|");
                String packageName = targetAppInfo[0];
                String activityName = targetAppInfo[1];

                // If the saved player is not installed, control falls through to the chooser
                // dialog below.
                boolean isApkInstalled = APPUtil.isApkInstalled(mActivity, packageName);
                if(isApkInstalled){
                    OperateResourceUtil.openVideoFileWithDefault(mActivity, videoPlayPath, packageName, activityName);
                    addPlayRecordToLocalList(item);

                    return;
                }
            }

            // The chooser gets the raw file path, and its listener records the play once a path
            // comes back.
            ArrayList<String> videoUrlList = new ArrayList<>();
            videoUrlList.add(item.getFilePath());
            ChooseOpenVideoDialog dialog = new ChooseOpenVideoDialog(mActivity, videoUrlList, onRealVideoItemPlayListener);
            dialog.show();

        } else if (item.getType() == 2) {
            Intent intent = new Intent(mActivity, SeriesVideoListActivity.class);
            intent.putExtra(SeriesVideoListActivity.SERIESID_KEY, item.getSerialId());
            intent.putExtra(SeriesVideoListActivity.SERIESNAME_KEY, item.getSerialName());
            intent.putExtra(SeriesVideoListActivity.FILECOUNT_KEY, item.getSerialFileCount());
            intent.putExtra(SeriesVideoListActivity.FILESIZE_KEY, item.getFileSize());
            intent.putExtra(SeriesVideoListActivity.FIRSTLETTER_KEY, item.getFirstLetter());
            intent.putExtra(SeriesVideoListActivity.IAMGEPATH_KEY, item.getImagePath());
            intent.putExtra(SeriesVideoListActivity.IMGPATH_KEY, item.getImgPath());
            intent.putExtra(SeriesVideoListActivity.TYPE_KEY, item.getType());
            intent.putExtra(SeriesVideoListActivity.VIDEONAME_KEY, item.getVideoName());
            intent.putExtra(SeriesVideoListActivity.FILEPATH_KEY, item.getFilePath());
            startActivity(intent);
        }
    }


    private void showNoResultView() {
        mNoVideoTips.setVisibility(View.VISIBLE);
    }

    private void hideNoResultView() {
        mNoVideoTips.setVisibility(View.GONE);
    }

	private DevGetUsbInfoRequest.GetUsbInfoCallbackListener mGetUsbInfoCallbackListener = new DevGetUsbInfoRequest.GetUsbInfoCallbackListener() {

		@Override
		public void getUsbInfoSuccess(XLUSBInfoResponse.DiskInfo diskInfo) {
			// Both outcomes store the serial on the current device (empty on failure) and then
			// start both video requests, so a failed disk lookup still loads videos.
			mDiskSn = diskInfo.sn;
			XZBDeviceManager.getInstance().getCurrentDevice().setDiskSn(mDiskSn);
			getAllVideoList(0, mSeriesid);
			getRecentlyVideoList();
		}

		@Override
		public void getUsbInfoFail(String errorMsg) {
			mDiskSn = "";
			XZBDeviceManager.getInstance().getCurrentDevice().setDiskSn(mDiskSn);
			getAllVideoList(0,mSeriesid);
			getRecentlyVideoList();
		}
	};
   
    private void getDisnSn()
    {
    	// Starts the load chain for the current device's IP; mGetUsbInfoCallbackListener continues
    	// on both success and failure.
    	mainPresenter.getDiskSn(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), mGetUsbInfoCallbackListener);
    }

    /**
     * Requests one page of up to 500 videos from startPos. handleGetVideoList calls this again for
     * each next page, and the waiting dialog is shown on every page request.
     */
    private void getAllVideoList(int startPos, long seriesid){
    	if(seriesid == -1)
    	{
    		mainPresenter.getVideoList(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), startPos, 500, 1, 830, 0, (int)seriesid, mGetVideoListListener);
    	}
    	else {
			mainPresenter.getVideoList(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), startPos, 500, 1, 830, 0, (int)seriesid, mGetVideoListListener);
		}
    	if(mActivity != null){
    		mActivity.showWaitingDialog(getString(R.string.str_loading), false);
    	}
    }

    private void getRecentlyVideoList(){
    	// Asks for six entries from offset 0; the answer goes to mGetRecentlyAddVideoListener.
    	mainPresenter.getVideoList(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), 0, 6, 0, 830, 1, -1, mGetRecentlyAddVideoListener);
    }
    
    private VideoListRequest.VideoListCallbackListener mGetVideoListListener = new VideoListRequest.VideoListCallbackListener() {

        @Override
        public void getVideoListSuccess(DevObtainRealVideosResponse response) {
            if (response != null) {
                handleGetVideoList(response);
            } else {
                handleError("获取视频列表失败");
            }
        }

        @Override
        public void getVideoListFail(String errorMsg) {
                handleError(errorMsg);
        }
    };

    private VideoListRequest.VideoListCallbackListener mGetRecentlyAddVideoListener = new VideoListRequest.VideoListCallbackListener() {

        @Override
        public void getVideoListSuccess(DevObtainRealVideosResponse response) {
            if (response != null) {
                handleGetRecentlyAddVideoListSuccess(response.videolist);
            } else {
                handleError("获取视频列表失败");
            }
        }

        @Override
        public void getVideoListFail(String errorMsg) {
            // Marks the recently-added request done even though it failed, then shows the error
            // tip.
            isFinishGetVideoRecentlyAdd = true;
            handleError(errorMsg);
        }
    };

	private void handleGetVideoList(DevObtainRealVideosResponse response) {
		if(response.videolist != null && response.videolist.size()> 0){
			// When the first answer holds exactly one entry and seriestotle is 1, the entry is not
			// kept. The request is reissued from 0 for that entry's series id, which all later
			// pages then use.
			if(response.videolist.size() == 1 && response.seriestotle == 1 && mAllVideoList.size() == 0){
				mSeriesid = response.videolist.get(0).seriesid;
	    		getAllVideoList(0, mSeriesid);
	    	}else{
	    		// Otherwise the page is appended and the next request starts at the new count, for
	    		// example 500 after one full page.
	    		mAllVideoList.addAll(response.videolist);
	    		getAllVideoList(mAllVideoList.size(), mSeriesid);
	    	}
		}else{
			// An empty page ends paging. If there were no videos at all, notifyVideoUI returns
			// early, mAdapter stays null and showData reports the error.
			hideNoResultView();
			isFinishGetAllVideoList = true;
			showData();
		}
	}

    private void handleGetRecentlyAddVideoListSuccess(List<DevObtainRealVideosResponse.RealVideoListItem> videoList){
        isFinishGetVideoRecentlyAdd = true;
        if(videoList!=null && videoList.size()>0){
            mVideoRecentlyAddList.clear();
            // Keeps at most six entries, which is one grid row.
            if(videoList.size()>6){
                mVideoRecentlyAddList.addAll(videoList.subList(0, 6));
            }else{
                mVideoRecentlyAddList.addAll(videoList);
            }
            showData();
        } else {
            // An empty or null list shows the error tip, though the finish flag was already set
            // above.
            handleError("未获取到资源");
        }
    }
		
	private void showData()
	{
		// Runs only after both requests have finished, whichever answered last.
		if(isFinishGetAllVideoList && isFinishGetVideoRecentlyAdd)
		{
			notifyVideoUI();
			// A null adapter means notifyVideoUI built nothing, for instance because one of the
			// lists is empty.
			if(mAdapter == null){
				handleError("未获取到资源");
				return;
			}
			setVideoListFocused();
            if(mActivity != null){
                mActivity.hideWaitingDialog();

                List<DeviceVideoPlayRecord.VideoPlayRecord> playRecords = LocalPlayRecordManager.getInstance().getVideoPlayRecords(
                        mActivity,
                        XZBDeviceManager.getInstance().getCurrentDevice().getName(),
                        XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn());
                boolean hasVideoPlayRecord = playRecords != null && (playRecords.size() > 0);
                // With play records, the grid moves to position 2, the "最近添加" title that follows
                // the recently-played title and row.
                if(hasVideoPlayRecord){
                    mLsVideoList.setSelection(2);
                }
            }
		}
	}
	
	// "最近添加"行
    private void initRecentlyAddData(){
        TitleRowBean titleDataRecentlyAdd = new TitleRowBean();
        titleDataRecentlyAdd.setDataBean(new TitleDataBean("最近添加"));
        mAdapterDatas.add(titleDataRecentlyAdd);

        ImageRowBean imageDataRecentlyAdd = new ImageRowBean();
        for(int i = 0; i< mVideoRecentlyAddList.size(); i++){
            // firstLetter设为"@"，与导航栏中的"@"项对应
            DevObtainRealVideosResponse.RealVideoListItem item = mVideoRecentlyAddList.get(i);
            // Starts a new image row every six items. The list holds at most six, so this section
            // is a single row, which the size*2+1 row formula relies on.
            if(i > 0 && i%6 == 0){
                mAdapterDatas.add(imageDataRecentlyAdd);
                imageDataRecentlyAdd = new ImageRowBean();
            }
            // Overwrites the item's own field, so selecting these items highlights the "@" key.
            item.firstletter = "@";
            imageDataRecentlyAdd.addChildItemData(new RealVideoDataBean(item.imagepath, item.imgpath,
                    item.videoname,
                    item.seriesname, item.filecount, item.type, item.filepath,
                    item.seriesid, item.filesize, item.firstletter));
        }
        mAdapterDatas.add(imageDataRecentlyAdd);
    }

    // "所有视频"行
    private void initAllVideoListData(){
        TitleRowBean titleDataAllVideo = new TitleRowBean();
        titleDataAllVideo.setDataBean(new TitleDataBean("所有视频"));
        mAdapterDatas.add(titleDataAllVideo);

        ImageRowBean imageDataAllVideo = new ImageRowBean();
        String allVideoLastLetter = "";
        // Grid row of the first all-video image row: 5 when the map holds "&" and "@", or 3 when
        // it holds only "@".
        int firstLetterToVideoListMapInitRow = mFirstLetterToVideoListMap.size()*2 + 1;
        for(int i=0; i<mAllVideoList.size(); i++){
        	DevObtainRealVideosResponse.RealVideoListItem item = mAllVideoList.get(i);	
			// Six items per row, so item i lands at row i/6 plus the start row, column i%6.
			if(i > 0 && i%6 == 0){
				mAdapterDatas.add(imageDataAllVideo);
				imageDataAllVideo = new ImageRowBean();
			}
			// 视频名称为空时，从文件路径中截取名称
			if (TextUtils.isEmpty(item.videoname) && !TextUtils.isEmpty(item.filepath)) {
				// Uses the text after the last "/"; for example, "a/b/clip.mp4" gives "clip.mp4".
				int index = item.filepath.lastIndexOf("/");
				if (index >= 0) {
					item.videoname = item.filepath.substring(index + 1);
				}
			}

            // Letters are derived only when none was sent. A sent letter is kept unless the name
            // is one of the two grouped names.
            if (TextUtils.isEmpty(item.firstletter)) {
                if (item.type == 1) {
					// These two names get an empty letter, which initNavData skips, so they get no
					// navigator key.
					if(TextUtils.equals(item.videoname, "拍摄视频")||TextUtils.equals(item.videoname, "其他视频")){
						item.firstletter = "";
					}else{
						// Chinese names use StringUtil's head-character helper; other names use
						// their uppercased first character.
						if (StringUtil.isChinese(item.videoname)) {
							item.firstletter = StringUtil.getPinYinHeadChar(item.videoname);
						} else {
							item.firstletter = item.videoname.substring(0, 1).toUpperCase();
							if (!TextUtils.isEmpty(item.firstletter)) {
								char firstChar = item.videoname.charAt(0);
								// A first character in 'A'..'Z' or 'a'..'z' is kept as its own
								// letter. Anything else, digits included, is grouped under "#".
								if (firstChar >= 'A' && firstChar <= 'Z') {
									; // do nothing
								} else if (firstChar >= 'a' && firstChar <= 'z') {
									;
								} else {
									item.firstletter = "#";
								}
							} else {
								;// do nothing
							}
						}
					}
				} else if (item.type == 2) {
					if(TextUtils.equals(item.seriesname, "拍摄视频")||TextUtils.equals(item.seriesname, "其他视频")){
						item.firstletter = "";
					}else{
						if (StringUtil.isChinese(item.seriesname)) {
							item.firstletter = StringUtil.getPinYinHeadChar(item.seriesname);
						} else {
							item.firstletter = item.seriesname.substring(0, 1).toUpperCase();
							if (!TextUtils.isEmpty(item.firstletter)) {
								char firstChar = item.seriesname.charAt(0);
								if (firstChar >= 'A' && firstChar <= 'Z') {
									; // do nothing
								} else if (firstChar >= 'a' && firstChar <= 'z') {
									;
								} else {
									item.firstletter = "#";
								}
							} else {
								;// do nothing
							}
						}
					}
                }
            } else {
                if (item.type == 1) {
					if(TextUtils.equals(item.videoname, "拍摄视频")||TextUtils.equals(item.videoname, "其他视频")){
						item.firstletter = "";
					}
                } else if (item.type == 2) {
					if(TextUtils.equals(item.seriesname, "拍摄视频")||TextUtils.equals(item.seriesname, "其他视频")){
						item.firstletter = "";
					}
                }
            }

            // Only the first item of each run of equal letters is mapped, and a letter that
            // appears again later replaces its earlier entry. Example: with start row 5, i = 13
            // maps to row 7, column 1.
            if(!TextUtils.equals(allVideoLastLetter, item.firstletter)){
            	mFirstLetterToVideoListMap.put(item.firstletter, new ItemPos(i/6 + firstLetterToVideoListMapInitRow, i%6, 1, 0, null));
            	allVideoLastLetter = item.firstletter;
            }
			imageDataAllVideo.addChildItemData(new RealVideoDataBean(item.imagepath, item.imgpath, item.videoname,
					item.seriesname, item.filecount, item.type, item.filepath, item.seriesid, item.filesize,
					item.firstletter));

        }
        // Adds the last, possibly partial, row.
        mAdapterDatas.add(imageDataAllVideo);
        mAllVideoRowList.add(imageDataAllVideo);
    }

    // 初始化导航条
    private void initNavData(){
    	// Builds one single-key navigator row per run of equal non-empty letters, in list order,
    	// numbering rows after the "&" and "@" rows. Empty letters are skipped but do not reset
    	// lastLetter.
    	ImageRowBean imageRowBean = new ImageRowBean();
    	String lastLetter = "";
    	int row = mFirstLetterToNavPosMap.size();
    	for(DevObtainRealVideosResponse.RealVideoListItem item : mAllVideoList){
    		if(!TextUtils.isEmpty(item.firstletter) && !TextUtils.equals(lastLetter, item.firstletter)){
    			imageRowBean.addChildItemData(new NavItemDataBean(item.firstletter));
    	    	mNavAdapterData.add(imageRowBean);
    	    	
    	    	imageRowBean = new ImageRowBean();
    	    	lastLetter = item.firstletter;
    	    	mFirstLetterToNavPosMap.put(item.firstletter, new ItemPos(row++, 0, 1, 0, null));
    		}
    	}
   }

    private void handleError(String msg){
    	// Hides the waiting dialog and returns focus to the title bar, then shows the no-video
    	// tip.
    	if(mActivity != null && mActivity instanceof MainTabActivity){
    		mActivity.hideWaitingDialog();
    		mActivity.titleBarFocused();
    	}
        showNoResultView();
    }

    /**
     * The arguments bundle is empty; all data is fetched after the view is created.
     */
    public static VideoFragment newInstance(){
    	VideoFragment fragment = new VideoFragment();
    	Bundle args = new Bundle();
    	fragment.setArguments(args);
    	return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	
        View view = inflater.inflate(R.layout.activity_video_new, container, false);
    	mView = view;
    	// mActivity must be set before loading starts, since the callbacks and adapter creation
    	// check it.
    	mActivity = (MainTabActivity) getActivity();
        initView(view);
        mainPresenter = new MainPresenter(this);
        
        // Starts the load chain: disk info first, then the full and recently-added video lists.
        getDisnSn();
        return view;
    }

	public void videoListFocused() {
		// Only requests focus; unlike setVideoListFocused, it does not reapply the selection.
		mLsVideoList.requestFocus();
	}
	
    public void navListFocused() {
    	mNavigatorView.requestFocus();
    }
    
}
