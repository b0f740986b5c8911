/*
 * Gets a publish's states, each as a numeric code and a text.
 */
package com.letv.recorder.callback;

/** Told each state of a publish: its code and its text. */
public interface PublishListener {
    void onPublish(int code, String msg);
}
