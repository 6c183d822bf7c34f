/*
 * Sets up the shared Universal Image Loader once and wraps its display calls. The static block
 * sizes the memory and disk caches from the device's memory class and free external storage. It
 * then initialises ImageLoader and builds four display presets that differ only in their
 * placeholder images. The singleton is created last, so every caller of getInstance works against
 * an already configured loader. The instance methods cancel or start display tasks on ImageViews.
 */
package com.cyvolio.timealbum.tv.utils.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;
import com.cyvolio.timealbum.tv.utils.DeviceHelper;

import java.io.File;
import java.io.IOException;

public class ImageLoadManager {

    private static final String TAG = ImageLoadManager.class.getSimpleName();

    /**
     * Assigned at the end of the static block; there is no lazy creation.
     */
    private static ImageLoadManager mInstance;

    private ImageLoadManager() {

    }

    public static ImageLoadManager getInstance() {
        return mInstance;
    }

    /**
     * These presets can be passed to the showImageWithUrl overloads that take display options.
     */
    public static final DisplayImageOptions defaultOption;
    public static final DisplayImageOptions videoOption;
    public static final DisplayImageOptions serialvideoOption;
    public static final DisplayImageOptions fileloadOptions;

    static {
        // Runs on the first use of the class and needs the application context to be available by
        // then.
        ActivityManager am = (ActivityManager) TimeAlbumTVApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        int largeMemoryClass = am.getLargeMemoryClass();
        long runTimeMaxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        // One eighth of the app's memory class in bytes, e.g. a memoryClass of 128 gives a 16 MB
        // cache.
        int memoryCacheSize = 1024 * 1024 * memoryClass / 8;
        XLLog.d("XlImageLoader", "memoryClass=" + memoryClass + " largeMemoryClass=" + largeMemoryClass + " runTimeMaxMemory=" + runTimeMaxMemory);
        XLLog.d("XlImageLoader", "memoryCacheSize=" + memoryCacheSize / 1024 / 1024);

        File cacheDir = StorageUtils.getCacheDirectory(TimeAlbumTVApplication.getContext());
        long diskCacheSize = DeviceHelper.getAvailableExternalMemorySize();
        XLLog.d("XlImageLoader", "AvailableExternalMemorySize=" + diskCacheSize / 1024 / 1024 + "MB");
        // A fifth of free external storage, clamped to 100 MB to 1 GB. For example 2 GB free gives
        // about 409 MB, and 300 MB free gives 60 MB, which is raised to 100 MB. The 1 GB ceiling
        // also keeps the later int cast in range.
        diskCacheSize = diskCacheSize / 5;
        if (diskCacheSize < 100 * 1024 * 1024) {
            diskCacheSize = 100 * 1024 * 1024;
        }
        if (diskCacheSize > 1024 * 1024 * 1024) {
            diskCacheSize = 1024 * 1024 * 1024;
        }
        DiskCache diskCache;
        try {
            // If the size-limited LRU disk cache cannot be opened, an unlimited cache in the same
            // directory is used so loading still works.
            diskCache = new LruDiscCache(cacheDir, new HashCodeFileNameGenerator(), diskCacheSize);
        } catch (IOException e) {
            XLLog.e(TAG, "LruDiscCache init failed: " + e);
            diskCache = new UnlimitedDiscCache(cacheDir);
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(TimeAlbumTVApplication.getContext())
                //最多能同时运行的图片下载任务或者异步展现图片任务的数量
                .threadPoolSize(4)
                //设置线程优先级
                .threadPriority(Thread.NORM_PRIORITY)
                //设置任务的执行顺序
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                //内存中不缓存同一图片的多种尺寸
                .denyCacheImageMultipleSizesInMemory()
                //存储已经解码后的图片到内存
                .memoryCache(new LRULimitedMemoryCache(memoryCacheSize) {
                    // Each bitmap put into memory is logged with its key, byte size and dimensions
                    // before normal LRU insertion.
                    @Override
                    public boolean put(String key, Bitmap value) {
                        XLLog.e(TAG, "" +
                                "ImageLoader--key-->" + key + "--size-->" + getSize(value) + "---width-->" + value.getWidth() + "---height-->" + value.getHeight());
                        return super.put(key, value);
                    }
                })
                //文件缓存总容量
                .diskCacheSize((int) diskCacheSize)
                //设置磁盘缓存
                .diskCache(diskCache)
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(TimeAlbumTVApplication.getContext()))
                .build();
        // Must run before any displayImage call; the class's methods rely on this initialisation.
        ImageLoader.getInstance().init(config);

        // Loading shows pic_error; an empty URI or a failure shows pic_default.
        // FadeInBitmapDisplayer(300, true, true, false) fades in over 300 ms for network and disk
        // loads but not for memory-cache hits.
        defaultOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_error)
                .showImageForEmptyUri(R.drawable.pic_default)//设置图片Uri为空或是错误的时候显示的图片，
                .showImageOnFail(R.drawable.pic_default)//设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//是否緩存都內存中
                .cacheOnDisk(true)//是否緩存都SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300, true, true, false))//是否图片加载好后渐入的动画时间
                .build();//构建完成


        // Same as defaultOption, except pic_error is used for the loading, empty and failed
        // states.
        fileloadOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.pic_error)
                .showImageForEmptyUri(R.drawable.pic_error)//设置图片Uri为空或是错误的时候显示的图片，
                .showImageOnFail(R.drawable.pic_error)//设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//是否緩存都內存中
                .cacheOnDisk(true)//是否緩存都SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300, true, true, false))//是否图片加载好后渐入的动画时间
                .build();//构建完成

        // Video-poster placeholders: a loading poster while fetching, and a default poster for an
        // empty URI or a failure.
        videoOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_video_poster_loading)
                .showImageForEmptyUri(R.drawable.ic_video_defaultposter)//设置图片Uri为空或是错误的时候显示的图片，
                .showImageOnFail(R.drawable.ic_video_defaultposter)//设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//是否緩存都內存中
                .cacheOnDisk(true)//是否緩存都SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300, true, true, false))//是否图片加载好后渐入的动画时间
                .build();//构建完成

        // Same as videoOption but with the serial-video poster drawables.
        serialvideoOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_serial_video_poster_loading)
                .showImageForEmptyUri(R.drawable.ic_serialvideo_default_poster)//设置图片Uri为空或是错误的时候显示的图片，
                .showImageOnFail(R.drawable.ic_serialvideo_default_poster)//设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//是否緩存都內存中
                .cacheOnDisk(true)//是否緩存都SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300, true, true, false))//是否图片加载好后渐入的动画时间
                .build();//构建完成


        mInstance = new ImageLoadManager();
    }

    public void setImageResource(ImageView imageView, int resId) {
        // Any pending async load for this view is cancelled first, so a late result cannot
        // overwrite the static resource.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageResource(resId);
    }

    /**
     * 通过url加载 默认图片
     *
     * @param url
     * @param imageView
     */
    public void showImageWithUrl(String url, ImageView imageView) {
        // Uses defaultOption, so the pic_default placeholder appears on failure.
        ImageLoader.getInstance().displayImage(url, imageView, defaultOption);
    }

    /**
     * 通过url加载图片，使用指定的显示选项
     *
     * @param url
     * @param imageView
     * @param displayImageOptions
     */
    public void showImageWithUrl(String url, ImageView imageView, DisplayImageOptions displayImageOptions) {
        ImageLoader.getInstance().displayImage(url, imageView, displayImageOptions);
    }

    /**
     * 显示远程图片
     *
     * @param uri
     * @param imageView
     */
    public static void showImageWithUrl(String uri, ImageView imageView, DisplayImageOptions displayImageOptions, ImageLoadingListener listener) {

        // Static, unlike the other overloads, so it can be called without getInstance; the
        // listener receives the loader's callbacks.
        ImageLoader.getInstance().displayImage(uri, imageView, displayImageOptions, listener);

    }

    /**
     * 显示远程图片
     *
     * @param uri
     * @param imageViewAware
     */
    public void showImageWithUrl(String uri, ImageViewAware imageViewAware, DisplayImageOptions displayImageOptions, ImageLoadingListener listener) {

        // Takes an ImageViewAware wrapper instead of a bare ImageView.
        ImageLoader.getInstance().displayImage(uri, imageViewAware, displayImageOptions, listener);

    }


}
