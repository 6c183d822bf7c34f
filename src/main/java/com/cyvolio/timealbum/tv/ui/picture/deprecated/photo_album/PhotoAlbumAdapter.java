/*
 * Feeds the album grid: each cell shows a PhotoAlbumViewModel.File's name and thumbnail. Views are
 * bound through a ViewHolder kept in the cell view's tag, so recycled cells skip the lookup. The
 * adapter also listens for focus changes on the cell and its thumbnail. It scales the thumbnail up
 * on focus and back down on loss, using two preset animations built once in the constructor. The
 * device IP given at construction goes to each item to build its thumbnail request.
 */
package com.cyvolio.timealbum.tv.ui.picture.deprecated.photo_album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.cyvolio.timealbum.tv.R;
import com.cyvolio.timealbum.tv.ui.view.ScaleAnimEffect;

import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter implements View.OnFocusChangeListener{

    private List<PhotoAlbumViewModel.File> mData;
    private Context mContext;
    private final String mIp;
    /**
     * Rejects a null list, since getCount and getItem read it with no further check.
     */
    public PhotoAlbumAdapter(String ip, Context context,List<PhotoAlbumViewModel.File> data){
        this.mIp = ip;
        if(data == null){
            throw new IllegalArgumentException("data  == null");
        }
        this.mData = data;
        this.mContext = context;
        mGetFocusAnim = new ScaleAnimEffect();
        mLooseFocusAnim = new ScaleAnimEffect();
        // Focus gain scales from 1.0 to 1.1 on both axes and loss scales from 1.1 back to 1.0,
        // each with duration 200. A focused cell ends 10% larger and returns to normal size when
        // it loses focus.
        mGetFocusAnim.setAttributs(1.0f, 1.1f, 1.0f, 1.1f, 200);
        mLooseFocusAnim.setAttributs(1.1f, 1.0f, 1.1f, 1.0f, 200);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public PhotoAlbumViewModel.File getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh cell is inflated and bound once, with its holder stored in the tag. A recycled
        // cell reuses the holder from the tag. Both paths then rebind the text and thumbnail for
        // the new position.
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_gridview_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        PhotoAlbumViewModel.File item = getItem(position);
        holder.mTvName.setText(item.getName());
        item.loadThumb(mIp,holder.mIvThumb);
        // onFocusChange reads a ViewHolder from the tag of the view it receives, or animates the view itself.
        holder.mIvThumb.setOnFocusChangeListener(this);
        convertView.setOnFocusChangeListener(this);
        return convertView;
    }


    ScaleAnimEffect mGetFocusAnim;
    ScaleAnimEffect mLooseFocusAnim;
    /**
     * 得到或失去焦点时的动画效果。
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Object tag = v.getTag();
        View target = tag instanceof ViewHolder ? ((ViewHolder) tag).mIvThumb : v;
        target.startAnimation(hasFocus?mGetFocusAnim.createAnimation():mLooseFocusAnim.createAnimation());
        Toast.makeText(mContext,"onFocusChange:"+v,Toast.LENGTH_SHORT).show();
    }


    static class ViewHolder{
        @InjectView(R.id.iv_thumb)
        ImageView mIvThumb;
        @InjectView(R.id.tv_name)
        TextView mTvName;
        ViewHolder(View view) {
            ButterKnife.inject(this,view);
        }
    }
}
