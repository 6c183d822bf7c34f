/*
 * Shows the videos of one series on a TV screen as a grid of four items per row. onCreate reads
 * the series and file details from the launching Intent and asks MainPresenter for the current
 * device's video list, starting at position 0. Each non-empty page is appended to
 * mSerialVideoData, and the next request starts at the new total; an empty page, or a failure once
 * some items have arrived, ends the loop and builds the rows for SerialVideoAdapter. Clicking a
 * file item plays it and every later item, either through the saved default player or through a
 * chooser dialog, and records the play locally. On resume, the last URL stored by the player
 * reselects the matching grid cell.
 */
package com.cyvolio.timealbum.tv.ui.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.common.UrlConstants;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.VideoListRequest;
import com.cyvolio.timealbum.tv.net.response.DevObtainRealVideosResponse;
import com.cyvolio.timealbum.tv.ui.CustomListViewBaseAdapter;
import com.cyvolio.timealbum.tv.ui.DataBean;
import com.cyvolio.timealbum.tv.ui.ImageRowBean;
import com.cyvolio.timealbum.tv.ui.ItemPos;
import com.cyvolio.timealbum.tv.ui.MainPresenter;
import com.cyvolio.timealbum.tv.ui.MainView;
import com.cyvolio.timealbum.tv.ui.RowBean;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
import com.cyvolio.timealbum.tv.ui.dialog.ChooseOpenVideoDialog;
import com.cyvolio.timealbum.tv.ui.view.CustomListViewNew;
import com.cyvolio.timealbum.tv.utils.APPUtil;
import com.cyvolio.timealbum.tv.utils.AppSettings;
import com.cyvolio.timealbum.tv.utils.LocalPlayRecordManager;
import com.cyvolio.timealbum.tv.utils.OperateResourceUtil;
import com.cyvolio.timealbum.tv.utils.UrlUitl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 多集视频够看这个Activity
 */
public class SeriesVideoListActivity extends TABaseActivity implements
        MainView {

    /**
     * Keys of the Intent extras read in onCreate; the values stored under them fill the fields
     * below and later make up each local play record.
     */
    public static final String SERIESNAME_KEY = "SerialName_Key";             //系列视频名称
    public static final String SERIESID_KEY = "Seriesid_Key";                 //系列视频id
    public static final String IAMGEPATH_KEY = "ImagePath_Key";               //系列视频海报图地址
    public static final String IMGPATH_KEY = "ImgPaht_Key";
    public static final String VIDEONAME_KEY = "VideoName_Key";               //视频名称
    public static final String FILECOUNT_KEY = "FileCount_Key";               //总文件数
    public static final String TYPE_KEY = "Type_Key";                           //文件类型
    public static final String FILEPATH_KEY = "FilePaht_Key";                   //文件路径
    public static final String FILESIZE_KEY = "Filesize_Key";                 //文件大小
    public static final String FIRSTLETTER_KEY = "FirstLetter_Key";           //首字母


    private MainPresenter mainPresenter;                                      //加载数据
    private String mSeriesName;
    /**
     * Is -1 when the Intent lacks it; it is cast to int and passed as the series argument in
     * getVideoList.
     */
    private long mSeriesId;
    private String imagePath;
    private String imgPath;
    private String videoName;
    private int serialFileCount;
    /**
     * Defaults to 2 when absent; when it is 1, the play record uses videoName as its file name,
     * otherwise mSeriesName.
     */
    private int type;
    private String filePath;
    private long fileSize;
    private String firstLetter = "";

    private final String CONSTANT_URL = ":8200/dlna.csp?fname=dlna" +
            "&opt=getrealvideo&count=500&sortby=1&type=830&sorttype=0&seriesid=-1&from=0&userid=123456";
    private final String CONSTANT_URL_TIME = ":8200/dlna.csp?fname=dlna" +
            "&opt=getrealvideo&count=500&sortby=0&type=830&sorttype=1&seriesid=-1&from=0&userid=123456";

    /**
     * Accumulates every page received so far; its size is the start position of the next request,
     * and its index order is the grid order that onResume relies on.
     */
    private List<DevObtainRealVideosResponse.RealVideoListItem> mSerialVideoData = new ArrayList<>();
    private CustomListViewNew mLsSerialVideo;
    private TextView mSerialVideoTitle;
    private RelativeLayout mNoSeriesVideoTips;

    private SerialVideoAdapter mAdapter;
    /**
     * Rows of up to four items each, built once loading ends and handed to the adapter.
     */
    private List<RowBean> mAdapterDatas = new ArrayList<>();

    /**
     * Runs when a video is started from the chooser dialog, so plays picked there are recorded
     * like those sent straight to the default player.
     */
    private ChooseOpenVideoDialog.OnRealVideoItemPlayListener mOnSerialVideoPlayListener = new ChooseOpenVideoDialog.OnRealVideoItemPlayListener() {
        @Override
        public void onRealVideoItemPlay(String videoPath) {
            addPlayRecordToLocalList(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        mainPresenter = new MainPresenter(
                SeriesVideoListActivity.this);
        Intent intent = getIntent();
        if (intent != null) {
            mSeriesName = intent.getStringExtra(SERIESNAME_KEY);
            mSeriesId = intent.getLongExtra(SERIESID_KEY, -1);
            imagePath = intent.getStringExtra(IAMGEPATH_KEY);
            imgPath = intent.getStringExtra(IMGPATH_KEY);
            videoName = intent.getStringExtra(VIDEONAME_KEY);
            serialFileCount = intent.getIntExtra(FILECOUNT_KEY, 0);
            type = intent.getIntExtra(TYPE_KEY, 2);
            filePath = intent.getStringExtra(FILEPATH_KEY);
            fileSize = intent.getLongExtra(FILESIZE_KEY, 0);
            firstLetter = intent.getStringExtra(FIRSTLETTER_KEY);

        }
        // Views must be bound before loading starts, because the callbacks show or hide them.
        initView();
        // Starts at position 0; handleGetVideoList requests each further page itself.
        getVideoList(0);
    }

    /**
     * A non-empty page is appended and the next page is requested from the new total, so loading
     * repeats until a page comes back empty or null; only then is the grid built or the error view
     * shown.
     */
    private void handleGetVideoList(List<DevObtainRealVideosResponse.RealVideoListItem> videolist) {
        if (videolist != null && videolist.size() > 0) {
            mSerialVideoData.addAll(videolist);
            getVideoList(mSerialVideoData.size());
        } else {
            hideWaitingDialog();
            hideNoResultView();
            if (mSerialVideoData != null && mSerialVideoData.size() > 0) {
                hideNoResultView();
                ImageRowBean imageData = new ImageRowBean();
                for (int pos = 0; pos < mSerialVideoData.size(); pos++) {
                    DevObtainRealVideosResponse.RealVideoListItem item = mSerialVideoData.get(pos);
                    // Closes a row every four items: with 10 items, rows are added at pos 4 and
                    // pos 8 holding 4 items each, and the last row, added after the loop, holds 2.
                    if (pos > 0 && pos % 4 == 0) {
                        mAdapterDatas.add(imageData);
                        imageData = new ImageRowBean();
                    }

                    imageData.addChildItemData(new RealVideoDataBean(item.imagepath, item.imgpath, item.videoname, item.seriesname,
                            item.filecount, item.type, item.filepath, item.seriesid, item.filesize, item.firstletter));
                }

                mAdapterDatas.add(imageData);
                // The adapter is created only when none exists yet, then wired to the click
                // listener and the list view, with the first row selected.
                if (mAdapter == null) {
                    mAdapter = new SerialVideoAdapter(SeriesVideoListActivity.this, mAdapterDatas, new ItemPos(0, 0, 1, 0, null),mLsSerialVideo);
                    mAdapter.setOnItemClickListener(mOnVideoItemClickListener);
                    mLsSerialVideo.setAdapter(mAdapter);
                    mLsSerialVideo.setSelection(0);
                }
            } else {
                handleError("未获取到资源");
            }
        }
    }

    /**
     * 获取视频列表失败
     *
     * @param errorMsg
     */
    private void handleError(String errorMsg) {
        // Hides the waiting dialog left open by getVideoList and replaces the list and title with
        // the empty-result tips.
        showToast(errorMsg);
        hideWaitingDialog();
        showNoResultView();
    }

    //视频item点击事件的回调
    private CustomListViewBaseAdapter.OnItemClickListener mOnVideoItemClickListener = new CustomListViewBaseAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(DataBean data) {
            handleVideoItemClick((RealVideoDataBean) data);
        }
    };

    //视频够看那个item的单机事件
    public void handleVideoItemClick(RealVideoDataBean item) {
        //如果为文件
        if (item.getType() == 1) {
            // Only items of type 1 react to a click; the play list holds the clicked file followed
            // by every later item in loading order, so playback can continue through the rest of
            // the series.
            ArrayList<String> videoUrlList = new ArrayList<String>();
            // Encodes the path for a URL while leaving '/' separators intact; onResume encodes the
            // same way so that the stored last-play URL compares equal.
            String videoPath = Uri.encode(item.getFilePath(), "/");
            String path = UrlUitl.generateVideoPlayUrlWithFilePath(videoPath);
            String defaultPlayerStr = AppSettings.getString(UrlConstants.DEFAULT_PLAYER_KEY, null);

            int videoItemSize = mSerialVideoData.size();
            int i;
            // Finds the index of the clicked item by file path; the next loop copies from that
            // index to the end.
            for (i = 0; !TextUtils.equals(mSerialVideoData.get(i).filepath, item.getFilePath()); i++) {
            }

            for (; i < videoItemSize; i++) {
                videoUrlList.add(mSerialVideoData.get(i).filepath);
            }

            XLLog.e(TAG, "defaultPlayerStr--->" + defaultPlayerStr);
            if (!TextUtils.isEmpty(defaultPlayerStr)) {
                // The saved default player holds a package and an activity separated by '|'; the
                // first part is the package and the second the activity.
                String[] targetAppInfo = defaultPlayerStr.split("\\|");
                String packageName = targetAppInfo[0];
                String activityName = targetAppInfo[1];
                boolean isApkInstalled = APPUtil.isApkInstalled(SeriesVideoListActivity.this, packageName);
                // An installed default player skips the dialog; if it is not installed, control
                // falls through to the chooser dialog.
                if (isApkInstalled) {
                    addPlayRecordToLocalList(item);
                    // For this package the whole remaining path list is handed over; any other
                    // player gets only the single encoded URL of the clicked item.
                    if (TextUtils.equals(packageName, "com.cyvolio.library")) {
                        OperateResourceUtil.openVideoFileWithDefault(this, videoUrlList);
                    } else {
                        OperateResourceUtil.openVideoFileWithDefault(SeriesVideoListActivity.this, path, packageName, activityName);
                    }
                    return;
                }
            }

            // Reached when no default player is saved or it is not installed; the listener records
            // the play once the user starts a video from the dialog.
            ChooseOpenVideoDialog dialog = new ChooseOpenVideoDialog(SeriesVideoListActivity.this, videoUrlList, mOnSerialVideoPlayListener);
            dialog.show();
        }
    }

    /**
     * 添加到本地播放纪律中
     *
     * @param item
     */
    private void addPlayRecordToLocalList(RealVideoDataBean item) {
        // The record is built from the values read from the launching Intent and stamped with the
        // current local time formatted as yyyyMMddHHmmss.
        String fileName;

        if (type == 1) {
            fileName = videoName;
        } else {
            fileName = mSeriesName;
        }
        DeviceVideoPlayRecord.VideoPlayRecord record = new DeviceVideoPlayRecord.VideoPlayRecord(
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), videoName, mSeriesName, filePath, imgPath,
                imagePath, type, serialFileCount, mSeriesId,
                fileSize, "&", fileName);

        // The record is saved only when the current device reports a non-empty disk serial, and it
        // is stored under that serial and the device name.
        if (!TextUtils.isEmpty(XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn())) {
            LocalPlayRecordManager.getInstance().addVideoPlayRecord(SeriesVideoListActivity.this,
                    XZBDeviceManager.getInstance().getCurrentDevice().getName(),
                    XZBDeviceManager.getInstance().getCurrentDevice().getDiskSn(),
                    record);
        }

    }

    //初始化视图
    private void initView() {
        // no series video tips
        mNoSeriesVideoTips = (RelativeLayout) findViewById(R.id.series_novideotips);
        mSerialVideoTitle = (TextView) findViewById(R.id.tv_titletext);
        mSerialVideoTitle.setText("" + mSeriesName);
        mLsSerialVideo = (CustomListViewNew) findViewById(R.id.ls_serialvideolist);
        // Starts with the list and title shown and the tips hidden, while the waiting dialog
        // covers loading.
        hideNoResultView();
    }

    //展示无结果
    private void showNoResultView() {
        // Hides the title as well, so only the empty-result tips remain.
        mSerialVideoTitle.setVisibility(View.GONE);
        mLsSerialVideo.setVisibility(View.GONE);
        mNoSeriesVideoTips.setVisibility(View.VISIBLE);
    }

    //隐藏无结果
    private void hideNoResultView() {
        mLsSerialVideo.setVisibility(View.VISIBLE);
        mSerialVideoTitle.setVisibility(View.VISIBLE);
        mNoSeriesVideoTips.setVisibility(View.GONE);
    }

    //获取视频列表
    private void getVideoList(int startPos) {
        // Shown again for every page request; it is hidden only in handleGetVideoList after the
        // last page or in handleError.
        showWaitingDialog(getString(R.string.str_loading), false);

        // When the series name equals this fixed string, the fourth and sixth arguments are 0 and
        // 1 instead of 1 and 0; all other arguments are the same.
        if (TextUtils.equals(mSeriesName, "拍摄视频")) {
            mainPresenter.getVideoList(XZBDeviceManager.getInstance()
                            .getCurrentDevice().getIP(),
                    startPos,
                    500,
                    0,
                    830,
                    1,
                    (int) mSeriesId, mListener);
        } else {
            mainPresenter.getVideoList(XZBDeviceManager.getInstance()
                            .getCurrentDevice().getIP(),
                    startPos,
                    500,
                    1,
                    830,
                    0,
                    (int) mSeriesId, mListener);
        }
    }

    private VideoListRequest.VideoListCallbackListener mListener = new VideoListRequest.VideoListCallbackListener() {
        @Override
        public void getVideoListSuccess(
                DevObtainRealVideosResponse obtainRealVideosResponse) {
            // A null response ends loading with an error, even if pages were already collected.
            if (obtainRealVideosResponse != null) {
                handleGetVideoList(obtainRealVideosResponse.videolist);
            } else {
                handleError("获取视频列表失败");
            }
        }

        @Override
        public void getVideoListFail(String errorMsg) {
            // A failure after some pages have arrived is treated as the end of the list, so the
            // items already loaded are still shown.
            if (mSerialVideoData.size() > 0) {
                handleGetVideoList(null);
            } else {
                handleError(errorMsg);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the last played URL from a preferences file opened in multi-process mode; it is
        // cleared at once so that a later resume does not reselect the same item.
        SharedPreferences sharedPreferences =
                getSharedPreferences("XLMediaPlayer_PlayHistory", Context.MODE_MULTI_PROCESS);
        String lastPlayUrl = sharedPreferences.getString("XLMediaPlayer_LastVideoUrl", "");
        if (!TextUtils.isEmpty(lastPlayUrl)) {
            sharedPreferences
                    .edit()
                    .putString("XLMediaPlayer_LastVideoUrl", "")
                    .apply();
            if (mSerialVideoData != null && mSerialVideoData.size() > 0) {
                XZBDeviceManager.getInstance().getCurrentDevice().getIP();
                // Rebuilds each item's play URL the same way handleVideoItemClick does, so it can
                // match the stored URL.
                for (int i = 0; i < mSerialVideoData.size(); i++) {
                    String videoPathEncoded = Uri.encode(mSerialVideoData.get(i).filepath, "/");
                    String curUrl = UrlUitl.generateVideoPlayUrlWithFilePath(videoPathEncoded);
                    if (TextUtils.equals(lastPlayUrl, curUrl)) {
                        // Maps the flat index onto the four-column grid: index 9 becomes row 2,
                        // column 1.
                        int row = i / 4;
                        int column = i % 4;
                        ItemPos itemPos = new ItemPos(0, 0, 1, 0, null);
                        itemPos.row = row;
                        itemPos.column = column;
                        // The adapter is absent if the grid has not been built yet, and then
                        // nothing is selected.
                        if(mAdapter != null) {
                            mAdapter.setSelectedItem(itemPos);
                        }
                    }
                }
            }
        }
    }
}
