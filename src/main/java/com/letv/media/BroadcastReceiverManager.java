/*
 * Registers a connectivity receiver for one publisher and removes it again. While the publisher is
 * publishing, losing all connectivity is reported as status 106 to its statusListener.
 */
package com.letv.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/** Tells the publish's listener when the network is lost while publishing. */
final class BroadcastReceiverManager {
    /**
     * Kept because the receiver must be unregistered on the context it was registered with.
     */
    private Context context;
    private BroadcastReceiver receiver;

    void register(Context context, final StreamPublisher publisher) {
        // Drops any earlier receiver first, so repeated registering never leaves two receivers
        // reporting.
        unregister();
        this.context = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // EXTRA_NO_CONNECTIVITY is true only when no network is left, so a switch from
                // Wi-Fi to mobile does not report. The listener is read at the moment of the
                // broadcast.
                if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && publisher.isPublishing()
                        && publisher.statusListener != null) {
                    publisher.statusListener.onStatusChanged(106, "网络断开");
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void unregister() {
        // Safe to call repeatedly or before register: with no receiver it does nothing.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
