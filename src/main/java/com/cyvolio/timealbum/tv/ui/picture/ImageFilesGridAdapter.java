/*
 * Binds a list of image models to a grid, sizing cells from the grid's width on the first getView
 * and reusing cells through a ViewHolder kept in each view's tag. Each bind loads the thumbnail
 * through ImageLoadManager and shows or hides the video overlay and duration. The list is held by
 * reference, so changes the owner makes show up after notifyDataSetChanged. The fragment reads the
 * cell height and the holder's inner layout back for its scrolling and zoom effects.
 */
package com.cyvolio.timealbum.tv.ui.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager;

import java.util.List;

public class ImageFilesGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImageFileModel> mImageModels;

    private static final String TAG = "ImageFilesGridAdapter";

    private final String mIp;

    public ImageFilesGridAdapter(Context context, String ip, List<ImageFileModel> imageModels) {
        mIp = ip;
        this.mContext = context;
        this.mImageModels = imageModels;
    }

    /**
     * Zero means the cell size has not been computed yet; getView fills these five sizes together.
     */
    private int gridItemWidth;
    private int gridItemHeight;

    private int itemInnerWidth;
    private int itemInnerHeight;
    private int itemInnerPadding;

    /**
     * The inner layout is the cell size divided by this factor, which leaves room inside each
     * cell.
     */
    private final static float ZOOM_RATE = 1.1f;

    public int getGridItemHeight() {
        return gridItemHeight;
    }

    @Override
    public int getCount() {
        return mImageModels.size();
    }

    @Override
    public ImageFileModel getItem(int position) {
        return mImageModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Runs while the width is still 0, so normally only on the first bind, after the parent
        // has a measured width.
        if (gridItemWidth == 0) {
            // 动态设定宫格大小
            final int parentWidth = parent.getWidth();
            final int gridHorizontalSpaceing = mContext.getResources().getDimensionPixelOffset(R.dimen.photo_item_margin);
            final int columNum = mContext.getResources().getInteger(R.integer.photo_grid_column_num);
            // Example: a parent 1800 wide, spacing 20 and 5 columns give (1800 - 80) / 5 = 344;
            // the height is 344 * 71 / 95 = 257, the inner size is 312 x 233, and the padding is
            // 257 * 0.0971 = 24.
            gridItemWidth = (parentWidth - (columNum - 1) * gridHorizontalSpaceing) / columNum;
            gridItemHeight = gridItemWidth * 71 / 95;
            itemInnerHeight = (int) (gridItemHeight / ZOOM_RATE);
            itemInnerWidth = (int) (gridItemWidth / ZOOM_RATE);
            itemInnerPadding = (int) (gridItemHeight * 0.097122304f);

            String log = String.format("gridItemWidth:%d, gridItemHeight:%d, itemInnerWidth:%d, itemInnerHeight:%d, ",
                    gridItemWidth, gridItemHeight, itemInnerWidth, itemInnerHeight);
            XLLog.d(TAG, log);

            // The parent is assumed to be a GridView; the spacing set here is the same one the
            // width formula subtracted.
            GridView gv = (GridView) parent;
            gv.setHorizontalSpacing(gridHorizontalSpaceing);
        }

        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent, so the layout params are set explicitly below instead of
            // coming from the XML root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.image_files_grid_item, null);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            // Sizing happens only when a view is created; recycled views keep the sizes they got
            // then, which are the same for every cell.
            holder.mImageThumbnail.setMaxWidth(gridItemWidth);
            holder.mImageThumbnail.setMaxHeight(gridItemHeight);

            setInnerLayout(holder.mInnerLayout);
            setInnerLayoutFocused(holder.mInnerLayoutFocused);

        }

        ImageFileModel showFile = getItem(position);

        // The thumbnail URL is cached in the model, so rebinding a recycled cell does not rebuild
        // it.
        ImageLoadManager.getInstance().showImageWithUrl(showFile.getThumbUrl(), holder.mImageThumbnail, ImageLoadManager.defaultOption);
        // The overlay and duration are set both ways because views are recycled. Duration text may
        // be null when the duration is not positive.
        if (showFile.isVideo()) {
            holder.mIconVideoPlay.setVisibility(View.VISIBLE);
            holder.mDuration.setText(showFile.getDurationString());
        } else {
            holder.mIconVideoPlay.setVisibility(View.GONE);
            holder.mDuration.setText(null);
        }

        return convertView;
    }

    /**
     * The focused layout fills the whole cell. Missing params are replaced with RelativeLayout
     * params, which assumes a RelativeLayout parent.
     */
    private void setInnerLayoutFocused(View view) {
        ViewGroup.LayoutParams param = view.getLayoutParams();
        if (param != null) {
            param.height = gridItemHeight;
            param.width = gridItemWidth;
        } else {
            param = new RelativeLayout.LayoutParams(gridItemWidth, gridItemHeight);
        }

        view.setLayoutParams(param);
    }

    /**
     * The inner layout uses the reduced size plus equal padding on all sides, with the same
     * RelativeLayout fallback.
     */
    private void setInnerLayout(View view) {
        ViewGroup.LayoutParams param = view.getLayoutParams();
        if (param != null) {
            param.height = itemInnerHeight;
            param.width = itemInnerWidth;
        } else {
            param = new RelativeLayout.LayoutParams(itemInnerWidth, itemInnerHeight);
        }

        view.setLayoutParams(param);

        view.setPadding(itemInnerPadding, itemInnerPadding, itemInnerPadding, itemInnerPadding);
    }

    /**
     * Stored as the cell's tag; the fragment casts the tag back to this type to animate
     * mInnerLayout on selection.
     */
    public class ViewHolder {
        public ImageView mIconVideoPlay;
        public TextView mDuration;
        public ImageView mImageThumbnail;
        public View mInnerLayout;
        public View mInnerLayoutFocused;

        ViewHolder(View view) {
            mIconVideoPlay = ButterKnife.findById(view, R.id.iv_video_mark);
            mDuration = ButterKnife.findById(view, R.id.tv_duration);
            mImageThumbnail = ButterKnife.findById(view, R.id.image_thumbnail);
            mInnerLayout = ButterKnife.findById(view, R.id.inner_layout);
            mInnerLayoutFocused = ButterKnife.findById(view, R.id.inner_layout_focused);
        }
    }
}
