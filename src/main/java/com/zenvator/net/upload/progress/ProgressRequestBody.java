/*
 * Wraps an OkHttp request body so that each chunk OkHttp writes is counted and reported to a
 * ProgressListener, while the type and length come from the wrapped body. writeTo routes the
 * delegate's output through a counting ForwardingSink.
 */
package com.zenvator.net.upload.progress;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import java.io.IOException;

/**
 * 包装上传的请求体,用于监听上传进度
 */
public class ProgressRequestBody extends RequestBody {

    private RequestBody delegate;
    private ProgressListener listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each writeTo wraps the sink it is given, so a second write (a retry) goes to the new
        // sink and counts from zero.
        //包装sink用于记录写入的字节
        bufferedSink = Okio.buffer(wrapSink(sink));
        // The final flush pushes the bytes still held in the buffer through the counting sink, so
        // the last chunk is both sent and reported.
        delegate.writeTo(bufferedSink);
        //一定要flush
        bufferedSink.flush();
    }

    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            //已写入的字节数
            long bytesWritten = 0L;

            //总字节数
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are counted only after the underlying write returns, so a write that
                // throws is not reported.
                super.write(source, byteCount);

                if (contentLength == 0) {
                    // The length is read on the first write, and done is true when the count
                    // reaches it: a 204800-byte body written in 8192-byte chunks reports done on
                    // the 25th write. A length of -1 never matches, so done stays false.
                    contentLength = contentLength();
                }

                //增加当前写入的字节数
                bytesWritten += byteCount;
                //回调
                if (listener != null) {
                    listener.notifyProgress(bytesWritten, contentLength, bytesWritten == contentLength);
                }

            }
        };
    }
}
