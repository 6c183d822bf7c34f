/*
 * Screen that asks the user to bind the device with a phone. It shows a QR code built from the
 * content passed in, a button that opens a guide page in WebViewActivity with the terminal type
 * and device ID as query parameters, and a close button. Callers start it through startActivity,
 * which packs the three extras. onCreate wires the views, reads the extras back, and then renders
 * the code.
 */
package com.cyvolio.timealbum.tv.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.cyvolio.library.utils.ScreenUtils;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.utils.Encoder;

public class GuideBindDeviceActivity extends TABaseActivity {

    private ImageView mIvQrcode;
    private Button mTvKnowMore;
    private Button mTvClose;
    private static final String TAG = GuideBindDeviceActivity.class.getSimpleName();
    public static final String EXTRA_DEVICEID = "DEVICEID";
    public static final String EXTRA_QRCODE = "QRCODE";
    public static final String EXTRA_TERMINAL = "TERMINAL";
    private String mDeviceId;
    private String mQrcodeContent;
    private int mTerminal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_bind_device);
        initUI();
        // Extras are read after the views are wired and before initData, which needs
        // mQrcodeContent.
        parseIntent();
        initData();
    }

    /**
     * Puts the device ID, QR content and terminal type under the EXTRA_ keys that parseIntent
     * reads back.
     */
    public static void startActivity(Context context, String deviceId, String qrcode, int terminal) {
        Intent intent = new Intent(context, GuideBindDeviceActivity.class);
        intent.putExtra(EXTRA_DEVICEID, deviceId);
        intent.putExtra(EXTRA_QRCODE, qrcode);
        intent.putExtra(EXTRA_TERMINAL, terminal);
        context.startActivity(intent);
    }

    private void initUI() {
        mIvQrcode = ButterKnife.findById(this, R.id.iv_qrcode);
        mTvKnowMore = ButterKnife.findById(this, R.id.tv_know_more);
        mTvClose = ButterKnife.findById(this, R.id.tv_close);
        mTvKnowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide address carries the terminal type and device ID as query parameters,
                // read at click time from the parsed extras.
                String url = "http://guide.example/common/fxzb/tvguide.html?deviceType=" + mTerminal + "&deviceId=" + mDeviceId;
                XLLog.d(TAG, "了解更多跳转 url = " + url);
                WebViewActivity.startActivity(GuideBindDeviceActivity.this, url);
            }
        });
        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void parseIntent() {
        Intent intent = getIntent();
        mDeviceId = intent.getStringExtra(EXTRA_DEVICEID);
        mQrcodeContent = intent.getStringExtra(EXTRA_QRCODE);
        // Terminal type is 0 when the extra is missing.
        mTerminal = intent.getIntExtra(EXTRA_TERMINAL, 0);
    }

    private void initData() {
        // With null or empty content no image is set, so the ImageView keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(mQrcodeContent)) {
            // Renders a square code 150dp on each side, converted to pixels.
            Bitmap bitmap = Encoder.createQRImage(mQrcodeContent, ScreenUtils.dip2px(150), ScreenUtils.dip2px(150));
            if (bitmap != null) {
                XLLog.d(TAG, "开始生成二维码 content = " + mQrcodeContent);
            }
            mIvQrcode.setImageBitmap(bitmap);
        }
    }
}
