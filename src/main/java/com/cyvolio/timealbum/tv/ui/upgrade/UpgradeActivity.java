/*
 * Runs the about and upgrade screen. It binds its views, fills in the current version text, then
 * creates an UpgradePresenterImpl and asks it to check for an upgrade. The presenter answers
 * through the UpgradeView callbacks. No upgrade shows a notice. An available upgrade moves the
 * info block to the left and reveals the new version with an upgrade button. Download progress,
 * completion and failure drive an UpgradeDialog and toasts, and those callbacks post their work
 * with runOnUiThread.
 */
package com.cyvolio.timealbum.tv.ui.upgrade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.net.response.QueryUpdateResponse;
import com.cyvolio.timealbum.tv.ui.FeedbackActivity;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
import com.cyvolio.timealbum.tv.ui.dialog.UpgradeDialog;
import com.cyvolio.timealbum.tv.utils.AndroidConfig;

public class UpgradeActivity extends TABaseActivity implements UpgradeView {
    protected static final String TAG = "UpgradeActivity";
    private static final String EXTRA = "EXTRA";
    @InjectView(R.id.tv_upgrade_about_tips)
    TextView mTvUpgradeAboutTips;
    @InjectView(R.id.rl_about_logo)
    RelativeLayout mAboutLayout;
    @InjectView(R.id.rl_current_version)
    RelativeLayout mCurVersionLayout;
    @InjectView(R.id.tv_cur_ver)
    TextView mTvCurVer;
    @InjectView(R.id.tv_already_latest)
    TextView mTvAlreadyLatest;
    @InjectView(R.id.tv_cur_ver_date)
    TextView mTvCurVerDate;
    @InjectView(R.id.btn_feedback)
    Button mBntFeedback;
    @InjectView(R.id.tv_new_ver)
    TextView mTvNewVer;
    @InjectView(R.id.tv_ver_info)
    TextView mTvVerInfo;
    @InjectView(R.id.btn_upgrade)
    Button mBtnUpgrade;
    @InjectView(R.id.ll_upgrade_info)
    LinearLayout mLlUpgradeInfo;
    @InjectView(R.id.img_split)
    ImageView mImgSplit;
    @InjectView(R.id.tv_titletext)
    TextView mTvTitle;

    public static void startFrom(Activity from) {
        from.startActivity(new Intent(from, UpgradeActivity.class));
    }

    private UpgradePresenter mUpgradePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        // Must follow setContentView so the injector can find the views, and must come before
        // initViews, which uses them.
        ButterKnife.inject(this);
        initViews();
        // The presenter is created only after the views are bound, because answers to checkUpgrade
        // write to them.
        mUpgradePresenter = new UpgradePresenterImpl(this);
        mUpgradePresenter.checkUpgrade();
    }

    private void initViews() {
        mBntFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(UpgradeActivity.this, FeedbackActivity.class));
            }
        });

        mTvCurVer.setText("当前版本：" + AndroidConfig.getVersionName());
        mTvCurVerDate.setText("发布日期：2016-3-18") ;
        mTvTitle.setText("关于下载宝");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An upgrade answer after this would write to the reset views.
        mUpgradePresenter.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public void hasNoUpgrade() {
        mTvAlreadyLatest.setVisibility(View.VISIBLE);
    }

    /**
     * Created by showProgressDialog. Progress updates need that call to have run first.
     */
    UpgradeDialog mUpgradeDialog;

    @Override
    public void showHasForceUpgrade() {
        // A forced upgrade shows the same layout as a non-forced one, but without the version-code
        // check.
        _hasUpgrade();
    }

    private void _hasUpgrade() {
        // 版权信息及反馈按钮居左
        RelativeLayout.LayoutParams aboutLayoutParams = (RelativeLayout.LayoutParams) mAboutLayout.getLayoutParams();
        // addRule only edits the params object. setLayoutParams is what makes the view lay out
        // again with the new rule. The same pair of steps repeats for each of the five views
        // below.
        aboutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mAboutLayout.setLayoutParams(aboutLayoutParams);

        RelativeLayout.LayoutParams tvUpgradeAboutTipsLayoutParams = (RelativeLayout.LayoutParams) mTvUpgradeAboutTips
                .getLayoutParams();
        tvUpgradeAboutTipsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mTvUpgradeAboutTips.setLayoutParams(tvUpgradeAboutTipsLayoutParams);

        RelativeLayout.LayoutParams curVersionLayoutParams = (RelativeLayout.LayoutParams) mCurVersionLayout.getLayoutParams();
        curVersionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mCurVersionLayout.setLayoutParams(curVersionLayoutParams);

        RelativeLayout.LayoutParams curVersionDataLayoutParams = (RelativeLayout.LayoutParams) mTvCurVerDate.getLayoutParams();
        curVersionDataLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mTvCurVerDate.setLayoutParams(curVersionDataLayoutParams);

        RelativeLayout.LayoutParams feedbackButtonLayoutParams = (RelativeLayout.LayoutParams) mBntFeedback.getLayoutParams();
        feedbackButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mBntFeedback.setLayoutParams(feedbackButtonLayoutParams);

        // 显示升级布局
        mLlUpgradeInfo.setVisibility(View.VISIBLE);
        mImgSplit.setVisibility(View.VISIBLE);

        // Relies on getResponse already holding the result of checkUpgrade. The new version name
        // and notes come from it.
        QueryUpdateResponse response = mUpgradePresenter.getResponse();
        mTvNewVer.setText(response.versionName);
        mTvVerInfo.setText(response.versionInfo);
        mBtnUpgrade.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUpgradePresenter.gotoUpgrade(UpgradeActivity.this);
            }
        });
        // Gives the upgrade button focus, so the first key press acts on it.
        mBtnUpgrade.requestFocus();
    }

    @Override
    public void showHasNonForceUpgrade(int code, String verinfo) {
        // For example, with an installed code of 12, a server code of 12 or 11 leaves the screen
        // unchanged, while 13 shows the upgrade layout.
        if (AndroidConfig.getVersionCode() >= code) {
            XLLog.d(TAG, "当前版本高于升级服务器版本，不升级");
        } else {
            _hasUpgrade();
        }
    }

    @Override
    public void showProgressDialog(String version, String verInfo) {
        // Each call builds a new dialog and starts it at 0 percent.
        mUpgradeDialog = UpgradeDialog.newProgress(this, version, verInfo);
        mUpgradeDialog.show();
        mUpgradeDialog.setProgress(0);
    }

    @Override
    public void setDownloadProess(final int completeBytes, final int totalBytes) {
        // Posted to the UI thread because only that thread may change views. The parameters are
        // final so the Runnable can capture them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (totalBytes == 0) {
                    mUpgradeDialog.setProgress(0);
                } else {
                    // Multiplying by 100L keeps the math in long: 1,500,000 of 2,000,000 bytes is
                    // 150,000,000 / 2,000,000 = 75 percent.
                    mUpgradeDialog.setProgress((int) (completeBytes * 100L / totalBytes));
                }
            }
        });
    }

    @Override
    public void showCompleted(boolean isForce) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("下载完成");
                // Installation starts as soon as the download ends, with no further prompt.
                mUpgradePresenter.installApk(UpgradeActivity.this);
            }
        });
    }

    @Override
    public void showDownloadFailed(boolean isForce, final int complete, final int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("下载失败");
            }
        });
    }

    @Override
    public void dismissUpdateAlertDialog() {
        // Does nothing if no dialog was ever created or if it is already closed.
        if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
            mUpgradeDialog.dismiss();
        }
    }
}
