package com.cyvolio.timealbum.tv.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.library.dialog.BaseDialog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.view.RotateImageView;

/**
 * Waiting dialog: a spinning image with a message under it. The views are built in the
 * constructor, so the message can be set before show(); startAni() spins the image once shown.
 */
public class LoadingDialog extends BaseDialog {
    private RotateImageView mLoadingImage;
    private TextView mLoadingMsg;

    public LoadingDialog(Context context) {
        super(context, R.style.SimpleDialog);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_loading);
        mLoadingImage = (RotateImageView) findViewById(R.id.img_loading);
        mLoadingMsg = (TextView) findViewById(R.id.tv_loading_msg);
        setCanceledOnTouchOutside(false);
    }

    /**
     * An empty message hides the text line and leaves only the spinner.
     */
    public void setLoadingMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            mLoadingMsg.setVisibility(View.GONE);
        } else {
            mLoadingMsg.setVisibility(View.VISIBLE);
            mLoadingMsg.setText(msg);
        }
    }

    public void startAni() {
        mLoadingImage.startRotate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLoadingImage.stopRotate();
    }
}
