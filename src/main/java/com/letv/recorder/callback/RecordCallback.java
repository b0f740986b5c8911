/*
 * Gets an upload's outcome: a message on success, or a code and a message on failure.
 */
package com.letv.recorder.callback;

/** Told whether an upload went through. */
public interface RecordCallback {
    void onSuccess(String msg);

    void onFailure(int code, String msg);
}
