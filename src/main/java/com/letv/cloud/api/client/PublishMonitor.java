/*
 * Holds one process-wide instance that is created lazily and holds the listener. release drops
 * both, so the next getInstance starts empty.
 */
package com.letv.cloud.api.client;

import com.letv.recorder.callback.PublishListener;

/** Holds the app's publish listener for the cloud side of a publish, until released. */
public final class PublishMonitor {
    private static PublishMonitor instance;
    private PublishListener listener;

    /**
     * Synchronized so that two first callers cannot make two instances.
     */
    public static synchronized PublishMonitor getInstance() {
        if (instance == null) {
            instance = new PublishMonitor();
        }
        return instance;
    }

    public void setListener(PublishListener listener) {
        this.listener = listener;
    }

    public synchronized void release() {
        listener = null;
        // Clearing the instance means anyone who kept the old object still holds a detached
        // monitor.
        instance = null;
    }
}
