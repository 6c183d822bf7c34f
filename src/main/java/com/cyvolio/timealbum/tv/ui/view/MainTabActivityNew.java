/*
 * Runs the TV home screen: a four-page ViewPager of video, photo, directory and more fragments
 * under a focusable tab title bar, or, when no device is known, a panel with refresh, buy and help
 * buttons. The starting state comes from the has-device extra. Otherwise the refresh button leads
 * through initDeviceFromDB, which pings the first stored device or falls back to a LAN search
 * whose result arrives as a SearchedEndEvent over EventBus. Each successful path attaches the
 * pager adapter once and calls getRomVersionCode. Tab focus and page selection keep mCurrentIndex
 * and the highlighted tab background in step.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.app.Activity;
import android.content.Intent;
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
import com.cyvolio.timealbum.tv.ui.MainPresenter;
import com.cyvolio.timealbum.tv.ui.MainView;
import com.cyvolio.timealbum.tv.ui.QAActivity;
import com.cyvolio.timealbum.tv.ui.ScanQRCodeBuyDeviceActivity;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.dirmanager.DirFragment;
import com.cyvolio.timealbum.tv.ui.more.MoreFragment;
import com.cyvolio.timealbum.tv.ui.picture.new_photo_menu.PhotoMenuFragment;
import com.cyvolio.timealbum.tv.ui.video.VideoFragment;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Passes itself as the MainView to MainPresenter and calls it for pings and LAN searches; ping
 * results come back through mPingDeviceCallbackListener and search results through
 * onEventMainThread.
 */
public class MainTabActivityNew extends TABaseActivity implements MainView {

    /**
     * Page indexes must match the adapter switch, the onPageSelected switch and the page numbers
     * used in onFocusChangeListener.
     */
    private static final int DIR_FRAGMENT_INDEX = 2;

    /**
     * Number of pager pages; it also sets the offscreen page limit to 3, so all four fragments
     * stay attached.
     */
    private static final int FRAGMENT_COUNT = 4;
    private static final int MORE_FRAGMENT_INDEX = 3;
    private static final int PHOTO_FRAGMENT_INDEX = 1;
    /**
     * Searches allowed per refresh: with 3, the first and second empty results start another
     * search and the third shows the no-device panel.
     */
    private static final int SEARCH_DEVICE_RETRYTIMES = 3;
    private static final int VIDEO_FRAGMENT_INDEX = 0;

    /**
     * 再按一次退出
     */
    private static final long mIntervalBetweenBackKey = 2 * 1000;
    private Button mBtnBuyDevice;
    private Button mBtnDir;
    private Button mBtnMore;
    private Button mBtnPhoto;
    private Button mBtnQA;
    private Button mBtnRefresh;
    /**
     * ----------------------------------titlebar----------------------------
     */
    private Button mBtnVideo;
    private RelativeLayout mDeviceStatus;
    /**
     * 当前所在fragment的下标
     */
    private int mCurrentIndex = 0;
    private RelativeLayout mDirLayoutTab;
    private DirFragment mDirFragment;
    private ImageView mImgDirTabBg;
    private ImageView mImgMoreTabBg;
    private ImageView mImgPhotoTabBg;
    private ImageView mImgVideoTabBg;
    /**
     * 局域网是否有设备
     */
    private boolean isFindLanDevice = false;
    private RelativeLayout mLayoutHasDevice;
    private MainFragmentPagerAdapter mFragmentPagerAdapter = null;
    private RelativeLayout mMoreLayoutTab;
    private MoreFragment mMoreFragment;
    private RelativeLayout mNoDeviceTips;

    private RelativeLayout mPhotoLayoutTab;
    private PhotoMenuFragment mPhotoMenuFragment;
    private RelativeLayout mVideoLayoutTab;
    private VideoFragment mVideoFragment;
    private ViewPager mViewPager;
    private RelativeLayout mTitleBar;
    private MainPresenter mainPresenter;
    private TextView mTvDeviceName;
    /**
     * 第一次注册KeyBack键的时间
     */
    private long mFirstBackKeyDownTime;
    /**
     * 尝试发现局域网次数
     */
    private int mTryTimes = 0;

    /**
     * Intent key read once in onCreate; true skips the no-device panel and shows the pages at
     * once.
     */
    private static final String EXTRA_HAS_DEVICE = "Extra_has_device";

    /**
     * Sends both ping outcomes to handlePingDevice, which either shows the pages or drops the
     * stored device and searches the LAN.
     */
    private DevPingRequest.PingDeviceCallbackListener mPingDeviceCallbackListener = new DevPingRequest
            .PingDeviceCallbackListener() {
        @Override
        public void pingDeviceSuccess() {
            handlePingDevice(true);
        }

        @Override
        public void pingDeviceFail() {
            handlePingDevice(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintab_test);

        // Created first because pingDevice and findLanDevice both go through it.
        mainPresenter = new MainPresenter(this);

        isFindLanDevice = (getIntent().getBooleanExtra(EXTRA_HAS_DEVICE, false));
        // The count is FRAGMENT_COUNT. Each fragment is created once
        // and cached, so repeated getItem calls return the same instance. Any other position
        // yields null.
        mFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), FRAGMENT_COUNT, new
                FragmentPagerAdapterListener() {
                    @Override
                    public Fragment onGetFragmentItem(int position) {
                        TABaseFragment tafragment = null;

                        switch (position) {
                            case VIDEO_FRAGMENT_INDEX:

                                if (null == mVideoFragment) {
                                    mVideoFragment = VideoFragment.newInstance();
                                }
                                tafragment = mVideoFragment;
                                break;
                            case PHOTO_FRAGMENT_INDEX:

                                if (null == mPhotoMenuFragment) {
                                    mPhotoMenuFragment = PhotoMenuFragment.newInstance();
                                }
                                tafragment = mPhotoMenuFragment;
                                break;
                            case DIR_FRAGMENT_INDEX:
                                if (null == mDirFragment) {
                                    mDirFragment = DirFragment.newInstance();
                                }
                                tafragment = mDirFragment;
                                break;
                            case MORE_FRAGMENT_INDEX:
                                if (null == mMoreFragment) {
                                    mMoreFragment = MoreFragment.newInstance();
                                }
                                tafragment = mMoreFragment;
                                break;

                            default:
                                break;
                        }
                        return tafragment;
                    }
                });

        // The adapter has to exist before initView, which attaches it right away when a device is
        // already known; listeners come after the views they target are found.
        initView();
        initListener();

        // The guard avoids a second registration; registering is what lets onEventMainThread
        // receive SearchedEndEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration from onCreate so search results stop reaching a destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onBackPressed() {
        /**
         * 再按一次退出
         */
        long currentPressTime = System.currentTimeMillis();
        // Exits only when this press comes less than 2000 ms after the recorded one. Presses at
        // 10000 and 11500 ms differ by 1500, so all activities finish. Presses at 10000 and 12500
        // differ by 2500, so the time is recorded again and the toast repeats. The first press
        // compares against 0 and so only records. The positive check rejects a zero or negative
        // gap.
        if (currentPressTime - mFirstBackKeyDownTime < mIntervalBetweenBackKey && currentPressTime - mFirstBackKeyDownTime > 0) {
            TimeAlbumTVApplication.getInstance().finishAllActivity();
        } else {
            mFirstBackKeyDownTime = currentPressTime;
            showToast(R.string.str_pressback_exitapp);
        }
    }

    /**
     * Reports whether any of the four tab backgrounds is shown, since a visible background is how
     * this activity marks the selected tab.
     */
    private boolean isTitleFocused() {

        if (mImgVideoTabBg.getVisibility() == View.VISIBLE || mImgPhotoTabBg.getVisibility() == View.VISIBLE
                || mImgDirTabBg.getVisibility() == View.VISIBLE || mImgMoreTabBg.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * EventBus calls this on the main thread because of its method name. Each non-null event
     * counts toward mTryTimes. A non-empty list ends the search; a null or empty list either
     * starts another search or, at the retry limit, shows the no-device panel.
     */
    public void onEventMainThread(SearchedEndEvent event) {

        XLLog.e(TAG, "searchDevice end");
        if (null != event) {
            mTryTimes++;
            List<XLDevHandle> deviceList = event.getSearchedDevices();
            if (null != deviceList && deviceList.size() != 0) {
                hideWaitingDialog();
                hideNoResultView();
                // When several devices answer, only the first is used.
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When hasDevice is true, XZBDeviceManager must already hold a current device, because
     * initView reads its name.
     */
    public static void startFrom(Activity context, boolean hasDevice) {
        Intent intent = getIntent(context, hasDevice);
        context.startActivity(intent);
    }

    public static Intent getIntent(Activity context, boolean hasDevice) {
        Intent intent = new Intent(context, MainTabActivityNew.class);
        intent.putExtra(EXTRA_HAS_DEVICE, hasDevice);
        return intent;
    }

    /**
     * Finds all views, links the tabs into a left/right focus chain in page order and picks the
     * starting state from isFindLanDevice.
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

        // Explicit targets make D-pad left and right walk the tab row as video, photo, dir, more;
        // the video tab's left and the more tab's right are left to default focus search.
        mVideoLayoutTab.setNextFocusRightId(R.id.rl_title_photo);
        mPhotoLayoutTab.setNextFocusRightId(R.id.rl_title_dir);
        mDirLayoutTab.setNextFocusRightId(R.id.rl_title_more);

        mPhotoLayoutTab.setNextFocusLeftId(R.id.rl_title_video);
        mDirLayoutTab.setNextFocusLeftId(R.id.rl_title_photo);
        mMoreLayoutTab.setNextFocusLeftId(R.id.rl_title_dir);

        mBtnVideo = (Button) findViewById(R.id.video_btn);
        mBtnPhoto = (Button) findViewById(R.id.photo_btn);
        mBtnDir = (Button) findViewById(R.id.dir_btn);
        mBtnMore = (Button) findViewById(R.id.more_btn);

        mBtnVideo.requestFocus();
        /**
         * ----------------------------------fragment----------------------------
         */
        mViewPager = (ViewPager) findViewById(R.id.viewpager_maintab);
        // A limit of 3 keeps every one of the four pages alive, so no page is dropped when
        // switching tabs.
        mViewPager.setOffscreenPageLimit(FRAGMENT_COUNT - 1);
        // Pressing up from the pager returns focus to the video tab.
        mViewPager.setNextFocusUpId(R.id.rl_title_video);

        mNoDeviceTips = (RelativeLayout) findViewById(R.id.nodevice_tips);
        /**
         * ----------------------------------operator----------------------------
         */
        mBtnRefresh = (Button) findViewById(R.id.btn_refreshdevice);
        mBtnBuyDevice = (Button) findViewById(R.id.btn_buydevice);
        mBtnQA = (Button) findViewById(R.id.btn_qa);

        // With a known device the pager gets its adapter now; otherwise it stays empty until
        // handlePingDevice or handleGetLanDevice attaches it.
        if (isFindLanDevice) {
            hideNoResultView();

            resetTabBtn();
            // The pager starts on page 0, so the video tab is highlighted to match.
            focusedTabBtn(mVideoLayoutTab.findViewById(R.id.img_video_title_bg));
            mViewPager.setAdapter(mFragmentPagerAdapter);
            getRomVersionCode();

            mTitleBar.requestFocus();
        } else {
            showNoResultView();
        }

        if (isFindLanDevice) {
            mTvDeviceName.setText(XZBDeviceManager.getInstance().getCurrentDevice().getName() + "(在线)");
        }
    }

    /**
     * The page listener moves the highlight to the selected tab and records mCurrentIndex; the
     * focus listeners work the other way, turning a focused tab button into a page change.
     */
    private void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // All four backgrounds are cleared first so only the new page's tab stays
                // highlighted.
                resetTabBtn();

                switch (position) {
                    case VIDEO_FRAGMENT_INDEX:
                        focusedTabBtn(mVideoLayoutTab.findViewById(R.id.img_video_title_bg));
                        break;
                    case PHOTO_FRAGMENT_INDEX:
                        focusedTabBtn(mPhotoLayoutTab.findViewById(R.id.img_photo_title_bg));
                        break;
                    case DIR_FRAGMENT_INDEX:
                        focusedTabBtn(mDirLayoutTab.findViewById(R.id.img_dir_title_bg));
                        break;
                    case MORE_FRAGMENT_INDEX:
                        focusedTabBtn(mMoreLayoutTab.findViewById(R.id.img_more_title_bg));
                        break;

                    default:
                        break;
                }

                mCurrentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mBtnVideo.setOnFocusChangeListener(onFocusChangeListener);

        mBtnPhoto.setOnFocusChangeListener(onFocusChangeListener);

        mBtnPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showToast("点击mBtnPhoto");
            }
        });

        mBtnDir.setOnFocusChangeListener(onFocusChangeListener);

        mBtnMore.setOnFocusChangeListener(onFocusChangeListener);

        // These three buttons sit in the no-device panel and share one listener that dispatches by
        // view id.
        mBtnRefresh.setOnClickListener(mOnNoDeviceBtnClickListener);
        mBtnBuyDevice.setOnClickListener(mOnNoDeviceBtnClickListener);
        mBtnQA.setOnClickListener(mOnNoDeviceBtnClickListener);
    }

    private void resetTabBtn() {

        mVideoLayoutTab.findViewById(R.id.img_video_title_bg).setVisibility(View.INVISIBLE);
        mPhotoLayoutTab.findViewById(R.id.img_photo_title_bg).setVisibility(View.INVISIBLE);
        mDirLayoutTab.findViewById(R.id.img_dir_title_bg).setVisibility(View.INVISIBLE);
        mMoreLayoutTab.findViewById(R.id.img_more_title_bg).setVisibility(View.INVISIBLE);
    }

    /**
     * A null background view is ignored.
     */
    private void focusedTabBtn(View tabBtnBg) {

        if (null != tabBtnBg) {
            tabBtnBg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Focus moves to the refresh button so the D-pad starts on the retry action.
     */
    private void showNoResultView() {

        mLayoutHasDevice.setVisibility(View.GONE);
        mNoDeviceTips.setVisibility(View.VISIBLE);
        mBtnRefresh.requestFocus();
    }

    private void hideNoResultView() {

        mNoDeviceTips.setVisibility(View.GONE);
        mLayoutHasDevice.setVisibility(View.VISIBLE);
    }

    /**
     * Resetting the counter gives each refresh the full number of search attempts.
     */
    private void refreshDevice() {

        mTryTimes = 0;
        initDeviceFromDB();
    }

    /**
     * Clears the current device first, then tries the first device saved in the database; with
     * none saved it goes straight to a LAN search.
     */
    private void initDeviceFromDB() {
        XZBDeviceManager.getInstance().setCurrentDevice(null);
        List<XLDevHandle> deviceList = DBManager.getInstance().queryAllDeviceInfo();
        if (null != deviceList && deviceList.size() > 0) {
            XZBDeviceManager.getInstance().setCurrentDevice(deviceList.get(0));
            mTvDeviceName.setText(XZBDeviceManager.getInstance().getCurrentDevice().getName() + "(连接中……)");
            pingDevice();

        } else {
            findLanDevice();
        }
    }

    /**
     * The waiting dialog stays up until a ping success hides it, or, on failure, until the LAN
     * search that follows finishes.
     */
    private void pingDevice() {
        showWaitingDialog(getString(R.string.str_getdevice), false);
        mainPresenter.pingDevice(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), mPingDeviceCallbackListener);

    }

    /**
     * Each call starts one search; its result arrives later as a SearchedEndEvent handled by
     * onEventMainThread.
     */
    private void findLanDevice() {
        showWaitingDialog(getString(R.string.str_getdevice), false);
        mTvDeviceName.setText(getString(R.string.str_getdevice));
        mainPresenter.findLanDevice();
        XLLog.e(TAG, "findLanDevice");
    }

    /**
     * Makes the found device current and names it from a string resource plus the third
     * dash-separated field of its ID; an ID of a-b-c gives the resource text followed by c. The
     * name is written back to the device so later reads show it.
     */
    private void handleGetLanDevice(XLDevHandle device) {

        XZBDeviceManager.getInstance().setCurrentDevice(device);
        String deviceId = XZBDeviceManager.getInstance().getCurrentDevice().getID();
        XZBDeviceManager.getInstance().getCurrentDevice().getIP();

        String deviceName = getString(R.string.str_xiazaibao) + deviceId.split("-")[2];
        XZBDeviceManager.getInstance().getCurrentDevice().setName(deviceName);

        mTvDeviceName.setText(deviceName + getString(R.string.str_online));
        // The adapter is attached only once; a later refresh keeps the existing pages.
        if (null == mViewPager.getAdapter()) {
            mViewPager.setAdapter(mFragmentPagerAdapter);
        }
        getRomVersionCode();
    }


    /**
     * On success the stored device is shown online and the pages appear. On failure every saved
     * device is deleted and the current one cleared, so the next refresh skips the ping and
     * searches the LAN unless a device is saved again.
     */
    private void handlePingDevice(boolean pingResult) {
        if (pingResult) {
            hideWaitingDialog();
            hideNoResultView();

            mTvDeviceName.setText(XZBDeviceManager.getInstance().getCurrentDevice().getName() + getString(R.string
                    .str_online));

            if (null == mViewPager.getAdapter()) {
                mViewPager.setAdapter(mFragmentPagerAdapter);
            }
            getRomVersionCode();
        } else {
            DBManager.getInstance().deleteAllDevice();
            XZBDeviceManager.getInstance().setCurrentDevice(null);
            findLanDevice();
        }
    }

    /**
     * Gets its fragments from a listener; getCount is 0 without a listener, so the one-argument
     * constructor gives an empty pager.
     */
    public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
        private int mCount = 0;

        private FragmentManager mFm = null;

        private FragmentPagerAdapterListener mFragmentPagerAdapterListener = null;// 接口回调

        public MainFragmentPagerAdapter(FragmentManager fm, int nCount, FragmentPagerAdapterListener
                fragmentPagerAdapterListener) {
            super(fm);

            mFm = fm;
            mCount = nCount;
            mFragmentPagerAdapterListener = fragmentPagerAdapterListener;
        }

        public MainFragmentPagerAdapter(FragmentManager fm) {
            this(fm, 0, null);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns null for any position the listener does not handle.
            return (null == mFragmentPagerAdapterListener) ? null : mFragmentPagerAdapterListener.onGetFragmentItem
                    (position);
        }

        @Override
        public int getCount() {
            return (null == mFragmentPagerAdapterListener) ? 0 : mCount;
        }
    }

    public interface FragmentPagerAdapterListener {
        Fragment onGetFragmentItem(int position);
    }

    /**
     * Fetches the firmware version only while the cached code is negative, runs the request on an
     * IO thread and stores the result on the main thread. A failure only shows a toast and leaves
     * the code negative, so the next successful connection asks again.
     */
    public void getRomVersionCode() {

        if (XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode() < 0) {

            final String devIp = XZBDeviceManager.getInstance().getCurrentDevice().getIP();

            CheckDevUpdateInfoRequest.getObservable(devIp).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                    .mainThread()).subscribe(new Action1<DevUpdateInfoResponse>() {
                @Override
                public void call(DevUpdateInfoResponse devUpdateInfoResponse) {
                    // Re-reads the current device, so the code goes to whichever device is current
                    // when the response arrives.
                    XZBDeviceManager.getInstance().getCurrentDevice().setRomVersonCode(devUpdateInfoResponse
                            .getLocalVersionCode());
                }

            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    showToast("获取数据失败，请稍后重试(错误码031)");
                }
            });
        }
    }

    /**----------------------------------operator on click method----------------------------*/
    private View.OnClickListener mOnNoDeviceBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_refreshdevice:
                    refreshDevice();
                    break;

                case R.id.btn_buydevice:
                    startActivity(new Intent(MainTabActivityNew.this, ScanQRCodeBuyDeviceActivity.class));
                    break;

                case R.id.btn_qa:
                    QAActivity.showNotFoundXZB(MainTabActivityNew.this);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Page numbers here are the *_FRAGMENT_INDEX constants.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        // Focus alone changes the page, with no click needed; the mCurrentIndex check skips
        // setCurrentItem when the page is already shown, and onPageSelected then updates the index
        // and highlight too.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                switch (v.getId()) {
                    case R.id.video_btn:

                        if (mCurrentIndex != VIDEO_FRAGMENT_INDEX) {

                            mViewPager.setCurrentItem(VIDEO_FRAGMENT_INDEX);
                            mCurrentIndex = VIDEO_FRAGMENT_INDEX;
                        }
                        break;

                    case R.id.photo_btn:

                        if (mCurrentIndex != PHOTO_FRAGMENT_INDEX) {

                            mViewPager.setCurrentItem(PHOTO_FRAGMENT_INDEX);
                            mCurrentIndex = PHOTO_FRAGMENT_INDEX;
                        }
                        break;

                    case R.id.dir_btn:

                        if (mCurrentIndex != DIR_FRAGMENT_INDEX) {
                            mViewPager.setCurrentItem(DIR_FRAGMENT_INDEX);
                            mCurrentIndex = DIR_FRAGMENT_INDEX;
                        }
                        break;

                    case R.id.more_btn:

                        if (mCurrentIndex != MORE_FRAGMENT_INDEX) {
                            mViewPager.setCurrentItem(MORE_FRAGMENT_INDEX);
                            mCurrentIndex = MORE_FRAGMENT_INDEX;
                        }
                        break;

                    default:
                        break;
                }
            }

        }
    };

}
