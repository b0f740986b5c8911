/*
 * Timer tick, scheduled by startStreaming, that calls RtmpPublisher.reportHeartbeat with the
 * handler's publisher.
 */
package com.le.share.streaming.rtmp;

import java.util.TimerTask;

final class PublisherTimerTask extends TimerTask {
    final RtmpPublisherHandler handler;

    PublisherTimerTask(RtmpPublisherHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        RtmpPublisher.reportHeartbeat(handler.publisher);
    }
}
