/*
 * Gets either a typed result or a failure code with its message.
 */
package com.letv.recorder.callback;

/** Told the result of a request, or why it failed. */
public interface ResultListener<T> {
    void onResult(T result);

    void onFailed(int code, String msg);
}
