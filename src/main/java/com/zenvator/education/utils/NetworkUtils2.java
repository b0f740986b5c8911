/*
 * Adds a type code to the inherited network checks: the parent's isNetworkConnected is asked
 * first, then the active network's type.
 */
package com.zenvator.education.utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * The education screens' network checks, the app's own ones with the network's type: 1 without a
 * network, 2 on Wi-Fi (or any other unmetered link) and 3 on mobile data.
 */
public class NetworkUtils2 extends com.zenvator.image.NetworkUtils2 {

    public static int getNetworkType(Context context) {
        if (!isNetworkConnected(context)) {
            return 1;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only TYPE_MOBILE gives 3; Wi-Fi, Ethernet and any other connected type give 2.
        return manager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE ? 3 : 2;
    }
}
