/*
 * Sends each message from the streaming layer either into the statistics as a heartbeat or into
 * the log by its level. Heartbeats are JSON after a "heartbeat:" prefix and count only while the
 * owner has a session and is publishing.
 */
package com.letv.media;

import com.le.utils.log.LogLevel;
import com.le.utils.result.ResultListener;
import com.letv.recorder.log.LogMode;
import com.letv.recorder.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the streaming layer's messages to the recorder's log, and reports its heartbeat to the
 * statistics while publishing.
 */
final class PublisherResultListener implements ResultListener {
    final StreamPublisher owner;

    PublisherResultListener(StreamPublisher owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(LogLevel level, String msg) {
        // The prefix is checked before the level, so a heartbeat is never logged, whatever its
        // level.
        if (msg.startsWith("heartbeat:")) {
            heartbeat(msg.substring("heartbeat:".length()));
        } else if (level == LogLevel.ERROR) {
            Logger.error(msg);
        } else if (level == LogLevel.WARNING) {
            Logger.warn(LogMode.KLogConsoleFile, "RtmpPublisher", msg);
        } else {
            // Info and lower levels go to the file only, to keep the console quiet.
            Logger.log(LogMode.KLogFileOnly, "RtmpPublisher", msg);
        }
    }

    /** The heartbeat's window is 20 s: its upload rate in bits, its frames per second. */
    private void heartbeat(String json) {
        // Heartbeats that arrive before a session exists or after publishing stops are dropped.
        if (owner.session == null || !owner.isPublishing()) {
            return;
        }
        try {
            JSONObject beat = new JSONObject(json);
            // For example, frame=500 gives 500/20 = 25 frames per second by integer division, and
            // uploadbps=100000 is sent as 800000. The buffered bytes are video plus audio. A
            // missing key is only logged.
            int frames = beat.getInt("frame");
            owner.session.sendHeartbeat(beat.getInt("uploadbps") * 8, 0, frames / 20, 0, 0, frames, frames, frames,
                    beat.getInt("frameInBuf"), beat.getInt("vByteInBuf") + beat.getInt("aByteInBuf"));
        } catch (JSONException e) {
            Logger.error("heartbeat", e);
        }
    }
}
