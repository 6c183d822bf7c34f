/*
 * Feeds a ListView with one row per disk partition, showing each partition's name beside a fixed
 * folder icon. Rows handed back for recycling are reused, and the ViewHolder kept in each row's
 * tag saves repeating the view lookups.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album_disk_list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.net.response.XLUSBInfoResponse;

import java.util.List;

public class PartitionAdapter extends BaseAdapter {

    private Context mContext;
    private List<XLUSBInfoResponse.Partition> mPartitions;

    public PartitionAdapter(Context context, List<XLUSBInfoResponse.Partition> partitions) {
        // Rejects a null list up front, so getCount and getItem never need a null check; the list
        // is kept by reference, not copied.
        if (partitions == null) throw new NullPointerException();
        mContext = context;
        mPartitions = partitions;
    }

    @Override
    public int getCount() {
        return mPartitions.size();
    }

    @Override
    public XLUSBInfoResponse.Partition getItem(int position) {
        return mPartitions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than staying tied to a
        // partition.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflates and binds the holder only when no recycled row is supplied. Inflating with a
        // null parent means layout params on the XML root are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_fileitem,
                    null);
            vh = new ViewHolder();
            vh.name = (TextView) convertView.findViewById(R.id.tv_fileitem_name);
            vh.pic = (ImageView) convertView.findViewById(R.id.img_fileitem_icon);
            vh.details = (TextView) convertView.findViewById(R.id.tv_fileitem_details);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.name.setText(getItem(position).partName);
        vh.pic.setImageResource(R.drawable.ic_dirfile_folder);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView details;
        ImageView pic;
    }
}
