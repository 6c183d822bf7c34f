/*
 * Shows the contents of one device folder as a grid and opens what is picked. The factories store
 * the path and a title in the arguments. onCreate reads them and creates the presenter,
 * onCreateView binds the views and sizes the grid, and onViewCreated asks the presenter to list
 * the path. The presenter reports back through onLoadData, which builds the adapter and a
 * LocalImageCollectionWrapper from the same file list, so grid positions and image-viewer indexes
 * map both ways. Dialogs, toasts and folder navigation go to the host activity, which onAttach
 * requires to implement OnFragmentInteractionListener.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.dev.XZBDeviceManager;
import com.cyvolio.timealbum.tv.net.response.DevGetPhotoAlbumResponse;
import com.cyvolio.timealbum.tv.ui.LTView;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.ui.dialog.LoadingDialog;
import com.cyvolio.timealbum.tv.ui.image_viewer.ImageViewerActivity;
import com.cyvolio.timealbum.tv.utils.DeviceHelper;
import com.cyvolio.timealbum.tv.utils.FileTypeUtil;
import com.cyvolio.timealbum.tv.utils.FileUtil;
import com.cyvolio.timealbum.tv.utils.GenericUtil;
import com.cyvolio.timealbum.tv.xl_file.new_impl.IFileOnDev;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看相册中的图片，视频等。
 * Activities containing this fragment MUST implement the
 * {@link com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album.PhotoAlbumFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PhotoAlbumFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhotoAlbumFragment extends TABaseFragment implements IPhotoAlbumView{
    /**
     * Argument keys for the folder path to list and for the text shown as the page title.
     */
    private static final String INIT_PATH = "init_path";
    private static final String DIR_NAME = "dir_name";

    private String mInitPath;

    /**
     * Set in onAttach and cleared in onDetach, so the methods that delegate to it assume the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    IPhotoAlbumPresenter mPresenter;
    @InjectView(R.id.gv_dir_children)
    GridView mGvDirChildren;
    @InjectView (R.id.ll_empty_folder)
    LinearLayout mLlEmptyFolder;
    @InjectView(R.id.tv_titletext)
    TextView mTitle;
    PhotoAlbumAdapter mGvAdapter;

    private String mParentDirName;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param path grid view 显示的全部图片与视频, 以及目录的上一级路径。如果是存储盘的话，是 &lt;分区/盘符&gt;
     * @return A new instance of fragment PhotoAlbumFragment.
     */
    public static PhotoAlbumFragment newInstance(String path) {
        if(TextUtils.isEmpty(path)){
            throw new IllegalArgumentException("path can not be empty");
        }
        PhotoAlbumFragment fragment = new PhotoAlbumFragment();
        Bundle args = new Bundle();
        args.putString(INIT_PATH, path);
        // The title is derived from the last segment of the path.
        String dirName = FileUtil.extractFileNameFromPath(path);
        args.putString(DIR_NAME,dirName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param path grid view 显示的全部图片与视频, 以及目录的上一级路径。如果是存储盘的话，是 &lt;分区/盘符&gt;
     * @param parentDirName 该页显示的文件夹名字
     * @return A new instance of fragment PhotoAlbumFragment.
     */
    public static PhotoAlbumFragment newInstance(String path,String parentDirName) {
        if(TextUtils.isEmpty(path)){
            throw new IllegalArgumentException("path can not be empty");
        }
        PhotoAlbumFragment fragment = new PhotoAlbumFragment();
        Bundle args = new Bundle();
        args.putString(INIT_PATH, path);
        args.putString(DIR_NAME,parentDirName);
        fragment.setArguments(args);
        return fragment;
    }

    public PhotoAlbumFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check covers an instance made by the empty constructor with no arguments set.
        if (getArguments() != null) {
            mInitPath = getArguments().getString(INIT_PATH);
            mParentDirName = getArguments().getString(DIR_NAME);
        }
        // The presenter keeps this fragment as its view and calls back into it when a listing
        // finishes.
        mPresenter = new PhotoAlbumPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_photo_album, container, false);
        // Views must be bound before initViews, which sets up the grid and title through the
        // injected fields.
        ButterKnife.inject(this,view);
        initViews();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts once the view exists, because the result is rendered straight into the
        // grid. A null mInitPath, or one ending in '/', makes the presenter throw.
        mPresenter.getPathData(mInitPath);
    }

    private void initViews() {
        int columeSpace = (int)getResources().getDimension(R.dimen.photo_item_margin);
        int itemWidth = (int)getResources().getDimension(R.dimen.photo_item_width);
        int gridMarginHorizontal = (int)getResources().getDimension(R.dimen.photo_album_grid_margin_left);
        // Column count is the usable width divided by one item plus its gap, rounded down. For
        // example, a 1920-wide screen with margin 60, item 240 and gap 20 gives (1920 - 120) / 260
        // = 6.
        int columeNum = (DeviceHelper.getScreenWidth(getActivity())-gridMarginHorizontal*2)/(itemWidth+columeSpace);
        mGvDirChildren.setNumColumns(columeNum);
        mGvDirChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions equal list positions, because the adapter and the image wrapper
                // are both built from entity.filelist in the same order.
                PhotoAlbumViewModel.File item = mGvAdapter.getItem(position);
                // Folders open a new page through the host. Images open the image viewer on the
                // tapped image's index among images only; other files do nothing.
                if(item.isDir()){
                    mListener.openPhotoDir(item.getSelfPath());
                }else if(FileTypeUtil.getFileType(item.getPathOnDev()) == 5){
                    //这里是图片。
                    ImageViewerActivity.showImagesForResult(PhotoAlbumFragment.this,mParentDirName,mDataForImageViewer.getImageList(),mDataForImageViewer.indexInImage(position),VIEW_IMAGE_REQ_CODE);

                }
            }
        });
        mTitle.setText(mParentDirName);

    }
    /**
     * Request code that ties the image viewer's result back to this fragment in onActivityResult.
     */
    private static final int VIEW_IMAGE_REQ_CODE = 101;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // The viewer reports the index of the last image shown, counted among images only. It is
       // mapped back to its grid position so the grid selects the file the user ended on. A
       // missing extra yields -1 and leaves the selection alone.
       if(resultCode == Activity.RESULT_OK && requestCode == VIEW_IMAGE_REQ_CODE){
           int lastIndex = data.getIntExtra(ImageViewerActivity.EXTRA_FINAL_INDEX, -1);
           if(lastIndex >= 0){
               mGvDirChildren.setSelection(mDataForImageViewer.indexInAllFiles(lastIndex));
           }
       }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot take folder navigation, dialogs and toasts.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public LoadingDialog showWaitingDialog(String msg,boolean isCancelable) {
        // Dialog and toast calls from the presenter pass straight through to the host.
        return mListener.showWaitingDialog(msg,isCancelable);
    }

    @Override
    public void hideWaitingDialog() {
        mListener.hideWaitingDialog();
    }

    @Override
    public void showToast(String msg) {
        mListener.showToast(msg);
    }

    @Override
    public void onLoadData(DevGetPhotoAlbumResponse response) {
        // Only rtn 0 is rendered. PhotoAlbumViewModel throws for any other value, so this check
        // must stay ahead of newInstance.
        if(response.rtn == 0){
            render(PhotoAlbumViewModel.newInstance(response));
            XLLog.d(TAG,"response.filelist:"+response.filelist);
        }else{
            showToast("请求失败，请重试");
        }
    }
    /**
     * Built in render together with the adapter. The click handler and onActivityResult read it,
     * so both rely on a render having happened first.
     */
    LocalImageCollectionWrapper mDataForImageViewer;
    private void render(PhotoAlbumViewModel entity) {
        // Each listing replaces the adapter. Thumbnail requests use the IP of the device that is
        // current at render time.
        mGvAdapter = new PhotoAlbumAdapter(XZBDeviceManager.getInstance().getCurrentDevice().getIP(),getActivity(),entity.filelist);
        mGvDirChildren.setAdapter(mGvAdapter);
        List<IFileOnDev> list = GenericUtil.newArrayList();
        // The files are copied into a list of IFileOnDev for the wrapper. The order is unchanged,
        // so position i is the same file in both.
        list.addAll(entity.filelist);
        mDataForImageViewer = new LocalImageCollectionWrapper(list);
        // An empty listing shows the empty-folder panel, and the grid still gets the empty
        // adapter.
        if(list.isEmpty()){
            showEmptyView();
        }
    }

    private void showEmptyView(){
        mLlEmptyFolder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A listing that answers after this would render into the reset grid.
        mPresenter.onDestroy();
        ButterKnife.reset(this);
    }

    /**
     * PhotoImagePager 需要的数据集, 包含所有的图片资源. 无图片的时候长度为 0
     **/
    public static class LocalImageCollectionWrapper {
        /**
         * mImageIndexMap maps a position in the full list to that file's index among images, and
         * mAllFileIndexMap maps back. mDataForImagePager holds the images in list order.
         */
        private Map<Integer, Integer> mImageIndexMap = GenericUtil.newHashMap();
        private Map<Integer, Integer> mAllFileIndexMap = GenericUtil.newHashMap();
        private ArrayList<IFileOnDev> mDataForImagePager = GenericUtil.newArrayList();

        public LocalImageCollectionWrapper(List<IFileOnDev> allData) {
            if (allData == null) throw new IllegalArgumentException("allData can not be null");
            for (int i = 0; i < allData.size(); i++) {
                IFileOnDev model = allData.get(i);
                // 只收集图片类型 (类型值 5) 的文件
                if (FileTypeUtil.getFileType(model.getPathOnDev()) == 5) {
                    // An image's index is the image count taken before adding it. Example: if only
                    // positions 1 and 3 of positions 0 to 3 are images, the maps become {1->0,
                    // 3->1} and {0->1, 1->3}, and the image list holds the files at 1 and 3.
                    mImageIndexMap.put(i, mDataForImagePager.size());
                    mAllFileIndexMap.put(mDataForImagePager.size(), i);
                    mDataForImagePager.add(model);
                }
            }
        }

        public int indexInImage(int position) {
            // Only image positions are keys. Any other position gives null, which fails when
            // unboxed to int, so callers check the file type first, as the click handler does.
            return mImageIndexMap.get(position);
        }

        public int indexInAllFiles(int position) {
            // Takes an index into getImageList(), from 0 up to its size minus one.
            return mAllFileIndexMap.get(position);
        }


        public List<IFileOnDev> getImageList() {
            // Returns the wrapper's own list, which is handed to the image viewer as it is.
            return mDataForImagePager;
        }
    }

    /**
     * The host also supplies the LTView dialog and toast methods that this fragment forwards to
     * it.
     */
    public interface OnFragmentInteractionListener extends LTView {
        void openPhotoDir(String xzbStylePhotoDir);
    }

}
