/*
 * Hosts the TV app's main screen: a four-page ViewPager (video, photo, directory, more) under a
 * title bar of tabs, or a no-device panel with refresh, buy and FAQ buttons. The intent flag from
 * getIntent or startFrom decides which panel appears first. A refresh runs initDeviceFromDB, which
 * pings a stored device or searches the LAN, and success in handlePingDevice or handleGetLanDevice
 * records the device, recomputes the firmware flags and attaches the pager adapter.
 * dispatchKeyEvent routes remote-control keys either to tab navigation, while a tab background
 * image is visible, or to the current page's fragment. onStart also asks an upgrade presenter,
 * which answers through the UpgradeView callbacks with dialogs and download progress.
 */
package com.cyvolio.timealbum.tv.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.cyvolio.timealbum.tv.net.response.DevUpdateInfoResponse;
import com.cyvolio.timealbum.tv.searcher.XLDevHandle;
import com.cyvolio.timealbum.tv.ui.dialog.UpgradeDialog;
import com.cyvolio.timealbum.tv.ui.dirmanager.DirFragment;
import com.cyvolio.timealbum.tv.ui.more.MoreFragment;
import com.cyvolio.timealbum.tv.ui.picture.FailPhotoFragment;
import com.cyvolio.timealbum.tv.ui.picture.disk_photos.DiskImageTabFragment;
import com.cyvolio.timealbum.tv.ui.picture.new_photo_menu.PhotoMenuFragment;
import com.cyvolio.timealbum.tv.ui.upgrade.UpgradePresenter;
import com.cyvolio.timealbum.tv.ui.upgrade.UpgradePresenterImpl;
import com.cyvolio.timealbum.tv.ui.upgrade.UpgradeView;
import com.cyvolio.timealbum.tv.ui.video.VideoFragment;
import com.cyvolio.timealbum.tv.utils.AndroidConfig;
import com.cyvolio.timealbum.tv.utils.AppSettings;
import com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper.MediaFileWrapper;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/***********************************************************************************
 * @description 主界面
 ************************************************************************************/
public class MainTabActivity extends TABaseActivity implements MainView, UpgradeView {

    /**
     * Window in milliseconds for the double-back exit: a second BACK within 2000 ms of the first,
     * while the title bar has focus, finishes all activities.
     */
    private static final long mIntervalBetweenBackKey = 2000;

    /**
     * Page positions in the ViewPager; the same values drive the title tabs, the adapter's switch
     * and the key routing, so they must stay 0..FRAGMENT_COUNT-1 in tab order.
     */
    private static final int VIDEO_FRAGMENT_INDEX = 0;
    private static final int PHOTO_FRAGMENT_INDEX = 1;
    private static final int DIR_FRAGMENT_INDEX = 2;
    private static final int MORE_FRAGMENT_INDEX = 3;
    /**
     * Page count given to the adapter, upper bound checked by setCurrentItem, and, minus one, the
     * offscreen page limit that keeps every page alive.
     */
    private static final int FRAGMENT_COUNT = 4;

    // 老版本本地图片列表界面
    private DiskImageTabFragment mDiskImageTabFragment;
    // 获取不到固件版本号时的Fragment
    private FailPhotoFragment mFailPhotoFragment;
    // 新版本本地图片列表界面
    private PhotoMenuFragment mPhotoMenuFragment;

    /**
     * Built lazily by the adapter listener and kept here so key handling can call the fragments
     * directly; null means the page has not been built yet, and each use checks for that.
     */
    private VideoFragment mVideoFragment;
    private DirFragment mDirFragment;
    private MoreFragment mMoreFragment;

    /**
     * Buttons of the no-device panel; all three share mOnNoDeviceBtnClickListener.
     */
    private Button mBtnRefresh;
    private Button mBtnBuyDevice;
    private Button mBtnQA;
    private RelativeLayout mLayoutHasDevice;
    private RelativeLayout mNoDeviceTips;
    private RelativeLayout mDeviceStatus;

    private TextView mTvDeviceName;
    /**
     * Title tabs and their background images; a visible background image is how isTitleFocused
     * tells that the title bar holds focus.
     */
    private RelativeLayout mVideoLayoutTab;
    private RelativeLayout mPhotoLayoutTab;
    private RelativeLayout mDirLayoutTab;
    private RelativeLayout mMoreLayoutTab;
    private ImageView mImgVideoTabBg;
    private ImageView mImgPhotoTabBg;
    private ImageView mImgDirTabBg;
    private ImageView mImgMoreTabBg;
    private RelativeLayout mTitleBar;

    private ViewPager mViewPager;
    private MainFragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * Index of the selected page, updated only in onPageSelected, so it changes only once the
     * pager reports the new page.
     */
    private int mCurrentIndex = 0;

    /**
     * Time of the last BACK press that showed the exit toast; 0 until the first press.
     */
    private long mFirstBackKeyDownTime;

    /**
     * Whether the firmware version code is known (0 or more); when false the photo page is
     * FailPhotoFragment and its keys are swallowed.
     */
    private boolean isGetRomVersionCode = false;
    /**
     * True when the version code is above 182; this, or a ZQB device, selects PhotoMenuFragment
     * over DiskImageTabFragment.
     */
    private boolean isNewImageRomVersion = false;
    /**
     * Intent extra key written by getIntent and read in onCreate.
     */
    private static final String EXTRA_HAS_DEVICE = "Extra_has_device";
    /**
     * Number of LAN searches finished since the last refresh; compared with
     * SEARCH_DEVICE_RETRYTIMES in onEventMainThread.
     */
    private int mTryTimes = 0;
    /**
     * While false, dispatchKeyEvent hands every key to the default handling, so the no-device
     * buttons work with normal focus.
     */
    private boolean isFindLanDevice = false;//是否找到局域网设备
    private static final int SEARCH_DEVICE_RETRYTIMES = 3;//获取设备重试次数

    //检查升级成功标志 ,true:已经查询过，不再显示升级
    private static volatile boolean mUpgradeQueried = false;

    enum PhotoFragmentType {
        DISK, MENU;
    }

    /**
     * Runs the ping and the LAN search; ping answers come back through
     * mPingDeviceCallbackListener, search results as a SearchedEndEvent on the EventBus.
     */
    private MainPresenter mainPresenter;
    /**
     * Forwards both ping outcomes to handlePingDevice, which either sets up the pages or falls
     * back to a LAN search.
     */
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
     * One listener for the three no-device buttons, told apart by view id.
     */
    private View.OnClickListener mOnNoDeviceBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btn_refreshdevice: // 刷新设备
                    refreshDevice();
                    break;
                case R.id.btn_buydevice: // 购买设备
                    startActivity(new Intent(MainTabActivity.this, ScanQRCodeBuyDeviceActivity.class));
                    break;
                case R.id.btn_qa: // 常见问题
                    QAActivity.showNotFoundXZB(MainTabActivity.this);
                    break;
            }
        }
    };
    /**
     * Holds whichever upgrade dialog was shown last (ask or progress); setDownloadProess and
     * dismissUpdateAlertDialog act on it.
     */
    private UpgradeDialog mUpgradeDialog;
    /**
     * Created during field initialization with this activity as its UpgradeView; its results
     * arrive through the UpgradeView methods below.
     */
    UpgradePresenter mUpgradePresenter = new UpgradePresenterImpl(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the presenter and the adapter must exist before initView, because
        // initView may attach the adapter and call getRomVersionCode when the intent says a device
        // was found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintab);
        mainPresenter = new MainPresenter(this);

        // A missing extra counts as no device, so the no-device panel is shown.
        isFindLanDevice = getIntent().getBooleanExtra(EXTRA_HAS_DEVICE, false);
        // These two flags are computed when the activity is created and again when a refresh finds
        // a device. A version code fetched later by getRomVersionCode() does not change which photo
        // fragment is chosen or how keys are routed. A negative code means the firmware version is
        // unknown, and any value above 182 selects the new photo menu.
        isGetRomVersionCode = XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode() >= 0; // 是否能获取固件版本号
        isNewImageRomVersion = XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode() > 182; // 固件版本号大于182时使用新版图片界面
        // Adapter with FRAGMENT_COUNT pages; the listener below builds each page on demand and
        // caches it in the matching field.
        mFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), FRAGMENT_COUNT, new FragmentPagerAdapterListener() {
            @Override
            public Fragment onGetFragmentItem(int position) {
                switch (position) {
                    case VIDEO_FRAGMENT_INDEX:
                        if (mVideoFragment == null) {
                            mVideoFragment = VideoFragment.newInstance();
                        }
                        return mVideoFragment;
                    case PHOTO_FRAGMENT_INDEX:
                        // Example: code 183 gives PhotoMenuFragment, code 100 gives
                        // DiskImageTabFragment unless the device is a ZQB device, and -1 gives
                        // FailPhotoFragment.
                        if (isGetRomVersionCode) {
                            // The new-or-old choice is also written into MediaFileWrapper before
                            // the photo fragment is built.
                            MediaFileWrapper.setIsNewImageVersion(isNewImageRomVersion);
                            if (isNewImageRomVersion || XZBDeviceManager.getInstance().getCurrentDevice().isZQBDevice()) {
                                if (mPhotoMenuFragment == null) {
                                    mPhotoMenuFragment = PhotoMenuFragment.newInstance();
                                    return mPhotoMenuFragment;
                                }
                            } else {
                                if (mDiskImageTabFragment == null) {
                                    // The old photo list receives the current device's version
                                    // code.
                                    mDiskImageTabFragment = DiskImageTabFragment.newInstance(XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode());
                                    return mDiskImageTabFragment;
                                }
                            }
                        } else {
                            if (mFailPhotoFragment == null) {
                                mFailPhotoFragment = FailPhotoFragment.newInstance();
                                return mFailPhotoFragment;
                            }
                        }
                        // 图片Fragment已创建时，落到目录管理页
                    case DIR_FRAGMENT_INDEX:
                        if (mDirFragment == null) {
                            mDirFragment = DirFragment.newInstance();
                        }
                        return mDirFragment;
                    case MORE_FRAGMENT_INDEX:
                        if (mMoreFragment == null) {
                            mMoreFragment = MoreFragment.newInstance();
                        }
                        return mMoreFragment;
                }
                // Positions outside 0..3 return null.
                return null;
            }
        });
        // initView must run before initListener, which attaches listeners to the views initView
        // looks up.
        initView();
        initListener();

        // Guarded so the activity is never registered twice; onDestroy unregisters with the same
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // 升级只询问一次
        if (!mUpgradeQueried) {
            XLLog.d(TAG, "开始询问升级");
            // mUpgradeQueried is static, so once any upgrade callback has answered, later onStart
            // calls and new instances of this activity skip the check for the rest of the process.
            mUpgradePresenter.checkUpgrade();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here so search results stop reaching a destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 判断是否是TiltBar焦点
     */
    public boolean isTitleFocused() {
        // Only focusedTabBtn makes a background visible and resetTabBtn hides all four, so the
        // images double as the title bar's focus state; changeCurrentFragmentTitleToWhite only
        // recolors text and leaves this false.
        if (mImgVideoTabBg.getVisibility() == View.VISIBLE || mImgPhotoTabBg.getVisibility() == View.VISIBLE
                || mImgDirTabBg.getVisibility() == View.VISIBLE || mImgMoreTabBg.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    /**
     * 设置当前选中的Fragment
     */
    public void setCurrentItem(int index) {
        // Indexes outside 0..3 are ignored.
        if (index >= 0 && index < FRAGMENT_COUNT) {
            mViewPager.setCurrentItem(index);
        }
    }

    public int getCurrentItemIndex() {
        return mCurrentIndex;
    }


    /**
     * TitleBar焦点在哪个图标
     */
    public void titleBarFocused() {
        // Highlights the tab of the current page, giving the title bar its focus state back.
        switch (mCurrentIndex) {
            case VIDEO_FRAGMENT_INDEX:
                focusedTabBtn(mVideoLayoutTab);
                break;
            case PHOTO_FRAGMENT_INDEX:
                focusedTabBtn(mPhotoLayoutTab);
                break;
            case DIR_FRAGMENT_INDEX:
                focusedTabBtn(mDirLayoutTab);
                break;
            case MORE_FRAGMENT_INDEX:
                focusedTabBtn(mMoreLayoutTab);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Key handling below is active only after a device is found; until then every key goes to
        // super.
        if (isFindLanDevice) {

            // Only ACTION_DOWN is intercepted; ACTION_UP and other actions fall through to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                //TitleBar获取焦点
                if (isTitleFocused()) {

                    int keyCode = event.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        long lCurrentTime = System.currentTimeMillis();
                        // The gap must be positive and under 2000 ms: presses at 10000 and 11500
                        // exit the app, presses at 10000 and 12500 show the toast again and
                        // restart the window.
                        if (lCurrentTime - mFirstBackKeyDownTime < mIntervalBetweenBackKey && lCurrentTime - mFirstBackKeyDownTime > 0) {
                            TimeAlbumTVApplication.getInstance().finishAllActivity();
                        } else {
                            mFirstBackKeyDownTime = lCurrentTime;
                            showToast(R.string.str_pressback_exitapp);
                        }
                        // BACK is consumed in both cases, so while the title bar is focused it
                        // never simply finishes this activity.
                        return true;
                    }

                    // Center, Up and Enter do nothing on the title bar and are consumed.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                            keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                            keyCode == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }

                    //右方向键
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Right asks the pager for the next page; the tab highlight and
                        // mCurrentIndex follow later in onPageSelected.
                        if (mCurrentIndex < FRAGMENT_COUNT) {
                            mViewPager.setCurrentItem(mCurrentIndex + 1);
                        }
                        return true;
                    }
                    //左方向键
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // On the first page Left is consumed with no change.
                        if (mCurrentIndex > 0) {
                            mViewPager.setCurrentItem(mCurrentIndex - 1);
                        }
                        return true;
                    }

                    //向下方向键
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Down moves focus into the current page, but only when that page reports
                        // loaded data; then the tab background is hidden, so the title bar no
                        // longer counts as focused, and the page's title stays white to mark the
                        // current page.
                        switch (mCurrentIndex) {
                            //视频
                            case VIDEO_FRAGMENT_INDEX: {
                                if (mVideoFragment != null && mVideoFragment.isGetVideoData()) {
                                    mVideoFragment.setVideoListFocused();
                                    resetTabBtn();
                                    changeCurrentFragmentTitleToWhite(mCurrentIndex);
                                }
                                break;
                            }

                            //图片
                            case PHOTO_FRAGMENT_INDEX: {

                                // For the photo page the down key itself is forwarded to the
                                // chosen photo fragment; when that fragment has no data the break
                                // leaves the title bar as it was, and without a version code
                                // nothing happens.
                                if (isGetRomVersionCode) {
                                    if (isNewImageRomVersion || XZBDeviceManager.getInstance().getCurrentDevice().isZQBDevice()) {
                                        if (mPhotoMenuFragment != null) {
                                            if (mPhotoMenuFragment.isGetPhotoData()) {
                                                mPhotoMenuFragment.dispatchKeyEvent(event);
                                            } else {
                                                break;
                                            }
                                        }
                                    } else {
                                        if (mDiskImageTabFragment != null) {
                                            if (mDiskImageTabFragment.isGetPhotoData()) {
                                                mDiskImageTabFragment.dispatchKeyEvent(event);
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                    resetTabBtn();
                                    changeCurrentFragmentTitleToWhite(mCurrentIndex);
                                }
                                break;
                            }

                            //目录管理
                            case DIR_FRAGMENT_INDEX: {
                                if (mDirFragment != null && mDirFragment.isGetPartitionData()) {
                                    mDirFragment.setPartitionListFocused();
                                    resetTabBtn();
                                    changeCurrentFragmentTitleToWhite(mCurrentIndex);
                                }
                                break;
                            }

                            //更多
                            case MORE_FRAGMENT_INDEX: {
                                // For the More page the fragment's own result is returned instead
                                // of the fixed true.
                                if (mMoreFragment != null) {
                                    resetTabBtn();
                                    changeCurrentFragmentTitleToWhite(mCurrentIndex);
                                    return mMoreFragment.dispatchKeyEvent(event);
                                }

                            }
                        }
                        // Down is consumed even when no page took focus.
                        return true;
                    }
                } else {
                    // Focus is inside a page, so the key goes to that page's fragment and its
                    // result decides whether the event is consumed; a null fragment falls back to
                    // super.
                    switch (mCurrentIndex) {
                        //视频
                        case VIDEO_FRAGMENT_INDEX: {
                            if (mVideoFragment != null) {
                                return mVideoFragment.dispatchKeyEvent(event);
                            }
                            break;
                        }

                        case PHOTO_FRAGMENT_INDEX: {
                            if (isGetRomVersionCode) {
                                if (isNewImageRomVersion || XZBDeviceManager.getInstance().getCurrentDevice().isZQBDevice()) {
                                    if (mPhotoMenuFragment != null) {
                                        return mPhotoMenuFragment.dispatchKeyEvent(event);
                                    }
                                } else {
                                    if (mDiskImageTabFragment != null) {
                                        return mDiskImageTabFragment.dispatchKeyEvent(event);
                                    }
                                }
                            } else {
                                // Without a version code the failure page gets no keys; they are
                                // consumed here.
                                return true;
                            }
                            break;
                        }

                        case DIR_FRAGMENT_INDEX: {
                            if (mDirFragment != null) {
                                return mDirFragment.dispatchKeyEvent(event);
                            }
                            break;
                        }

                        case MORE_FRAGMENT_INDEX: {
                            if (mMoreFragment != null) {
                                return mMoreFragment.dispatchKeyEvent(event);
                            }
                            break;
                        }
                    }
                }
            }

        }
        // Keys not consumed above, and all keys before a device is found, go to the normal
        // Activity dispatch.
        return super.dispatchKeyEvent(event);
    }

    /**
     * greenrobot EventBus delivers this on the main thread because of the method name. Each
     * finished search counts as one attempt, and an empty result searches again until
     * SEARCH_DEVICE_RETRYTIMES (3) attempts are used up. mTryTimes is reset on each refresh,
     * so every refresh gets its own attempts.
     */
    public void onEventMainThread(SearchedEndEvent event) {


        XLLog.e(TAG, "searchDevice end");

        if (event != null) {

            // Counted before the list is checked, so with three attempts the first two empty
            // results search again and the third shows the no-device panel with a toast.
            mTryTimes++;

            List<XLDevHandle> list = event.getSearchedDevices();

            if (list == null || list.size() == 0) {
                if (mTryTimes < SEARCH_DEVICE_RETRYTIMES) {
                    findLanDevice();
                } else {
                    hideWaitingDialog();
                    showNoResultView();
                    showToast("获取设备失败");
                }
                return;
            }

            // Only the first device in the list is used, and only terminal values 1 and 2 are
            // acted on, both the same way; for any other value nothing further happens here.
            if (list.get(0).getTerminal() == 1) {
                hideWaitingDialog();
                hideNoResultView();
                handleGetLanDevice(list.get(0));
            } else if (list.get(0).getTerminal() == 2) {
                hideWaitingDialog();
                hideNoResultView();
                handleGetLanDevice(list.get(0));
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts this activity with the hasDevice flag that decides whether the pager or the no-device
     * panel appears first.
     */
    public static void startFrom(Activity context, boolean hasDevice) {
        Intent intent = getIntent(context, hasDevice);
        context.startActivity(intent);
    }

    /**
     * Builds the intent; the flag travels under EXTRA_HAS_DEVICE and defaults to false when
     * absent.
     */
    public static Intent getIntent(Activity context, boolean hasDevice) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra(EXTRA_HAS_DEVICE, hasDevice);

        return intent;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mLayoutHasDevice = (RelativeLayout) findViewById(R.id.layout_device);
        mDeviceStatus = (RelativeLayout) findViewById(R.id.rl_device_status);
        mTvDeviceName = (TextView) findViewById(R.id.tv_devicename);
        mVideoLayoutTab = (RelativeLayout) findViewById(R.id.rl_title_video);
        mPhotoLayoutTab = (RelativeLayout) findViewById(R.id.rl_title_photo);
        mDirLayoutTab = (RelativeLayout) findViewById(R.id.rl_title_dir);
        mMoreLayoutTab = (RelativeLayout) findViewById(R.id.rl_title_more);
        mImgVideoTabBg = (ImageView) findViewById(R.id.img_video_title_bg);
        mImgPhotoTabBg = (ImageView) findViewById(R.id.img_photo_title_bg);
        mImgDirTabBg = (ImageView) findViewById(R.id.img_dir_title_bg);
        mImgMoreTabBg = (ImageView) findViewById(R.id.img_more_title_bg);
        mTitleBar = (RelativeLayout) findViewById(R.id.maintab_titlebar);
        // Explicit left/right links chain the four tabs in page order; the outer side of the first
        // and last tab is left to default focus search.
        mVideoLayoutTab.setNextFocusRightId(R.id.rl_title_photo);
        mPhotoLayoutTab.setNextFocusRightId(R.id.rl_title_dir);
        mDirLayoutTab.setNextFocusRightId(R.id.rl_title_more);
        mPhotoLayoutTab.setNextFocusLeftId(R.id.rl_title_video);
        mDirLayoutTab.setNextFocusLeftId(R.id.rl_title_photo);
        mMoreLayoutTab.setNextFocusLeftId(R.id.rl_title_dir);

        mViewPager = (ViewPager) findViewById(R.id.viewpager_maintab);
        // A limit of 3 with 4 pages keeps every page alive, so the cached fragment fields stay
        // usable while another page is shown.
        mViewPager.setOffscreenPageLimit(FRAGMENT_COUNT - 1);
        // Up from the pager goes to the video tab.
        mViewPager.setNextFocusUpId(R.id.rl_title_video);// 设置上方向键的ID


        mNoDeviceTips = (RelativeLayout) findViewById(R.id.layout_nodevice);
        mBtnRefresh = (Button) findViewById(R.id.btn_refreshdevice);
        mBtnBuyDevice = (Button) findViewById(R.id.btn_buydevice);
        mBtnQA = (Button) findViewById(R.id.btn_qa);


        // With a device: show the pager panel, mark video as the current page, attach the adapter,
        // fetch the version code if needed and focus the title bar; handleGetLanDevice and
        // handlePingDevice repeat this sequence.
        if (isFindLanDevice) {
            hideNoResultView();
            resetTabBtn();
            changeCurrentFragmentTitleToWhite(VIDEO_FRAGMENT_INDEX);
            mViewPager.setAdapter(mFragmentPagerAdapter);
            getRomVersionCode();
            mTitleBar.requestFocus();
        } else {
            // Without a device the panel is shown and focus goes to the refresh button.
            showNoResultView();
        }

        if (isFindLanDevice)
            mTvDeviceName.setText(XZBDeviceManager.getInstance().getCurrentDevice().getName() + "(在线)");

    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // All tabs are cleared first so only the selected tab keeps a visible background,
                // which makes isTitleFocused true again even when the page changed by swipe.
                resetTabBtn();
                switch (position) {

                    case VIDEO_FRAGMENT_INDEX:
                        focusedTabBtn(mVideoLayoutTab);
                        break;
                    case PHOTO_FRAGMENT_INDEX:
                        focusedTabBtn(mPhotoLayoutTab);
                        break;
                    case DIR_FRAGMENT_INDEX:
                        focusedTabBtn(mDirLayoutTab);
                        break;
                    case MORE_FRAGMENT_INDEX:
                        focusedTabBtn(mMoreLayoutTab);
                        break;
                }
                // The only place mCurrentIndex changes, after the highlight is drawn.
                mCurrentIndex = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mBtnRefresh.setOnClickListener(mOnNoDeviceBtnClickListener);
        mBtnBuyDevice.setOnClickListener(mOnNoDeviceBtnClickListener);
        mBtnQA.setOnClickListener(mOnNoDeviceBtnClickListener);
    }

    /**
     * 更改当前Fragment对应的TitleBar文字为白色，（用于显示当前Fragment，和焦点分开）
     */
    private void changeCurrentFragmentTitleToWhite(int currentIndex) {
        // Recolors the text only and leaves the background hidden, marking the current page while
        // focus is inside it.
        switch (currentIndex) {
            case VIDEO_FRAGMENT_INDEX:
                TextView videoFragmentTitle = (TextView) mVideoLayoutTab.findViewById(R.id.tv_title_video);
                videoFragmentTitle.setTextColor(Color.WHITE);
                break;
            case PHOTO_FRAGMENT_INDEX:
                TextView photoFragmentTitle = (TextView) mPhotoLayoutTab.findViewById(R.id.tv_title_photo);
                photoFragmentTitle.setTextColor(Color.WHITE);
                break;
            case DIR_FRAGMENT_INDEX:
                TextView dirFragmentTitle = (TextView) mDirLayoutTab.findViewById(R.id.tv_title_dir);
                dirFragmentTitle.setTextColor(Color.WHITE);
                break;
            case MORE_FRAGMENT_INDEX:
                TextView moreFragmentTitle = (TextView) mMoreLayoutTab.findViewById(R.id.tv_title_more);
                moreFragmentTitle.setTextColor(Color.WHITE);
                break;
        }
    }


    /**
     * 重置标题
     */
    private void resetTabBtn() {
        // Hides every background and restores the default title color; callers then mark one tab
        // with focusedTabBtn or changeCurrentFragmentTitleToWhite.
        mVideoLayoutTab.findViewById(R.id.img_video_title_bg).setVisibility(View.INVISIBLE);
        TextView videoTitle = (TextView) mVideoLayoutTab.findViewById(R.id.tv_title_video);
        videoTitle.setTextColor(getResources().getColor(R.color.main_title_bar_titlecolor));


        mPhotoLayoutTab.findViewById(R.id.img_photo_title_bg).setVisibility(View.INVISIBLE);
        TextView photoTitle = (TextView) mPhotoLayoutTab.findViewById(R.id.tv_title_photo);
        photoTitle.setTextColor(getResources().getColor(R.color.main_title_bar_titlecolor));


        mDirLayoutTab.findViewById(R.id.img_dir_title_bg).setVisibility(View.INVISIBLE);
        TextView dirTitle = (TextView) mDirLayoutTab.findViewById(R.id.tv_title_dir);
        dirTitle.setTextColor(getResources().getColor(R.color.main_title_bar_titlecolor));


        mMoreLayoutTab.findViewById(R.id.img_more_title_bg).setVisibility(View.INVISIBLE);
        TextView moreTitle = (TextView) mMoreLayoutTab.findViewById(R.id.tv_title_more);
        moreTitle.setTextColor(getResources().getColor(R.color.main_title_bar_titlecolor));
    }


    /**
     * 选中某个标题
     */
    private void focusedTabBtn(View tabBtnBg) {
        // The tab is recognized by its layout id; null or any other view is ignored.
        if (tabBtnBg != null) {
            switch (tabBtnBg.getId()) {
                case R.id.rl_title_video:
                    TextView videoTitle = (TextView) tabBtnBg.findViewById(R.id.tv_title_video);
                    videoTitle.setTextColor(Color.WHITE);
                    tabBtnBg.findViewById(R.id.img_video_title_bg).setVisibility(View.VISIBLE);
                    break;
                case R.id.rl_title_photo:
                    TextView photoTitle = (TextView) tabBtnBg.findViewById(R.id.tv_title_photo);
                    photoTitle.setTextColor(Color.WHITE);
                    tabBtnBg.findViewById(R.id.img_photo_title_bg).setVisibility(View.VISIBLE);
                    break;
                case R.id.rl_title_dir:
                    TextView dirTitle = (TextView) tabBtnBg.findViewById(R.id.tv_title_dir);
                    dirTitle.setTextColor(Color.WHITE);
                    tabBtnBg.findViewById(R.id.img_dir_title_bg).setVisibility(View.VISIBLE);
                    break;
                case R.id.rl_title_more:
                    TextView moreTitle = (TextView) tabBtnBg.findViewById(R.id.tv_title_more);
                    moreTitle.setTextColor(Color.WHITE);
                    tabBtnBg.findViewById(R.id.img_more_title_bg).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }


    /**
     * 显示没有找到硬件界面
     */
    private void showNoResultView() {
        // Swaps the panels and puts focus on the refresh button so the remote can act at once.
        mLayoutHasDevice.setVisibility(View.GONE);
        mNoDeviceTips.setVisibility(View.VISIBLE);
        mBtnRefresh.requestFocus();
    }

    /**
     * 隐藏没有找到硬件界面
     */
    private void hideNoResultView() {
        mNoDeviceTips.setVisibility(View.GONE);
        mLayoutHasDevice.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新硬件消息
     */
    private void refreshDevice() {
        // Each refresh starts a fresh set of three search attempts.
        mTryTimes = 0;
        initDeviceFromDB();
    }


    /**
     * 从数据库里获取设备信息
     */
    private void initDeviceFromDB() {
        // The current device is cleared before the lookup; if the database has no entry it stays
        // null while the LAN search runs.
        XZBDeviceManager.getInstance().setCurrentDevice(null);
        List<XLDevHandle> list = DBManager.getInstance().queryAllDeviceInfo();
        if (list != null && list.size() > 0) {
            // Only the first stored device is tried; the connecting text shows until the ping
            // answers.
            XZBDeviceManager.getInstance().setCurrentDevice(list.get(0));
            mTvDeviceName.setText(XZBDeviceManager.getInstance().getCurrentDevice().getName() + "(连接中……)");
            pingDevice();
        } else {
            findLanDevice();
        }
    }

    /**
     * ping设备
     */
    private void pingDevice() {
        // The dialog is closed by handlePingDevice on success, or followed by the one
        // findLanDevice shows on failure.
        showWaitingDialog(getString(R.string.str_getdevice), false);
        mainPresenter.pingDevice(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), mPingDeviceCallbackListener);
    }

    /**
     * 查找局域网设备
     */
    private void findLanDevice() {
        // The dialog stays until onEventMainThread gets a usable result or the attempts run out.
        showWaitingDialog(getString(R.string.str_getdevice), false);
        mTvDeviceName.setText(getString(R.string.str_getdevice));
        //搜索设备
        mainPresenter.findLanDevice();
        XLLog.e(TAG, "findLanDevice");
    }

    /**
     * Stores the found device as current and in the database, then runs the same set-up as a
     * successful ping.
     */
    private void handleGetLanDevice(XLDevHandle xlDevice) {
        isFindLanDevice = true;
        XZBDeviceManager.getInstance().setCurrentDevice(xlDevice);
        String deviceID = XZBDeviceManager.getInstance().getCurrentDevice().getID();
        String deviceIP = XZBDeviceManager.getInstance().getCurrentDevice().getIP();
        int romVersionCode = XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode();
        int component = XZBDeviceManager.getInstance().getCurrentDevice().getComponent();
        int terminal = XZBDeviceManager.getInstance().getCurrentDevice().getTerminal();
        int httpPort = XZBDeviceManager.getInstance().getCurrentDevice().getHttpPort();
        int mpsPort = XZBDeviceManager.getInstance().getCurrentDevice().getMpsPort();
        int xctlPort = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();

        String devName = null;
        // Example: an ID of "aa-bb-cc" gives "下载宝cc", while terminal 2 always gets "下载宝Lite"
        // whatever the ID.
        if (terminal == 2) {
            devName = "下载宝Lite";
        } else {
            devName = "下载宝" + deviceID.split("-")[2];
        }

        XZBDeviceManager.getInstance().getCurrentDevice().setName(devName);
        // Saved so the next refresh can ping this device directly through initDeviceFromDB.
        DBManager.getInstance().insertDeviceInfo(deviceID, deviceIP, devName, romVersionCode, component, terminal, httpPort, mpsPort, xctlPort);
        mTvDeviceName.setText(devName + getString(R.string.str_online));
        // The flags are recomputed before the adapter is attached, so the photo page is chosen
        // from this device's version code.
        isGetRomVersionCode = romVersionCode >= 0;
        isNewImageRomVersion = romVersionCode > 182;
        resetTabBtn();
        changeCurrentFragmentTitleToWhite(VIDEO_FRAGMENT_INDEX);
        mViewPager.setAdapter(mFragmentPagerAdapter);
        getRomVersionCode();
        mTitleBar.requestFocus();
    }

    /**
     * 处理ping设备结果
     */
    private void handlePingDevice(boolean pingResult) {
        // Success: the same set-up as handleGetLanDevice, using the name already stored with the
        // device.
        if (pingResult) {
            hideWaitingDialog();
            hideNoResultView();
            mTvDeviceName.setText(XZBDeviceManager.getInstance().getCurrentDevice().getName() + getString(R.string.str_online));
            isFindLanDevice = true;
            int romVersionCode = XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode();
            isGetRomVersionCode = romVersionCode >= 0;
            isNewImageRomVersion = romVersionCode > 182;
            resetTabBtn();
            changeCurrentFragmentTitleToWhite(VIDEO_FRAGMENT_INDEX);
            mViewPager.setAdapter(mFragmentPagerAdapter);
            getRomVersionCode();
            mTitleBar.requestFocus();
        } else {
            // Failure: every stored device is removed, so later refreshes go straight to a LAN
            // search, and a search starts now.
            DBManager.getInstance().deleteAllDevice();
            XZBDeviceManager.getInstance().setCurrentDevice(null);
            findLanDevice();
        }
    }

    /**
     * 获取设备版本号
     */
    public void getRomVersionCode() {
        // A positive stored code skips the request, so 0 or a negative code triggers it; the
        // request runs on the io scheduler, the answer is applied on the main thread, and an error
        // only shows a toast.
        if (XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode() > 0) {
            return;
        }
        String deviceIp = XZBDeviceManager.getInstance().getCurrentDevice().getIP();
        CheckDevUpdateInfoRequest.getObservable(deviceIp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DevUpdateInfoResponse>() {
                    @Override
                    public void call(DevUpdateInfoResponse devUpdateInfoResponse) {
                        XZBDeviceManager.getInstance().getCurrentDevice().setRomVersonCode(devUpdateInfoResponse.getLocalVersionCode());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showToast("获取数据失败，请稍后重试(错误码031)");
                    }
                });
    }

    @Override
    public void hasNoUpgrade() {
        // Even a "no upgrade" answer sets the flag, so the check is not repeated.
        mUpgradeQueried = true;
    }

    /**
     * 有强制升级，让用户确认要不要升级
     */
    @Override
    public void showHasForceUpgrade() {

        // The dialog gets two listeners: the first exits the whole app, the second starts the
        // upgrade through the presenter.
        mUpgradeQueried = true;
        mUpgradeDialog = UpgradeDialog.newAskIfUpgradeForce(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeAlbumTVApplication.getInstance().exitApp();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpgradePresenter.gotoUpgrade(MainTabActivity.this);
            }
        });

        mUpgradeDialog.show();

    }

    @Override
    public void showHasNonForceUpgrade(final int softVerCode, String verinfo) {
        mUpgradeQueried = true;
        // Example: installed 20 and server 20 shows nothing; installed 20, server 21 and last
        // denied 21 shows nothing; last denied 19 shows the prompt.
        if (AndroidConfig.getVersionCode() >= softVerCode) {//Ignore
            XLLog.d(TAG, "当前已安装版本大于或等于服务器版本，不提示升级");
        } else {
            if (AppSettings.getLastDeniedApkVerCode() >= softVerCode) {
                //这个版本之前提醒过，不再提醒
                XLLog.d(TAG, "这个版本之前提醒过，不再提醒 ");
            } else {
                mUpgradeDialog = UpgradeDialog.newAskIfUpgradeNonForce(this, verinfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUpgradeDialog.dismiss();
                        // Declining stores this server version, so the same version is not offered
                        // again but a higher one is.
                        AppSettings.saveLastDeniedApkVerCode(softVerCode);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mUpgradePresenter.gotoUpgrade(MainTabActivity.this);
                    }
                });
                mUpgradeDialog.show();
            }
        }
    }

    @Override
    public void dismissUpdateAlertDialog() {
        // Only a dialog that is currently showing is dismissed.
        if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
            mUpgradeDialog.dismiss();
        }
    }

    @Override
    public void showProgressDialog(final String version, final String verInfo) {

        // Posted with runOnUiThread so the dialog is built on the UI thread whichever thread calls
        // this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XLLog.d(TAG, "showProgressDialog, " + version + ": " + verInfo);

                mUpgradeDialog = UpgradeDialog.newProgress(MainTabActivity.this, version, verInfo);
                mUpgradeDialog.show();
            }
        });
    }

    @Override
    public void setDownloadProess(final int completeBytes, final int totalBytes) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Progress that arrives before any dialog exists only shows a toast.
                if (mUpgradeDialog == null) {
                    showToast("对话框错误-1");
                } else {
                    if (totalBytes == 0) {
                        mUpgradeDialog.setProgress(0);
                    } else {
                        // 100L makes the multiply long: 30,000,000 of 60,000,000 bytes gives
                        // 3,000,000,000, which fits a long but not an int, and the result is 50; a
                        // zero total shows 0 instead of dividing by zero.
                        mUpgradeDialog.setProgress((int) (completeBytes * 100L / totalBytes));
                    }
                }
            }
        });
    }

    @Override
    public void showCompleted(final boolean isForce) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Installation starts the same way whether or not the upgrade was forced.
                mUpgradePresenter.installApk(MainTabActivity.this);
            }
        });
    }

    @Override
    public void showDownloadFailed(boolean isForce, int complete, int total) {

    }


    /**
     * Pager adapter whose pages come from a FragmentPagerAdapterListener; without a listener it
     * reports zero pages and returns null items.
     */
    public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
        private int mCount = 0;
        private FragmentManager mFm;
        private FragmentPagerAdapterListener mFragmentPagerAdapterListener;

        /**
         * Convenience constructor with count 0 and no listener, so a pager using it shows no
         * pages.
         */
        public MainFragmentPagerAdapter(FragmentManager fm) {
            this(fm, 0, null);
        }

        public MainFragmentPagerAdapter(FragmentManager fm, int nCount, FragmentPagerAdapterListener fpl) {
            super(fm);
            mFm = fm;
            mCount = nCount;
            mFragmentPagerAdapterListener = fpl;
        }

        @Override
        public Fragment getItem(int i) {
            return (mFragmentPagerAdapterListener != null) ? mFragmentPagerAdapterListener.onGetFragmentItem(i) : null;
        }

        @Override
        public int getCount() {
            return (mFragmentPagerAdapterListener == null) ? 0 : mCount;
        }
    }


    /**
     * Supplies the fragment for a page position; MainFragmentPagerAdapter calls it from getItem.
     */
    public interface FragmentPagerAdapterListener {
        Fragment onGetFragmentItem(int i);
    }
}
