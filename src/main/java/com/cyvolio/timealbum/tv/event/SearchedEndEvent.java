/*
 * Carries the list of devices found when a search ends. The list is stored by reference and not
 * copied, so any later change to it stays visible through the getter.
 */
package com.cyvolio.timealbum.tv.event;

import com.cyvolio.timealbum.tv.searcher.XLDevHandle;

import java.util.List;

public class SearchedEndEvent {

    private List<XLDevHandle> searchedDevices;

    public SearchedEndEvent(List<XLDevHandle> searchedDevices) {
        this.searchedDevices = searchedDevices;
    }

    public List<XLDevHandle> getSearchedDevices() {
        return searchedDevices;
    }

    public void setSearchedDevices(List<XLDevHandle> searchedDevices) {
        this.searchedDevices = searchedDevices;
    }
}
