/*
 * Logs each state on the caller's thread and posts it to the app's PublishListener on the main
 * thread. The publisher kept by register and unregister is not used when posting.
 */
package com.letv.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.recorder.callback.PublishListener;
import com.letv.recorder.log.Logger;

/**
 * The publish's states, handed on to the app's listener on the main thread. Codes: 100
 * connected, 101 connection failed, 102 no camera, 103 sending failed, 104 first frame sent,
 * 105 stopped, 106 network lost.
 */
public class StatusListener {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PublishListener listener;
    private StreamPublisher publisher;

    public void setListener(PublishListener listener) {
        this.listener = listener;
    }

    public void register(Context context, StreamPublisher publisher) {
        this.publisher = publisher;
    }

    public void unregister() {
        publisher = null;
    }

    public void onStatusChanged(final int code, final String msg) {
        Logger.info("推流状态:" + code + "," + msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, not when it was posted, so one set or
                // cleared in between takes effect. With none, the state is only logged.
                if (listener != null) {
                    listener.onPublish(code, msg);
                }
            }
        });
    }

    public void onStop() {
        onStatusChanged(105, "推流已停止");
    }
}
