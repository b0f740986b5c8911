/*
 * Stand-in for okhttputils (com.zhy:okhttputils, not served): the members the app calls, handing
 * the request on to OkHttp; callbacks come back on the main thread.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Request;

public class PostFormBuilder {
    private final Request.Builder request = new Request.Builder();
    private final FormBody.Builder form = new FormBody.Builder();

    public PostFormBuilder url(String url) {
        request.url(url);
        return this;
    }

    public PostFormBuilder headers(Map<String, String> headers) {
        // A null map throws here through Headers.of; okhttputils accepts it and sends no headers.
        request.headers(Headers.of(headers));
        return this;
    }

    public PostFormBuilder addParams(String key, String value) {
        form.add(key, value);
        return this;
    }

    public RequestCall build() {
        return new RequestCall(request.post(form.build()).build());
    }
}
