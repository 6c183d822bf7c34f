/*
 * Lists the video player apps returned by APPUtil.getAllVideoApp, followed by an ask-every-time
 * entry, and saves the user's choice. initData builds the DisplayResolveInfo list and finds the
 * position of the saved choice. initView then hands both to PlayerAdapter, so initData has to run
 * first. The adapter tracks two positions: the D-pad selection, which swaps a row's icon
 * background, and the checked choice, which shows a selected icon. Clicking a row checks it and
 * writes either an empty string or a package|activity string to AppSettings under
 * UrlConstants.DEFAULT_PLAYER_KEY.
 */
package com.cyvolio.timealbum.tv.ui.more;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.common.UrlConstants;
import com.cyvolio.timealbum.tv.ui.TABaseFragment;
import com.cyvolio.timealbum.tv.utils.APPUtil;
import com.cyvolio.timealbum.tv.utils.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class VideoPlaySettingFragment extends TABaseFragment {

    /**
     * Used for labels in initData and for icon loading in the adapter.
     */
    private PackageManager mPm;
    private List<DisplayResolveInfo> mPlayerList;
    private ListView mPlayerListView;
    private TextView mTvTitle;

    /**
     * Saved value read back from AppSettings: empty for ask-every-time, otherwise the package name
     * and activity name joined by |.
     */
    private String mLastTimeSelectedPlayerName = "";
    /**
     * Index in mPlayerList of the saved choice. It stays -1 when the saved value matches no listed
     * app, and then no row is checked.
     */
    private int mLastSelectedPlayerPos = -1;

    private PlayerAdapter mAdapter;

    /**
     * Label of the ask-every-time entry. Clicks on that entry are recognised by comparing the
     * label with this value.
     */
    private static final String STR_ASK_PLAYER = "每次播放时询问";

    /**
     * Attaches an empty Bundle; the fragment reads no arguments.
     */
    public static VideoPlaySettingFragment newInstance() {
        Bundle args = new Bundle();
        VideoPlaySettingFragment fragment = new VideoPlaySettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_videoplaysetting, container, false);
        // initData must come first, because initView builds the adapter from mPlayerList and
        // checks mLastSelectedPlayerPos.
        initData();
        initView(v);
        return v;
    }

    private void initData() {
        List<ResolveInfo> playerList = APPUtil.getAllVideoApp(getActivity());
        mPlayerList = new ArrayList<DisplayResolveInfo>();
        mPm = getActivity().getPackageManager();
        for (ResolveInfo ri : playerList) {
            // The entry from package com.cyvolio.library gets a fixed label and the app logo in
            // place of its own label and icon.
            if (ri.activityInfo != null && TextUtils.equals(ri.activityInfo.packageName, "com.cyvolio.library")) {
                DisplayResolveInfo xlPlayerDisplayInfo = new DisplayResolveInfo(ri, "下载宝播放器", null, null);
                xlPlayerDisplayInfo.displayIcon = getActivity().getResources().getDrawable(R.drawable.about_logo);
                mPlayerList.add(xlPlayerDisplayInfo);
            } else {
                // Other apps get their label through the package manager and no icon; the adapter
                // loads the icon when the row is first shown.
                mPlayerList.add(new DisplayResolveInfo(ri, ri.loadLabel(mPm), null, null));
            }
        }

        //加一个“每次播放时询问”
        DisplayResolveInfo defaultChooseDisplayInfo = new DisplayResolveInfo(null, STR_ASK_PLAYER, null, null);
        // The ask entry has no ResolveInfo, so its icon has to be set here.
        defaultChooseDisplayInfo.displayIcon = getActivity().getResources().getDrawable(R.drawable.ic_askplayer);
        // Added after all the apps, so it always has the last index; the empty-setting case below
        // relies on that.
        mPlayerList.add(defaultChooseDisplayInfo);

        mLastTimeSelectedPlayerName = AppSettings.getString(UrlConstants.DEFAULT_PLAYER_KEY, "");
        //如果上次选择的是“每次播放时询问”, 则上次选中的选项是列表中最后一项
        if (mLastTimeSelectedPlayerName.equals("")) {
            // Example: with two apps the list has three entries, and position 2 is checked.
            mLastSelectedPlayerPos = mPlayerList.size() - 1;
        } else {
            // Rebuilds the same package|activity string that onItemClick stores and stops at the
            // first match. Entries with no ResolveInfo are skipped.
            for (int i = 0; i < mPlayerList.size(); ++i) {
                ResolveInfo ri = mPlayerList.get(i).ri;
                if (ri != null) {
                    String playerInfo = ri.activityInfo.packageName + "|" + ri.activityInfo.name;
                    if (TextUtils.equals(playerInfo, mLastTimeSelectedPlayerName)) {
                        mLastSelectedPlayerPos = i;
                        break;
                    }
                }
            }
        }
    }

    private void initView(View view) {
        mPlayerListView = (ListView) view.findViewById(R.id.ls_player);
        // The adapter shares this list instance, so positions in the click callbacks index
        // mPlayerList directly.
        mAdapter = new PlayerAdapter(getActivity(), mPlayerList);
        mPlayerListView.setAdapter(mAdapter);
        // A value of -1 leaves every row unchecked.
        mAdapter.setItemChecked(mLastSelectedPlayerPos);
        mPlayerListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection follows D-pad movement and only changes which icon background is
                // shown.
                mAdapter.setItemSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mPlayerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XLLog.e(TAG, "选中position-->" + position);
                // The row is checked before saving, including when the ask entry is clicked.
                mAdapter.setItemChecked(position);
                if (TextUtils.equals(mPlayerList.get(position).displayLabel, STR_ASK_PLAYER)) {
                    // An empty string is what initData maps back to the last row.
                    AppSettings.setString(UrlConstants.DEFAULT_PLAYER_KEY, "");
                } else {
                    ResolveInfo ri = mPlayerList.get(position).ri;
                    if (ri != null) {
                        // Stored as package|activity, for example
                        // com.example.player|com.example.player.PlayActivity, matching the lookup
                        // in initData.
                        AppSettings.setString(UrlConstants.DEFAULT_PLAYER_KEY, ri.activityInfo.packageName + "|" + ri.activityInfo.name);
                    }
                }
            }
        });

        mTvTitle = (TextView) view.findViewById(R.id.tv_titletext);
        mTvTitle.setText("播放设置");

    }

    /**
     * One row's data: the resolved app (null for the ask entry), its display label and a lazily
     * filled icon. Every constructor call in this file passes null for extendedInfo and
     * origIntent.
     */
    private final class DisplayResolveInfo {
        Drawable displayIcon;
        CharSequence displayLabel;
        Intent origIntent;
        ResolveInfo ri;
        CharSequence extendedInfo;

        /**
         * @param label 显示的label本地化了ri.loadlabel(pm)
         */
        DisplayResolveInfo(ResolveInfo ri, CharSequence label, CharSequence info, Intent origIntent) {
            this.ri = ri;
            displayLabel = label;
            extendedInfo = info;
            this.origIntent = origIntent;
        }
    }

    //使用Adapter
    class PlayerAdapter extends BaseAdapter {

        /**
         * Row highlighted by the D-pad selection; -1 means none.
         */
        private int mSelectedPos = -1;
        /**
         * Row showing the selected icon, that is the saved choice; -1 means none.
         */
        private int mCheckedPos = -1;
        private LayoutInflater mInflater;
        /**
         * Same list object as the fragment's mPlayerList.
         */
        private List<DisplayResolveInfo> mPlayerList;

        public PlayerAdapter(Context context, List<DisplayResolveInfo> playerList) {
            mInflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            mPlayerList = playerList;
        }

        @Override
        public int getCount() {
            return mPlayerList == null ? 0 : mPlayerList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlayerList == null ? null : mPlayerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the list is never reordered after initData builds
            // it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row looks up its child views once and keeps them in a
            // ViewHolder tag; a reused row reads that holder back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.layout_selectplayer_item, parent, false);
                holder.playerIcon = (ImageView) convertView.findViewById(R.id.player_icon);
                holder.playerIconNormalBg = (ImageView) convertView.findViewById(R.id.player_icon_normal_bg);
                holder.playerIconFocusedBg = (ImageView) convertView.findViewById(R.id.player_icon_focused_bg);
                holder.playerName = (TextView) convertView.findViewById(R.id.tv_player_item_name);
                holder.playerSelectedIcon = (ImageView) convertView.findViewById(R.id.img_player_selected_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // Both states are set on every bind, because a recycled row still shows the state of
            // the row it last displayed.
            if (position == mSelectedPos) {
                holder.playerIconFocusedBg.setVisibility(View.VISIBLE);
                holder.playerIconNormalBg.setVisibility(View.INVISIBLE);
            } else {
                holder.playerIconFocusedBg.setVisibility(View.INVISIBLE);
                holder.playerIconNormalBg.setVisibility(View.VISIBLE);
            }

            if (position == mCheckedPos) {
                holder.playerSelectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playerSelectedIcon.setVisibility(View.INVISIBLE);
            }

            DisplayResolveInfo resolveInfo = (DisplayResolveInfo) getItem(position);
            holder.playerName.setText(resolveInfo.displayLabel);

            // The icon is loaded on first display and cached on the entry, so later binds skip the
            // package manager.
            if (resolveInfo.displayIcon == null) {
                resolveInfo.displayIcon = loadIconForResolveInfo(resolveInfo.ri);
            }
            holder.playerIcon.setImageDrawable(resolveInfo.displayIcon);
            return convertView;
        }

        class ViewHolder {
            ImageView playerIcon;
            ImageView playerIconNormalBg;
            ImageView playerIconFocusedBg;
            TextView playerName;
            ImageView playerSelectedIcon;
        }

        public void setItemSelected(int position) {
            mSelectedPos = position;
            // Redraws all rows, since both the old and the new position must change their look.
            notifyDataSetChanged();
        }

        public void setItemChecked(int position) {
            mCheckedPos = position;
            notifyDataSetChanged();
        }

        public int getItemCheckedPos() {
            return mCheckedPos;
        }

        /**
         * Tries three sources in order and returns the first drawable found: the icon in
         * resolvePackageName's resources, then getIconResource in the activity's own package, then
         * ResolveInfo.loadIcon. A missing package is logged and also falls back to loadIcon. A
         * null ResolveInfo gets the app logo.
         */
        Drawable loadIconForResolveInfo(ResolveInfo ri) {
            Drawable dr;

            if (ri == null) {
                dr = getActivity().getResources().getDrawable(R.drawable.about_logo);
            } else {
                // Try to use the package manager first
                try {
                    if (ri.resolvePackageName != null && ri.icon != 0) {
                        dr = getIcon(mPm.getResourcesForApplication(ri.resolvePackageName), ri.icon);
                        if (dr != null) {
                            return dr;
                        }
                    }
                    final int iconRes = ri.getIconResource();
                    if (iconRes != 0) {
                        dr = getIcon(mPm.getResourcesForApplication(ri.activityInfo.packageName), iconRes);
                        if (dr != null) {
                            return dr;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    XLLog.e("ChooseVideoPlayerDialog", "Couldn't find resources for package ----" + e);
                }

                // Fall back
                dr = ri.loadIcon(mPm);
            }
            return dr;
        }

        /**
         * Returns null instead of throwing when the id has no drawable, so loadIconForResolveInfo
         * moves on to the next source.
         */
        Drawable getIcon(Resources res, int resId) {
            Drawable result = null;
            try {
                result = res.getDrawable(resId);
            }
            catch (Resources.NotFoundException ex) {
                result = null; // fall through
            }
            return result;
        }

    }


}
