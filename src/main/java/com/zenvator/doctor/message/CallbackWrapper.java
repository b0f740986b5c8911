/*
 * Gives both ResultCallback methods empty bodies, so any result or error a subclass does not
 * override is dropped without trace.
 */
package com.zenvator.doctor.message;

import com.zenvator.network.ApiRequest;

/**
 * A request callback whose methods do nothing, for callers that override only some of them.
 */
public class CallbackWrapper<T> implements ApiRequest.ResultCallback<T> {

    @Override
    public void onSuccess(String code, String params, T result) {
    }

    @Override
    public void onError(String code, String msg, int status) {
    }
}
