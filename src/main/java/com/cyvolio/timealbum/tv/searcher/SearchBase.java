package com.cyvolio.timealbum.tv.searcher;

import android.content.Context;

import com.cyvolio.timealbum.tv.TimeAlbumTVApplication;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Runs a search as one send followed by receives until the manager's shared flag clears, on one
 * background thread per instance.
 */
public abstract class SearchBase implements ISearch {
    protected static final Pattern IP_REGX = Pattern.compile("http://\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
    /**
     * Replies are accepted only when their id contains this prefix.
     */
    protected static final String DEVICE_UUID = "730CBAEA-6954-";
    protected static StringBuilder builder = new StringBuilder();
    protected static byte[] deviceip = new byte[4];
    protected Context context;
    protected DatagramSocket datagramSocket;

    protected ExecutorService executorService;

    protected SearchBase() {
        this.context = TimeAlbumTVApplication.getContext();
        this.executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Not per instance: all searches stop together when DeviceSearchManager's delayed callback
     * clears its flag.
     */
    @Override
    public boolean isTimeout() {
        return !DeviceSearchManager.getInstance().isSearching();
    }


    @Override
    public void startSearch(final int timeout) {
        try {
            // Closes the previous socket and opens a new one per search. If creation fails, the
            // subclasses' null checks skip sending.
            if (datagramSocket != null) {
                datagramSocket.close();
            }
            datagramSocket = new DatagramSocket();
        } catch (IOException e) {

        }
        // Single-thread executor: a new search waits until this instance's previous loop has
        // ended.
        executorService.execute(getSearchRunnable());
    }

    protected Runnable getSearchRunnable() {
        // A retry started from the end event sets the flag again at once, so each loop also ends
        // when a newer search has replaced its socket.
        final DatagramSocket socket = datagramSocket;
        Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                send();

                while (!isTimeout() && socket == datagramSocket) {
                    receive();
                }
            }
        };
        return searchRunnable;
    }

    /**
     * 发送数据包
     */
    protected abstract void send();

    /**
     * 接收数据包
     */
    protected abstract void receive();

    protected abstract DatagramSocket getDatagramSocket();
}
