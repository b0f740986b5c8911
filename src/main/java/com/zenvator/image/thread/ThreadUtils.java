/*
 * Runs work on the main thread through one Handler bound to the main looper.
 */
package com.zenvator.image.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task on the main thread: at once when called there, otherwise posted.
     */
    public static void runOnUiThread(Runnable task) {
        // Comparing loopers tells whether the caller is the main thread; a thread without a looper
        // gets null and posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
