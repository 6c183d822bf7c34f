/*
 * A title bar that inflates its own layout in the constructor, so unlike the item views in this
 * package it can be used whether it is built in code or from XML. It holds a title text, an icon
 * and a device name and status text, each with a setter or show and hide methods.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;

public class TitleBarView extends LinearLayout {
    /**
     * 标题内容
     */
    private TextView mTitleText;
    /**
     * 标题icon
     */
    private ImageView mDeviceIcon;
    /**
     * 设备名称状态
     */
    private TextView mDeviceNameAndStatus;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // With attachToRoot true the inflater returns this bar itself, so the lookups search the
        // newly added children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_titlebar, this, true);
        mTitleText = (TextView) view.findViewById(R.id.titleText);
        mDeviceIcon = (ImageView) view.findViewById(R.id.img_icon);
        mDeviceNameAndStatus = (TextView) view.findViewById(R.id.device_name_status);
    }

    public void setTitleText(String title) {
        mTitleText.setText(title);
    }

    public String getTitlteText() {
        // A title set to null reads back as an empty string, since TextView stores null text as
        // empty.
        return mTitleText.getText().toString();
    }

    public void showTitleTextView() {
        mTitleText.setVisibility(View.VISIBLE);
    }

    public void hideTitleTextView() {
        // GONE, not INVISIBLE, so hidden parts give up their space to the others.
        mTitleText.setVisibility(View.GONE);
    }

    public void showImageIcon() {
        mDeviceIcon.setVisibility(View.VISIBLE);
    }

    public void hideImageIcon() {
        mDeviceIcon.setVisibility(View.GONE);
    }

    public void setDeviceNameAndStatus(String deviceNameAndStatus) {
        mDeviceNameAndStatus.setText(deviceNameAndStatus);
    }

    public void showDeviceNameStatus() {
        mDeviceNameAndStatus.setVisibility(View.VISIBLE);
    }

    public void hideDeviceNameStatus() {
        mDeviceNameAndStatus.setVisibility(View.GONE);
    }
}
