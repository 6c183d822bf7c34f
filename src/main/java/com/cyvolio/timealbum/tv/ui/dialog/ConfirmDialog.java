/*
 * Builds a two-button confirmation dialog and wires its whole view tree in the constructor, so
 * every setter can be called before the dialog is shown. Both buttons start with a listener that
 * only dismisses. The set*BtnListener methods replace that listener and report this dialog with
 * which 0. An optional checkbox, hidden by default, mirrors its state into a flag that callers
 * read through isSelecetDelete.
 */
package com.cyvolio.timealbum.tv.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.library.dialog.BaseDialog;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;

public class ConfirmDialog extends BaseDialog {
    private TextView mTitle;
    private LinearLayout containerLayout;
    private TextView mContent;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    private Context mContext;
    protected LinearLayout rootLayout;
    private CheckBox cbIsDeleteFile;
    private DialogInterface.OnClickListener mkeydownListener = null;
    /**
     * Last checked state of the delete checkbox; it stays false until the user toggles the box,
     * which starts unchecked.
     */
    private boolean isSelecetDelete = false;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        initUI();
    }

    public ConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initUI();
    }

    public ConfirmDialog(Context context){
        this(context, R.style.SimpleDialog);
    }

    /**
     * A null title falls back to the string resource instead of keeping the previous text.
     */
    public void setTitle(String titleStr) {
        if (titleStr != null) {
            mTitle.setText(titleStr);
        } else {
            mTitle.setText(R.string.str_tips);
        }
    }


    /**
     * Unit 2 is TypedValue.COMPLEX_UNIT_SP, so size is in scaled pixels; the long is widened to
     * the float the call takes.
     */
    public void setTitleTextSize(long size) {
        mTitle.setTextSize(2, size);
    }

    public void setTitleVisibility(int Visibility) {
        mTitle.setVisibility(Visibility);
    }

    /**
     * Null is ignored and the current text is kept; the SpannableString overloads behave the same
     * way.
     */
    public void setContent(String content) {
    	if(content != null) {
    		mContent.setText(content);
    	}
    }
    
    /**
     * Adds lineSpace pixels between lines with a multiplier of 1.0, so only the extra gap changes.
     */
    public void setContentLineSpacing(int lineSpace) {
    	mContent.setLineSpacing(lineSpace,1.0f);
    }
    
    public void setContent(SpannableString text) {
        if (text != null) {
            mContent.setText(text);
        }
    }

    public void setContentTextColor(int color) {
        mContent.setTextColor(color);
    }


    public void setContentTextSize(long size) {
        mContent.setTextSize(2, size);
    }

    public void setSpanContent(SpannableString content) {
    	if(content != null) {
    		mContent.setText(content);
    	}
    }
    
    public void setLeftBtnStr(String lStr) {
    	if(lStr != null) {
    		mLeftBtn.setText(lStr);
    	}
    }
    
    public void setRightBtnStr(String rStr) {
    	if(rStr != null) {
    		mRightBtn.setText(rStr);
    	}
    }
    
    public void setRightBtnBackground(Drawable drawable){
    	if(drawable != null){
    		mRightBtn.setBackgroundDrawable(drawable);
    	}
    }
    
    public void setRightBtnBackground(int resid){
    	mRightBtn.setBackgroundResource(resid);
    }

    public void setRightBtnTextColor(int color) {
        mRightBtn.setTextColor(color);
    }

    /**
     * Replaces the default dismiss-only listener, so a custom listener must call dismiss itself if
     * the dialog should close.
     */
    public void setLeftBtnListener(final OnClickListener lListener) {
        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lListener.onClick(ConfirmDialog.this, 0);
            }
        });
    }
    
    /**
     * Only stored here; onKeyDown invokes it for every key press and passes the key code as which.
     */
    public void setKeyDownListener(final OnClickListener lListener){
    	mkeydownListener = lListener;
    }

    public void setRightBtnListener(final OnClickListener rListener) {
        mRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right button also reports which 0, so a listener shared by both buttons
                // cannot tell them apart by which.
                rListener.onClick(ConfirmDialog.this, 0);
            }
        });
    }

 
	
	public void setBackgroundColor(int color){
		rootLayout.setBackgroundColor(color);
	}
	
	public void setBackgroundDrawable(Drawable drawable){
		rootLayout.setBackgroundDrawable(drawable);
	}


    private void initUI() {
    	
        // The views are looked up from this inflated tree before any setter runs, because every
        // setter below dereferences these fields.
        View dlgView = View.inflate(getContext(), R.layout.dialog_confirm_dialog, null);
    	
        rootLayout = (LinearLayout)dlgView.findViewById(R.id.dlg_root);
        containerLayout = (LinearLayout)dlgView.findViewById(R.id.dlg_container);
        // A clickable container consumes taps on the dialog body, so they do not reach the
        // dismissing click listener on rootLayout.
        containerLayout.setClickable(true);
        mTitle = (TextView)dlgView.findViewById(R.id.dlg_title);
        mContent = (TextView)dlgView.findViewById(R.id.dlg_content);
        mLeftBtn = (TextView)dlgView.findViewById(R.id.dlg_left_btn);
        mRightBtn = (TextView)dlgView.findViewById(R.id.dlg_right_btn);
        this.cbIsDeleteFile = (CheckBox)dlgView.findViewById(R.id.dlg_delete_file);
        cbIsDeleteFile.setVisibility(View.GONE);
        cbIsDeleteFile.setChecked(false);
        // Keeps isSelecetDelete in step with the box, so callers can still read the choice after
        // the dialog closes.
        cbIsDeleteFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean value) {
                XLLog.d("ConfirmDialog", "check="+value);
                setSelecetDelete(value);
                cbIsDeleteFile.setChecked(value);
            }
        });


        // Default action for both buttons until a caller installs its own listener.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        
        setLeftBtnListener(listener);
        setRightBtnListener(listener);
        setContentView(dlgView);
        // This runs the override below, which uses rootLayout, so rootLayout must already be
        // assigned above.
        setCanceledOnTouchOutside(false);

        
        // Defaults applied on every construction (15sp title, 14sp grey content); callers change
        // them afterwards through the same setters.
        this.setTitleVisibility(View.VISIBLE);
        this.setTitle("温馨提示");
        this.setTitleTextSize(15);
        
        this.setContentTextSize(14);
        this.setContentTextColor(Color.parseColor("#999999"));
		this.setRightBtnTextColor(Color.parseColor("#387aff"));
        
    	rootLayout.setClickable(false);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public CheckBox getCbIsDeleteFile() {
        return cbIsDeleteFile;
    }

    public void setContentGravity(int gravity){
		mContent.setGravity(gravity);
	}
    
    /**
     * The key listener runs first and the event still goes to the superclass, so the listener
     * cannot consume a key press.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
    	if(mkeydownListener != null){
    		mkeydownListener.onClick(this, keyCode);
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Also sets the clickability of rootLayout, whose click listener dismisses the dialog, to the
     * same flag.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        rootLayout.setClickable(cancel);
    }

    public boolean isSelecetDelete() {
        return isSelecetDelete;
    }

    public void setRightBtnVisible(int visible) {
        this.mRightBtn.setVisibility(visible);
    }

    public void setLeftBtnVisible(int visible) {
        this.mLeftBtn.setVisibility(visible);
    }
    /**
     * Only shows or hides the box; its checked state and isSelecetDelete stay as they are.
     */
    public void setDeleteVisible(boolean isShowDelete) {
        if(isShowDelete) {
            this.cbIsDeleteFile.setVisibility(View.VISIBLE);
        } else {
            this.cbIsDeleteFile.setVisibility(View.GONE);
        }
    }
    /**
     * The checkbox listener also calls this; setting the flag directly does not update the
     * checkbox.
     */
    public void setSelecetDelete(boolean selecetDelete) {
        isSelecetDelete = selecetDelete;
    }
}
