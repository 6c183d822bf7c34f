/*
 * Scale-animation helpers: scaleAnimation animates scaleX and scaleY together on one
 * ObjectAnimator. The photo helpers use it to grow a view to 110% over 200 ms and shrink it back.
 */
package com.cyvolio.timealbum.tv.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimationUtil {

    public static void scaleAnimation(View view, float fromX, float toX, float fromY, float toY, long duration) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", fromX, toX);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", fromY, toY);
        ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(duration).start();
    }

    public static void PhotoZoomIn(View view) {
        scaleAnimation(view, 1.0f, 1.1f, 1.0f, 1.1f, 200);
    }

    public static void PhotoZoomOut(View view) {
        scaleAnimation(view, 1.1f, 1.0f, 1.1f, 1.0f, 200);
    }

}
