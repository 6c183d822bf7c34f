/*
 * Holds the one device the app is working with, as a wrapper around a search-result handle.
 * setCurrentDevice always builds a new wrapper, so the disk serial, partition list and locally set
 * values of the old wrapper are dropped. Each getter reads from the handle when one is attached
 * and falls back to local defaults only when it is null. That same null check is all isOnline
 * reports.
 */
package com.cyvolio.timealbum.tv.dev;

import android.text.TextUtils;

import com.cyvolio.timealbum.tv.net.response.XLUSBInfoResponse;
import com.cyvolio.timealbum.tv.searcher.XLDevHandle;

import java.util.List;

public class XZBDeviceManager {

    private static XZBDeviceManager mInstance = new XZBDeviceManager();

    /**
     * Starts as a wrapper with no handle, so getCurrentDevice never returns null and callers see
     * offline status and default ports.
     */
    private XZBTVLanDevice mCurrentDevice = new XZBTVLanDevice();

    private XZBDeviceManager() {

    }

    public static XZBDeviceManager getInstance() {
        return XZBDeviceManager.mInstance;
    }

    public void setCurrentDevice(XLDevHandle device) {
        // A null device still yields a wrapper, one that reports offline.
        this.mCurrentDevice = new XZBTVLanDevice(device);
    }

    public XZBTVLanDevice getCurrentDevice() {
        return mCurrentDevice;
    }


    public static class XZBTVLanDevice {
        private XLDevHandle mRealDevice;
        private String mDiskSn = "";
        private int mRomVersionCode = 0;
        private int component = 0;
        /**
         * Defaults to terminal 1, so a detached wrapper counts as an XZB device and not a ZQB one.
         */
        private int terminal = 1;
        /**
         * These ports are returned only while no handle is attached.
         */
        private int httpPort = 80;
        private int mpsPort = 81;
        private int xctlPort = 8200;
        private List<XLUSBInfoResponse.Partition> mPartitionList;

        public XZBTVLanDevice() {
            mRealDevice = null;
        }

        public XZBTVLanDevice(XLDevHandle device) {
            mRealDevice = device;
        }

        public String getID() {
            return mRealDevice == null ? null : mRealDevice.getID();
        }

        public String getMac() {
            return mRealDevice == null ? null : mRealDevice.getMac();
        }

        public boolean isOnline() {
            // Online means only that a handle is attached, and no network check happens here.
            return mRealDevice == null ? false : true;
        }

        public String getIP() {
            // Returns an empty string when detached, unlike getID and getName, which return null.
            return mRealDevice == null ? "" : mRealDevice.getIP();
        }

        public String getName() {
            return mRealDevice == null ? null : mRealDevice.getName();
        }

        public void setName(String name) {
            if (mRealDevice != null) {
                mRealDevice.setName(name);
            }
        }

        public void setDiskSn(String sn) {
            // Null and empty input are both stored as "", so getDiskSn never returns null.
            if (TextUtils.isEmpty(sn)) {
                mDiskSn = "";
            } else {
                mDiskSn = sn;
            }
        }

        public String getDiskSn() {
            return mDiskSn;
        }

        public List<XLUSBInfoResponse.Partition> getPartitionList() {
            return mPartitionList;
        }

        public void setPartitionList(List<XLUSBInfoResponse.Partition> patitions) {
            this.mPartitionList = patitions;
        }

        public void setRomVersonCode(int romVersion) {
            // Both the local copy and the handle are written, so the value holds whether or not a
            // handle is attached.
            mRomVersionCode = romVersion;
            if (mRealDevice != null) {
                mRealDevice.setRomVersion(romVersion);
            }
        }

        public int getRomVersionCode() {
            return mRealDevice == null ? mRomVersionCode : mRealDevice.getRomVersion();
        }

        /**
         * Unlike setRomVersonCode, this setter and the terminal and port setters change only the
         * local fallback, so while a handle is attached their getters keep returning the handle's
         * values.
         */
        public void setComponent(int component) {
            this.component = component;
        }

        public int getComponent() {
            return mRealDevice == null ? component : mRealDevice.getComponent();
        }

        public int getTerminal() {
            return mRealDevice == null ? terminal : mRealDevice.getTerminal();
        }

        public boolean isZQBDevice() {
            return getTerminal() == 2;
        }

        public boolean isXZBDevice() {
            // Terminals 1 and 13 count as XZB and terminal 2 as ZQB; any other value is neither.
            return getTerminal() == 1 || getTerminal() == 13;
        }

        public void setTerminal(int terminal) {
            this.terminal = terminal;
        }

        public void setHttpPort(int httpPort) {
            this.httpPort = httpPort;
        }

        public int getHttpPort() {
            return mRealDevice == null ? httpPort : mRealDevice.getHttpPort();
        }

        public void setMpsPort(int mpsPort) {
            this.mpsPort = mpsPort;
        }

        public int getMpsPort() {
            return mRealDevice == null ? mpsPort : mRealDevice.getMpsPort();
        }

        public void setXctlPort(int xctlPort) {
            this.xctlPort = xctlPort;
        }

        public int getXctlPort() {
            return mRealDevice == null ? xctlPort : mRealDevice.getXctlPort();
        }
        
    }
}
