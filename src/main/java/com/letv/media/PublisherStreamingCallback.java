/*
 * Gives the streaming layer timestamps relative to the first request, so the stream starts at 0.
 */
package com.letv.media;

import com.le.share.streaming.StreamingCallback;

/** The stream's clock: milliseconds since the first frame asked for it. */
final class PublisherStreamingCallback implements StreamingCallback {
    final StreamPublisher owner;
    /**
     * 0 means not started yet. It is never reset, so a publisher reused for a later stream keeps
     * counting from its first frame.
     */
    private long start;

    PublisherStreamingCallback(StreamPublisher owner) {
        this.owner = owner;
    }

    @Override
    public synchronized long getTimestamp() {
        long now = System.currentTimeMillis();
        if (start == 0) {
            start = now;
        }
        return now - start;
    }
}
