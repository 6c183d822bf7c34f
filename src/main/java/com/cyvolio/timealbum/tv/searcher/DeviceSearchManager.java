/*
 * Runs one timed local-network device search at a time and hands the result to listeners as a
 * SearchedEndEvent. searchLocalDevice starts every registered ISearch, whose background loops run
 * while isSearching is true. It also schedules a callback on the calling thread's Looper that
 * drops the flag after the timeout and posts the collected devices. Found devices arrive as
 * SearchInstanceEvents through onEvent, which deduplicates them by id into mSearchedDevices under
 * the instance lock, because the searches post from their own executor threads.
 * createUDPSearchDevice builds UDPSearchDevice handles from the fields of a reply.
 */
package com.cyvolio.timealbum.tv.searcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvolio.library.utils.XLLog;
import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;
import com.cyvolio.timealbum.tv.event.SearchInstanceEvent;
import com.cyvolio.timealbum.tv.event.SearchedEndEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DeviceSearchManager {

    /**
     * Floor for the search timeout in milliseconds; setTimeout raises anything smaller, so 300
     * becomes 1000 while 5000 stays.
     */
    public static final int MIN_TIME_OUT = 1000;

    private static final String TAG = DeviceSearchManager.class.getSimpleName();

    /**
     * Searches started by startSearch, keyed by name; initData registers only SingleSearch.
     */
    private Map<String, ISearch> mSearchMap;

    /**
     * Read by each search's isTimeout on its executor thread and written on the thread that
     * started the search.
     */
    private boolean mIsSearching;
    private int mTimeout;

    private SingleSearch singleSearch;
    /**
     * Devices found in the current search, guarded by synchronized(this) in onEvent and
     * searchEndCallback and emptied each time the end event is built.
     */
    List<XLDevHandle> mSearchedDevices;

    private boolean isXzbDevice; //本机自身即为下载宝时置为true

    private static class SingletonHolder {
        private static final DeviceSearchManager instance = new DeviceSearchManager();
    }

    private DeviceSearchManager() {
        initData();
    }

    private void initData() {
        mSearchMap = new HashMap<String, ISearch>();

        singleSearch = new SingleSearch();
        mSearchMap.put(SingleSearch.KEY_SINGLE_SEARCH, singleSearch);//默认加入单播

        mSearchedDevices = new ArrayList<>();
        // Registration lets onEvent receive the SearchInstanceEvents posted by the searches; the
        // isRegistered check prevents registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public static DeviceSearchManager getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isSearching() {
        return mIsSearching;
    }

    /**
     * 搜索局域网是多个异步执行的子操作，该方法就是通知这些异步的子操作开始执行
     *
     * @param timeout
     * @return true表示开始搜索，false表示上次搜索还没结束
     */
    public boolean searchLocalDevice(int timeout) {
        // Returns false and changes nothing while a search is running. The flag is set before the
        // searches start, so their loops see isSearching true from their first check.
        boolean result = true;
        if (isSearching()) {
            XLLog.d(TAG, "上次搜索还没结束，返回");
            result = false;
        } else {
            setTimeout(timeout);
            setIsSearching(true);
            //开始搜索
            startSearch();
            //设置搜索结束的回调
            checkSearchEnd();
        }
        return result;
    }

    private boolean checkWiFi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) TimeAlbumTVApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return null != activeNetwork && activeNetwork.isConnected() && activeNetwork.getType() != ConnectivityManager.TYPE_MOBILE;
    }

    private void setTimeout(int timeout) {
        mTimeout = timeout < MIN_TIME_OUT ? MIN_TIME_OUT : timeout;
    }

    private void setIsSearching(boolean isSearching) {
        this.mIsSearching = isSearching;
    }

    private void checkSearchEnd() {
        // The Handler binds to the calling thread's Looper, so searchLocalDevice must be called on
        // a thread that has one; the end callback then runs there after mTimeout ms.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag first ends every receive loop through isTimeout. The event
                // gets a copy of the list, and the list is cleared before the event is posted.
                setIsSearching(false);
                searchEndCallback();
            }
        }, mTimeout);
    }

    private void clearSearchedDevices(){
        mSearchedDevices.clear();
    }

    private void startSearch() {
        Log.d(TAG, "开始搜索近场，总的入口");
        Iterator<Entry<String, ISearch>> iterator = mSearchMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, ISearch> entry = iterator.next();
            ISearch searchInstance = entry.getValue();
            searchInstance.startSearch(mTimeout);
        }
    }

    private void searchEndCallback() {
        Log.d(TAG, "近场搜索时间已到或者没有wifi，结束! ");
        ArrayList<XLDevHandle> devices;
        // Copying and clearing under the lock keeps a late onEvent from changing the list
        // mid-copy; the event is posted after the lock is released.
        synchronized (this) {
            devices = new ArrayList<>(mSearchedDevices);
            clearSearchedDevices();
        }
        EventBus.getDefault().post(new SearchedEndEvent(devices));
    }

    public void onEvent(SearchInstanceEvent event) {
        // Runs on the thread that posted the event, a search executor, so the lock serialises it
        // with searchEndCallback.
        synchronized (this) {
            boolean isExist = false;
            // A device already listed with the same id is skipped, so repeated replies within one
            // search add it once.
            for (XLDevHandle searchedDevice : mSearchedDevices) {
                if (searchedDevice.getID().equals(event.getDeviceId())) {
                    isExist = true;
                    break;
                }
            }

            if (!isExist) {
                //判断是否是自身的IP，保证搜索的是泛下载宝并且加到排头的第一个
                if (singleSearch.getLocalIp().equals(event.getIp())) {
                    Log.d(TAG, "SearchInstanceEvent 找到了近场设备，设备自身即为泛下载宝");
                    isXzbDevice = true;
                    mSearchedDevices.clear();
                    mSearchedDevices.add(event.getUdpSearchDevice());
                }
                //若非是下载宝则按照普通的方式接收
                if(!isXzbDevice) {
                    mSearchedDevices.add(event.getUdpSearchDevice());
                    Log.d(TAG, "SearchInstanceEvent 找到了近场设备 deviceid =  " + event.getDeviceId());
                }
            }

        }
    }

    public static XLDevHandle createUDPSearchDevice(String id, String name,
                                                    String ip, int romVersion, int component, int terminal,
                                                    int httpPort, int mpsPort, int xctlPort) {

        return new UDPSearchDevice(id, name, ip, romVersion, component, terminal, httpPort, mpsPort, xctlPort);
    }

    /**
     * 从进场设备搜索的设备
     */
    public static class UDPSearchDevice extends XLDevHandle {

        private String id = "";
        private String ip = "";
        private String name = "";
        /**
         * online starts true; mac and router stay empty, since nothing in this class assigns them.
         */
        private boolean online = true;
        private String mac = "";
        private String router = "";

        private int romVersion = 0;
        private int component = 0;
        private int terminal = 1;

        private int httpPort = 80;
        private int mpsPort = 81;
        private int xctlPort = 8200;

        /**
         * Null strings become empty, and id and ip are upper-cased, so getID can differ in case
         * from the id the device sent, e.g. "abc" becomes "ABC".
         */
        public UDPSearchDevice(String inId, String inName, String inIp, int romVersion, int component, int terminal, int httpPort, int mpsPort, int xctlPort) {
            id = inId == null ? "" : inId.toUpperCase();
            name = inName == null ? "" : inName;
            ip = (inIp == null ? "" : inIp.toUpperCase());
            this.romVersion = romVersion;
            this.component = component;
            this.terminal = terminal;
            this.httpPort = httpPort;
            this.mpsPort = mpsPort;
            this.xctlPort = xctlPort;
        }

        @Override
        public void setRomVersion(int romVersion) {
            this.romVersion = romVersion;
        }

        @Override
        public int getRomVersion() {
            return this.romVersion;
        }

        public void setComponent(int component) {
            this.component = component;
        }

        @Override
        public int getComponent() {
            return this.component;
        }

        @Override
        public int getTerminal() {
            return this.terminal;
        }

        public void setTerminal(int terminal) {
            this.terminal = terminal;
        }

        @Override
        public void setOnline(boolean isOnline) {
            this.online = isOnline;
        }

        public void setHttpPort(int httpPort) {
            this.httpPort = httpPort;
        }

        @Override
        public int getHttpPort() {
            return this.httpPort;
        }

        public void setMpsPort(int mpsPort) {
            this.mpsPort = mpsPort;
        }

        @Override
        public int getMpsPort() {
            return this.mpsPort;
        }

        public void setXctlPort(int xctlPort) {
            this.xctlPort = xctlPort;
        }

        @Override
        public int getXctlPort() {
            return this.xctlPort;
        }

        @Override
        public String getID() {
            return id;
        }


        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public String getIP() {
            return ip;
        }

        @Override
        public void setIP(String ip) {
            this.ip = ip;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getMac() {
            return mac;
        }

        @Override
        public byte[] toByteArray() {
            return null;
        }

        @Override
        public boolean fromByteArray(byte[] array, int offset, int len) {
            return false;
        }

        @Override
        public String getRouterName() {
            return router;
        }


    }
}
