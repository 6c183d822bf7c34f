package com.cyvolio.timealbum.tv.ui.dialog;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.library.dialog.BaseDialog;
import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.utils.FileTypeUtil;
import com.cyvolio.timealbum.tv.utils.OperateResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseOpenFileDialog extends BaseDialog implements View.OnClickListener {
	private Context mContext;
	private TextView mTitle;
	/**
	 * Activities returned by the package manager query. For types other than 2, each index here
	 * matches the same list row.
	 */
	private List<ResolveInfo> mResolveInfoList;
	private ListView mLvPlayer;
	/**
	 * Rows shown in the list, in order: an optional in-app player row, then one row per resolved
	 * activity.
	 */
	private List<DisplayResolveInfo> mDisplayList = new ArrayList<DisplayResolveInfo>();
	private PlayerListAdapter mAdapter;
	/**
	 * Launcher large icon size, applied to each icon view when its row view is first inflated.
	 */
	private int mIconSize;
	private PackageManager mPm;
	private Button mBtnAlways;
	private Button mBtnUseOnce;

	private String mVideoUrl;
	private int mFileType;
	private Intent intent;

	/**
	 * Only logs the checked row; the single-choice ListView tracks the selection itself, and
	 * onClick reads it from there.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			XLLog.d("choose", "activated :" + mLvPlayer.getCheckedItemPosition());
		}
	};

	public ChooseOpenFileDialog(Context context, String videoUrl) {
		super(context, R.style.dc_bt_dialog);
		this.mContext = context;
		mVideoUrl = videoUrl;
		mFileType = FileTypeUtil.getFileType(videoUrl);
		mPm = context.getPackageManager();
		initData();
		initUI();
	}

	private void initData() {
		if (mFileType == 2) {
			intent = new Intent(Intent.ACTION_VIEW);
			// An absolute path becomes a file URI; anything else is parsed as a URI string as
			// given.
			if (mVideoUrl.startsWith("/")) {
				Uri uri = Uri.fromFile(new File(mVideoUrl));
				intent.setDataAndType(uri, "video/*");
			} else {
				intent.setDataAndType(Uri.parse(mVideoUrl), "video/*");
			}

			// This row has no ResolveInfo, so its icon is set here; bindView never starts an icon
			// task for it.
			DisplayResolveInfo xlItem = new DisplayResolveInfo(null, mContext.getResources().getString(R.string.album_inner_player), null, null);
			xlItem.displayIcon = mContext.getResources().getDrawable(R.drawable.about_logo);
			mDisplayList.add(xlItem);
		} else {
			intent = FileTypeUtil.getOpenFileIntent(new File(mVideoUrl));
		}

		// Flags of 0 return every activity matching the intent's action, data and type.
		mResolveInfoList = mPm.queryIntentActivities(intent, 0);
		for (ResolveInfo ri : mResolveInfoList) {
			mDisplayList.add(new DisplayResolveInfo(ri, ri.loadLabel(mPm), null, null));
		}

		// Get icon size and create adapter
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		mIconSize = am.getLauncherLargeIconSize();

		XLLog.d("ChooseVideoPlayerDialog", "mIconSize :" + mIconSize);

		mAdapter = new PlayerListAdapter(mContext);
	}

	private void initUI() {
		View dlgView = LayoutInflater.from(mContext).inflate(R.layout.choose_video_player_dialog, null);
		setContentView(dlgView);

		mTitle = (TextView) findViewById(R.id.video_dlg_title);
		if (mFileType != 2) {
			mTitle.setText("请选择打开方式");
		}
		mBtnAlways = (Button) findViewById(R.id.button_always);
		mBtnUseOnce = (Button) findViewById(R.id.button_once);
		mBtnAlways.setOnClickListener(this);
		mBtnUseOnce.setOnClickListener(this);

		mLvPlayer = (ListView) findViewById(R.id.lv_player_list);
		mLvPlayer.setAdapter(mAdapter);
		mLvPlayer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		setDefaultChoice();
	}

	/**
	 * Checks and scrolls to row 0, and marks row 0 as the adapter's default. The default label
	 * suffix only appears when mHasChosenDefaultBefore is also true.
	 */
	private void setDefaultChoice() {
		if (mLvPlayer != null) {
			int defaultIndex = 0;
			int lastCheckPos = 0;

			if (mFileType == 2) {

			}

			mLvPlayer.setItemChecked(lastCheckPos, true);
			mLvPlayer.setSelection(lastCheckPos);
			mAdapter.mDefaultPos = defaultIndex;
		}
	}

	@Override
	public void onClick(View v) {
		int checkedPos = mLvPlayer.getCheckedItemPosition();
		switch (v.getId()) {
			case R.id.button_always:
				if (mFileType != 2) {
					// checkedPos indexes mResolveInfoList directly, which lines up with the rows
					// because no extra row was prepended for this type. Setting an explicit
					// component pins the launch to that one activity.
					ResolveInfo ri = mResolveInfoList.get(checkedPos);
					intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
					mContext.startActivity(intent);
					// Saves the chosen activity as "package|class", keyed by the file's MIME type.
					OperateResourceUtil.saveDefaultOpenApp(FileTypeUtil.getMIMEType(mVideoUrl), ri.activityInfo.packageName + "|" + ri.activityInfo.name);
				}
				dismiss();
				break;
			case R.id.button_once:
				if (mFileType != 2) {
					// Same launch as the button above, but nothing is saved.
					ResolveInfo ri = mResolveInfoList.get(checkedPos);
					intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
					mContext.startActivity(intent);
				}
				dismiss();
				break;
		}
	}

	static class ViewHolder {
		public ViewHolder(View view) {
			text = (TextView) view.findViewById(R.id.text1);
			icon = (ImageView) view.findViewById(R.id.icon);
		}

		public TextView text;
		public ImageView icon;
	}

	/**
	 * Loads one row's icon off the UI thread and stores it on the row object itself. It then asks
	 * the adapter to redraw, so bindView picks the icon up. Rows that already hold an icon are
	 * returned unchanged.
	 */
	class LoadIconTask extends AsyncTask<DisplayResolveInfo, Void, DisplayResolveInfo> {
		@Override
		protected DisplayResolveInfo doInBackground(DisplayResolveInfo... params) {
			DisplayResolveInfo info = params[0];
			if (info.displayIcon == null) {
				info.displayIcon = loadIconForResolveInfo(info.ri);
			}
			return info;
		}

		@Override
		protected void onPostExecute(DisplayResolveInfo info) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private class PlayerListAdapter extends BaseAdapter {
		int mDefaultPos = -1;
		int mLastCheckPos = -1;
		boolean mHasChosenDefaultBefore = false;
		LayoutInflater mInflater;

		public PlayerListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDisplayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDisplayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Icon size is applied only on inflation; recycled views keep the layout params set at
			// that time.
			if (view == null) {
				view = mInflater.inflate(R.layout.choose_video_player_dialog_item, parent, false);
				ViewHolder holder = new ViewHolder(view);
				view.setTag(holder);

				final ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
				lp.width = lp.height = mIconSize;
			}

			boolean isDefault = (position == mDefaultPos ? true : false);
			bindView(view, mDisplayList.get(position), isDefault);
			return view;
		}

		private void bindView(View view, DisplayResolveInfo info, boolean isDefault) {
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.text.setText(info.displayLabel + (mHasChosenDefaultBefore && isDefault ? "(当前默认)" : ""));

			// A missing icon starts a background load, and the image stays null until the redraw.
			// Rebinding the row before the task finishes starts another task for the same row.
			if (info.displayIcon == null) {
				new LoadIconTask().execute(info);
			}

			holder.icon.setImageDrawable(info.displayIcon);
		}
	}

	/**
	 * Tries icon sources in order: ri.icon from resolvePackageName's resources, then
	 * getIconResource from the activity's own package, then ResolveInfo.loadIcon. A missing
	 * package is logged and falls through to loadIcon.
	 */
	Drawable loadIconForResolveInfo(ResolveInfo ri) {
		Drawable icon;
		try {
			if (ri.resolvePackageName != null && ri.icon != 0) {
				icon = getIcon(mPm.getResourcesForApplication(ri.resolvePackageName), ri.icon);
				if (icon != null) {
					return icon;
				}
			}
			final int iconRes = ri.getIconResource();
			if (iconRes != 0) {
				icon = getIcon(mPm.getResourcesForApplication(ri.activityInfo.packageName), iconRes);
				if (icon != null) {
					return icon;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			XLLog.e("ChooseVideoPlayerDialog", "Couldn't find resources for package ----" + e);
		}

		return ri.loadIcon(mPm);
	}

	/**
	 * Returns null instead of throwing when resId is not found, so the caller can move on to its
	 * next icon source.
	 */
	Drawable getIcon(Resources res, int resId) {
		Drawable result;
		try {
			result = res.getDrawable(resId);
		} catch (Resources.NotFoundException e) {
			result = null;
		}
		return result;
	}

	/**
	 * Row model pairing an optional ResolveInfo with its display label and a lazily loaded icon.
	 */
	private final class DisplayResolveInfo {
		ResolveInfo ri;
		CharSequence displayLabel;
		Drawable displayIcon;
		CharSequence extendedInfo;
		Intent origIntent;

		DisplayResolveInfo(ResolveInfo pri, CharSequence pLabel, CharSequence pInfo, Intent pOrigIntent) {
			ri = pri;
			displayLabel = pLabel;
			extendedInfo = pInfo;
			origIntent = pOrigIntent;
		}
	}
}
