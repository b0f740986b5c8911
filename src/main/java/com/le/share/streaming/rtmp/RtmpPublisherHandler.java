/*
 * Runs the publisher's commands on the given Looper, chosen by msg.what. Code 0 connects to the
 * URL in msg.obj, 1 closes, 2 starts streaming and 3 stops. Codes 4 and 5 pass RtmpEvent objects
 * to the video and audio buffer notifiers. Every command runs on that one looper thread, so
 * connect, start, stop and close never overlap. The first four commands report their result to the
 * event listener when one is set. Start moves the status from CONNECTED to STREAMING and sets up
 * the send machinery; stop moves the status back and tears down the send threads and the stats
 * timer.
 */
package com.le.share.streaming.rtmp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.le.encoder.EncoderUtils;
import com.le.utils.log.LogLevel;
import com.le.utils.log.LogUtil;
import com.le.utils.log.ResultDispatcher;
import com.le.utils.log.TimestampRecorder;

import java.util.Timer;

public final  class RtmpPublisherHandler extends Handler {
    final RtmpPublisher publisher;

    public RtmpPublisherHandler(RtmpPublisher publisher, Looper looper) {
        super(looper);
        this.publisher = publisher;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        boolean suc = false;
        switch (msg.what) {
            case 0: {
                // The native connect returns 0 on success; any other value sets the status to
                // CLOSED and reports failure.
                suc = ((RtmpPublisher.rtmpconnect((String) msg.obj) == 0));
                if (suc) {
                    RtmpPublisher.changeStatus(publisher, RtmpStatus.RTMP_STATUS_CONNECTED);
                } else {
                    LogUtil.error("RtmpPublisher", "connecting to " + msg.obj + " failed!");
                    ResultDispatcher.dispatch(LogLevel.ERROR, ResultDispatcher.format("RtmpPublisher", "connecting to " + msg.obj + " failed!"));
                    RtmpPublisher.changeStatus(publisher, RtmpStatus.RTMP_STATUS_CLOSED);
                }
                if (publisher.eventListener != null) {
                    publisher.eventListener.onConnectResult(suc);
                }
                break;
            }
            case 1: {
                RtmpPublisher.rtmpclose();
                RtmpPublisher.changeStatus(publisher, RtmpStatus.RTMP_STATUS_CLOSED);
                if (publisher.eventListener != null) {
                    publisher.eventListener.onClosed();
                }
                break;
            }
            case 2: {
                suc = startStreaming();
                if (publisher.eventListener != null) {
                    publisher.eventListener.onStartResult(suc);
                }
                break;
            }
            case 3: {
                LogUtil.debug("RtmpPublisher", "handleStopStreaming");
                if (publisher.status != RtmpStatus.RTMP_STATUS_STREAMING) {
                    LogUtil.error("RtmpPublisher", "Error stop! Not started yet!");
                    ResultDispatcher.dispatch(LogLevel.ERROR, ResultDispatcher.format("RtmpPublisher", "Error stop! Not started yet!"));
                } else {
                    // The session is stopped before the send threads. Each queue is cleared only
                    // after its thread's shutdown, which waits up to one second.
                    EncoderUtils.setStreamingState(0);
                    publisher.session.stopSession();
                    if (publisher.videoThread != null) {
                        publisher.videoThread.shutdown();
                        RtmpPublisher.clearVideoThread(publisher);
                    }
                    synchronized (publisher.videoQueue) {
                        publisher.videoQueue.clear();
                    }
                    if (publisher.audioThread != null) {
                        publisher.audioThread.shutdown();
                        RtmpPublisher.clearAudioThread(publisher);
                    }
                    synchronized (publisher.audioQueue) {
                        publisher.audioQueue.clear();
                    }
                    // Status returns to CONNECTED so that a later start message passes
                    // startStreaming's check.
                    RtmpPublisher.changeStatus(publisher, RtmpStatus.RTMP_STATUS_CONNECTED);
                    if (publisher.statsTimer != null) {
                        publisher.statsTimer.cancel();
                        publisher.statsTimer = null;
                    }
                    TimestampRecorder.reset();
                }
                // onStopped is sent even when the stop was rejected because streaming had not
                // started.
                if (publisher.eventListener != null) {
                    publisher.eventListener.onStopped();
                }
                break;
            }
            case 4: {
                RtmpPublisher.notifyVideoBuffer(publisher, (RtmpEvent) msg.obj);
                break;
            }
            case 5: {
                RtmpPublisher.notifyAudioBuffer(publisher, (RtmpEvent) msg.obj);
                break;
            }
        }
    }

    private boolean startStreaming() {
        LogUtil.debug("RtmpPublisher", "handleStartStreaming");
        if (publisher.status != RtmpStatus.RTMP_STATUS_CONNECTED) {
            LogUtil.error("RtmpPublisher", "Connect first!");
            ResultDispatcher.dispatch(LogLevel.ERROR, ResultDispatcher.format("RtmpPublisher", "Connect first!"));
            return false;
        }

        // Clearing errorReported lets the send threads report a new send error for this session.
        synchronized (publisher.errorLock) {
            publisher.errorReported = false;
        }

        // The encoder streaming flag stays 0 during startup and is set to 1 only once the session
        // is running and no stop is pending.
        EncoderUtils.setStreamingState(0);
        if (publisher.session == null) {
            LogUtil.error("RtmpPublisher", "Config stream first!");
            ResultDispatcher.dispatch(LogLevel.ERROR, ResultDispatcher.format("RtmpPublisher", "Config stream first!"));
            return false;
        }

        boolean suc = true;
        LogUtil.debug("RtmpPublisher", "handleStartStreaming0 mStopRequest " + publisher.pending);
        // pending is checked before and after startSession. If a stop was requested in between,
        // the start is undone, pending is cleared and false is returned.
        if (publisher.pending) {
            LogUtil.error("RtmpPublisher", "mStopRequest==true 0 ");
            RtmpPublisher.clearPending(publisher);
            return false;
        }
        try {         
            publisher.session.startSession();
            RtmpPublisher.changeStatus(publisher, RtmpStatus.RTMP_STATUS_STREAMING);
            publisher.clock.start();        
            LogUtil.debug("RtmpPublisher", "handleStartStreaming1 mStopRequest " + publisher.pending);
            if (publisher.pending) {
                LogUtil.error("RtmpPublisher", "mStopRequest==true 1");
                publisher.session.stopSession();
                RtmpPublisher.changeStatus(publisher, RtmpStatus.RTMP_STATUS_CONNECTED);
                RtmpPublisher.clearPending(publisher);
                return false;
            }
            EncoderUtils.setStreamingState(1);
            Timer timer = new Timer();
            publisher.statsTimer = timer;
            // The heartbeat task first runs after one throughputWindow and then once per window,
            // until stop cancels statsTimer.
            timer.scheduleAtFixedRate(new PublisherTimerTask(this), RtmpPublisher.throughputWindow,
                    RtmpPublisher.throughputWindow);
            publisher.bufferStats.reset();
            // A retryCount of 0 makes the video send thread fire onFirstFrameSent on its next
            // successful send.
            publisher.retryCount = 0;
        } catch (Exception e) {
            LogUtil.error("RtmpPublisher", "Error starting the stream. Stopping...");
            ResultDispatcher.dispatch(LogLevel.ERROR, ResultDispatcher.format("RtmpPublisher",
                    "Error starting the stream. Stopping..."));         
            // Any exception during startup calls stopStreaming on the publisher and reports
            // failure.
            publisher.stopStreaming();
            return false;
        }
        return suc;
    }
}
