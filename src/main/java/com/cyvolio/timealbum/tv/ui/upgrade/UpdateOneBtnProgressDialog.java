/*
 * A modal progress dialog with one optional button. The back key and outside touches do not close
 * it. Title and button text may be set before or after onCreate: before it they are kept in fields
 * for initViews to apply, and after it the setters write to the views directly. updateProgress
 * shows the byte counts and the percent. A click on the button goes to the UserConfirmListener, if
 * one is set.
 */
package com.cyvolio.timealbum.tv.ui.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.utils.ConvertUtil;

/**
 * 类实现描述：只有一个按钮显示了进度条的dialog
 *
 */
public class UpdateOneBtnProgressDialog extends Dialog implements View.OnClickListener {

    private String mTitle;
    private String mBtnText;

    /**
     * While this is null, a click on the button does nothing.
     */
    UserConfirmListener mConfirmClickListener;

    /**
     * Set only by the one-argument constructor.
     */
    Activity mActivity;
    TextView mTvTitle;
    TextView mBtnOk;
    ProgressBar mPbRatio;
    TextView mTvRatioStat;


    public UpdateOneBtnProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    /**
     * Always uses the dialog theme from resources rather than one passed in by the caller.
     */
    public UpdateOneBtnProgressDialog(Activity context){
        super(context, R.style.dc_bt_dialog);
        mActivity = context;

    }
    /**
     * With canceled-on-touch-outside also off, only a call from code can close the dialog.
     */
    @Override
    public void onBackPressed() {
        // 不让自动点击back键消失
    }
    void btnClicked(){
        if(mConfirmClickListener != null){
            mConfirmClickListener.onConfirm();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_confirm_btn:
                btnClicked();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
        initViews();
    }
    private void initViews(){
        this.setContentView(R.layout.dialog_update_one_btn_progress_dialog);
        mPbRatio = ButterKnife.findById(this, R.id.pb_ratio);
        mTvTitle = ButterKnife.findById(this, R.id.tv_title);
        mBtnOk = ButterKnife.findById(this, R.id.dlg_confirm_btn);
        mTvRatioStat = ButterKnife.findById(this, R.id.tv_stat);
        ButterKnife.findById(this, R.id.dlg_confirm_btn).setOnClickListener(this);
        // Applies the values that setTitle and setBtnText stored before the views existed.
        mTvTitle.setText(mTitle);
        mBtnOk.setText(mBtnText);
        // A null or empty button text hides the button, the same rule setBtnText applies once the
        // views exist.
        mBtnOk.setVisibility(TextUtils.isEmpty(mBtnText) ? View.GONE : View.VISIBLE);
        mTvRatioStat.setText("");
    }
    /**
     * 描述：点击确定后的监听接口
     *
     */
    public interface UserConfirmListener{
        /**
         * 描述：点击确定
         *
         */
        abstract void onConfirm();
    }

    public void setTitle(String title) {
        // Skips the update when the title is unchanged; TextUtils.equals counts two nulls as
        // equal.
        if(!TextUtils.equals(title, mTitle)){
            mTitle = title;
            if(mTvTitle != null){
                mTvTitle.setText(title);
            }
        }
    }

    public void setBtnText(String text) {
        // 设置按钮文字，如果text为空，则不显示按钮.
        if (mBtnOk != null) {
            if (TextUtils.isEmpty(text)) {
                mBtnOk.setVisibility(View.GONE);
            } else {
                mBtnOk.setVisibility(View.VISIBLE);
                mBtnOk.setText(text);
            }
        } else {
            // Before onCreate the views are null, so the text is kept for initViews to apply.
            mBtnText = text;
        }
    }
    /**
     * 设置按钮回调
     */
    public void setBtnPressed(UserConfirmListener confirmLsn){
        this.mConfirmClickListener = confirmLsn;
        if(mBtnOk != null){
            // With no listener the button is disabled. This only takes effect once the views
            // exist; initViews does not set the enabled state itself.
            mBtnOk.setEnabled(confirmLsn != null);
        }
    }
    /**
     * Must be called after onCreate, because mTvRatioStat is used here without a null check.
     */
    public void updateProgress(int totalBytes, int completeBytes){
        // ratio
        if(totalBytes != 0){
            // Shows the done and total byte counts, each formatted by ConvertUtil.byteConvert. A
            // total of 0 clears the text instead.
            mTvRatioStat.setText(ConvertUtil.byteConvert(completeBytes) + "/" + ConvertUtil.byteConvert(totalBytes));
        }else{
            mTvRatioStat.setText("");
        }
        try{
            if(mPbRatio != null){
                if(totalBytes == 0){
                    mPbRatio.setProgress(0);
                }else{
                    // 100L makes the multiply run in long, so it cannot overflow int. For example,
                    // 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 = 50.
                    mPbRatio.setProgress((int) (completeBytes * 100L / totalBytes));
                }
            }
        }catch (ArithmeticException ignore){
            XLLog.e("Update", "updateProgress:" + ignore.getMessage());
        }
    }
}
