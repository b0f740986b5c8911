/*
 * Stores one article by its id and reports success with no payload. Failure code ef1000 maps to
 * 2002, ef1001 to 2003, and all other codes to 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.network.ApiRequest;

/**
 * 收藏文章
 */
public class StoreArticleRequest extends ApiRequest<String> {

    public StoreArticleRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/article/store");
    }

    public void setParams(String articleId) {
        putParam("articleId", articleId);
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        // msg is not parsed, so the caller gets null.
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
