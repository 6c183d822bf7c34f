package com.cyvolio.library.vod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.library.R;

/**
 * Top bar of the player: back button, video title and the clock. Its children come from
 * R.layout.vod_player_topbar, inflated in the constructor like the control bar's.
 */
public class VodPlayerTopBar extends RelativeLayout {
    private View mBtnBack;
    private TextView mTitleView;
    private TextView mTimeView;

    public VodPlayerTopBar(Context context) {
        this(context, null);
    }

    public VodPlayerTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodPlayerTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.vod_player_topbar, this);
        mBtnBack = findViewById(R.id.vod_player_btn_back);
        mTitleView = (TextView) findViewById(R.id.vod_player_tv_title);
        mTimeView = (TextView) findViewById(R.id.vod_player_tv_cur_time);
    }

    /** The listener gets the back button itself, whose id is R.id.vod_player_btn_back. */
    public void setOnBackBtnClickListener(View.OnClickListener l) {
        mBtnBack.setOnClickListener(l);
    }

    public void setTitleViewText(String title) {
        mTitleView.setText(title);
    }

    public void setCurTime(String time) {
        mTimeView.setText(time);
    }
}
