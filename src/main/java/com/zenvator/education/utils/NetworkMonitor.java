package com.zenvator.education.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches the connection while a video plays: no network → onNetworkError, mobile data →
 * onNetworkPlay (ask before playing on it), Wi-Fi → onNetworkPause (the prompt goes away).
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onNetworkPlay();

        void onNetworkPause();

        void onNetworkError();
    }

    private final Context context;
    private NetworkListener listener;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (listener == null) {
                return;
            }
            if (info == null || !info.isConnected()) {
                listener.onNetworkError();
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                listener.onNetworkPause();
            } else {
                listener.onNetworkPlay();
            }
        }
    };

    public NetworkMonitor(Context context) {
        this.context = context;
    }

    public void setNetworkListener(NetworkListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!started) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            started = true;
        }
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(receiver);
            started = false;
        }
    }
}
