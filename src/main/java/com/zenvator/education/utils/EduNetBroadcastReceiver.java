/*
 * Passes each received broadcast on as a network-type code of 1, 2 or 3 to the one
 * PositionCallback the screen has set.
 */
package com.zenvator.education.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvator.education.listener.PositionCallback;

/**
 * Tells the player screens the network type (NetworkUtils2.getNetworkType) on each connectivity change.
 */
public class EduNetBroadcastReceiver extends BroadcastReceiver {

    private PositionCallback listener;

    public void setNetworkListener(PositionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set the broadcast is dropped; the type is worked out fresh on every
        // call, never cached.
        if (listener != null) {
            listener.onPositionChanged(NetworkUtils2.getNetworkType(context));
        }
    }
}
