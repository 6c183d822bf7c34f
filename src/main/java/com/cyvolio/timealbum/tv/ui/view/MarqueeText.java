package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行文本：startScroll 开始跑马灯（不需要焦点），stopScroll 停止并回到开头，超长部分以省略号结尾。
 */
public class MarqueeText extends TextView {

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * The marquee runs while the view is selected; text that fits does not move.
     */
    public void startScroll() {
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSelected(true);
    }

    public void stopScroll() {
        setSelected(false);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
