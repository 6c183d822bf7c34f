/*
 * Builds the dialog from its layout once in the constructor and hooks both buttons to listener
 * fields that the setters fill in later. Text and listeners can therefore be set in any order,
 * before or after show(). The left button reports BUTTON_NEGATIVE and the right one
 * BUTTON_POSITIVE to whichever listener is set at click time.
 */
package com.cyvolio.library.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvolio.library.R;

/**
 * Two-button alert: a content text with a left and a right button. Each button dismisses the
 * dialog until its listener is set; a listener replaces that and must dismiss the dialog itself.
 */
public class AlarmDialog extends BaseDialog {
    private TextView mContent;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private OnClickListener mLeftBtnListener;
    private OnClickListener mRightBtnListener;

    public AlarmDialog(Context context) {
        super(context, R.style.SimpleDialog);
        // The views are looked up here, so every field is non-null before any setter can be
        // called.
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.dialog_alarm);
        mContent = (TextView) findViewById(R.id.dlg_content);
        mLeftBtn = (TextView) findViewById(R.id.dlg_left_btn);
        mRightBtn = (TextView) findViewById(R.id.dlg_right_btn);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after the dialog is shown
                // still takes effect.
                if (mLeftBtnListener != null) {
                    mLeftBtnListener.onClick(AlarmDialog.this, BUTTON_NEGATIVE);
                } else {
                    dismiss();
                }
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRightBtnListener != null) {
                    mRightBtnListener.onClick(AlarmDialog.this, BUTTON_POSITIVE);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * A null text is ignored, which leaves the text from the layout in place; the two button-text
     * setters follow the same rule.
     */
    public void setContent(String content) {
        if (content != null) {
            mContent.setText(content);
        }
    }

    public void setLeftBtnStr(String lStr) {
        if (lStr != null) {
            mLeftBtn.setText(lStr);
        }
    }

    public void setRightBtnStr(String rStr) {
        if (rStr != null) {
            mRightBtn.setText(rStr);
        }
    }

    /**
     * Passing null brings back the plain dismiss-on-click behaviour for that button.
     */
    public void setLeftBtnListener(OnClickListener lListener) {
        mLeftBtnListener = lListener;
    }

    public void setRightBtnListener(OnClickListener rListener) {
        mRightBtnListener = rListener;
    }
}
