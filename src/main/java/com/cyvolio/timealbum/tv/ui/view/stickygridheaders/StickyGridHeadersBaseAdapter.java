package com.cyvolio.timealbum.tv.ui.view.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Header positions run from 0 to getNumHeaders() - 1; the same index is passed to getHeaderView
 * and getCountForHeader.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {
    /**
     * Get the number of headers in the grid.
     * 
     * @return number of headers
     */
    int getNumHeaders();

    /**
     * Get a View that displays the header data at the specified position in the
     * set.
     * 
     * @param position
     *            index of the header item for which to get a view.
     * @param convertView
     *            the old view to reuse, if possible.
     * @param parent
     *            parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Return the number of items in this section
     * 
     * @param headerPosition
     *            position of header
     * @return number of items in this section
     */
    int getCountForHeader(int headerPosition);
}
