/*
 * Turns progress reports made on any thread into main-thread calls: onStart once, onProgress for
 * each report, and onFinish when a report says it is done. notifyProgress posts messages to a
 * Handler on the main looper. Because they share one queue, they are handled in the order they
 * were posted. The handler holds the listener weakly, so messages for a collected listener are
 * dropped.
 */
package com.zenvator.net.upload.progress;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class ProgressListener {
    private final Handler handler = new MainHandler(this);
    /**
     * Set by the first report and never reset, so onStart fires at most once per instance even if
     * the body is written again.
     */
    private boolean isStart = false;

    public void notifyProgress(long bytesWrite, long contentLength, boolean done) {
        if (!isStart) {
            isStart = true;
            // Posted before the first progress message, so onStart runs before the first
            // onProgress.
            handler.sendEmptyMessage(2);
        }
        //将消息发送到主线程
        Message message = Message.obtain();
        message.what = 1;
        message.obj = new ProgressData(bytesWrite, contentLength);
        handler.sendMessage(message);
        // The finish message is posted after the final progress message, so onFinish follows
        // onProgress for the last byte count.
        if (done) {
            handler.sendEmptyMessage(3);
        }
    }

    public void onStart() {

    }

    /**
     * 进度
     *
     * @param bytesWrite
     * @param contentLength
     */

    public abstract void onProgress(long bytesWrite, long contentLength);

    public void onFinish() {

    }

    public static class ProgressData implements Serializable {

        private long bytesWrite;
        private long contentLength;

        public ProgressData(long bytesWrite, long contentLength) {
            this.bytesWrite = bytesWrite;
            this.contentLength = contentLength;
        }

        public long getBytesWrite() {
            return bytesWrite;
        }

        public void setBytesWrite(long bytesWrite) {
            this.bytesWrite = bytesWrite;
        }

        public long getContentLength() {
            return contentLength;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        @Override
        public String toString() {
            return "ProgressModel{" +
                    "bytesWrite=" + bytesWrite +
                    ", contentLength=" + contentLength +
                    '}';
        }
    }

    private static class MainHandler extends Handler {
        private final WeakReference<ProgressListener> reference;

        public MainHandler(ProgressListener progressListener) {
            super(Looper.getMainLooper());
            reference = new WeakReference<>(progressListener);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressListener progressListener = reference.get();
            if (progressListener != null) {
                // what 1 is progress, 2 is start and 3 is finish, matching the values
                // notifyProgress posts.
                switch (msg.what) {
                    case 1:
                        ProgressData progressData = (ProgressData) msg.obj;
                        progressListener.onProgress(progressData.getBytesWrite(), progressData.getContentLength());
                        break;
                    case 2:
                        progressListener.onStart();
                        break;
                    case 3:
                        progressListener.onFinish();
                        break;
                }
            }
        }
    }
}
