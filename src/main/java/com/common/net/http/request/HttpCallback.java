package com.common.net.http.request;

/** Told a request's answer; a null request means it timed out. */
public interface HttpCallback {
    void onResponse(HttpRequest request, Object result);
}
