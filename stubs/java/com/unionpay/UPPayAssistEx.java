/*
 * Stand-in for the UnionPay payment plugin (a billing service, not to be had): the members the
 * app calls. The plugin is not installed unless a test installs it; once installed, a payment opens
 * the plugin's sheet, which gives the app "pay_result" as its activity result: "cancel", unless a
 * test has said the next payment goes through ("success").
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UPPayAssistEx {
    private static boolean installed;
    private static boolean nextPaid;

    /** For a test only: the plugin is on the phone. */
    public static void install() {
        installed = true;
    }

    /** For a test only: the next payment is answered as paid. */
    public static void answerNextPaid() {
        nextPaid = true;
    }

    /** -1: the plugin is not installed; 0: its sheet opens for the order's tn. */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!installed) {
            return -1;
        }
        ((Activity) context).startActivityForResult(new Intent(context, Sheet.class).putExtra("tn", orderInfo), 10);
        return 0;
    }

    public static boolean installUPPayPlugin(Context context) {
        return false;
    }

    /** The plugin's payment sheet: it answers at once. */
    public static class Sheet extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent().putExtra("pay_result", nextPaid ? "success" : "cancel"));
            nextPaid = false;
            finish();
        }
    }
}
