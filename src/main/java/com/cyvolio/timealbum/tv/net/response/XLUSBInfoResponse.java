package com.cyvolio.timealbum.tv.net.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * getusbinfo返回：磁盘及其分区
 */
public class XLUSBInfoResponse {

    @Expose
    public int rtn;

    @Expose
    public List<DiskInfo> disklist;

    /**
     * True when there is no disk, or the first disk (the only one callers use) has no partition.
     */
    public boolean hasNoPartition() {
        if (disklist == null || disklist.isEmpty() || disklist.get(0) == null) {
            return true;
        }
        ArrayList<Partition> partitions = disklist.get(0).partitionList;
        return partitions == null || partitions.isEmpty();
    }

    public static class DiskInfo {
        @Expose
        public String sn;

        @Expose
        public ArrayList<Partition> partitionList;
    }

    public static class Partition {
        /**
         * 分区在设备上的根路径，如"/media/sda1"
         */
        @Expose
        public String root;

        @Expose
        public String partName;
    }
}
