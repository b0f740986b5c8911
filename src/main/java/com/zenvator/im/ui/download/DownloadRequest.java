/*
 * Pairs a chat message with the callback to run once its media download ends; DownloadQueue makes
 * one per enqueue and passes it from the worker thread to the main-thread handler.
 */
package com.zenvator.im.ui.download;

import com.zenvator.im.bean.ChatMessage;

public class DownloadRequest {

    private ChatMessage message;

    private DownloadCallback callback;

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public interface DownloadCallback {
        void onDownloaded(ChatMessage imMessage);
    }

}
