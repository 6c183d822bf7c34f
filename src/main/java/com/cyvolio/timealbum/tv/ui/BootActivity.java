/*
 * Startup screen: it plays a logo animation while it restores the last saved device from the
 * database. It pings that device, falls back to a LAN search when needed, and then fetches the
 * device's ROM version. Three flags (animation done, device lookup done, ROM version done) are
 * each set by their own asynchronous path, and every path ends by calling gotoMainView.
 * gotoMainView opens MainTabActivity only once all three flags are set. The chosen device is
 * shared through the XZBDeviceManager singleton's current device. EventBus registration in
 * onCreate is what delivers SearchedEndEvent; onDestroy unregisters and cancels any pending ROM
 * request.
 */
package com.cyvolio.timealbum.tv.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;
import com.cyvolio.timealbum.tv.db.DBManager;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.event.SearchedEndEvent;
import com.cyvolio.timealbum.tv.net.protocol.CheckDevUpdateInfoRequest;
import com.cyvolio.timealbum.tv.net.protocol.DevPingRequest;
import com.cyvolio.timealbum.tv.net.protocol.rope.GetDeviceBindRequest;
import com.cyvolio.timealbum.tv.net.protocol.rope.GetDeviceUrlRequest;
import com.cyvolio.timealbum.tv.net.response.DevUpdateInfoResponse;
import com.cyvolio.timealbum.tv.net.response.rope.GetDeviceBindResponse;
import com.cyvolio.timealbum.tv.net.response.rope.GetDeviceUrlResponse;
import com.cyvolio.timealbum.tv.searcher.XLDevHandle;
import com.cyvolio.timealbum.tv.ui.view.RotateImageView;
import com.cyvolio.timealbum.tv.utils.ScreenUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 应用启动页面
 */
public class BootActivity extends TABaseActivity implements MainView {

    /**
     * Rotating spinner inside mLoadingLayout, started by showLoadingView while device or ROM
     * lookup is still pending.
     */
    private RotateImageView mLoadingView;
    private LinearLayout mLoadingLayout;

    private MainPresenter mainPresenter;

    private static final String TAG = BootActivity.class.getSimpleName();
    /**
     * Gate flags for gotoMainView: this one and the next two are each set by a separate path
     * (device lookup, logo animation end, ROM version lookup), and navigation needs all three.
     */
    private boolean isFindDeviceFinish = false;
    private boolean isAnimationFinish = false;

    private boolean isGetRomVersionCodeFinish = false;
    /**
     * Counts finished LAN searches; with the check in onEventMainThread at most three searches run
     * (the first plus two retries) before startup gives up on finding a device.
     */
    private int mTryTimes = 0;

    /**
     * Kept so onDestroy can cancel the ROM version request and its callbacks never run on a
     * destroyed activity.
     */
    private Subscription mRomVersionSubscription;

    /**
     * 动画执行的时间长度
     */
    private static final int ANIM_DURATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the flag is already in place while the base activity
        // initialises.
        TimeAlbumTVApplication.getInstance().setIsFromBootActivity(true);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boot_new);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mainPresenter = new MainPresenter(this);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Views are looked up before the device flow starts, because that flow can reach
        // showLoadingView, which uses mLoadingLayout and mLoadingView.
        initViews();
        initDeviceFromDB();
    }

    private void initViews() {
        mLoadingLayout = (LinearLayout) findViewById(R.id.ll_loading_layout);

        final ImageView logoImage = (ImageView) findViewById(R.id.logoView);
        //动画初始状态
        logoImage.setTranslationY(ScreenUtils.dip2px(50));
        logoImage.setAlpha(0f);

        ViewTreeObserver observer = logoImage.getViewTreeObserver();
        // Starts the animation at the first draw, once the logo is laid out; the listener removes
        // itself first so the animation is started only once.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                logoImage.getViewTreeObserver().removeOnPreDrawListener(this);
                // Logo rises 50dp and fades in over 1000 ms after a 333 ms delay (1000/3 in
                // integer division).
                logoImage.animate()
                        .translationY(0)
                        .setDuration(ANIM_DURATION)
                        .alpha(1f)
                        .setStartDelay(ANIM_DURATION/3)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The 10 ms post sets the animation flag after the animation
                                // callback returns, then tries to navigate.
                                logoImage.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isAnimationFinish = true;
                                        gotoMainView();
                                    }
                                }, 10);
                            }
                        }).start();
                // Returning true lets the pending draw proceed.
                return true;
            }
        });
        mLoadingView = (RotateImageView) findViewById(R.id.img_searchdevicewaiting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels an in-flight ROM request so its callbacks cannot touch this destroyed activity.
        if (mRomVersionSubscription != null && !mRomVersionSubscription.isUnsubscribed()) {
            mRomVersionSubscription.unsubscribe();
        }
        //取消事件注册
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 设备搜索结束事件分发回来
     *
     * @param event :
     */
    public void onEventMainThread(SearchedEndEvent event) {
        XLLog.e(TAG, "searchDevice end");
        if (null != event) {
            // Counted before the checks, so on the third empty search mTryTimes is 3 and no retry
            // is started.
            mTryTimes++;
            List<XLDevHandle> deviceList = event.getSearchedDevices();
            if (null == deviceList || deviceList.size() == 0) {
                if (mTryTimes < 3) {//找不到设备，尝试2次
                    findLanDevice();
                } else {
                    hideWaitingDialog();
                    isFindDeviceFinish = true;
                    getRomVersionCode();
                }
            } else {
                // Only the first device found is considered.
                if (deviceList.get(0).getTerminal() != 2) {
                    hideWaitingDialog();
                    isFindDeviceFinish = true;
                    handleGetLanDevice(deviceList.get(0));
                } else {
                    hideWaitingDialog();
                    isFindDeviceFinish = true;
                    getRomVersionCode();
                }

            }
        }

    }

    private void gotoMainView() {
        if (isFindDeviceFinish && isAnimationFinish && isGetRomVersionCodeFinish) {
            // Whether the device reports online decides the flag passed to MainTabActivity.
            if (XZBDeviceManager.getInstance().getCurrentDevice().isOnline()) {
                MainTabActivity.startFrom(this,true);
            } else {
                MainTabActivity.startFrom(this,false);
            }
            // Finishing removes the boot screen from the back stack.
            finish();
        } else if (!isFindDeviceFinish || !isGetRomVersionCodeFinish) {
            showLoadingView();
        }
    }

    /**
     * 显示loading动画
     */
    private void showLoadingView() {
        // The visibility check makes repeated gotoMainView calls start the spinner only once.
        if (mLoadingLayout.getVisibility() != View.VISIBLE) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mLoadingView.setAnimationDuration(1500);
            mLoadingView.show();
        }
    }

    //==========================================================================================
    //                          数据请求相关接口
    //==========================================================================================

    /**
     * 从数据库查询设备信息
     */
    private void initDeviceFromDB() {
        // Clears any device left from earlier, so a failed lookup never reuses a stale one.
        XZBDeviceManager.getInstance().setCurrentDevice(null);
        List<XLDevHandle> deviceList = DBManager.getInstance().queryAllDeviceInfo();
        // Only the first saved record is used; an empty or null result goes straight to a LAN
        // search.
        if (deviceList != null && deviceList.size() > 0) {
            XZBDeviceManager.getInstance().setCurrentDevice(deviceList.get(0));
            pingDevice();
        } else {
            findLanDevice();
        }
    }

    private void pingDevice() {
        // The ping result returns through mPingDeviceCallbackListener to handlePingDevice.
        mainPresenter.pingDevice(XZBDeviceManager.getInstance().getCurrentDevice().getIP(), mPingDeviceCallbackListener);
    }

    private void findLanDevice() {
        mainPresenter.findLanDevice();
        XLLog.e(TAG, "findLanDevice");
    }

    /**
     * 保存局域网中搜索到的设备信息
     */
    private void handleGetLanDevice(XLDevHandle item) {
        XZBDeviceManager.getInstance().setCurrentDevice(item);
        String deviceId = XZBDeviceManager.getInstance().getCurrentDevice().getID();
        String deviceIP = XZBDeviceManager.getInstance().getCurrentDevice().getIP();
        int romVersion = XZBDeviceManager.getInstance().getCurrentDevice().getRomVersionCode();
        int component = XZBDeviceManager.getInstance().getCurrentDevice().getComponent();
        int terminal = XZBDeviceManager.getInstance().getCurrentDevice().getTerminal();
        int httpPort = XZBDeviceManager.getInstance().getCurrentDevice().getHttpPort();
        int mpsPort = XZBDeviceManager.getInstance().getCurrentDevice().getMpsPort();
        int xctlPort = XZBDeviceManager.getInstance().getCurrentDevice().getXctlPort();

        // Name is the type label plus the third dash-separated part of the device ID; an ID
        // "a-b-c7" with terminal 1 gives "下载宝c7". An ID with fewer than two dashes throws
        // ArrayIndexOutOfBoundsException.
        String deviceName = (terminal == 2 ? "下载宝Lite" : "下载宝") + deviceId.split("-")[2];
        XZBDeviceManager.getInstance().getCurrentDevice().setName(deviceName);
        // Saving the device lets the next launch find it in initDeviceFromDB instead of searching
        // the LAN.
        DBManager.getInstance().insertDeviceInfo(deviceId, deviceIP, deviceName, romVersion, component, terminal, httpPort, mpsPort, xctlPort);
        getRomVersionCode();
    }

    /**
     * Does nothing when there is no current device. If the stored ROM version is zero or below and
     * an IP is known, it asks the device over the network. Otherwise it marks the step done at
     * once. Both the success and error callbacks set the flag and call gotoMainView, so a failed
     * request does not block startup.
     */
    public void getRomVersionCode() {
        XZBDeviceManager.XZBTVLanDevice device = XZBDeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            if (device.getRomVersionCode() <= 0) {
                String ip = XZBDeviceManager.getInstance().getCurrentDevice().getIP();

                if (!TextUtils.isEmpty(ip)) {
                    mRomVersionSubscription = CheckDevUpdateInfoRequest.getObservable(ip)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<DevUpdateInfoResponse>() {
                                @Override
                                public void call(DevUpdateInfoResponse response) {
                                    isGetRomVersionCodeFinish = true;
                                    // Stores the version code the device reports, so later readers
                                    // of the current device see it.
                                    XZBDeviceManager.getInstance().getCurrentDevice().setRomVersonCode(response.getLocalVersionCode());
                                    gotoMainView();

                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    isGetRomVersionCodeFinish = true;
                                    showToast("获取数据失败，请稍后重试(错误码031)");
                                    gotoMainView();
                                }
                            });
                } else {
                    isGetRomVersionCodeFinish = true;
                    gotoMainView();
                }
            } else {
                isGetRomVersionCodeFinish = true;
                gotoMainView();
            }
        }
    }

    /**
     * 处理设备ping的结果
     */
    private void handlePingDevice(boolean pingResult) {
        // A failed ping wipes every saved device and clears the current one before falling back to
        // a LAN search; a new device found there is saved again by handleGetLanDevice.
        if (pingResult) {
            isFindDeviceFinish = true;
            getRomVersionCode();
        } else {
            DBManager.getInstance().deleteAllDevice();
            XZBDeviceManager.getInstance().setCurrentDevice(null);
            findLanDevice();
        }
    }

    /**
     * 是否显示引导用户用手机绑定设备
     */
    private boolean checkAlertBind() {

        final XZBDeviceManager.XZBTVLanDevice device = XZBDeviceManager.getInstance().getCurrentDevice();
        boolean isBinded = false;

        if (device == null) {
            return isBinded;
        }

        GetDeviceUrlRequest getDeviceUrlRequest = new GetDeviceUrlRequest(device.getTerminal(), device.getID());
        final Observable<GetDeviceUrlResponse> urlObservable = getDeviceUrlRequest.getObservable();

        GetDeviceBindRequest getDeviceBindRequest = new GetDeviceBindRequest(device.getID());
        Observable<GetDeviceBindResponse> bindObservable = getDeviceBindRequest.getObservable();
        // zip waits for both the device URL request and the binding request and pairs their
        // results. It yields the device URL only when both codes are 0 and the binding list is
        // empty; otherwise it yields null.
        Observable.zip(urlObservable,bindObservable, new Func2<GetDeviceUrlResponse, GetDeviceBindResponse, String>() {
            @Override
            public String call(GetDeviceUrlResponse getDeviceUrlResponse, GetDeviceBindResponse getDeviceBindResponse) {
                String content = null;
                if (getDeviceUrlResponse == null || getDeviceBindResponse == null) {
                    XLLog.d(TAG, "请求失败，那么不需要显示");
                    return content;
                }
                //code不为0，那么不需要显示
                if (getDeviceUrlResponse.getCode() != 0 || getDeviceBindResponse.getCode() != 0) {
                    XLLog.d(TAG, "code不为0，那么不需要显示 GetDeviceUrlResponse code = " + getDeviceUrlResponse.getCode()
                     + "GetDeviceBindRequest code = " + getDeviceBindResponse.getCode());
                    return content;
                }

                //有人关联了，那么不需要显示
                List<GetDeviceBindResponse.DataBean> dataBeanList = getDeviceBindResponse.getData();
                if (dataBeanList != null && !dataBeanList.isEmpty()) {
                    XLLog.d(TAG, "GetDeviceBindRequest 非空，说明有人关联了，那么不需要显示");
                } else {
                    //那么需要显示
                    XLLog.d(TAG, "没有人关联，那么需要显示 getDeviceUrlResponse = " + getDeviceUrlResponse + " getDeviceBindResponse = " + getDeviceBindResponse);
                    content = getDeviceUrlResponse.getData();
                }
                return content;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String urlContent) {
                        // A null URL means one of the conditions failed, so no guide screen is
                        // opened.
                        if (urlContent == null) {
                            XLLog.d(TAG, "返回为null，说明请求失败，不弹窗");
                        } else {
                            XLLog.d(TAG, "弹窗");
                            GuideBindDeviceActivity.startActivity(BootActivity.this, device.getID(),
                                    urlContent, device.getTerminal());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLLog.d(TAG, "异常");
                    }
                });
        return true;
    }

    /**
     * Routes the ping result to handlePingDevice; both outcomes continue the startup flow.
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
}
