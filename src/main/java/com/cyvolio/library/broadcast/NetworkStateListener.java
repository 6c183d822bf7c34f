package com.cyvolio.library.broadcast;

import android.content.Intent;

/**
 * Told about each connectivity change while registered with GlobalBroadcast. The intent is the
 * ConnectivityManager.CONNECTIVITY_ACTION broadcast itself. Called on the main thread.
 */
public interface NetworkStateListener {
    void onNetworkStateChange(Intent intent);
}
