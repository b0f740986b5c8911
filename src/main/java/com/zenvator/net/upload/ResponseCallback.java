/*
 * Adapts OkHttp's Callback, which runs on a worker thread, to two abstract methods run on the main
 * thread. onError handles a failed call, and onResponse receives the status, body text and reason
 * phrase. Both OkHttp methods only build a Message and post it to a Handler bound to the main
 * looper, so an instance can be created on any thread. The Message's what value chooses which
 * abstract method runs.
 */
package com.zenvator.net.upload;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.Serializable;

public abstract class ResponseCallback implements Callback {

    /** 主线程Handler,用于将事件回调到主线程 */
    private final Handler mHandler = new MainHandler(this);

    @Override
    public void onFailure(Call call, IOException e) {
        //将消息发送到主线程
        Message message = Message.obtain();
        // The IOException is not passed on; what 1 is the failure case the handler switches on.
        message.what = 1;
        mHandler.sendMessage(message);
    }

    public abstract void onError();

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Message message = Message.obtain();
        // The body is read to a String here on the OkHttp thread, so the main thread never waits
        // on the network, and string() also closes the body.
        message.obj = new ResponseData(response.code(), response.body().string(),response.message());
        message.what = 2;
        //将消息发送到主线程
        mHandler.sendMessage(message);
    }
    /**
     * Carries the three response values across threads; MainHandler reads its fields directly.
     */
    public static class ResponseData implements Serializable {
        private static final long serialVersionUID = -2816363857296322801L;
        private int code;
        private String body;
        private String message;

        public ResponseData(int code, String body, String messsage) {
            this.code = code;
            this.body = body;
            this.message = messsage;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public String toString() {
            return "ProgressModel{" +
                    "code=" + code +
                    ", body='" + body + '\'' +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    /**
     * Called on the main thread for every HTTP status, not only for success codes.
     */
    public abstract void onResponse(int code, String body, String message);

    private static class MainHandler extends Handler {
        /**
         * The callback is held until its message is handled: once the call has ended nothing else
         * holds it, and a weak hold let the collector drop the result.
         */
        private final ResponseCallback callback;

        public MainHandler(ResponseCallback callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                switch (msg.what) {
                    case 1:
                        //失败
                        callback.onError();
                        break;
                    case 2:
                        //回调
                        ResponseData responseData= (ResponseData) msg.obj;
                        // Only what 2 messages are posted with a ResponseData in obj.
                        callback.onResponse(responseData.code, responseData.body, responseData.message);
                        break;
                }
            }
        }
    }
}
