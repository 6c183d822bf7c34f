/*
 * Shows a TV screen of the videos on the current device, with a large video grid and a narrow
 * navigation column of first-letter entries. The list requests resolve the disk serial, fill the
 * recently-added and all-video lists, and call showData. Once both lists are loaded, notifyVideoUI
 * builds both adapters' rows and two maps from a letter key to a grid position and to a navigation
 * row. The listeners use those maps to keep the two lists in step as focus moves. Clicking a video
 * plays it or opens a series screen, and each play is stored as a local record.
 */
package com.cyvolio.timealbum.tv.ui.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.cyvolio.timealbum.tv.ui.MainView;
import com.cyvolio.timealbum.tv.ui.RowBean;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoActivity extends TABaseActivity implements MainView {
    
    /**
     * Not read by any of the code below.
     */
    private static final String  TAG = VideoActivity.class.getSimpleName();
    
    /**显示视频的ListView */
    private CustomListViewNew mLsVideoList;
    /**显示左侧导航的ListView */
    private CustomListViewNew mNavigatorView;
    /** 菜单栏 */
    private MainMenuView mMenuBar;
    /** 无结果显示界面 */
    private RelativeLayout mNoVideoTips;
    /** List视频适配器 */
    private VideoAdapter mAdapter;
    /** 导航视频适配器 */
    private NavAdapter mNavAdapter;
    private List<String> mPlayerDatas;

    /**
     * Captured when the menu bar opens, so hideMenuBar can return focus to whichever list had it;
     * the lists are told apart by the tags 1 and 2 set in initView.
     */
    private View mCurrentFocusedView;

    /** 是否显示菜单 */
    private boolean isMenuBarShow = false;

    /**
     * Stays an empty string when the USB info request fails, and then addPlayRecordToLocalList
     * stores nothing.
     */
    private String mDiskSn;
    
    private MainPresenter mainPresenter;
    
    /**
     * Holds at most six items, because handleGetRecentlyAddVideoListSuccess cuts the list down to
     * six.
     */
    private List<DevObtainRealVideosResponse.RealVideoListItem> mVideoRecentlyAddList = new ArrayList<DevObtainRealVideosResponse.RealVideoListItem>();
    /**
     * Filled page by page by handleGetVideoList; its firstletter fields are filled in place by
     * initAllVideoListData.
     */
    private List<DevObtainRealVideosResponse.RealVideoListItem> mAllVideoList = new ArrayList<DevObtainRealVideosResponse.RealVideoListItem>();
    
    private List<RowBean> mAllVideoRowList = new ArrayList<RowBean>();
    
    /**
     * Both row values are overwritten by notifyVideoUI before the adapters are built, so the
     * starting rows here are replaced.
     */
    private ItemPos mVideoListInitPos = new ItemPos(1, 0, 1, 0, null);
    private ItemPos mNavInitPos = new ItemPos(0, 0, 1, 0, null);
    
    private List<RowBean> mAdapterDatas = new ArrayList<RowBean>();
    
    /**
     * showData only builds the screen when this flag and isFinishGetAllVideoList are both true, so
     * the screen waits for both requests.
     */
    private boolean isFinishGetVideoRecentlyAdd = false;
    private boolean isFinishGetAllVideoList = false;

    private List<RowBean> mNavAdapterData = new ArrayList<RowBean>();
    
    //首字母所在的行（左侧导航的ListView）
    private Map<String, ItemPos> mFirstLetterToNavPosMap = new HashMap<String, ItemPos>();
    //首字母第1个item的位置（视频列表）
    private Map<String, ItemPos> mFirstLetterToVideoListMap = new HashMap<String, ItemPos>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_new);
        initView();
        mainPresenter = new MainPresenter(this);
        getDisnSn();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * While the menu bar is shown, it gets the first chance at every key; any key it does not use
     * is then swallowed, except Menu and Back, so the lists underneath never move behind the menu.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isMenuBarShow) {
            if (super.dispatchKeyEvent(event)) {
                return true;
            }
        }
        boolean result = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_START:
                // The toggle fires only on ACTION_DOWN; the matching key-up falls through and
                // returns true, so it is consumed as well.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!isMenuBarShow) {
                        showMenuBar();
                    } else {
                        hideMenuBar();
                    }
                }
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_BUTTON_B:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (isMenuBarShow) {
                        hideMenuBar();
                    } else {
                        finish();
                    }
                } else {
                    // Back key-up is not passed on while the menu is shown, so the menu's own back
                    // handling cannot run a second time after hideMenuBar.
                    result = isMenuBarShow ? false : super.dispatchKeyEvent(event);
                }
                break;
            default:
                result = isMenuBarShow ? false : super.dispatchKeyEvent(event);
                break;
        }
        return result;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Rebuilds the rows on every return to this screen, so a play recorded in another activity
    	// appears in the recently-played row; this does nothing until both lists are loaded.
    	notifyVideoUI();                		
    }
    
    private void initView() {
        mNoVideoTips = (RelativeLayout) findViewById(R.id.novideo_tips);
        mLsVideoList = (CustomListViewNew) findViewById(R.id.ls_videolist);
        // These tags are what hideMenuBar reads to tell the two lists apart: 1 means the video
        // grid and 2 means the navigation column.
        mLsVideoList.setTag(1);
        mNavigatorView = (CustomListViewNew) findViewById(R.id.ls_videonav);
        mNavigatorView.setTag(2);
        mLsVideoList.requestFocus();        
        mMenuBar =(MainMenuView) findViewById(R.id.rl_menubar);
    }
    
    private String getDefaultPlayer() {
    	return AppSettings.getString(UrlConstants.DEFAULT_PLAYER_KEY, null);
    }

    private void showMenuBar() {
        mCurrentFocusedView = getCurrentFocus();
        isMenuBarShow = true;
        mMenuBar.setVisibility(View.VISIBLE);
        mMenuBar.showDefaultMenu();
    }

    private void hideMenuBar() {
        isMenuBarShow = false;
        mMenuBar.setVisibility(View.GONE);
        // Before the first notifyVideoUI there are no adapters, so only the plain focus request is
        // possible.
        if (mAdapter == null || mNavAdapter == null) {
            mLsVideoList.requestFocus();
            return;
        }
        if (mCurrentFocusedView != null) {
            // This assumes the view that had focus when the menu opened carries one of the integer
            // tags set in initView.
            int viewTag = (Integer) mCurrentFocusedView.getTag();
            if (viewTag == 1) {
                mLsVideoList.requestFocus();  
                mNavigatorView.loseFocus();
                mNavAdapter.hideFocusView();
                mAdapter.setSelectedItem(mAdapter.getSelectedItem());
            } else if (viewTag == 2) {
                mNavigatorView.requestFocus();
                mLsVideoList.loseFocus();
                mAdapter.hideFocusView();
                mNavAdapter.setSelectedItem(mNavAdapter.getSelectedItem());
            }
        } else {
            mLsVideoList.requestFocus();  
            mNavigatorView.loseFocus();
            mNavAdapter.hideFocusView();
            mAdapter.setSelectedItem(mAdapter.getSelectedItem());
        }
    }

    /**
     * Keeps the navigation column on the current video's letter group: for an item whose letter is
     * "B", the "B" navigation row is highlighted. Items whose letter has no navigation row, such
     * as the empty letter, find nothing and leave it unchanged.
     */
    public void handleOnVideoItemSelected(RealVideoDataBean dataBean) {
    	String firstLetter = dataBean.getFirstLetter();
    	ItemPos navPos = getNavRowByFirstLetter(firstLetter);
    	if(navPos != null) {
    		navPos.highlightStatus = 0;
    		mNavAdapter.setSelectedItemForHighLight(navPos);
    	}
    }
    
    /**
     * Does the reverse of handleOnVideoItemSelected: it moves the grid selection to the first
     * video stored for the chosen letter, using the position that initAllVideoListData recorded.
     */
    private void handleOnNavItemSelected(NavItemDataBean dataBean){
    	String firstLetter = dataBean.getNavStr();
    	ItemPos itemPos = getVideoListPosByFirstLetter(firstLetter);
    	if(itemPos != null) {
    		itemPos.highlightStatus = 0;		
    		mAdapter.setSelectedItemOne(itemPos);
    	}
    }
    
    private ItemPos getNavRowByFirstLetter(String firstLetter) {
    	return mFirstLetterToNavPosMap.get(firstLetter);
    }
    
    private ItemPos getVideoListPosByFirstLetter(String firstLetter) {
    	return mFirstLetterToVideoListMap.get(firstLetter);
    }
    
    private void addPlayRecordToLocalList(RealVideoDataBean item) {
        // A type 1 item is filed under its video name and a type 2 item under its series name; any
        // other type keeps an empty name.
        String fileName = "";
        if (item.getType() == 1) { //视频资源名称
            fileName = item.getVideoName();
        } else if (item.getType() == 2) {//合集名称
            fileName = item.getSerialName();
        }
        // The record is timestamped to the second and carries "&" as its first letter, so when
        // played items are rebuilt in notifyVideoUI they belong to the "&" navigation entry.
        DeviceVideoPlayRecord.VideoPlayRecord record = new DeviceVideoPlayRecord.VideoPlayRecord(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
                                                     item.getVideoName(), item.getSerialName(), item.getFilePath(),
                                                     item.getImgPath(), item.getImagePath(), item.getType(),
                                                     item.getSerialFileCount(), item.getSerialId(), item.getFileSize(), "&", fileName);
        if (!TextUtils.isEmpty(XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn())) {
            LocalPlayRecordManager.getInstance().addVideoPlayRecord(this,
                                                                    XZBDeviceManager.getInstance().getCurrentDevice().getName(),
                                                                    XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn(),
                                                                    record);
        }
    }
    
    /**
     * Rebuilds every row from scratch. The grid holds three sections, each a title row followed by
     * image rows of up to six items: recently played (present only when records exist), recently
     * added, and all videos. Both maps index grid rows as count*2+1 because each section before
     * the all-video list is one title plus one row.
     */
    public void notifyVideoUI() {
        if (mAllVideoList == null || mAllVideoList.size() == 0
                || mVideoRecentlyAddList == null || mVideoRecentlyAddList.size() == 0) {
            return;
        }
        if (mAdapter != null) {
            // The item under each adapter's selection is saved before the row lists are cleared,
            // so the adapter can put focus back on the same item after the rebuild.
            RowBean rowBean = mAdapterDatas.get(mAdapter.getSelectedItem().row);
            ItemPos lastFocusedItemPos = mAdapter.getSelectedItem();
            if (rowBean instanceof ImageRowBean) {
                ImageRowBean imgRowBean = (ImageRowBean) rowBean;
                mAdapter.setLastFocusedItemData((RealVideoDataBean) imgRowBean.getItemList().get(lastFocusedItemPos.column));
            }
        }
        if (mNavAdapter != null) {
            RowBean rowBean = mNavAdapterData.get(mNavAdapter.getSelectedItem().row);
            ItemPos lastFocusedItemPos = mNavAdapter.getSelectedItem();
            if (rowBean instanceof ImageRowBean) {
                ImageRowBean imgRowBean = (ImageRowBean) rowBean;
                mNavAdapter.setLastFocusedItemData((NavItemDataBean) imgRowBean.getItemList().get(lastFocusedItemPos.column));
            }
        }
        mAdapterDatas.clear();
        mNavAdapterData.clear();
        mFirstLetterToNavPosMap.clear();
        mFirstLetterToVideoListMap.clear();

        //查看是否有最近播放记录
        boolean hasVideoPlayRecord = false;
        List<DeviceVideoPlayRecord.VideoPlayRecord> playRecords = LocalPlayRecordManager.getInstance().getVideoPlayRecords(this,
                                                                                                     XZBDeviceManager.getInstance().getCurrentDevice().getName(),
                                                                                                     XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn());
        if (playRecords == null) {
            hasVideoPlayRecord = false;
        } else if (playRecords.size() > 0) {
            hasVideoPlayRecord = true;
        }
        //插入最近播放数据
        if (hasVideoPlayRecord == true) {
            TitleRowBean titleData = new TitleRowBean();
            titleData.setDataBean(new TitleDataBean("最近播放"));
            mAdapterDatas.add(titleData);
            ImageRowBean imageRowBean = new ImageRowBean();
            // Only the first six records are shown, which keeps this section to a single image
            // row, as the count*2+1 row arithmetic needs.
            for(int pos = 0; pos < playRecords.size() && pos < 6; pos++) {
                DeviceVideoPlayRecord.VideoPlayRecord videoPlayRecord = playRecords.get(pos);
                imageRowBean.addChildItemData(new RealVideoDataBean(videoPlayRecord.imagePath, videoPlayRecord.imgPath,
                                                                    videoPlayRecord.videoName, videoPlayRecord.serialName,
                                                                    videoPlayRecord.serialFileCount, videoPlayRecord.type,
                                                                    videoPlayRecord.filePath, videoPlayRecord.serialId, videoPlayRecord.fileSize,
                                                                    videoPlayRecord.firstLetter));
            }
            mAdapterDatas.add(imageRowBean);
            //初始化左侧导航数据
            ImageRowBean navimageRowBean = new ImageRowBean();
            navimageRowBean.addChildItemData(new NavItemDataBean("&"));
            mNavAdapterData.add(navimageRowBean);
            mFirstLetterToNavPosMap.put("&", new ItemPos(mFirstLetterToNavPosMap.size(), 0, 1, 0, null));
            // The map is empty here, so "&" gets navigation row 0 and grid row 0*2+1 = 1, the
            // image row under the recently-played title.
            mFirstLetterToVideoListMap.put("&", new ItemPos(mFirstLetterToVideoListMap.size() * 2 + 1, 0, 1, 0, null));
        }
        // The map holds only "&" or nothing at this point, so this lands on the recently-added
        // image row: row 3 when the recently-played section exists and row 1 when it does not. The
        // navigation start row is the "@" entry added next.
        mVideoListInitPos.row = mFirstLetterToVideoListMap.size() * 2 + 1;
        mNavInitPos.row = mFirstLetterToNavPosMap.size();
        
        // Recently-added items are given the letter "@" in initRecentlyAddData, so this entry
        // links that section to its navigation row.
        mFirstLetterToNavPosMap.put("@", new ItemPos(mFirstLetterToNavPosMap.size(), 0 ,1, 0, null));
        mFirstLetterToVideoListMap.put("@", new ItemPos(mFirstLetterToVideoListMap.size() * 2 + 1, 0, 1, 0, null));
		
        ImageRowBean navimageRowBean = new ImageRowBean();
        navimageRowBean.addChildItemData(new NavItemDataBean("@"));
        mNavAdapterData.add(navimageRowBean);
        
        // The order matters: initAllVideoListData computes its first row from the map entries
        // already added, and initNavData numbers its rows after the "&" and "@" entries.
        initRecentlyAddData();
        initAllVideoListData();
        initNavData();
        
        if (mAdapter == null) {
            mAdapter = new VideoAdapter(this, mAdapterDatas, mVideoListInitPos, mLsVideoList);
            mAdapter.setOnItemClickListener(mOnVideoItemClickListener);
            mAdapter.setOnFocusChangedListener(mOnListViewFocusChangedListener);
            mAdapter.setOnItemSelectedListener(mOnVideoItemSelectedListener);
            mLsVideoList.setAdapter(mAdapter);
            mNavAdapter = new NavAdapter(this, mNavAdapterData, mNavInitPos, mNavigatorView);
            mNavAdapter.setOnItemSelectedListener(mONavItemSelectedListener);
            mNavAdapter.setOnFocusChangedListener(mOnListViewFocusChangedListener);
            mNavigatorView.setAdapter(mNavAdapter);
        } else {
            // Later rebuilds reuse the same adapters, which already hold mAdapterDatas and
            // mNavAdapterData; those lists were cleared and refilled in place above.
            mAdapter.notifyDataSetChanged();
            mNavAdapter.notifyDataSetChanged();
        }
    }
    
    private CustomListViewBaseAdapter.OnItemClickListener mOnVideoItemClickListener = new CustomListViewBaseAdapter.OnItemClickListener() {

    @Override
		public void onItemClick(DataBean data) {
			RealVideoDataBean item = (RealVideoDataBean)data;
			handleVideoItemClick(item);
		}
    };
    
    private void handleVideoItemClick(RealVideoDataBean item) {
        if (item.getType() == 1) {
        	
        	// The file path is percent-encoded with "/" left as it is, so the directory separators
        	// survive in the play URL.
        	String videoPath = Uri.encode(item.getFilePath(),"/");
        	String videoPlayPath = UrlUitl.generateVideoPlayUrlWithFilePath(videoPath);
            String defaultPlayerStr = getDefaultPlayer();
            
            if (!TextUtils.isEmpty(defaultPlayerStr)) {
            	 // The stored default player has the form "package|activity"; the pipe is escaped
            	 // because split takes a regular expression.
            	 String[] targetAppInfo = defaultPlayerStr.split("\\|");
                 String packageName = targetAppInfo[0];// 包名				
    		     String activityName = targetAppInfo[1]; // 类名
    		     boolean isApkInstalled = APPUtil.isApkInstalled(this,packageName);
    		     if (isApkInstalled) {//播放器有安装的情况
    		    	 OperateResourceUtil.openVideoFileWithDefault(this, videoPlayPath, packageName, activityName);
    		    	 addPlayRecordToLocalList(item);
    		    	 // The return skips the chooser dialog only when a default player is set and
    		    	 // installed; otherwise the chooser dialog is shown.
    		    	 return;
    		    }		  
            }

            final ArrayList<String> videoUrlList = new ArrayList<String>();
            // The dialog gets the raw file path, not the encoded URL, and hands it back to
            // onRealVideoItemPlayListener, which looks it up in mAllVideoList by that path.
            videoUrlList.add(item.getFilePath()); //打开底层播放路径
            ChooseOpenVideoDialog dialog = new ChooseOpenVideoDialog(this, videoUrlList, onRealVideoItemPlayListener);
            dialog.show();
        } else if (item.getType() == 2) {
            // A series (type 2) is not played here; its details are passed to
            // SeriesVideoListActivity, which lists the series entries.
            Intent intent = new Intent(VideoActivity.this, SeriesVideoListActivity.class);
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

    private ChooseOpenVideoDialog.OnRealVideoItemPlayListener onRealVideoItemPlayListener = new ChooseOpenVideoDialog.OnRealVideoItemPlayListener() {
        @Override
        public void onRealVideoItemPlay(String videoPath) {
            // Only the first item whose filepath equals the played path is recorded. A path found
            // only in the recently-added list, and not in mAllVideoList, is not recorded.
            Iterator<DevObtainRealVideosResponse.RealVideoListItem> it = mAllVideoList.iterator();
            while (it.hasNext()) {
                DevObtainRealVideosResponse.RealVideoListItem realVideoListItem = it.next();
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

    private void showNoResultView() {
        mNoVideoTips.setVisibility(View.VISIBLE);
    }
    
    private void hideNoResultView() {
    	mNoVideoTips.setVisibility(View.GONE);
    }
    
    private DevGetUsbInfoRequest.GetUsbInfoCallbackListener mGetUsbInfoCallbackListener = new DevGetUsbInfoRequest.GetUsbInfoCallbackListener() {
		
		@Override
		public void getUsbInfoSuccess(XLUSBInfoResponse.DiskInfo diskInfo) {			
			// Both outcomes store the serial on the current device before any list is loaded,
			// because play records are read and written under that device's name and serial.
			mDiskSn = diskInfo.sn;
			XZBDeviceManager.getInstance().getCurrentDevice().setDiskSn(mDiskSn);			
			
			getAllVideoList(0);
			getRecentlyVideoList();
		}
		
		@Override
		public void getUsbInfoFail(String errorMsg) {			
			mDiskSn = "";
			XZBDeviceManager.getInstance().getCurrentDevice().setDiskSn(mDiskSn);		
			
			getAllVideoList(0);
			getRecentlyVideoList();
		}
	};
    
    private void getDisnSn() {
		mainPresenter.getDiskSn(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), mGetUsbInfoCallbackListener);
	}
	
	private void getAllVideoList(int startPos) {
		
		showWaitingDialog(getString(R.string.str_loading), false);
	}
	
	private void getRecentlyVideoList() {
	}
    
    /**
     * Loads the list in pages: each non-empty page is appended and the next request starts at the
     * new size, for example at 40 after pages of 20 and 20. The first empty page ends the loop and
     * marks the list as complete.
     */
    private void handleGetVideoList (DevObtainRealVideosResponse response) {
    	if(response.videolist != null && response.videolist.size() > 0) { 
    		mAllVideoList.addAll(response.videolist);
    		getAllVideoList(mAllVideoList.size());
    	} else {
    		hideWaitingDialog();
    		hideNoResultView();
    		isFinishGetAllVideoList = true;
    		showData();    		
    	}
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
	
	
    /**
     * This flag is set before the result is checked, so an empty result still counts as finished,
     * although it shows the error and not the data.
     */
    private void handleGetRecentlyAddVideoListSuccess(List<DevObtainRealVideosResponse.RealVideoListItem> videoList) {
        isFinishGetVideoRecentlyAdd = true;
    	if (videoList != null && videoList.size() > 0) { // 视频
    			
			//区分显示  全部资源 和 最近添加
			mVideoRecentlyAddList.clear();
			// 获取相应数据集合
			if (videoList.size() > 6) {
			    // Only the first six entries are kept, so this section fits in one image row, as
			    // the count*2+1 row arithmetic in notifyVideoUI needs.
			    mVideoRecentlyAddList.addAll(videoList.subList(0, 6));
			} else {
			    mVideoRecentlyAddList.addAll(videoList);
			}
			
			// This only builds the screen if the all-video paging has also finished; whichever
			// request ends last triggers the build.
			showData();					
		} else {
			handleError("未获取到资源");
		}
	}
    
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
            handleError(errorMsg);
        }
    };
    
    private void showData() {
    	if (isFinishGetAllVideoList && isFinishGetVideoRecentlyAdd) {
    		notifyVideoUI();
    		List<DeviceVideoPlayRecord.VideoPlayRecord> playRecords = LocalPlayRecordManager.getInstance().getVideoPlayRecords(this,
                    XZBDeviceManager.getInstance().getCurrentDevice().getName(),
                    XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn());
    		boolean hasVideoPlayRecord = playRecords != null && playRecords.size() > 0 ? true : false;
    		if (hasVideoPlayRecord) {
				//切换到最近播放区域
				mLsVideoList.setSelection(2);
			}
    	}	
    }
    
    // 获取最近添加数据
 	private void initRecentlyAddData() {
 		TitleRowBean titleDataRecentlyAdd = new TitleRowBean();
 		titleDataRecentlyAdd.setDataBean(new TitleDataBean("最近添加"));
 		mAdapterDatas.add(titleDataRecentlyAdd);
 		ImageRowBean imageDataRecentlyAdd = new ImageRowBean();
 		for (int pos = 0; pos < mVideoRecentlyAddList.size(); pos++) {
 			DevObtainRealVideosResponse.RealVideoListItem item = mVideoRecentlyAddList.get(pos);
 			 // A new image row starts every six items, at positions 6, 12, and so on; the row in
 			 // progress is added after the loop, even when the list is empty.
 			 if (pos > 0 && (pos % 6 == 0)) {
 				mAdapterDatas.add(imageDataRecentlyAdd);
 				imageDataRecentlyAdd = new ImageRowBean();
 			}
 			// The shared list items are given the letter "@" in place, so selecting one of them
 			// highlights the "@" navigation row.
 			item.firstletter = "@";
 			imageDataRecentlyAdd.addChildItemData(new RealVideoDataBean(item.imagepath, item.imgpath,
 					item.videoname, item.seriesname, item.filecount, item.type, item.filepath, item.seriesid, item.filesize, item.firstletter));				
 		}
 		mAdapterDatas.add(imageDataRecentlyAdd);
 	}
 	 
 	
 	private void initAllVideoListData() {
 		TitleRowBean titleDataAllVideo = new TitleRowBean();
 		titleDataAllVideo.setDataBean(new TitleDataBean("所有视频"));
 		mAdapterDatas.add(titleDataAllVideo);
 		ImageRowBean imageDataAllVideo = new ImageRowBean();		
 		String allVideoLastLetter = "";
 		// With both "&" and "@" mapped this gives row 5: title 0, played row 1, title 2, added row
 		// 3, title 4, then the first all-video row 5.
 		int firstLetterToVideoListMapInitRow = mFirstLetterToVideoListMap.size() * 2 + 1;
 		DevObtainRealVideosResponse.RealVideoListItem item;
 		for (int pos = 0; pos < mAllVideoList.size(); pos++) {
 			item = mAllVideoList.get(pos);
 			if (pos > 0 && (pos % 6 == 0)) {
 				mAdapterDatas.add(imageDataAllVideo);
 				imageDataAllVideo = new ImageRowBean();
 			}		
 			
 			// A letter already sent by the device is kept unless the name is one of the two
 			// special names; otherwise it is taken from the video or series name by the rules
 			// below.
 			if (TextUtils.isEmpty(item.firstletter)) {
 				if (item.type == 1) {
 					if(TextUtils.equals(item.videoname, "拍摄视频") || TextUtils.equals(item.videoname, "其他视频")){
 						// These two names get an empty letter, and initNavData skips empty
 						// letters, so they have no navigation row of their own.
 						item.firstletter = "";
 					} else {
 						
 						if(StringUtil.isChinese(item.videoname)) {
 							item.firstletter = StringUtil.getPinYinHeadChar(item.videoname);
 						} else {
 							item.firstletter = item.videoname.substring(0,1);
 							// 非字母开头的归入"#"
 							if(!TextUtils.isEmpty(item.firstletter)) {
 								char firstLetterChar = item.videoname.charAt(0);
 								// Only ASCII letters keep their own letter; a name such as "3
 								// Days" is filed under "#".
 								if ((firstLetterChar < 'A' || firstLetterChar > 'Z')
 										&& (firstLetterChar < 'a' || firstLetterChar > 'z')) {
 					            	item.firstletter = "#";
 					            }
 							}
 						}
 					}
 				} else if (item.type == 2) {
 					if(TextUtils.equals(item.seriesname, "拍摄视频") || TextUtils.equals(item.seriesname, "其他视频")){
 						item.firstletter = "";
 					} else {
 						if(StringUtil.isChinese(item.seriesname)) {
 							item.firstletter = StringUtil.getPinYinHeadChar(item.seriesname);
 						} else {
 							item.firstletter = item.seriesname.substring(0,1);
 							// 非字母开头的归入"#"
 							if(!TextUtils.isEmpty(item.firstletter)) {
 								char firstLetterChar = item.seriesname.charAt(0);
 								if ((firstLetterChar < 'A' || firstLetterChar > 'Z')
 										&& (firstLetterChar < 'a' || firstLetterChar > 'z')) {
 									item.firstletter = "#";
 					            }
 							}
 						}					
 					}
 				}
 			} else {
 				if (item.type == 1) {
 					if(TextUtils.equals(item.videoname, "拍摄视频") || TextUtils.equals(item.videoname, "其他视频")){
 						item.firstletter = "";
 					}
 				} else if (item.type == 2) {
 					if(TextUtils.equals(item.seriesname, "拍摄视频") || TextUtils.equals(item.seriesname, "其他视频")){
 						item.firstletter = "";
 					}					
 				}				
 			}
             // 因为每一个RowBean当中包含了6个Item，故此此处需要进行取整处理
            if (!TextUtils.equals(allVideoLastLetter, item.firstletter)) {
            	// A position is stored only where the letter changes from the previous item. With
            	// a first row of 5, a letter that starts at pos 13 maps to row 13/6+5 = 7, column
            	// 13%6 = 1. If a letter appears again after another letter, its later run
            	// overwrites the earlier entry.
            	mFirstLetterToVideoListMap.put(item.firstletter, new ItemPos(pos / 6 + firstLetterToVideoListMapInitRow, pos % 6, 1, 0, null));
                allVideoLastLetter = item.firstletter;
            }
            // 获取到首字母后添加视频列表
            imageDataAllVideo.addChildItemData(new RealVideoDataBean(item.imagepath, item.imgpath,
 					item.videoname, item.seriesname, item.filecount, item.type, item.filepath, item.seriesid, item.filesize, item.firstletter));
 			
 		}
 		mAdapterDatas.add(imageDataAllVideo);		
 		// Only the last image row built is added to mAllVideoRowList.
 		mAllVideoRowList.add(imageDataAllVideo);
 	}
 	
 	private void initNavData() {
 		ImageRowBean imageRowBean = new ImageRowBean();		
 		String lastLetter = "";
 		// The map already holds "@" and perhaps "&", whose rows were added in notifyVideoUI, so
 		// this count equals the next free navigation row.
 		int row = mFirstLetterToNavPosMap.size();
 		for(DevObtainRealVideosResponse.RealVideoListItem item : mAllVideoList) {
			if(!TextUtils.isEmpty(item.firstletter)) {				
				// Each change of letter in list order adds a new one-item navigation row; the list
				// is not sorted here, so a letter that comes back later gets a second row and its
				// map entry moves to the newer row.
				if(!TextUtils.equals(lastLetter, item.firstletter)){
					imageRowBean.addChildItemData(new NavItemDataBean(item.firstletter));
	 				mNavAdapterData.add(imageRowBean);
	 				imageRowBean = new ImageRowBean();
	 				lastLetter = item.firstletter;
	 				mFirstLetterToNavPosMap.put(item.firstletter, new ItemPos(row, 0 ,1, 0, null));
	 				row++;
				}			
			}
 		}
 	}
 	
    /**
     * Any failed request ends with the waiting dialog hidden, the no-result view shown and the
     * message shown as a toast.
     */
    private void handleError(String msg) {
        hideWaitingDialog();
        showNoResultView();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private CustomListViewBaseAdapter.OnFocusChangedListener mOnListViewFocusChangedListener = new CustomListViewBaseAdapter.OnFocusChangedListener() {

    @Override
	public void onFocusChanged(boolean hasFocus, CustomListViewNew lv) {
		// Both adapters share this listener. When either list loses focus, focus is handed to the
		// other list and its stored selection is set again so its highlight shows.
		if (!hasFocus) {
            if (lv == mNavigatorView) {
                mLsVideoList.requestFocus();
                mNavigatorView.loseFocus();
                mNavAdapter.hideFocusView();
                mAdapter.setSelectedItem(mAdapter.getSelectedItem());
            } else if (lv == mLsVideoList) {
                mNavigatorView.requestFocus();
                mLsVideoList.loseFocus();
                mAdapter.hideFocusView();
                mNavAdapter.setSelectedItem(mNavAdapter.getSelectedItem());
            }
        }
	}
	};

	private CustomListViewBaseAdapter.OnItemSelectedListener mOnVideoItemSelectedListener = new CustomListViewBaseAdapter.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(DataBean data) {
			handleOnVideoItemSelected((RealVideoDataBean)data);
		}
	};
	
	private CustomListViewBaseAdapter.OnItemSelectedListener mONavItemSelectedListener = new CustomListViewBaseAdapter.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(DataBean data) {
			handleOnNavItemSelected((NavItemDataBean)data);
		}
	};

}
