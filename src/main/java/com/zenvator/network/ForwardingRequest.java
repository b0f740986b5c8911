/*
 * Replays another request and hands the reply to that request's onSuccess or onFailure. The
 * constructor copies the URL, payload text, timestamp and encryption mode, so the resend carries
 * the same "pa" and "t" while taking the current token when it starts.
 */
package com.zenvator.network;

/**
 * 代理Request，重新发起原请求并将结果转发给原请求
 */
public class ForwardingRequest extends ApiRequest {
    private ApiRequest delegate = null;

    public ForwardingRequest(ApiRequest dest) {
        super(dest.getContext(), dest.getUrl());
        delegate = dest;
        setRawParams(dest.getParams());
        setTimestamp(dest.getTimestamp());
        setEncryptMode(dest.getEncryptMode());
    }

    @Override
    protected void onSuccess(String code, String data, String systime, String msg) {
        delegate.onSuccess(code, data, systime, msg);
    }


    @Override
    protected void onFailure(String code, String data, String systime, String msg) {
        delegate.onFailure(code, data, systime, msg);
    }

}
