package com.cyvolio.library.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cyvolio.library.BaseApplication;
import com.cyvolio.library.utils.XLLog;

import java.util.ArrayList;

/**
 * Fans connectivity changes out to NetworkStateListeners. The receiver is registered on the
 * application context when the first listener arrives and unregistered when the last one leaves,
 * so nothing has to be declared in the manifest. The sticky broadcast delivered at registration
 * only reports the current state, so it is not passed on: listeners hear about changes.
 * Register and unregister on the main thread.
 */
public final class GlobalBroadcast {
    private static final String TAG = GlobalBroadcast.class.getSimpleName();

    private static final ArrayList<NetworkStateListener> sListeners = new ArrayList<NetworkStateListener>();
    private static BroadcastReceiver sReceiver = null;
    private static Context sContext = null;

    private GlobalBroadcast() {
    }

    public static void registerBroadcastListener(NetworkStateListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (sListeners) {
            if (!sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
        registerReceiverIfNeeded();
    }

    public static void unregisterBroadcastListener(NetworkStateListener listener) {
        boolean isEmpty;
        synchronized (sListeners) {
            sListeners.remove(listener);
            isEmpty = sListeners.isEmpty();
        }
        if (isEmpty) {
            unregisterReceiver();
        }
    }

    private static void registerReceiverIfNeeded() {
        if (sReceiver != null) {
            return;
        }
        Context context = BaseApplication.getContext();
        if (context == null) {
            XLLog.e(TAG, "registerReceiver : no application context");
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isInitialStickyBroadcast()) {
                    return;
                }
                dispatch(intent);
            }
        };
        sContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        XLLog.d(TAG, "connectivity receiver registered");
    }

    private static void unregisterReceiver() {
        if (sReceiver != null && sContext != null) {
            try {
                sContext.unregisterReceiver(sReceiver);
            } catch (IllegalArgumentException e) {
                XLLog.e(TAG, "unregisterReceiver : " + e.getMessage());
            }
            XLLog.d(TAG, "connectivity receiver unregistered");
        }
        sReceiver = null;
        sContext = null;
    }

    private static void dispatch(Intent intent) {
        ArrayList<NetworkStateListener> listeners;
        synchronized (sListeners) {
            // A listener may unregister itself while being told, so the loop runs over a copy.
            listeners = new ArrayList<NetworkStateListener>(sListeners);
        }
        XLLog.d(TAG, "onReceive " + intent.getAction() + " , listeners : " + listeners.size());
        for (NetworkStateListener listener : listeners) {
            listener.onNetworkStateChange(intent);
        }
    }
}
