/*
 * Stand-in for the UnionPay payment plugin (a billing service, not to be had): the members the
 * app calls. The plugin is never installed here, so a payment cannot start.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {

    /** -1: the plugin is not installed. */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return -1;
    }

    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
