/*
 * Full-screen pager that shows a list of device files one per page, plays the current entry as a
 * video over HTTP when clicked, and returns the last viewed position to its caller.
 * showImagesForResult hands over the list, start position and title through static fields before
 * starting the activity. onCreate depends on those statics and finishes at once when the list is
 * gone. initViews wires the pager to ImageViewerAdapter2 and tracks the selected page in
 * mLastIndex, which onBackPressed returns under EXTRA_FINAL_INDEX.
 */
package com.cyvolio.timealbum.tv.ui.image_viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.TABaseActivity;
import com.cyvolio.timealbum.tv.utils.OperateResourceUtil;
import com.cyvolio.timealbum.tv.utils.ScreenUtils;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;

import java.util.List;

public class ImageViewerActivity extends TABaseActivity {
    @InjectView(R.id.viewPager)
    ViewPager mViewPager;
    @InjectView(R.id.titleText)
    TextView mTitleText;

    ImageViewerAdapter2 mImageViewerAdapter;

    /**
     * Key of the result extra that carries the index of the page the user last viewed.
     */
    public static final String EXTRA_FINAL_INDEX = "last_index";

    /**
     * The statics carry data from showImagesForResult to the new activity in place of Intent
     * extras. Only one viewer's data is held at a time, and a second call before the first viewer
     * opens overwrites it.
     */
    private static String sParentDirName;
    private static List<IFileOnDev> sShowingImages;
    private static int sStartOffset;

    /**
     * Starts at the start offset, follows onPageSelected, and is returned when the user presses
     * back.
     */
    private int mLastIndex = 0;

    /**
     * 显示大图界面
     *
     * @param images 当前所有图片
     * @param startOffset 初始位置
     */
    public static void showImagesForResult(final Activity startFrom,
                                           final List<IFileOnDev> images, int startOffset, int reqCode) {
        // This variant does not touch sParentDirName, so the title shows whatever value the last
        // Fragment call or onDestroy left, possibly null.
        sShowingImages = images;
        sStartOffset = startOffset;
        startFrom.startActivityForResult(
                new Intent(startFrom, ImageViewerActivity.class), reqCode);
    }


    /**
     * 显示大图界面
     *
     * @param images 当前所有图片
     * @param startOffset 初始位置
     */
    public static void showImagesForResult(final Fragment startFrom, String parentDirName,
                                           final List<IFileOnDev> images, int startOffset, int reqCode) {
        // The list is held by reference, so the adapter and click handler see the caller's list
        // object itself.
        sParentDirName = parentDirName;
        sShowingImages = images;
        sStartOffset = startOffset;
        startFrom.startActivityForResult(
                new Intent(startFrom.getActivity(), ImageViewerActivity.class), reqCode);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dropping these references lets the image list be collected once the viewer closes; a
        // viewer re-created after a configuration change still needs them. sStartOffset is not
        // cleared.
        if (isFinishing()) {
            sShowingImages = null;
            sParentDirName = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after the process was gone, the viewer has no list to show.
        if (sShowingImages == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_image_viewer);
        ButterKnife.inject(this);
        initViews();
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // Reuses the starting intent as the result data; the caller reads the index from it under
        // EXTRA_FINAL_INDEX.
        intent.putExtra(EXTRA_FINAL_INDEX, mLastIndex);// 是为了将该参数返回
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void initViews() {
        mImageViewerAdapter = new ImageViewerAdapter2(ImageViewerActivity.this, sShowingImages);
        mViewPager.setAdapter(mImageViewerAdapter);
        // Keeps one page on each side of the current one, so at most three page views and their
        // image loads are alive at once.
        mViewPager.setOffscreenPageLimit(1);

        mViewPager.setPageMargin(ScreenUtils.dip2px(20));
        //  指定起始页

        mViewPager.setCurrentItem(sStartOffset);
        // setCurrentItem runs before the page-change listener is added, so onPageSelected cannot
        // record the start page. This line does, and backing out without swiping returns the start
        // offset.
        mLastIndex = sStartOffset;

        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                XLLog.d(TAG, "event: " + event);
                // Returning false only logs the event and lets the pager still handle swipes.
                return false;
            }
        });
        // 打开视频文件
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The IP is read at click time, so the current device is used; an empty IP shows a
                // toast instead of opening anything.
                String ip = XZBDeviceManager.getInstance().getCurrentDevice().getIP();
                if (TextUtils.isEmpty(ip)) {
                    Toast.makeText(TimeAlbumTVApplication.getContext(), "请检测是否连接到下载宝",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Indexes the same list the adapter was built with, so the pager position maps
                    // straight to the file on screen.
                    IFileOnDev file = sShowingImages
                            .get(mViewPager.getCurrentItem());
                    // Only video entries react; clicking an image does nothing.
                    if (ImageViewerAdapter2.isVideo(file.getFileType())) {
                        // 打开视频！！
                        String path =
                                "http://" + ip + Uri.encode(file.getPathOnDev(), "/");
                        OperateResourceUtil.openVideoFileWithDefault(ImageViewerActivity.this, path);
                    }
                }
            }
        });


        mTitleText.setText(sParentDirName);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                XLLog.d(TAG, "onPageSelected: " + position);
                mLastIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


}
