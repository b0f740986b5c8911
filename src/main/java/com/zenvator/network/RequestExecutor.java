/*
 * Runs ApiRequest objects one at a time on a background worker through runSync. start creates a
 * queue and a two-thread pool: one thread loops, polling the queue and waiting on lock when it is
 * empty, while enqueue submits a small task that adds the request and wakes the worker. shutdown
 * ends the loop and clears the singleton, so the next getInstance builds and starts a fresh
 * executor.
 */
package com.zenvator.network;

import com.zenvator.image.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class RequestExecutor {
    private final Object lock = new Object();
    private ExecutorService executor;
    private ConcurrentLinkedQueue<ApiRequest> requestQueue = null;
    private boolean running = true;

    private static RequestExecutor instance;

    private RequestExecutor() {
        if (isStopped()) {
            start();
        }
    }

    public static RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    public boolean isStopped() {
        return executor == null;
    }

    public void enqueue(final ApiRequest request) {
        if (!running) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                requestQueue.offer(request);
                notifyWorker();
            }
        });
    }

    private void notifyWorker() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void start() {
        requestQueue = new ConcurrentLinkedQueue<ApiRequest>();
        executor = Executors.newFixedThreadPool(2);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    synchronized (lock) {
                        ApiRequest request = requestQueue.poll();
                        if (request == null) {
                            try {
                                // The five-second timeout makes the loop check the queue and the
                                // running flag again even if a wake-up is missed.
                                lock.wait(5 * 1000);
                            } catch (InterruptedException e) {
                                Logger.logException(e);
                            }
                        } else {
                            // Runs inside the lock, so requests never overlap.
                            request.runSync();
                        }
                    }
                }
            }
        });
    }

    public void shutdown() {
        // The loop exits at its next check of running; executor.shutdown lets the current task
        // finish without interrupting it.
        running = false;
        executor.shutdown();
        executor = null;
        instance = null;
        requestQueue.clear();
    }
}
