/*
 * Stores one set of scale parameters and builds a new ScaleAnimation from them on every call.
 * Because each call returns a separate object, the same settings can drive several views.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 缩放动画效果：先用 setAttributs 设定起止比例和时长，再用 createAnimation 取一个新的动画。
 */
public class ScaleAnimEffect {
    /**
     * All scales default to 1.0, which means no change until setAttributs is called; duration
     * defaults to 0, which makes the change instant.
     */
    private float fromXScale = 1.0F;
    private float toXScale = 1.0F;
    private float fromYScale = 1.0F;
    private float toYScale = 1.0F;
    private long duration;

    public void setAttributs(float fromXScale, float toXScale, float fromYScale, float toYScale,
            long duration) {
        this.fromXScale = fromXScale;
        this.toXScale = toXScale;
        this.fromYScale = fromYScale;
        this.toYScale = toYScale;
        this.duration = duration;
    }

    /**
     * Scales around the view's centre and keeps the end size after it finishes.
     */
    public Animation createAnimation() {
        ScaleAnimation anim = new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // Without fillAfter the view would snap back to its original size when the animation ends.
        anim.setFillAfter(true);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(duration);
        return anim;
    }
}
