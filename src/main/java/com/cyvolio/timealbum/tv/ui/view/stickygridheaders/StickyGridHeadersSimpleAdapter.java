package com.cyvolio.timealbum.tv.ui.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Groups items by header ID, so each header is looked up through the position of an item in it.
 */
public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    /**
     * Get the ID of the header for the item in the specified position.
     * 
     * @param position
     *            the index to get the header from
     * @return the ID of the header this item should be under
     */
    long getHeaderId(int position);

    /**
     * Get a View for the specified header. If convertView is not null it will
     * be a View that was previously returned by this method.
     * 
     * @param position
     *            the index to get the header from
     * @param convertView
     *            the old view to reuse, if possible.
     * @param parent
     *            parent that this view will eventually be attached to
     * @return a View corresponding to the header
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
