/*
 * Wraps an OkHttp response body so that bytes read through source() are counted and reported to a
 * ProgressListener, with done signalled when the stream ends.
 */
package com.zenvator.net.upload.progress;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

/**
 * 包装响应体,用于监听读取进度
 */
public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.listener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and cached, so repeated source() calls share one byte
        // count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            //已读取的字节数
            long totalRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {

                // At end of stream read returns -1. This adds nothing to the total but sets done,
                // so the last report repeats the full count.
                long bytesRead = super.read(sink, byteCount);
                //增加当前读取的字节数
                totalRead += bytesRead != -1 ? bytesRead : 0;

                // The length is taken from the wrapped body on each read and is -1 when unknown.
                if (listener != null) {
                    //回调
                    listener.notifyProgress(totalRead, responseBody.contentLength(), bytesRead == -1);
                }

                return bytesRead;
            }
        };
    }
}
