/*
 * Sends an article reward using caller-supplied parameters. Success carries no payload. Failure
 * code ef1000 maps to 2002, ef1001 to 2003, and anything else to 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.network.ApiRequest;

import java.util.Map;

/**
 * 文章打赏
 */
public class RewardArticleRequest extends ApiRequest<String> {

    public RewardArticleRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/article/reward");
    }

    public void requestAll(Map<String, String> params) {
        // Each map entry is copied into the request parameters.
        for (String key : params.keySet()) {
            putParam(key, params.get(key));
        }
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        // The reply body is ignored and the success delivers null.
        notifySuccess(attach, resultInfo, null);
    }

    @Override
    protected void onFailure(String statusCode, String msg, String attach, String resultInfo) {
        if (statusCode.equals("ef1000")) {
            notifyFailure(attach, resultInfo, 2002);
        } else if (statusCode.equals("ef1001")) {
            notifyFailure(attach, resultInfo, 2003);
        } else {
            notifyFailure(attach, resultInfo, 2001);
        }
    }
}
