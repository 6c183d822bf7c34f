/*
 * The device list is kept by reference, not copied, so later changes to it appear after
 * notifyDataSetChanged. Rows reuse the generic file-item layout, and a ViewHolder is stored in
 * each row's tag so views are looked up only when a row is first inflated.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.backup_dev_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.net.entities.XLBackupDevice;

import java.util.List;

/**
 * Adapter over the backup devices; each row shows the device's show name with a folder icon.
 */
public class BackupDevListAdapter extends BaseAdapter {

    private Context mContext;
    private List<XLBackupDevice> mDevs;

    public BackupDevListAdapter(Context context, List<XLBackupDevice> devs) {
        mContext = context;
        mDevs = devs;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of throwing.
        return mDevs == null ? 0 : mDevs.size();
    }

    @Override
    public XLBackupDevice getItem(int position) {
        // Assumes a non-null list; the ListView only asks for positions below getCount.
        return mDevs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_fileitem, parent, false);
            vh = new ViewHolder();
            vh.name = (TextView) convertView.findViewById(R.id.tv_fileitem_name);
            vh.pic = (ImageView) convertView.findViewById(R.id.img_fileitem_icon);
            vh.details = (TextView) convertView.findViewById(R.id.tv_fileitem_details);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.name.setText(getItem(position).getShowName());
        // Cleared on every bind because a recycled row may still hold text from its earlier use.
        vh.details.setText(null);
        vh.pic.setImageResource(R.drawable.ic_dirfile_folder);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView details;
        ImageView pic;
    }
}
