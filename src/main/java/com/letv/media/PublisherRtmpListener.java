/*
 * Driven by the RTMP publisher's callbacks, it changes the owner's flags (publishing, connected,
 * stopPending, pendingRestart), reports the session's run and end to the statistics, and passes
 * numbered states to statusListener. The usual path is connect, then startStreaming, then stopped,
 * then disconnect, then closed.
 */
package com.letv.media;

import com.le.share.streaming.rtmp.RtmpListener;
import com.letv.recorder.log.Logger;

/**
 * Moves a publish on as the RTMP publisher reports: connected, it starts streaming, unless a stop
 * came first; stopped, it ends the statistics and disconnects; closed, it restarts a publish that
 * was asked for meanwhile.
 */
final class PublisherRtmpListener implements RtmpListener {
    final StreamPublisher owner;

    PublisherRtmpListener(StreamPublisher owner) {
        this.owner = owner;
    }

    @Override
    public void onConnectResult(boolean success) {
        if (!success) {
            // On failure, publishing is cleared first, so listeners that react to status 101
            // already see the publish as over.
            owner.publishing = false;
            owner.session.sendRun(1, "", 0, "connect failed");
            owner.statusListener.onStatusChanged(101, "推流服务器连接失败");
            return;
        }
        // The flag is set and the pending stop is checked under the owner's own monitor, so other
        // code that locks the same publisher sees both as one step.
        synchronized (owner) {
            owner.connected = true;
            // A stop asked for during the connect ends it here: the publisher disconnects, and the
            // success is neither reported nor counted.
            if (owner.stopPending) {
                owner.stopPending = false;
                owner.publisher.disconnect();
                return;
            }
        }
        owner.session.sendRun(0, owner.publisher.getServerIpAddress(), 0, null);
        owner.statusListener.onStatusChanged(100, "推流服务器连接成功");
        owner.publisher.startStreaming();
    }

    @Override
    public void onStartResult(boolean success) {
        if (!success) {
            owner.statusListener.onStatusChanged(103, "推流发送失败");
            // A failed start is reported as a send failure (103) and then disconnected.
            owner.publisher.disconnect();
        }
    }

    @Override
    public void onFirstFrameSent() {
        owner.statusListener.onStatusChanged(104, "第一针数据发送成功");
    }

    @Override
    public void onSendError() {
        owner.session.sendRun(2, owner.publisher.getServerIpAddress(), 0, "send error");
        owner.statusListener.onStatusChanged(103, "推流发送失败");
    }

    @Override
    public void onStopped() {
        // The session end is sent only when stopAfterSend is set; disconnect always follows.
        if (owner.stopAfterSend) {
            owner.session.sendEnd();
        }
        owner.publisher.disconnect();
    }

    @Override
    public void onClosed() {
        owner.connected = false;
        // A restart asked for while the old connection was still open runs only now, after
        // connected is cleared, so it starts from a closed state.
        if (owner.pendingRestart) {
            owner.restartPublish();
        }
    }

    @Override
    public void onVideoBufferReport(int frameCount, long byteCount, int delay) {
        // Logs how far behind the send queue is, and how many frames and bytes were dropped.
        Logger.warn("视频发送队列延迟" + delay + "ms,丢弃" + frameCount + "帧," + byteCount + "字节");
    }

    @Override
    public void onAudioBufferReport(int frameCount, long byteCount, int delay) {
        Logger.warn("音频发送队列延迟" + delay + "ms,丢弃" + frameCount + "帧," + byteCount + "字节");
    }
}
