/*
 * Shows a three-item settings screen driven by a TV remote, plus a QR code image. Focus is tracked
 * only by which item's background image is visible. The D-pad handlers read that through
 * getFocusedViewPosition, then hide one background and show another with a scale animation, or
 * hand focus to the hosting MainTabActivity's title bar. The center key opens the screen for the
 * focused item. On view creation getQrcode asks for a device URL on an IO thread and draws it as a
 * QR bitmap on the main thread; it retries on failure and falls back to the logo, and
 * onDestroyView cancels the pending request.
 */
package com.cyvolio.timealbum.tv.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.protocol.rope.GetDeviceUrlRequest;
import com.cyvolio.timealbum.tv.net.response.rope.GetDeviceUrlResponse;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.QAActivity;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.upgrade.UpgradeActivity;
import com.cyvolio.timealbum.tv.utils.AnimationUtil;
import com.cyvolio.timealbum.tv.utils.Encoder;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 关于，设置等其他功能列表
 */
public class MoreFragment extends TABaseFragment {

    /**
     * Extra attempts allowed after the first failed QR request. With 3, requests run at most four
     * times in total before the logo is shown.
     */
    private static final int QRCODE_RETRY_COUNT = 3;

    /**
     * Parent of the three items. Bringing an item to the front of this FrameLayout makes it draw
     * over its neighbours while it is enlarged.
     */
    private FrameLayout mRootView;
    //三项
    private FrameLayout[] mItemLayoutArray = new FrameLayout[3];
    //focus背景
    private ImageView[] mItemBgArray = new ImageView[3];

    //二维码
    private ImageView qrcodeImg;
    /**
     * Counts failed QR attempts for the life of this fragment instance. It is only ever
     * incremented, by both the error path and the non-zero-code path.
     */
    private int mGetQrcodeTry = 0;
    /**
     * Holds the latest request. Each retry replaces it, so onDestroyView cancels whichever attempt
     * is in flight.
     */
    private Subscription mQrcodeSubscription;
    /**
     * Set in onActivityCreated and null until then. It is used as the Intent context and to reach
     * the title bar; onKeyUp and onKeyBack check it before the title bar call.
     */
    private Activity mActivity;

    /**
     * Creates the fragment with no arguments; all state is built in onCreateView.
     */
    public static MoreFragment newInstance() {
        MoreFragment fragment = new MoreFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Views must be bound before getQrcode, which writes into qrcodeImg straight away when
        // there is no current device.
        initView(view);
        getQrcode();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops a late response from reaching qrcodeImg after the view is gone.
        if (mQrcodeSubscription != null) {
            mQrcodeSubscription.unsubscribe();
            mQrcodeSubscription = null;
        }
        super.onDestroyView();
    }

    /**
     * Only ACTION_DOWN events are dispatched. The method returns true for every event, including
     * key-up events and ignored keys, so each one is reported as handled.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        //按下
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                onKeyDown();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                onKeyLeft();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                onKeyUp();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                onKeyRight();
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_BUTTON_A) {
                onKeyCenter();
            } else if (keyCode == KeyEvent.KEYCODE_BUTTON_B || keyCode == KeyEvent.KEYCODE_BACK) {
                onKeyBack();
            }
        }
        return true;
    }


    /*Android Tv按键遥控器同时有焦点focus和选中selected的概念，当有selected之后就不会出现focus，如果需要焦点，用户需要手动把选择的点转移出去。*/
    /*所以，4个位置，对应三个页面：
    0: 视频播放设置页面
    1：问题反馈页面
    2：设备信息 & 检查更新页面
    3：标题栏

        3
    0   1
        2

    */
    private void onKeyDown() {
        // Down moves 1 to 2, and from the title bar (-1, nothing highlighted) to 0. From 0 or 2
        // nothing happens.
        int focusedPos = getFocusedViewPosition();

        if (focusedPos == 1) {
            loseFocuseAnimation(focusedPos);
            showOnFocusAnimation(2);
        } else if (focusedPos < 0) {
            showOnFocusAnimation(0);
        }
    }

    //focus到标题栏
    private void onKeyUp() {
        int focusedPos = getFocusedViewPosition();

        // Up moves 2 to 1. From 0 or 1 the item loses its highlight and focus goes to the title
        // bar, so getFocusedViewPosition then returns -1.
        if (focusedPos == 2) {
            loseFocuseAnimation(focusedPos);
            showOnFocusAnimation(1);
        } else if (focusedPos == 1 || focusedPos == 0) {
            loseFocuseAnimation(focusedPos);
            if (mActivity != null && mActivity instanceof MainTabActivity) {
                MainTabActivity activity = (MainTabActivity) mActivity;
                activity.titleBarFocused();
            }
        }

    }


    private void onKeyLeft() {
        // Left from either right-hand item goes to 0. From 0 or the title bar nothing changes.
        int focusedPos = getFocusedViewPosition();

        if (focusedPos == 1 || focusedPos == 2) {
            loseFocuseAnimation(focusedPos);
            showOnFocusAnimation(0);
        }
    }

    private void onKeyRight() {
        // Right only moves 0 to 1, the item beside it in the layout diagram.
        int focusedPos = getFocusedViewPosition();

        if (focusedPos == 0) {
            loseFocuseAnimation(focusedPos);
            showOnFocusAnimation(1);
        }

    }

    private void onKeyCenter() {
        // With no item highlighted (-1), no screen is opened.
        int focusedPos = getFocusedViewPosition();

        if (focusedPos == 0) {
            Intent intent = new Intent(mActivity, VideoPlaySettingActivity.class);
            startActivity(intent);
        } else if (focusedPos == 1) {
            Intent intent = new Intent(mActivity, QAActivity.class);
            startActivity(intent);
        } else if (focusedPos == 2) {
            Intent intent = new Intent(mActivity, UpgradeActivity.class);
            startActivity(intent);
        }

    }

    private void onKeyBack() {
        // Back clears any highlight and returns focus to the title bar whenever the host is a
        // MainTabActivity.
        int focusedPos = getFocusedViewPosition();
        if (focusedPos >= 0) {
            loseFocuseAnimation(focusedPos);
        }
        if (mActivity != null && mActivity instanceof MainTabActivity) {
            MainTabActivity activity = (MainTabActivity) mActivity;
            activity.titleBarFocused();
        }
    }


    /**
     * Derives focus from background visibility, checking 0, 1 and 2 in that order and returning
     * the first visible one. It returns -1, meaning the title bar, when none is visible. The
     * handlers hide the old background before showing a new one, so at most one is visible.
     */
    private int getFocusedViewPosition() {

        int focusedPos = -1;

        if (mItemBgArray[0].getVisibility() == View.VISIBLE) {
            focusedPos = 0;
        } else if (mItemBgArray[1].getVisibility() == View.VISIBLE) {
            focusedPos = 1;
        } else if (mItemBgArray[2].getVisibility() == View.VISIBLE) {
            focusedPos = 2;
        }
        return focusedPos;
    }

    private void showOnFocusAnimation(int position) {
        // Raising the item lets its enlarged bounds draw over its neighbours; the layout and
        // redraw requests make the new child order take effect.
        mRootView.bringChildToFront(mItemLayoutArray[position]);
        mRootView.requestLayout();
        mRootView.invalidate();
        // Making the background visible is what marks this position as focused for
        // getFocusedViewPosition.
        mItemBgArray[position].setVisibility(View.VISIBLE);
        AnimationUtil.scaleAnimation(mItemLayoutArray[position], 1.0f, 1.1f, 1.0f, 1.1f, 70);
    }

    private void loseFocuseAnimation(int position) {
        mItemBgArray[position].setVisibility(View.INVISIBLE);
        // Uses the same arguments as the focus animation with the from and to values swapped,
        // returning the item to normal scale.
        AnimationUtil.scaleAnimation(mItemLayoutArray[position], 1.1f, 1.0f, 1.1f, 1.0f, 70);
    }

    private void initView(View view) {
        mRootView = (FrameLayout) view.findViewById(R.id.root_layout);
        // The array index is the position used by the key handlers: 0 video play settings, 1 QA
        // feedback, 2 about and upgrade. The layout array and the background array must use the
        // same order.
        mItemLayoutArray[0] = (FrameLayout) view.findViewById(R.id.rl_img_videoplaysetting);
        mItemLayoutArray[1] = (FrameLayout) view.findViewById(R.id.rl_img_settingqa);
        mItemLayoutArray[2] = (FrameLayout) view.findViewById(R.id.rl_img_settingabout);

        mItemBgArray[0] = (ImageView) view.findViewById(R.id.img_videoplaysetting_bg);
        mItemBgArray[1] = (ImageView) view.findViewById(R.id.img_settingqa_bg);
        mItemBgArray[2] = (ImageView) view.findViewById(R.id.img_settingabout_bg);

        qrcodeImg = (ImageView) view.findViewById(R.id.img_weixin_qrcode);
    }

    private void getQrcode() {
        XZBDeviceManager.XZBTVLanDevice device = XZBDeviceManager.getInstance().getCurrentDevice();

        // Without a current device no request is made, and the logo takes the QR code's place.
        if (device == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.about_logo);
            qrcodeImg.setImageBitmap(bitmap);
            return;
        }

        GetDeviceUrlRequest getDeviceUrlRequest = new GetDeviceUrlRequest(device.getTerminal(), device.getID());
        Observable<GetDeviceUrlResponse> deviceUrlObservable = getDeviceUrlRequest.getObservable();
        // The request runs on an IO thread and results arrive on the main thread, because both
        // callbacks touch qrcodeImg.
        mQrcodeSubscription = deviceUrlObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetDeviceUrlResponse>() {
                    @Override
                    public void call(GetDeviceUrlResponse getDeviceUrlResponse) {
                        // A null response, or any code other than 0, counts as a failure and
                        // follows the same retry rule as an exception.
                        if (getDeviceUrlResponse != null && getDeviceUrlResponse.getCode() == 0) {
                            //获得二维码内容成功，显示
                            String data = getDeviceUrlResponse.getData();
                            // The QR bitmap is sized to the image view's current width and height.
                            int width = qrcodeImg.getWidth();
                            int height = qrcodeImg.getHeight();
                            XLLog.d(TAG, "二维码内容 data = " + data + " 图片宽 = " + width + " 高 = " + height);
                            Bitmap bitmap = Encoder.createQRImage(data, width, height);
                            qrcodeImg.setImageBitmap(bitmap);
                        } else {
                            //获取二维码内容失败，直接返回
                            XLLog.d(TAG, "获取二维码内容失败，直接返回");
                            // The post-increment compares the old count. At counts 0, 1 and 2 a
                            // new request starts; at 3 the logo is shown instead.
                            if (mGetQrcodeTry++ < QRCODE_RETRY_COUNT) {
                                getQrcode();
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.about_logo);
                                qrcodeImg.setImageBitmap(bitmap);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        XLLog.d(TAG, "获取二维码内容异常");
                        // Shares the counter with the bad-code path, so errors and failed
                        // responses together get at most three retries.
                        if (mGetQrcodeTry++ < QRCODE_RETRY_COUNT) {
                            getQrcode();
                        } else {
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.about_logo);
                            qrcodeImg.setImageBitmap(bitmap);
                        }
                    }
                });
    }
}
