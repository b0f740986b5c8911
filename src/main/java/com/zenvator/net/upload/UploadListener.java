/*
 * Receives an upload's outcome: the response data, or a code with a message.
 */
package com.zenvator.net.upload;

public interface UploadListener {
    void onSuccess(String data);
    void onFailure(int code, String msg);
}
