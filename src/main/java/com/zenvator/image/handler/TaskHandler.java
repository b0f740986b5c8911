/*
 * Handler that drains two queues on its looper, one of plain Runnables and one of SyncTasks, in
 * time-sliced batches. enqueueRunnable and enqueueTask add work, and post message 1 or 2 only when
 * the matching flag shows no drain is pending. handleMessage then runs queued items until the
 * queue is empty or maxTimeSlice milliseconds have passed. When the time runs out, it reposts its
 * own message to continue, which gives other messages on the looper a turn.
 */
package com.zenvator.image.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.zenvator.image.Logger;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

final class TaskHandler extends Handler {
    /**
     * Milliseconds one drain may run before yielding. It is checked only after each item, so a
     * single long item can run past it.
     */
    private final int maxTimeSlice;
    private final Queue<Runnable> runnableQueue;
    private final Queue<SyncTask> taskQueue;
    private boolean isRunningRunnable;
    private boolean isRunningTask;

    TaskHandler(Looper looper, int maxTimeSlice) {
        super(looper);
        this.maxTimeSlice = maxTimeSlice;
        runnableQueue = new LinkedList<Runnable>();
        taskQueue = new LinkedList<SyncTask>();
    }

    void enqueueRunnable(Runnable runnable) {
        synchronized (runnableQueue) {
            runnableQueue.offer(runnable);

            // Posting only when no drain is pending keeps at most one message 1 in flight.
            // handleMessage clears the flag when it finds the queue empty.
            if (!isRunningRunnable) {
                isRunningRunnable = true;
                if (!sendMessage(obtainMessage(1))) {
                    throw new HandlerException("Could not send handler message");
                }
            }
        }
    }

    void enqueueTask(SyncTask syncTask) {
        synchronized (taskQueue) {
            taskQueue.offer(syncTask);

            if (!isRunningTask) {
                isRunningTask = true;
                if (!sendMessage(obtainMessage(2))) {
                    throw new HandlerException("Could not send handler message");
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            try {
                Runnable runnable;
                long started = SystemClock.uptimeMillis();

                // Polls without the lock first, and rechecks under the lock only when the queue
                // looks empty. A racing enqueue either has its item picked up by the recheck or
                // finds the flag cleared and posts a new message.
                while (true) {
                    runnable = pollRunnable();
                    if (runnable == null) {
                        synchronized (runnableQueue) {
                            runnable = pollRunnable();
                            if (runnable == null) {
                                isRunningRunnable = false;
                                return;
                            }
                        }
                    }

                    runnable.run();

                    // Example: with maxTimeSlice 16, once the items run so far total 16 ms or
                    // more, the drain posts message 1 again and returns. The rest of the queue
                    // waits for the next turn.
                    if (SystemClock.uptimeMillis() - started >= maxTimeSlice) {
                        if (!sendMessage(obtainMessage(1))) {
                            throw new HandlerException("Could not send handler message");
                        }
                        isRunningRunnable = true;
                        return;
                    }
                }
            } catch (Throwable e) {
                // An item that throws ends the drain and clears the flag, so the next enqueue
                // posts a fresh message. The exception is rethrown to the looper.
                isRunningRunnable = false;
                throw e;
            }
        } else if (msg.what == 2) {
            try {
                SyncTask task;
                long started = SystemClock.uptimeMillis();
                while (true) {
                    task = pollTask();
                    if (task == null) {
                        synchronized (taskQueue) {
                            task = pollTask();
                            if (task == null) {
                                isRunningTask = false;
                                return;
                            }
                        }
                    }

                    // runTask also wakes any thread blocked in that task's awaitTask.
                    task.runTask();

                    if (SystemClock.uptimeMillis() - started >= maxTimeSlice) {
                        if (!sendMessage(obtainMessage(2))) {
                            throw new HandlerException("Could not send handler message");
                        }
                        isRunningTask = true;
                        return;
                    }
                }
            } catch (Throwable e) {
                isRunningTask = false;
                throw e;
            }
        } else {
            // Other message codes go to the default Handler handling.
            super.handleMessage(msg);
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    private Runnable pollRunnable() {
        synchronized (runnableQueue) {
            try {
                return runnableQueue.poll();
            } catch (NoSuchElementException e) {
                Logger.logException(e);
            }
        }
        return null;
    }

    private SyncTask pollTask() {
        synchronized (taskQueue) {
            try {
                return taskQueue.poll();
            } catch (NoSuchElementException e) {
                Logger.logException(e);
            }
        }
        return null;
    }
}
