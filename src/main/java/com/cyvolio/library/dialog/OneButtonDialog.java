package com.cyvolio.library.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.library.R;

/**
 * Dialog with a title, a content text and one bottom button. The button dismisses the dialog
 * until a listener is set; a listener replaces that and must dismiss the dialog itself.
 */
public class OneButtonDialog extends BaseDialog {
    private TextView mTitle;
    private TextView mContent;
    private TextView mBottomBtn;
    private OnClickListener mBottomBtnListener;

    public OneButtonDialog(Context context) {
        super(context, R.style.SimpleDialog);
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_one_button);
        mTitle = (TextView) findViewById(R.id.dlg_title);
        mContent = (TextView) findViewById(R.id.dlg_content);
        mBottomBtn = (TextView) findViewById(R.id.dlg_bottom_btn);
        mBottomBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBottomBtnListener != null) {
                    mBottomBtnListener.onClick(OneButtonDialog.this, BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
        mBottomBtn.requestFocus();
    }

    /**
     * An empty title hides the title line.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    public void setContent(String content) {
        if (content != null) {
            mContent.setText(content);
        }
    }

    public void setBottomBtnStr(String btnStr) {
        if (btnStr != null) {
            mBottomBtn.setText(btnStr);
        }
    }

    public void setBottomBtnListener(OnClickListener listener) {
        mBottomBtnListener = listener;
    }
}
