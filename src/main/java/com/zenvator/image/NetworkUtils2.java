/*
 * Answers questions about the running environment through system services: whether a context is
 * still usable, whether the active network is connected or available, and whether an activity or
 * service of a given class is running. The two network checks share getActiveNetworkInfo and give
 * false when there is no active network.
 */
package com.zenvator.image;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class NetworkUtils2 {

    /**
     * False for a null context and for a destroyed activity. A finishing one may still send what
     * it saves on its way out.
     */
    public static boolean isContextValid(Context context) {
        if (context instanceof Activity) {
            return !((Activity) context).isDestroyed();
        }
        return context != null;
    }

    public static boolean isNetworkConnected(Context context) {
        // context must not be null here; isContextValid can be checked first.
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both give null, which the callers read as
        // offline.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Whether an activity of the class runs at the top or the base of one of this app's tasks.
     */
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // className must be the fully qualified name, as ComponentName.getClassName returns
            // it; a task matches on its top or its base activity.
            if ((task.topActivity != null && className.equals(task.topActivity.getClassName()))
                    || (task.baseActivity != null && className.equals(task.baseActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a service of the class is running in this app.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Same full-name match against each running service's component.
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
