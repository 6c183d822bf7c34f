/*
 * Shows the connected device's photos in a five-column TV grid and drives it with a D-pad. A
 * firmware version from the arguments selects the request protocol. The presenter, built with the
 * current device IP, fills mImageFiles through setData, appendData and onFetchDataFail. That same
 * list backs the grid adapter. Scrolling near the bottom asks for the next page until
 * setLoadComplete. Key and focus handlers move focus between the grid and the host's title bar and
 * zoom the selected cell. Clicking a cell opens a full-screen viewer, and the index it returns
 * restores the selection.
 */
package com.cyvolio.timealbum.tv.ui.picture.disk_photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.ui.MainTabActivity;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.image_viewer.ImageViewerActivity;
import com.cyvolio.timealbum.tv.ui.picture.ImageFileModel;
import com.cyvolio.timealbum.tv.ui.picture.ImageFilesGridAdapter;
import com.cyvolio.timealbum.tv.utils.AnimationUtil;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;

import java.util.ArrayList;
import java.util.List;

public class DiskImageTabFragment extends TABaseFragment  implements IDiskImageView{
    /** 当滚动到默认倒数[N行]条目如果还有可以滚动加载 */
    private boolean mHasMoreOlderData = true;
    /**
     * Row width assumed by the edge-key checks, the load-ahead threshold and the preload offset.
     */
    private int GridViewColumnsNum = 5 ;

    @InjectView(R.id.gv_files)
    GridView mMediaGridView;
    ImageFilesGridAdapter mMediaGvAdapter;

    /**
     * The same instance is handed to the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    List<ImageFileModel> mImageFiles = new ArrayList<>();

    private static final String VER  = "FIRMWRWE_VER";
    @InjectView(R.id.tv_date_month)
    TextView mTvDateMonth;
    @InjectView(R.id.tv_date_year)
    TextView mTvDateYear;
    @InjectView(R.id.layout_emptyview)
    RelativeLayout mLayoutEmptyView;

    private int mFirmwareVerCode;
    private boolean mIsNewImageVersion;
    String mTitle;

    /**图片大图预览界面*/
    private static final int VIEW_IMAGE_REQ_CODE = 101;
    /**
     * Scroll offset for _preload. 0 means it has not been measured yet, and it is computed once on
     * first use.
     */
    private int fromTop = 0;

    public static DiskImageTabFragment newInstance(int firmwareVer) {
        DiskImageTabFragment fragment = new DiskImageTabFragment();
        Bundle args = new Bundle();
        args.putInt(VER, firmwareVer);
        fragment.setArguments(args);
        return fragment;
    }

    MainTabActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainTabActivity, or this cast throws ClassCastException.
        mActivity = (MainTabActivity) activity;
    }

    private IDiskImagePresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            int verCode = getArguments().getInt(VER);
            // Versions above 182 use the newer listing request. Without arguments the flag stays
            // false.
            mIsNewImageVersion = verCode > 182;
        }
        // An empty IP for the current device makes the presenter constructor throw, so creation
        // fails here.
        mPresenter = new DiskImagePresenterImpl(mIsNewImageVersion, this,
                XZBDeviceManager.getInstance().getCurrentDevice().getIP());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_grid_intab, container,
                false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        initViews();
        // Loading starts only after injection and grid setup, because the presenter callbacks
        // write to these views and the adapter.
        mPresenter.loadFirst();
    }

    public boolean isGetPhotoData(){
        return mLayoutEmptyView.getVisibility() == View.GONE;
    }

    /**
     * handled starts true, so every key is consumed while the empty layout is visible, and the
     * grid never sees it.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        //如果有图片数据（空布局已隐藏）
        if(isGetPhotoData()){
            //如果是keyDown事件
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B
                        || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                   // Back hands focus to the title bar and clears the grid selection.
                   if(mMediaGridView!=null&&mActivity!=null&&mActivity instanceof MainTabActivity){
                       mActivity.titleBarFocused();
                       mMediaGridView.setSelection(-1);
                       return handled;
                   }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                    int curSel = mMediaGridView.getSelectedItemPosition();
                    // The first column is each position divisible by 5 (0, 5, 10…). Left is
                    // swallowed there so focus cannot leave the grid sideways.
                    if (curSel % GridViewColumnsNum == 0) {
                        return handled;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {//右键
                    int curSel = mMediaGridView.getSelectedItemPosition();
                    // Subtracting 4 finds the last column: for 9, (9-4)%5 == 0. With no selection
                    // (-1), -5 % 5 is also 0, so the key is consumed too. The last item also
                    // blocks moving right.
                    if ((( curSel -4)% GridViewColumnsNum == 0 || curSel == mMediaGridView.getAdapter().getCount() -1 )) {
                        return handled;
                    }
                } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // The first Down press only moves focus into the grid, and the key is
                    // consumed.
                    if (!mMediaGridView.isFocused()) {
                        mMediaGridView.requestFocus();
                        return handled;
                    }
                }
            }
            // Keys not consumed above are passed on to the grid itself.
            handled = mMediaGridView.dispatchKeyEvent(event);
        }
        return handled;
    }


    /** 显示空布局 */
    private void showEmptyView() {
        mLayoutEmptyView.setVisibility(View.VISIBLE);
    }

    /** 隐藏空布局 */
    public void hideEmptyView() {
        mLayoutEmptyView.setVisibility(View.GONE);
    }


    private void initViews() {
        mTitle =  getString(R.string.str_photo_title);
        setupGirdView();
    }


    /**
     * 展示当前图片日期
     *
     * @param model
     */
    private void _showCurPhotoDate(ImageFileModel model) {
        mTvDateYear.setText(String.valueOf(model.getYear()));
        mTvDateMonth.setText(model.getMonth() + "月");
    }

    private View mLastSelectView;

    /**
     * focusview改变
     * @param selectedView
     */
    private void _onSelectedChanged(View selectedView) {
        // Shrinks the previously selected cell and enlarges the new one. Each cell's tag must be
        // an adapter ViewHolder.
        if (selectedView != null) {
            if(mLastSelectView != null) {
                ImageFilesGridAdapter.ViewHolder holder = (ImageFilesGridAdapter.ViewHolder) mLastSelectView.getTag();
                AnimationUtil.PhotoZoomOut(holder.mInnerLayout);
            }
            ImageFilesGridAdapter.ViewHolder holder = (ImageFilesGridAdapter.ViewHolder) selectedView.getTag();
            AnimationUtil.PhotoZoomIn(holder.mInnerLayout);
            mLastSelectView = selectedView;
        }

    }
    private void setupGirdView() {
        Log.d(TAG,"TEST");
        mMediaGvAdapter = new ImageFilesGridAdapter(getActivity()
                ,XZBDeviceManager.getInstance().getCurrentDevice().getIP(),mImageFiles);
        mMediaGridView.setAdapter(mMediaGvAdapter);
        mMediaGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Image loading pauses during a fling and resumes in every other scroll state.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                    ImageLoader.getInstance().pause();
                else
                    ImageLoader.getInstance().resume();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads ahead once the last visible index is within three rows (15 items) of the
                // end. For example, first 20 + visible 10 = 30 ≥ 40 - 15 = 25 triggers it.
                // Repeated calls are harmless because the presenter ignores them while loading.
                if (mHasMoreOlderData && mImageFiles.size() > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        - GridViewColumnsNum * 3) {// 滚动到距底部最后三行以内即自动加载下一页
                    mPresenter.loadNext();
                }

            }
        });
        mMediaGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // If the grid gains focus while the title bar still holds it, the selection and
                // highlight are cleared instead of showing a cell as chosen.
                if (b && mActivity != null && mActivity.isTitleFocused()) {
                    mMediaGridView.setSelection(AdapterView.INVALID_POSITION);
                    if (mLastSelectView != null) {
                        ImageFilesGridAdapter.ViewHolder oldHolder = (ImageFilesGridAdapter.ViewHolder)
                                mLastSelectView.getTag();
                        AnimationUtil.PhotoZoomOut(oldHolder.mInnerLayout);

                    }
                }
            }
        });
        mMediaGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                    int position, long id) {
                if (position >= 0) {
                    // Selecting position 0 while the title bar is focused clears the selection
                    // rather than highlighting it.
                    if (position == 0 && mActivity != null && mActivity.isTitleFocused()) {
                        //头部titlebar聚焦的情况下，让mGridVIew也去掉焦点
                        mMediaGridView.setSelection(AdapterView.INVALID_POSITION);
                    } else {
                        // For a real selection, the header shows that photo's year and month, the
                        // cell zooms, and the grid may scroll ahead.
                        _showCurPhotoDate(mMediaGvAdapter.getItem(position));
                        _onSelectedChanged(view);
                        _preload(position);
                        XLLog.d(TAG, "position:" + position + ", id:" + id);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mMediaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                startImagePlay(position);
            }
        });
        mMediaGridView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Up from the top row (positions up to 4, or no selection) returns focus to the
                // title bar and clears the zoom. Consuming the key stops the grid from acting on
                // it.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&keyCode == KeyEvent.KEYCODE_DPAD_UP
                        && mActivity != null && mActivity instanceof MainTabActivity
                        && mMediaGridView.getSelectedItemPosition() <= 4) {
                    mActivity.titleBarFocused();

                    mMediaGridView.setSelection(AdapterView.INVALID_POSITION);
                    if (mLastSelectView != null) {
                        ImageFilesGridAdapter.ViewHolder oldHolder = (ImageFilesGridAdapter.ViewHolder)
                                mLastSelectView.getTag();
                        AnimationUtil.PhotoZoomOut(oldHolder.mInnerLayout);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Scrolls only when the cell one row below the selection is off screen. The selected row is
     * then placed fromTop pixels from the grid's top.
     */
    private void _preload(int position) {
        int belowPosition = GridViewColumnsNum + position;
        int lastVisiblePos = mMediaGridView.getLastVisiblePosition();
        if (belowPosition > lastVisiblePos) {
            if(fromTop == 0){
                int gridViewHeight = mMediaGridView.getHeight();
                int itemHeight = mMediaGvAdapter.getGridItemHeight();
                int dividerHeight = getResources().getDimensionPixelOffset(R.dimen.photo_grid_vertical_spacing);
                // Leaves about one and a half rows plus one gap at the bottom. For example, a
                // height of 900, an item of 200 and a gap of 20 give 900 - 300 - 20 = 580.
                fromTop = gridViewHeight - itemHeight*3/2 - dividerHeight;
                XLLog.d(TAG, "fromTop:" + fromTop);
            }
            //position在fromTop之后的偏移量
            mMediaGridView.smoothScrollToPositionFromTop(position,fromTop, 100);
        }
    }

    /**
     * 查看大图
     * @param position
     */
    private void startImagePlay(int position) {

        // Copies the models into a List<IFileOnDev>, because the viewer takes that element type
        // and List<ImageFileModel> is not a List<IFileOnDev>.
        List<IFileOnDev> imgs = new ArrayList<>();
        imgs.addAll(mImageFiles);
        ImageViewerActivity.showImagesForResult(this, mTitle, imgs, position, VIEW_IMAGE_REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == VIEW_IMAGE_REQ_CODE) {
            // -1 stands for no index returned. Otherwise the grid reselects the last photo viewed.
            int lastIndex = data.getIntExtra(ImageViewerActivity.EXTRA_FINAL_INDEX, -1);
            if (lastIndex >= 0) {
                mMediaGridView.setSelection(lastIndex);
            }

        }
    }

    @Override
    public void setLoadComplete() {
        XLLog.d(TAG, "setLoadComplete()");
        // Turns off load-ahead in onScroll. The presenter calls this right after setData or
        // appendData when a page is short.
        mHasMoreOlderData = false;
    }

    @Override
    public void toast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setData(List<ImageFileModel> listFiles) {
        //为空的时候进入空布局
        if (listFiles == null || listFiles.size() == 0) {
            mMediaGridView.setVisibility(View.GONE);
            showEmptyView();
        } else {
            mMediaGridView.setVisibility(View.VISIBLE);
            hideEmptyView();
            mImageFiles.clear();
            mImageFiles.addAll(listFiles);
            // A fresh first page re-enables paging. A short page then turns it off again in the
            // same presenter callback.
            mHasMoreOlderData = true;
            XLLog.d(TAG, "setData ()  - > mHasMoreOlderData = true");
            XLLog.e(TAG, String.format("setData ()  获取到 %s个文件", listFiles.size()));
            if (mImageFiles == null || mImageFiles.size() == 0) {
                mActivity.showToast(getString(R.string.str_protocal_fail_msg) + "(错误码009)");
                showEmptyView();
            }
            mMediaGvAdapter.notifyDataSetChanged();

            // The list is non-empty here, so item 0 exists, and the header starts on the newest
            // loaded photo's date.
            _showCurPhotoDate(mMediaGvAdapter.getItem(0));
        }

    }

    @Override
    public void appendData(List<ImageFileModel> listFiles) {
        hideEmptyView();
        XLLog.e(TAG,String.format("appendData, 获取到 %s个文件", listFiles.size()));
        // Extends the shared list so the adapter shows the new page below the existing cells.
        mImageFiles.addAll(listFiles);
        mMediaGvAdapter.notifyDataSetChanged();
        mActivity.hideWaitingDialog();

    }

    @Override
    public void onFetchDataFail(boolean isNetCause) {
        // 获取媒体文件失败
        mActivity.hideWaitingDialog();
        // The empty layout is shown only when nothing has loaded yet. Otherwise earlier pages stay
        // visible and only a toast is shown.
        if (mImageFiles == null || mImageFiles.size() == 0) {
            mActivity.showToast(getString(R.string.str_protocal_fail_msg) + "(错误码010)");
            showEmptyView();
        }
        Toast.makeText(getActivity(),getString(R.string.str_protocal_fail_msg), Toast.LENGTH_SHORT).show();

    }
}
