/*
 * Pager adapter that gives each device file a page showing its large picture. Video entries get
 * the large-path URL plus a video mark; other entries get the original-path URL. MediaFileWrapper
 * builds both URLs from the device IP read at construction. A large bitmap already in the memory
 * cache is shown directly; otherwise ImageLoadManager loads it while LoadOriginalListener shows a
 * cached thumbnail or a default picture and drives the loading spinner. A Tag on each page view
 * lets destroyItem cancel a pending load and drop the bitmap when the pager discards the page.
 */
package com.cyvolio.timealbum.tv.ui.image_viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.view.RotateImageView;
import com.cyvolio.timealbum.tv.utils.FileUtil;
import com.cyvolio.timealbum.tv.utils.imageloader.ImageLoadManager;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;
import com.cyvolio.timealbum.tv.xl_file.new_impl.wrapper.MediaFileWrapper;

import java.util.List;

public class ImageViewerAdapter2 extends PagerAdapter {

    private static final String TAG = "ImageViewerAdapter";
    /**
     * RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory for large
     * pictures. EXIF orientation is applied, and an empty URI shows pic_default.
     */
    public static final DisplayImageOptions defaultOption = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.pic_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();
    /**
     * Captured once in the constructor; every URL this adapter builds uses it, even if the current
     * device changes later.
     */
    private String mIp;
    private List<IFileOnDev> mShowingImages;
    private Context mContext;

    public ImageViewerAdapter2(Context context, List<IFileOnDev> images) {

        mContext = context;
        // With no IP the list is not stored and getCount returns 0, so the pager shows no pages. A
        // null list is rejected only when an IP is present.
        mIp = XZBDeviceManager.getInstance().getCurrentDevice().getIP();
        if (!TextUtils.isEmpty(mIp)) {
            if (images == null) {
                throw new IllegalArgumentException("arg can not be null");
            }

            this.mShowingImages = images;
        }

    }

    @Override
    public int getCount() {
        return mShowingImages == null ? 0 : mShowingImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        XLLog.d(TAG, "instantiateItem, position :" + position);
        // Inflated without a parent and then added to the container by hand, because PagerAdapter
        // expects instantiateItem to attach the page itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.imageviewer_page_item, null);
        ImageView image = ButterKnife.findById(v, R.id.iv_image);
        RotateImageView loadingImage = ButterKnife.findById(v, R.id.loadingImage);
        ImageView videoMark = ButterKnife.findById(v, R.id.iv_video_mark);
        container.addView(v);

        Tag tag = loadImage(image, position, loadingImage, videoMark);

        // A null tag, from a cache hit, tells destroyItem there is no load to cancel.
        v.setTag(tag);
        return v;
    }

    /**
     * The file type is a bit mask; bit value 1 marks an image.
     */
    public static boolean isImage(long type) {
        return (type & 1L) != 0;
    }

    /**
     * Any of the bits 2, 4 or 8 marks a video: type 6 (2 and 4) is a video, type 1 is not. A value
     * such as 3 passes both checks, and loadImage then treats it as a video because it tests
     * isVideo only.
     */
    public static boolean isVideo(long type) {
        return (type & 2L) != 0
                || (type & 4L) != 0
                || (type & 8L) != 0;
    }

    /**
     * 1、大图在内存缓存中时直接显示，不请求网络
     * 2、否则加载大图，加载时先显示内存中的缩略图，没有缩略图则显示默认图
     *
     * @return 发起了加载时返回对应的Tag，命中缓存时返回null
     */
    private Tag loadImage(ImageView image, int position, RotateImageView loadingImage, ImageView videoMark) {
        Tag tag = null;

        // The thumbnail URL is computed only so the listener can look up a cached placeholder for
        // this entry.
        String miniUrl = MediaFileWrapper.toolsGetMinPath(mIp, mShowingImages.get(position));

        String orignalUrl;
        if (isVideo(mShowingImages.get(position).getFileType())) {
            videoMark.setVisibility(View.VISIBLE);
            orignalUrl = MediaFileWrapper.toolsGetLargePath(mIp, mShowingImages.get(position));
        } else {
            orignalUrl = MediaFileWrapper.toolsGetOriginalPath(mIp, mShowingImages.get(position));
            videoMark.setVisibility(View.GONE);
        }

        XLLog.d(TAG, "loadImage, largeUrl:" + orignalUrl);

        // The lookup matches every size cached for that URI and takes the first bitmap found.
        List<Bitmap> largeList = MemoryCacheUtils.findCachedBitmapsForImageUri(orignalUrl, ImageLoader.getInstance().getMemoryCache());
        Bitmap bmOriginal = largeList == null ? null : (largeList.size() == 0 ? null : largeList.get(0));

        if (bmOriginal != null) {
            //命中大图
            XLLog.d(TAG, "bmOriginal found in cache");
            image.setImageBitmap(bmOriginal);
        } else {
            XLLog.d(TAG, "bmOriginal not found in cache");
            // The spinner shows before the request starts; the listener hides it on completion,
            // failure or cancellation.
            loadingImage.show();
            // 请求大图
            ImageViewAware imageViewAware = new ImageViewAware(image);
            ImageLoadManager.getInstance().showImageWithUrl(orignalUrl, imageViewAware, defaultOption, new LoadOriginalListener(miniUrl, orignalUrl, loadingImage, imageViewAware));
            // Keeps the aware object for cancelDisplayTask and the ImageView for clearing its
            // bitmap in destroyItem.
            tag = new Tag();
            tag.mImageAware = imageViewAware;
            tag.mImageView = image;
        }

        return tag;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        XLLog.d(TAG, "destroyItem, position :" + position);

        View v = (View) object;
        Tag tag = (Tag) v.getTag();
        if (tag != null) {
            // Cancelling stops a late-finishing load from drawing into a page the pager has
            // already dropped.
            ImageLoader.getInstance().cancelDisplayTask(tag.mImageAware);
            Bitmap bitmap = ((BitmapDrawable) tag.mImageView.getDrawable()).getBitmap();
            if (bitmap != null) {
                // Clears only the view's reference; the bitmap itself is left to the memory cache
                // rather than recycled.
                tag.mImageView.setImageBitmap(null);
            }

            v.setTag(null);
        }

        // Every page is detached here, whether or not it had a tag.
        container.removeView((View) object);

    }


    /**
     * Drives the placeholder and spinner for one page's large-image load. Only miniUrl and
     * loadingImage are read by its callbacks.
     */
    private class LoadOriginalListener implements ImageLoadingListener {

        private String miniUrl;
        private String largeUrl;
        private RotateImageView loadingImage;
        private ImageViewAware imageViewAware;

        public LoadOriginalListener(String miniUrl, String largeUrl, RotateImageView loadingImage, ImageViewAware imageViewAware) {
            this.miniUrl = miniUrl;
            this.largeUrl = largeUrl;
            this.loadingImage = loadingImage;
            this.imageViewAware = imageViewAware;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            XLLog.d(TAG, "onLoadingStarted");
            loadingImage.show();
            // 首先根据miniUrl判断小图是否在内存中
            ImageView imageView = (ImageView) view;
            // The thumbnail is looked up only in memory, never fetched, so the placeholder costs
            // no network request; on a miss the default picture is shown.
            List<Bitmap> miniList = MemoryCacheUtils.findCachedBitmapsForImageUri(miniUrl, ImageLoader.getInstance().getMemoryCache());
            Bitmap BmMini = miniList == null ? null : (miniList.size() == 0 ? null : miniList.get(0));
            // BmMini不为空表示小图在内存中
            if (BmMini != null) {
                XLLog.d(TAG, "BmMini found in cache");
                imageView.setImageBitmap(BmMini);
            } else {
                imageView.setImageResource(R.drawable.pic_default);
                XLLog.d(TAG, "BmMini not found in cache");
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            XLLog.d(TAG, "onLoadingFailed");
            loadingImage.hide();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            XLLog.d(TAG, "onLoadingComplete");
            loadingImage.hide();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            XLLog.d(TAG, "onLoadingCancelled");
            loadingImage.hide();
        }
    }


    /**
     * Takes the entry's device path and returns the file name that FileUtil extracts from it.
     */
    public String getImageName(int i) {
        String path = mShowingImages.get(i).getPathOnDev();
        return FileUtil.extractFileNameFromPath(path);
    }

    /**
     * Per-page state saved with setTag; created only when a network load was started.
     */
    private static class Tag {
        ImageAware mImageAware;
        ImageView mImageView;
    }

}
