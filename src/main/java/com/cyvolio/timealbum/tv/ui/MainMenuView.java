/*
 * Builds a two-level TV menu driven by remote keys. A main list holds one entry for choosing a
 * video player, and a second list shows every installed video app plus an "ask at play time"
 * choice. Both lists report key presses back to this class, which switches between them by
 * toggling visibility, focus and the main adapter's expanded flag. Each adapter pads its data with
 * two null rows in front and two at the end, which draw invisibly, so every real position is
 * offset by two. Choosing a player stores its "package|activity" string, or an empty string for
 * the ask choice, in AppSettings under DEFAULT_PLAYER_KEY.
 */
package com.cyvolio.timealbum.tv.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.library.vod.VodPlayerParamSettingListView;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.common.UrlConstants;
import com.cyvolio.timealbum.tv.utils.APPUtil;
import com.cyvolio.timealbum.tv.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放菜单view
 *
 */
public class MainMenuView extends RelativeLayout implements VodPlayerParamSettingListView.OnListViewKeyEventListener {

    /**
     * 主菜单
     */
    private VodPlayerParamSettingListView mMainMenuView;
    private ImageView mMainMenuFocus;
    private MainMenuAdapter mMainMenuAdapter;
    /**
     * Source list for the main menu, filled by initData before any adapter is built.
     */
    private ArrayList<MainMenuItemInfo> mMainMenuItemsForVideo;
    //二级菜单
    private VodPlayerParamSettingListView mSetPlayMenuView;
    private ImageView mSetPlayerMenuFocus;
    private VideoPlayerAdapter mSetPlayerAdapter;
    private FrameLayout mSetPlayMenuLayout;


    public MainMenuView(Context context) {
        this(context, null);
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initData must run before initViews, because initMainMenu hands this list to the adapter
        // and reads its size; in the reverse order it would still be null.
        initData();
        initViews(context);
    }

    private void initData() {
        mMainMenuItemsForVideo = new ArrayList<MainMenuItemInfo>();
        mMainMenuItemsForVideo.add(new MainMenuItemInfo("id_playerSetting", "选择播放器", R.drawable.vod_player_settingbar_icon_audiotrack_noram, R.drawable.vod_player_settingbar_icon_audiotrack_focus));
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.layout_menu_main, this);
        mMainMenuFocus = (ImageView) findViewById(R.id.iv_mainmenu_focus);
        mMainMenuView = (VodPlayerParamSettingListView) findViewById(R.id.lv_menu_main);
        mSetPlayerMenuFocus = (ImageView) findViewById(R.id.iv_setplayermenu_focus);
        mSetPlayMenuView = (VodPlayerParamSettingListView) findViewById(R.id.lv_menu_setplayer);
        mSetPlayMenuLayout = (FrameLayout) findViewById(R.id.fl_menu_setplayer_layout);

        initMainMenu();
        initSetPlayMenu();

    }

    private void initMainMenu() {
        mMainMenuAdapter = new MainMenuAdapter(getContext(), mMainMenuView, mMainMenuItemsForVideo);
        mMainMenuView.setAdapter(mMainMenuAdapter);
        mMainMenuView.setOnListViewKeyEventListener(this);
        // Tells the list how many padding rows precede the real ones; the adapter's getItem relies
        // on the same offset of two.
        mMainMenuView.setInvalidItemCountInFront(MainMenuAdapter.INVALIDITEMINFRONT);
        mMainMenuView.setDividerHeight(0);
        // Limits selection to the last real row in the padded list. With one menu item the padded
        // list has 5 rows, and 1 + 2 - 1 = 2 is the index of that single real row.
        mMainMenuView.setmaxSelectPosition(mMainMenuItemsForVideo.size() + (MainMenuAdapter.INVALIDITEMINFRONT) - 1);

        mMainMenuView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stretches the focus frame to the selected row's width. The cast requires the
                // frame image's parent in layout_menu_main to be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMainMenuFocus.getLayoutParams();
                params.width = view.getWidth();
                mMainMenuFocus.setLayoutParams(params);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initSetPlayMenu() {
        mSetPlayMenuView.setOnListViewKeyEventListener(this);
        // Front padding must match the two null rows VideoPlayerAdapter inserts; the adapter
        // itself is only created when the submenu opens.
        mSetPlayMenuView.setInvalidItemCountInFront(VideoPlayerAdapter.INVALIDITEMINFRONT);
        mSetPlayMenuView.setDividerHeight(0);
        mSetPlayMenuView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             * Callback method to be invoked while an item in this view has been
             * selected. This callback is invoked only when the newly selected
             * position is different from the previously selected position or if
             * there was no selected item.
             *
             * @param parent   The AdapterView where the selection happened
             * @param view     The view within the AdapterView that was selected
             * @param position The position of the view in the adapter
             * @param id       The row id of the item that is selected
             */
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same width-matching of the focus frame as in the main list, applied to the
                // player list.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSetPlayerMenuFocus.getLayoutParams();
                params.width = view.getWidth();
                mSetPlayerMenuFocus.setLayoutParams(params);
            }
            /**
             * Callback method to be invoked when the selection disappears from this
             * view. The selection can disappear for instance when touch is activated
             * or when the adapter becomes empty.
             *
             * @param parent The AdapterView that now contains no selected item.
             */
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * 显示初始菜单页
     */
    public void showDefaultMenu() {
        // Selects the first real row and places it two row heights below the top, leaving room for
        // the invisible padding rows above. For example, a 50px row height gives an offset of
        // 100px; the float product is truncated to int.
        this.mMainMenuView.setSelectionFromTop(MainMenuAdapter.INVALIDITEMINFRONT, (int) (MainMenuAdapter.INVALIDITEMINFRONT * getResources().getDimension(R.dimen.vod_player_settingbar_funlist_item_height)));
        this.mMainMenuView.requestFocus();
        this.mMainMenuAdapter.setExpand(false);
        // GONE rather than the INVISIBLE used by gotoMainMenu, so the submenu takes no layout
        // space in the default state.
        this.mSetPlayMenuLayout.setVisibility(GONE);
    }

    /**
     * Reverses what onMainMenuItemClick does: it hides the submenu container, hands focus back,
     * collapses the main adapter and re-shows the focus frame that was hidden on expand.
     */
    private void gotoMainMenu(View curShowView) {
        curShowView.setVisibility(View.INVISIBLE);
        this.mMainMenuView.requestFocus();
        this.mMainMenuAdapter.setExpand(false);
        this.mMainMenuFocus.setVisibility(View.VISIBLE);
    }

    /**
     * Only "id_playerSetting" has an action; any other id is ignored. The player list is rebuilt
     * from the installed apps every time the submenu opens.
     */
    private void onMainMenuItemClick(String funcId) {
        if(funcId.equals("id_playerSetting")) {
            mMainMenuAdapter.setExpand(true);
            mMainMenuFocus.setVisibility(INVISIBLE);
            mSetPlayMenuLayout.setVisibility(VISIBLE);

            // An unset key yields "", which is exactly what the ask choice writes, so both cases
            // lead to the ask entry being preselected below.
            String defaultPlayer = AppSettings.getString(UrlConstants.DEFAULT_PLAYER_KEY, "");
            int defaultIndex = -1;
            ArrayList<VideoPlayerInfo> videoPlayerInfoList = new ArrayList<VideoPlayerInfo>();
            //添加剩余用户选择播放器
            PackageManager pm = getContext().getPackageManager();
            List<ResolveInfo> resolveInfos = APPUtil.getAllVideoApp(getContext());
            // Exactly one entry is added per ResolveInfo and in the same order, so the loop index
            // i equals the entry's index in videoPlayerInfoList. If several entries match the
            // stored value, each is marked but the last one sets defaultIndex.
            for (int i = 0; i < resolveInfos.size(); i++) {
                ResolveInfo ri = resolveInfos.get(i);
                // The app from this package gets a fixed label and a fixed activity string instead
                // of its resolved label and activity name.
                if(ri.activityInfo.packageName.equals("com.cyvolio.library")) {
                    VideoPlayerInfo xzbPlayer = new VideoPlayerInfo("下载宝播放器", "com.cyvolio.library|com.cyvolio.library.vod.VodPlayerActivity", VideoPlayerInfo.ITEM_TYPE_PLAYER, false);
                    if(xzbPlayer.mPackageName.equals(defaultPlayer)) {
                        xzbPlayer.mIsSelected = true;
                        defaultIndex = i;
                    }
                    videoPlayerInfoList.add(xzbPlayer);
                } else {
                    // mPackageName holds "package|activityName", and this combined string is both
                    // compared against and written to the stored setting.
                    VideoPlayerInfo videoPlayerInfo = new VideoPlayerInfo(ri.loadLabel(pm).toString(), ri.activityInfo.packageName + "|" +  ri.activityInfo.name, VideoPlayerInfo.ITEM_TYPE_PLAYER, false);
                    if(videoPlayerInfo.mPackageName.equals(defaultPlayer)) {
                        videoPlayerInfo.mIsSelected = true;
                        defaultIndex = i;
                    }
                    videoPlayerInfoList.add(videoPlayerInfo);
                }
            }

            // No stored player matched, including the unset case, so the ask entry is appended
            // last, marked selected and becomes the default. For example, with 3 apps and no match
            // the list has 4 entries and defaultIndex is 3.
            if(defaultIndex == -1) {
                videoPlayerInfoList.add(new VideoPlayerInfo("播放时询问", "", VideoPlayerInfo.ITEM_TYPE_ALERTUSER, true));
                defaultIndex = videoPlayerInfoList.size() - 1;
            } else {
                videoPlayerInfoList.add(new VideoPlayerInfo("播放时询问", "", VideoPlayerInfo.ITEM_TYPE_ALERTUSER, false));
            }

            mSetPlayerAdapter = new VideoPlayerAdapter(getContext(), videoPlayerInfoList);
            mSetPlayMenuView.setAdapter(mSetPlayerAdapter);
            // Uses MainMenuAdapter's front padding; both adapters define it as 2, so the limit is
            // the last real row.
            mSetPlayMenuView.setmaxSelectPosition(videoPlayerInfoList.size() + (MainMenuAdapter.INVALIDITEMINFRONT) - 1);
            mSetPlayMenuView.requestFocus();
            // Focus is requested before selecting, and the padding is added to the index. For
            // example, defaultIndex 3 selects padded position 5, laid out two row heights from the
            // top.
            mSetPlayMenuView.setSelectionFromTop(defaultIndex + MainMenuAdapter.INVALIDITEMINFRONT, (int)(MainMenuAdapter.INVALIDITEMINFRONT * getResources().getDimension(R.dimen.vod_player_settingbar_funlist_item_height)));
        }
    }

    @Override
    public boolean onBackbackKeyClick(AdapterView<?> parent, int position) {
        boolean bBackKeyProcess = false;
        // Back inside the player list returns to the main menu and consumes the key. On the main
        // list it reports not handled, leaving the key to the caller.
        if(parent.getId() == R.id.lv_menu_setplayer) {
            gotoMainMenu(mSetPlayMenuLayout);
            bBackKeyProcess = true;
        } else if(parent.getId() == R.id.lv_menu_main) {
        }
        return bBackKeyProcess;
    }

    @Override
    public boolean onLeftKeyClick(AdapterView<?> parent, int position) {
        boolean bKeyProcess = false;
        int viewId = parent.getId();
        // Left leaves the player list. On the main list it is consumed without any action, since
        // there is no level to its left.
        if(viewId == R.id.lv_menu_setplayer) {
            gotoMainMenu(mSetPlayMenuLayout);
            bKeyProcess = true;
        }else if(viewId == R.id.lv_menu_main) {
            bKeyProcess = true;
        }
        return bKeyProcess;
    }

    @Override
    public boolean onRightKeyClick(AdapterView<?> parent, int position) {
        boolean bKeyProcess = false;
        int viewId = parent.getId();
        // Right is consumed with no action in the player list. On the main list it opens the
        // highlighted entry, just as Enter does.
        if(parent.getId() == R.id.lv_menu_setplayer) {
            bKeyProcess = true;
        } else if(viewId == R.id.lv_menu_main) {
            // getItem adds the front padding to position, and rows past the real items are null.
            // The null check skips any padding row.
            if(mMainMenuAdapter.getItem(position) != null) {
                MainMenuItemInfo itemInfo = (MainMenuItemInfo)mMainMenuAdapter.getItem(position);
                onMainMenuItemClick(itemInfo.mFuncId);
            }
            bKeyProcess = true;
        }
        return bKeyProcess;
    }

    @Override
    public boolean onEnterKeyClick(AdapterView<?> parent, int position) {
        boolean bKeyProcess = false;
        if(parent.getId() == R.id.lv_menu_main) {
            if(mMainMenuAdapter.getItem(position) != null) {
                MainMenuItemInfo itemInfo = (MainMenuItemInfo)mMainMenuAdapter.getItem(position);
                onMainMenuItemClick(itemInfo.mFuncId);
            }
            bKeyProcess = true;
        } else if(parent.getId() == R.id.lv_menu_setplayer) {
            // The ask entry stores "", matching the default read in onMainMenuItemClick. Any other
            // entry stores its "package|activity" string.
            if(mSetPlayerAdapter.getItem(position) != null) {
                VideoPlayerInfo itemInfo = (VideoPlayerInfo)mSetPlayerAdapter.getItem(position);
                if(itemInfo.mType == VideoPlayerInfo.ITEM_TYPE_ALERTUSER) {
                    AppSettings.setString(UrlConstants.DEFAULT_PLAYER_KEY, "");
                } else {
                    AppSettings.setString(UrlConstants.DEFAULT_PLAYER_KEY, itemInfo.mPackageName);
                }
            }
            // Returns to the main menu after Enter even when the position maps to a padding row
            // and nothing was saved.
            gotoMainMenu(mSetPlayMenuLayout);
            bKeyProcess = true;
        }
        return bKeyProcess;
    }

    @Override
    public boolean onUpKeyClick(AdapterView<?> parent) {
        boolean bKeyProcess = false;
        // Redraws the main list so the focused icon and arrow follow the new selection, because
        // getView compares each row against getSelectedItemPosition. Up and down are reported
        // handled for either list.
        if(parent.getId() == R.id.lv_menu_main) {
            //点击Item后，在点up
            mMainMenuAdapter.notifyDataSetChanged();
        }
        bKeyProcess = true;
        return bKeyProcess;
    }

    @Override
    public boolean onDownKeyClick(AdapterView<?> parent) {
        boolean bKeyProcess = false;
        if(parent.getId() == R.id.lv_menu_main) {
            //点击Item后，在点down
            mMainMenuAdapter.notifyDataSetChanged();
        }
        bKeyProcess = true;
        return bKeyProcess;
    }

    /**
     * 主菜单数据适配器
     */
    public class MainMenuAdapter extends BaseAdapter {
        /**
         * Number of null rows placed before the real items. getItem, the selection limits and
         * setSelectionFromTop all depend on this value.
         */
        public static final int INVALIDITEMINFRONT = 2;
        /**
         * Number of null rows appended after the real items.
         */
        public static final int INVALIDITEMINTAIL = 2;
        private ArrayList<MainMenuItemInfo> mItemList = new ArrayList<MainMenuItemInfo>();
        private Context mContext;
        private ListView mListView;
        /**
         * When true, getView hides every row except the selected one and points its arrow left.
         */
        private boolean mIsExpand = false;//是否展开

        private class ViewHoder{
            ImageView mIcon;
            TextView  mFuncName;
            ImageView mArrow;

        }

        private LayoutInflater mInflater;
        public MainMenuAdapter(Context context, ListView lv, ArrayList<MainMenuItemInfo> itemList) {
            int i = 0;
            // The counter is shared between the two loops, so the second loop continues from 2 up
            // to 4 and appends exactly two tail rows, whatever the list size.
            for(; i < INVALIDITEMINFRONT; i++) {
                mItemList.add(null);
            }

            mItemList.addAll(itemList);

            for(; i < INVALIDITEMINFRONT + INVALIDITEMINTAIL; i++) {
                mItemList.add(null);
            }
            mContext = context;
            mListView = lv;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // The count includes the padding, so one menu item gives 5 rows.
            return (mItemList != null) ? mItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The position is taken as counted from the first real row. getView, by contrast,
            // indexes the padded list directly.
            return mItemList.get(position + INVALIDITEMINFRONT);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Row views are inflated once and reused, with their child views cached in a holder
            // stored as the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.vod_player_settingbar_funcitem, null);

                ViewHoder viewHoder = new ViewHoder();
                viewHoder.mIcon = (ImageView)convertView.findViewById(R.id.icon);
                viewHoder.mFuncName = (TextView) convertView.findViewById(R.id.name);
                viewHoder.mArrow = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(viewHoder);
            }

            ViewHoder viewHoder = (ViewHoder) convertView.getTag();
            MainMenuItemInfo fi = mItemList.get(position);
            // Padding rows stay in the layout for spacing but are never drawn.
            if (fi == null) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                //不是选中项，隐藏
                if(mIsExpand && position != mListView.getSelectedItemPosition()) {
                    convertView.setVisibility(View.INVISIBLE);
                } else {
                    convertView.setVisibility(View.VISIBLE);
                    viewHoder.mFuncName.setText(mItemList.get(position).mFuncName);
                    // The selected row gets the focused icon and an arrow: left while expanded, to
                    // show the way back, and right otherwise, to show a submenu can open.
                    if (position == mListView.getSelectedItemPosition()) {
                        viewHoder.mIcon.setImageResource(mItemList.get(position).mFocusIconRes);
                        viewHoder.mArrow.setVisibility(VISIBLE);
                        if(mIsExpand) {
                            viewHoder.mArrow.setImageResource(R.drawable.vod_player_settingbar_icon_arrow_left);
                        } else {
                            viewHoder.mArrow.setImageResource(R.drawable.vod_player_settingbar_icon_arrow_right);
                        }
                    } else {
                      viewHoder.mIcon.setImageResource(mItemList.get(position).mIconRes);
                      viewHoder.mArrow.setVisibility(View.INVISIBLE);

                    }
                }
            }
            return convertView;
        }

        /**
         * 设置是否展开 若展开 不显示列表
         * @param bExpand
         */
        public void setExpand(boolean bExpand) {
            // Redraws at once so the visibility and arrow rules in getView apply immediately.
            mIsExpand = bExpand;
            this.notifyDataSetChanged();
        }
    }

    /**
     * 菜单子项数据信息
     */
    public class MainMenuItemInfo {
        /**
         * mFuncId is the value onMainMenuItemClick matches on. The two icon resources are the
         * normal and focused images chosen by getView.
         */
        public MainMenuItemInfo(String funcId, String name, int res, int focusRes) {
            mFuncId = funcId;
            mFuncName = name;
            mIconRes = res;
            mFocusIconRes = focusRes;
        }
        public String mFuncId;
        public String mFuncName;
        public int mIconRes;
        public int mFocusIconRes;
    }

    public class VideoPlayerAdapter extends BaseAdapter {
        public static final int INVALIDITEMINFRONT = 2;
        public static final int INVALIDITEMINTAIL = 2;
        private ArrayList<VideoPlayerInfo> mVideoPlayerList = new ArrayList<VideoPlayerInfo>();
        private Context mContext;

        private class ViewHolder{
            ImageView mRadioButton;
            TextView mSubtitleName;
        }

        private LayoutInflater mInflater;

        /**
         * Pads the list the same way as MainMenuAdapter: two null rows before the items and two
         * after.
         */
        public VideoPlayerAdapter(Context context, ArrayList<VideoPlayerInfo> videoList) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            int i =0;
            for(; i < INVALIDITEMINFRONT; i++) {
                mVideoPlayerList.add(null);
            }

            mVideoPlayerList.addAll(videoList);

            for(; i < INVALIDITEMINFRONT + INVALIDITEMINTAIL; i++) {
                mVideoPlayerList.add(null);
            }
        }

        @Override
        public int getCount() {
            return (mVideoPlayerList != null) ? mVideoPlayerList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Same offset rule as MainMenuAdapter.getItem: the position is counted from the first
            // real row.
            return mVideoPlayerList.get(position + INVALIDITEMINFRONT);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.vod_player_settingbar_subtitle_item, null);
                ViewHolder viewHoder = new ViewHolder();
                viewHoder.mRadioButton = (ImageView) convertView.findViewById(R.id.RadioButton);
                viewHoder.mSubtitleName = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHoder);
            }

            if (mVideoPlayerList.get(position) == null) {
                convertView.setVisibility(View.INVISIBLE);
            } else {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                convertView.setVisibility(View.VISIBLE);
                VideoPlayerInfo videoPlayerItemInfo = mVideoPlayerList.get(position);
                viewHolder.mSubtitleName.setText(videoPlayerItemInfo.mName);
                // The radio mark comes from mIsSelected, which is fixed when the list is built.
                // Moving the selection does not move the mark; it only changes after a choice is
                // saved and the submenu is opened again.
                if(videoPlayerItemInfo.mIsSelected) {
                    viewHolder.mRadioButton.setImageResource(R.drawable.vod_player_settingbar_icon_select_selected);
                } else {
                    viewHolder.mRadioButton.setImageResource(R.drawable.vod_player_settingbar_icon_select_normal);
                }
            }
            return convertView;
        }
    }

    /**
     * mPackageName holds "package|activity", or "" for the ask entry. mType tells onEnterKeyClick
     * which of the two to store.
     */
    public class VideoPlayerInfo {
        public VideoPlayerInfo(String name, String packageName, int type, boolean bSelected) {
            mName = name;
            mPackageName = packageName;
            mType = type;
            mIsSelected = bSelected;
        }

        public static final int ITEM_TYPE_ALERTUSER = 1;
        public static final int ITEM_TYPE_PLAYER = 2;
        public String mName;
        public String mPackageName;
        public int mType;
        public boolean mIsSelected;

    }
}
