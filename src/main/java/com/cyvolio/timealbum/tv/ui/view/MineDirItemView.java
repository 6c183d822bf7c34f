/*
 * Custom RelativeLayout for one directory item: it inflates its own poster, highlight background
 * and scrolling name into itself and offers small setters for its owner. Its child views exist
 * only after onFinishInflate, which Android runs when the view is inflated from XML.
 */
package com.cyvolio.timealbum.tv.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager;

public class MineDirItemView extends RelativeLayout {

    private MarqueeText mTvVideoName;
    private ImageView mImgVideoBg;
    private ImageView mImgVideoPoster;
    private RelativeLayout mImgPosterLayout;

    public MineDirItemView(Context context) {
        this(context, null);
    }

    public MineDirItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineDirItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Inflating with attachToRoot true adds the item layout as a child of this view before the
     * fields are looked up.
     */
    @Override
    protected void onFinishInflate() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_partitionitem, this, true);
        mTvVideoName = (MarqueeText) view.findViewById(R.id.tv_partitionname);
        mImgVideoPoster = (ImageView) view.findViewById(R.id.img_partitionicon);
        mImgVideoBg = (ImageView) view.findViewById(R.id.img_partitionicon_bg);
        mImgPosterLayout= (RelativeLayout) view.findViewById(R.id.fl_partition_icon);
        super.onFinishInflate();
    }

    public View getImgePosterLayout(){
        return mImgPosterLayout;
    }

    /**
     * Null or empty URLs are skipped, and any exception from the image loader is caught and
     * dropped.
     */
    public void setDirImage(String img) {
        if (!TextUtils.isEmpty(img)) {
            try {
                ImageLoadManager.getInstance().showImageWithUrl(img, mImgVideoPoster);
            } catch (Exception e) {

            }
        }
    }

    public void setDirName(String name) {
        mTvVideoName.setText(name);
    }

    public void playAnimation(Animation animation) {
        mImgVideoPoster.startAnimation(animation);
    }

    public void setDirItemBgVisible() {
        mImgVideoBg.setVisibility(View.VISIBLE);
    }

    public void setDirItemBgInVisible() {
        mImgVideoBg.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns 1 for INVISIBLE and 0 otherwise, so GONE reads the same as VISIBLE.
     */
    public int getItemBgVisibileStatus() {
        int status = mImgVideoBg.getVisibility();
        if (status == View.VISIBLE) {
            return 0;
        }
        if (status == View.INVISIBLE) {
            return 1;
        }
        return 0;
    }

    /**
     * Starts the name's scrolling through MarqueeText; stopDirItemNameTextMarqueue ends it.
     */
    public void startDirItemNameTextMarqueue() {
        mTvVideoName.startScroll();
    }

    public void stopDirItemNameTextMarqueue() {
        mTvVideoName.stopScroll();
    }

}
