/*
 * Sends one LogUploadInfo as an HTTP upload to a fixed address, with a copy of the info's fields
 * as parameters and its log path as the file; upload only calls execute.
 */
package com.letv.sdk.statistics.upload;

import android.net.Uri;

import com.common.net.http.request.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Uploads the local log file, with its push's fields, to the statistics host. */
public class LogUploader extends HttpRequest {
    private final LogUploadInfo info;

    public LogUploader(LogUploadInfo info) {
        this.info = info;
    }

    @Override
    public Uri.Builder getUriBuilder() {
        return new Uri.Builder().scheme("http").authority("log.cdn.example").path("/sdk/log/");
    }

    @Override
    public Map<String, String> getParams() {
        // A fresh copy, so later setter calls on the info do not change a map already handed out.
        return new HashMap<String, String>(info.fields);
    }

    @Override
    protected File getUploadFile() {
        // setLogFilePath must have been called first, because a null path makes the File
        // constructor throw.
        return new File(info.logFilePath);
    }

    public void upload() {
        execute();
    }
}
