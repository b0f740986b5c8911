/*
 * Wraps a Runnable so it runs at most once, and lets other threads block until it has run. runTask
 * runs the wrapped Runnable and then wakes waiters, and awaitTask waits on the same monitor.
 */
package com.zenvator.image.handler;

import com.zenvator.image.Logger;

final class SyncTask {
    private Runnable runnable;
    private boolean done = false;

    SyncTask(Runnable runnable) {
        this.runnable = runnable;
    }

    public void runTask() {
        if (!done) {
            synchronized (this) {
                // Rechecked under the lock, so two threads cannot both run the runnable.
                if (!done) {
                    runnable.run();
                    done = true;
                    try {
                        notifyAll();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }

    public void awaitTask() {
        if (!done) {
            synchronized (this) {
                // Rechecked under the lock, so a runTask that finished just before is not missed.
                if (!done) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }
}
