/*
 * Keeps one process-wide stack of open activities; screens add themselves with pushActivity and
 * take themselves out with removeActivity.
 */
package com.zenvator.education.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The education screens that are open, pushed on create and removed on destroy.
 */
public class ActivityStackManager {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();
    private final Stack<Activity> activities = new Stack<Activity>();

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    public void pushActivity(Activity activity) {
        activities.push(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first entry equal to the activity wherever it sits, not only the top one; an
        // activity that is not held is ignored.
        activities.remove(activity);
    }
}
