/*
 * Runs the TV home screen, which shows a launcher menu when a device is online and a no-device
 * panel with refresh, buy and help buttons when it is not. The caller says whether a LAN device
 * was already found. A refresh first tries the first device stored in the database and pings it.
 * If there is no stored device, or the ping fails, it searches the LAN; results arrive as
 * SearchedEndEvent on the EventBus, with up to three searches in total. Once a device is online,
 * it fetches the ROM version, then chains the photo count into the backup photo count. Separately,
 * onStart asks an upgrade presenter until one of its UpgradeView answers sets a static flag.
 */
package com.cyvolio.timealbum.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;
import com.cyvolio.timealbum.tv.db.DBManager;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.event.SearchedEndEvent;
import com.cyvolio.timealbum.tv.net.protocol.CheckDevUpdateInfoRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevPingRequest;
import com.cyvolio.timealbum.tv.net.protocol.VideoListRequest;
import com.cyvolio.timealbum.tv.net.protocol.deprecated.DevPhotoCountRequest;
import com.cyvolio.timealbum.tv.net.response.DevObtainRealVideosResponse;
import com.cyvolio.timealbum.tv.net.response.DevUpdateInfoResponse;
import com.cyvolio.timealbum.tv.searcher.XLDevHandle;
import com.cyvolio.timealbum.tv.ui.dialog.UpgradeDialog;
import com.cyvolio.timealbum.tv.ui.dirmanager.MineQueryDirActivity;
import com.cyvolio.timealbum.tv.ui.picture.disk_photos.DiskImageActivity;
import com.cyvolio.timealbum.tv.ui.picture.new_photo_menu.PhotoMenuActivity;
import com.cyvolio.timealbum.tv.ui.upgrade.UpgradeActivity;
import com.cyvolio.timealbum.tv.ui.upgrade.UpgradePresenter;
import com.cyvolio.timealbum.tv.ui.upgrade.UpgradePresenterImpl;
import com.cyvolio.timealbum.tv.ui.upgrade.UpgradeView;
import com.cyvolio.timealbum.tv.ui.video.VideoActivity;
import com.cyvolio.timealbum.tv.utils.AppSettings;
import com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper.MediaFileWrapper;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as the MainView for MainPresenter, the click listener for the three no-device buttons, and
 * the UpgradeView that receives upgrade results.
 */
public class MainActivityNew extends TABaseActivity implements MainView, View.OnClickListener, UpgradeView  {
    private static final String TAG = MainActivityNew.class.getSimpleName();

    /**
     * Read in onCreate with a default of false, so an Intent without this extra opens on the
     * no-device panel.
     */
    private static final String EXTRA_HAS_DEVICE="Extra_has_device";
    /**
     *判断2次back key之间间隔大于2秒，则提示（"再按一次"）
     */
    private static final long mIntervalBetweenBackKey = 2000;
    /**
     *上次back key按下的时间
     */
    private long mFirstBackKeyDownTime;
    //首页item项，点击事件
    private com.cyvolio.timealbum.tv.ui.view.MainMenuView mLancherLayout;

    private TextView mTvDeviceNameAndStatus;
    private LinearLayout mMainMenu;
    private RelativeLayout mTopBarLayout;
    private RelativeLayout mNoDeviceTips;

    private Button mBtnRefresh;//刷新
    private Button mBtnBuyDevice;//购买设备
    private Button mBtnQA;//常见问题

    /**
     * Running sum of the normal photo count and the backup photo count, for example 40 plus 10
     * shows 50 on the menu.
     */
    private int mPhotoCount =0;//图片数量
    /**
     * Counts finished LAN searches. refreshDevice resets it to 0, and it is compared against
     * SEARCH_DEVICE_RETRYTIMES.
     */
    private int mTryTimes=0;//尝试找设备次数
	private static final int SEARCH_DEVICE_RETRYTIMES = 3;
    private boolean isFindLanDevice =false;//是否找到设备
    private MainPresenter mainPresenter;

    /**
     * Static, so a recreated instance of this activity does not ask again once any upgrade answer
     * has set it.
     */
    private static volatile boolean mUpgradeQueried = false; // 程序运行时只需要请求一次服务器，请求升级。
    private UpgradeDialog mUpgradeDialog; // 保存起来，以便之后dismiss掉原来的dialog


    /**
     * @param bIsFindLanDevice
     * 启动首页
     */
    public static void  startFrom(Activity context,boolean bIsFindLanDevice){
        // Thin wrapper that builds the intent with getIntent and starts it from the given
        // activity.
        Intent i =getIntent(context, bIsFindLanDevice);
        context.startActivity(i);
    }
    public static Intent getIntent(Activity context,boolean bIsFindLanDevice){
        Intent i = new Intent(context,MainActivityNew.class);
        i.putExtra(EXTRA_HAS_DEVICE, bIsFindLanDevice);
        return i;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        mainPresenter = new MainPresenter(this);
        // Must be read before initView, which picks between the launcher menu and the no-device
        // panel based on this flag.
        isFindLanDevice= getIntent().getBooleanExtra(EXTRA_HAS_DEVICE, false);
        initView();
        initListener();
        // The isRegistered check keeps register from being called twice on the same instance;
        // onDestroy undoes it.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        long secondBackKeyDownTime = System.currentTimeMillis();
        // Exits only when the second press comes within 2000 ms and strictly after the first. For
        // example, presses at 10000 and 11500 (gap 1500) close every activity, while a second
        // press at 12500 (gap 2500) re-arms the timer and shows the toast again.
        if(secondBackKeyDownTime - mFirstBackKeyDownTime < mIntervalBetweenBackKey && secondBackKeyDownTime - mFirstBackKeyDownTime >0){
            TimeAlbumTVApplication.getInstance().finishAllActivity();
        }
        else{
            mFirstBackKeyDownTime = secondBackKeyDownTime;
            showToast(R.string.str_pressback_exitapp);
        }

    }

    /**
     * Each non-null event counts as one search attempt, and only the first found device is used.
     * For example, with mTryTimes at 0 and an empty result, it becomes 1 and, since 1 < 3,
     * searches again; the third empty result stops and shows the no-device panel.
     */
    public void onEventMainThread(SearchedEndEvent event) {
        XLLog.e(TAG, "searchDevice end");
        if(event!=null) {
            mTryTimes++;
            List<XLDevHandle> deviceList = event.getSearchedDevices();
            if (deviceList != null && deviceList.size() != 0) {
                hideWaitingDialog();
                hideNoResultView();
                //TODO:哪一个lan设备放在第一个？
                handleGetLanDevice(deviceList.get(0));
            } else {
                if (mTryTimes < SEARCH_DEVICE_RETRYTIMES) {
                    findLanDevice();
                } else {
                    hideWaitingDialog();
                    showNoResultView();
                    showToast("获取设备失败");
                }
            }
        }
    }

    /**
     * Expects XZBDeviceManager to already hold a current device whenever isFindLanDevice is true,
     * because that branch reads its name and IP.
     */
    private void initView(){
        mTopBarLayout = (RelativeLayout) findViewById(R.id.rl_mainmenu_topbar);
        mTvDeviceNameAndStatus = (TextView) findViewById(R.id.tv_devicenameandstatus);
        mMainMenu = (LinearLayout) findViewById(R.id.layout_item);
        mLancherLayout = new com.cyvolio.timealbum.tv.ui.view.MainMenuView(this);
        mMainMenu.addView(mLancherLayout);
        // Menu item clicks open the video, photo, directory, help and about screens by view id.
        mLancherLayout.initListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.img_video_item://视频列表item
                        startNewActivity(VideoActivity.class);
                        break;

                    case R.id.img_photo_item://相片列表item
                        goPhotoMenuActivity();
                        break;

                    case R.id.img_dir_item://文件列表item
                        startNewActivity(MineQueryDirActivity.class);
                        break;

                    case R.id.img_qa_item://常见问题item
                        QAActivity.showNotFoundXZB(MainActivityNew.this);
                        break;
                    case R.id.img_about_item://关于item
                        UpgradeActivity.startFrom(MainActivityNew.this);
                        break;
                }
            }
        });
        mNoDeviceTips = (RelativeLayout) findViewById(R.id.nodevice_tips);

        mBtnRefresh = (Button) findViewById(R.id.btn_refreshdevice);
        mBtnBuyDevice = (Button) findViewById(R.id.btn_buydevice);
        mBtnQA = (Button) findViewById(R.id.btn_qa);


        // With a known device, the counts are fetched immediately, without the database or LAN
        // lookup that refreshDevice performs.
        if(isFindLanDevice){
            // 这种情况，选中第一个tab是啥，受LancherLayout初始化影响
            hideNoResultView();

            //进入直接调用，刷新视频数量等资源数量
            getRomVersionCode();
            getVideoList();
            getPhotoCount();
        }
        else{
            showNoResultView();
        }

        if(isFindLanDevice){
            mTvDeviceNameAndStatus.setText(XZBDeviceManager.getInstance().getCurrentDevice().getName()+"(在线)");
        }
    }

    /**
     * Picks the photo screen from the device ROM version: above 182 opens PhotoMenuActivity,
     * otherwise DiskImageActivity receives the version. For example, 183 opens the new menu and
     * 182 opens the disk screen. The static MediaFileWrapper flag is set before launching so that
     * the target screen sees it.
     */
    private void goPhotoMenuActivity () {
        if(XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode() > 0) {
            boolean isNewImageVer = false;
            if(XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode()>182) {
                isNewImageVer = true;
            }

            // 影响对MediaFileWrapper的处理
            MediaFileWrapper.setIsNewImageVersion(isNewImageVer);

            if (!isNewImageVer) {
                DiskImageActivity.startFrom(MainActivityNew.this, XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode());
            } else {
                Intent intent = new Intent(MainActivityNew.this, PhotoMenuActivity.class);
                startActivity(intent);
            }
        } else {
            // A version of 0 or below means it is not known yet, so the device is queried on the
            // io scheduler and the answer is handled on the main thread. This branch does not
            // store the answered version on the device.
            String ip = XZBDeviceManager.getInstance().getCurrentDevice().getIP();
            CheckDevUpdateInfoRequest.getObservable(ip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DevUpdateInfoResponse>() {
                        @Override
                        public void call(DevUpdateInfoResponse response) {
                            boolean isNewImageVer = false;
                            if(response.getLocalVersionCode()>182) {
                                isNewImageVer = true;
                            }

                            // 影响对MediaFileWrapper的处理
                            MediaFileWrapper.setIsNewImageVersion(isNewImageVer);

                            if (!isNewImageVer) {
                                DiskImageActivity.startFrom(MainActivityNew.this, response.getLocalVersionCode());
                            } else {
                                Intent intent = new Intent(MainActivityNew.this, PhotoMenuActivity.class);
                                startActivity(intent);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Shown when the version query fails; no photo screen is opened.
                            hideWaitingDialog();
                            XLLog.d("获取下载宝版本失败");
                            showToast("获取下载宝版本失败");
                        }
                    });
        }
    }

    /**
     * Wires only the no-device panel buttons; the menu items get their listener in initView.
     */
    private void initListener(){
        mBtnRefresh.setOnClickListener(this);
        mBtnBuyDevice.setOnClickListener(this);
        mBtnQA.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id){
            case R.id.btn_refreshdevice:
                refreshDevice();
                break;
            case R.id.btn_buydevice:
                startNewActivity(ScanQRCodeBuyDeviceActivity.class);
                break;
            case R.id.btn_qa:
                QAActivity.showNotFoundXZB(MainActivityNew.this);
                break;
            default:
                break;
        }
    }
    /**
     * Resets the attempt counter so that a LAN search started from here gets the full three tries.
     */
    private void refreshDevice(){
        mTryTimes = 0;
        initDeviceFromDB();
    }
    /**
     * Runs on every start until hasNoUpgrade or one of the show methods sets mUpgradeQueried.
     */
    protected void onStart() {
        super.onStart();

        if (!mUpgradeQueried) {
            XLLog.d(TAG, "开始询问升级");
            mUpgradePresenter.checkUpgrade();
        }
    }

    private void startNewActivity(Class<?> classObj){
        Intent intent = new Intent(MainActivityNew.this,classObj);
        startActivity(intent);
    }
    /**
     * 显示没发现盒子下的提示UI
     */
    private void showNoResultView() {
        mMainMenu.setVisibility(View.GONE);
        mTopBarLayout.setVisibility(View.GONE);
        mNoDeviceTips.setVisibility(View.VISIBLE);
        // Moves focus to the refresh button, because the menu that held focus is now hidden.
        mBtnRefresh.requestFocus();
    }

    /**
     * 隐藏没发现盒子下的提示UI
     */
    private void hideNoResultView() {
        mNoDeviceTips.setVisibility(View.GONE);
        mMainMenu.setVisibility(View.VISIBLE);
        mTopBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 优先查询本地是否有设备信息
     */
    private void initDeviceFromDB() {
        // Cleared first, so that when nothing is stored the current device stays null until a
        // search or ping succeeds.
        XZBDeviceManager.getInstance().setCurrentDevice(null);
        List<XLDevHandle> deviceList = DBManager.getInstance().queryAllDeviceInfo();
        // Only the first stored device is tried. It shows as connecting until pingDevice reports
        // back.
        if (deviceList != null && deviceList.size() > 0) {
            XZBDeviceManager.getInstance().setCurrentDevice(deviceList.get(0));
            mTvDeviceNameAndStatus.setText(XZBDeviceManager.getInstance().getCurrentDevice().getName() + "(连接中……)");

            // 从数据库得到设备之后先ping一下，ping成功之后设备才算在线
            pingDevice();
        } else {
            findLanDevice();
        }
	}

    /**
     * Ping设备
     */
    private void pingDevice() {
        showWaitingDialog(getString(R.string.str_getdevice), false);
        // The result arrives through mPingDeviceCallbackListener, which forwards to
        // handlePingDevice.
        mainPresenter.pingDevice(XZBDeviceManager.getInstance().getCurrentDevice().getIP(),mPingDeviceCallbackListener);
    }
    /**
     * 查找局域网设备
     */
    private void findLanDevice() {
        showWaitingDialog(getString(R.string.str_getdevice), false);
        mTvDeviceNameAndStatus.setText(getString(R.string.str_getdevice));
        // Completion is reported later as a SearchedEndEvent handled in onEventMainThread.
        mainPresenter.findLanDevice();
        XLLog.e(TAG,"findLanDevice");
    }

    /**
     * 处理查找到的设备
     * @param device 局域网设备
     */
    private void handleGetLanDevice(XLDevHandle device){
        //默认焦点落在第一个item
        mLancherLayout.firstItemRequestFocus();
        // Becomes the current device that every later request reads its IP and ID from.
        XZBDeviceManager.getInstance().setCurrentDevice(device);

        //设备ID以"-"分隔，取下标为2的字符串命名TV端的名字
        String modelID = XZBDeviceManager.getInstance().getCurrentDevice().getID();
        String modelIP = XZBDeviceManager.getInstance().getCurrentDevice().getIP();
        // The ID must split on "-" into at least three pieces. For example, "a-b-c" gives the name
        // prefix followed by "c".
        String defDeviceName = getString(R.string.str_xiazaibao) + modelID.split("-")[2];
        XZBDeviceManager.getInstance().getCurrentDevice().setName(defDeviceName);

        mTvDeviceNameAndStatus.setText(defDeviceName + getString(R.string.str_online));

        //获取三方资源数量
        getRomVersionCode();
        getVideoList();
        getPhotoCount();
    }

    private DevPingRequest.PingDeviceCallbackListener mPingDeviceCallbackListener = new DevPingRequest.PingDeviceCallbackListener() {
        @Override
        public void pingDeviceSuccess() {
            handlePingDevice(true);
        }

        @Override
        public void pingDeviceFail() {
            handlePingDevice(false);
        }
    };

    /**
     * 处理ping设备
     * @param pingResult ping结果
     */
    private void handlePingDevice(boolean pingResult){
        // A failed ping deletes every stored device and falls back to a LAN search. The attempt
        // counter is not reset here, so it continues from refreshDevice's reset.
        if(pingResult){
            hideWaitingDialog();
            hideNoResultView();
            mTvDeviceNameAndStatus.setText(XZBDeviceManager.getInstance().getCurrentDevice().getName() + getString(R.string.str_online));
            getRomVersionCode();
            getVideoList();
            getPhotoCount();
        }else{
            //设备可能下线了，清空数据库，重新找设备。
            DBManager.getInstance().deleteAllDevice();
            XZBDeviceManager.getInstance().setCurrentDevice(null);
            findLanDevice();
        }
    }

    private VideoListRequest.VideoListCallbackListener mVideoListCallbackListener = new VideoListRequest.VideoListCallbackListener() {
        @Override
        public void getVideoListSuccess(DevObtainRealVideosResponse devObtainRealVideosResponse) {
            handleGetVideoList(devObtainRealVideosResponse);
        }

        @Override
        public void getVideoListFail(String msg) {
            mLancherLayout.hideVideoCount();
            handleResourceCountError(getString(R.string.str_getvideocount_fail_tips));
        }
    };

    private void handleGetVideoList(DevObtainRealVideosResponse devObtainRealVideosResponse){
        XLLog.e(TAG, "getVideoList");
        int videoCount =0;
        if(devObtainRealVideosResponse!=null){
            videoCount = devObtainRealVideosResponse.videototle;

        }
        mLancherLayout.setVideoCount(videoCount);
    }

    /**
     * First step of the photo count chain; success adds to mPhotoCount and then requests the
     * backup count.
     */
    private DevPhotoCountRequest.PhotoCountCallbackListener mGetPhotoCountListener = new DevPhotoCountRequest.PhotoCountCallbackListener() {
        @Override
        public void getPhotoCountSuccess(int photoCount) {
            handleGetPhotoList(photoCount);
        }

        @Override
        public void getPhotoCountFail(String msg) {
            mLancherLayout.hidePhotoCount();
            handleResourceCountError(getString(R.string.str_getphotocount_fail_tips));
        }
    };

    /**
     * Second step; success adds the backup count and publishes the total to the menu.
     */
    private DevPhotoCountRequest.PhotoCountCallbackListener mGetBackupPhotoCountListener = new DevPhotoCountRequest.PhotoCountCallbackListener() {
        @Override
        public void getPhotoCountSuccess(int photoCount) {
            handleGetBackupPhotoList(photoCount);
        }

        @Override
        public void getPhotoCountFail(String msg) {
            mLancherLayout.hidePhotoCount();
            handleResourceCountError(getString(R.string.str_getphotocount_fail_tips));
        }
    };

    /**
     * The menu is only updated once the backup request succeeds. If this first request fails, the
     * backup request is never sent.
     */
    private void handleGetPhotoList(int photoCount) {
        mPhotoCount += photoCount;
        getBackupPhotoCount();
    }

    /**
     * Publishes the running total, which includes the count added in handleGetPhotoList.
     */
    private void handleGetBackupPhotoList(int photoCount) {
        mPhotoCount += photoCount;
        mLancherLayout.setPhotoCount(mPhotoCount);
    }

    /**
     * 获取VersionCode
     */
    public void getRomVersionCode() {
        // 下载宝在上次已获取过版本号就不需要再次获取
        // 没获取到版本号(-1)才继续获取
        if (XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode() < 0) {
            // Only reached while the cached version is negative, so a device answers this at most
            // once per successful fetch.
            String ip = XZBDeviceManager.getInstance().getCurrentDevice().getIP();
            CheckDevUpdateInfoRequest.getObservable(ip)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DevUpdateInfoResponse>() {
                        @Override
                        public void call(DevUpdateInfoResponse response) {
                            // Caches the version on the device object, so goPhotoMenuActivity can
                            // later take its direct branch without a network call.
                            XZBDeviceManager.getInstance().getCurrentDevice().setRomVersonCode(response.getLocalVersionCode());
                        }
                    }, new Action1<Throwable>(){
                        @Override
                        public void call(Throwable throwable) {
                            showToast("获取数据失败，请稍后重试(错误码031)");
                        }

                    });
        }
    }

    private void getVideoList(){
        String url = "http://" + XZBDeviceManager.getInstance().getCurrentDevice().getIP()
                + ":8200/dlna.csp?fname=dlna&opt=getrealvideo&start=" + 0
                + "&count=" + 0
                + "&sortby=0&type=" + 830 + "&sorttype=" + 0 + "&seriesid=-1"
                + "&from=" + 0 + "&userid=" + 123456;
    }

    /**
     * Builds the count request URL from the current device IP and passes it to the presenter with
     * the first-step listener.
     */
    private void getPhotoCount(){
        String url = "http://" + XZBDeviceManager.getInstance().getCurrentDevice().getIP()
                + ":8200/dlna.csp?fname=dlna&opt=get"
                + "&userid=" + 123456
                + "&sortby=" + "time"
                + "&tagid=" + 0
                + "&count=" + 0
                + "&type=" + 821
                + "&start=" + 0
                + "&sorttype=" + "down" //TODO:枚举
                + "&businesstype=" + 803;
        mainPresenter.getPhotoCount(url,mGetPhotoCountListener);
    }

    private void getBackupPhotoCount(){
        // Includes the current device ID as devid, so it requires a current device that has both
        // an IP and an ID.
        String url = "http://" + XZBDeviceManager.getInstance().getCurrentDevice().getIP()
                + ":8200/dlna.csp?fname=dlna&opt=getbackupfiles"
                + "&start=" + 0
                + "&count=" + 0
                + "&devid=" + XZBDeviceManager.getInstance().getCurrentDevice().getID()
                + "&userid=" + 123456;
        mainPresenter.getPhotoCount(url,mGetBackupPhotoCountListener);
    }

    /**
     * Only dismisses the waiting dialog that may still be showing from a ping or a search.
     */
    private void  handleResourceCountError(String string){
        hideWaitingDialog();
    }

    /*
        ---------------- 下面是就自升级相关的代码 -------------
     */
    UpgradePresenter mUpgradePresenter = new UpgradePresenterImpl(this);


    @Override
    public void hasNoUpgrade() {
        // 程序运行时调用一次
        mUpgradeQueried = true;
    }

    /**
     * Forced upgrade dialog: one button exits the whole app and the other starts the upgrade, so
     * the user cannot continue without upgrading.
     */
    @Override
    public void showHasForceUpgrade() {
        // 程序运行时调用一次
        mUpgradeQueried = true;

        mUpgradeDialog =  UpgradeDialog.newAskIfUpgradeForce(MainActivityNew.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeAlbumTVApplication.getInstance().exitApp();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpgradePresenter.gotoUpgrade(MainActivityNew.this);
            }
        });
        mUpgradeDialog.show();
    }

    @Override
    public void showHasNonForceUpgrade(final int softVerCode, String verinfo) {
        mUpgradeQueried = true;
        // Skips versions the user already answered. For example, with 20 stored, an offer of 20 is
        // skipped and an offer of 21 is shown.
        if (AppSettings.getLastDeniedApkVerCode() >= softVerCode) {
            XLLog.d(TAG, "这个版本之前提醒过，不再提醒 ");
            return;
        }

        mUpgradeDialog =  UpgradeDialog.newAskIfUpgradeNonForce(MainActivityNew.this, verinfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不升级
                mUpgradeDialog.dismiss();
                AppSettings.saveLastDeniedApkVerCode(softVerCode);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 升级
                AppSettings.saveLastDeniedApkVerCode(softVerCode);
                mUpgradePresenter.gotoUpgrade(MainActivityNew.this);
            }
        });

        mUpgradeDialog.show();
    }

    @Override
    public void showDownloadFailed(boolean isForce, int complete, int total) {
        // 程序运行时调用

    }

    @Override
    public void dismissUpdateAlertDialog() {
        // 程序运行时调用一次
        if (null != mUpgradeDialog && mUpgradeDialog.isShowing()) {
            mUpgradeDialog.dismiss();
        }
    }

    @Override
    public void showProgressDialog(final String version, final String verInfo) {
        // 程序运行时调用一次

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XLLog.d(TAG, "showProgressDialog, " + version + ": " + verInfo);
                // Replaces mUpgradeDialog, so later progress updates and dismissUpdateAlertDialog
                // act on the progress dialog.
                mUpgradeDialog = UpgradeDialog.newProgress(MainActivityNew.this, version, verInfo);
                mUpgradeDialog.show();
            }
        });
    }

    @Override
    public void setDownloadProess(final int completeBytes, final int totalBytes) {
        // 程序运行时调用

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mUpgradeDialog) {
                    showToast("对话框错误-1");
                } else {
                    // A total of zero shows 0 percent instead of dividing by zero.
                    if (0 == totalBytes) {
                        mUpgradeDialog.setProgress(0);
                    } else {
                        // The 100L makes the multiplication long. For example, 1,500,000,000 of
                        // 2,000,000,000 bytes gives 75, whereas int arithmetic would overflow once
                        // completeBytes passes about 21 million.
                        mUpgradeDialog.setProgress((int) (100L * completeBytes / totalBytes)); // setProgress的参数值范围是[0-100]
                    }
                }
            }
        });


    }

    @Override
    public void showCompleted(boolean isForce) {
        // 程序运行时可能调用多次
        // 不管是否强制， 均会调用到这里
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Installation runs on the UI thread whether or not the upgrade is forced.
                mUpgradePresenter.installApk(MainActivityNew.this);
            }
        });
    }
}
