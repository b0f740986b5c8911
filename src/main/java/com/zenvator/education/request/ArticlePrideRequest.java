/*
 * Sends a like for an article and reads back the article id and its new like count. A JSON parse
 * error is reported as failure 2001 with a fixed message. Server status codes ef1000 and ef1001
 * map to failure codes 2002 and 2003, and any other code maps to 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.ArticlePraise;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *文章点赞
 */
public class ArticlePrideRequest extends ApiRequest<ArticlePraise> {

    public ArticlePrideRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/article/pride");
    }

    public void setParams(String articleId) {
        // The id is sent as a string, unlike ArticleInfoRequest, which sends a long.
        putParam("articleId", articleId);
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        try {
            ArticlePraise article = new ArticlePraise();
            // Both fields are read with optString, so missing keys give empty strings.
            JSONObject obj = new JSONObject(msg);
            article.setArticleId(obj.optString("articleId"));
            article.setPrideCount(obj.optString("prideCount"));
            notifySuccess(attach, resultInfo, article);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(attach, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String statusCode, String msg, String attach, String resultInfo) {
        // Compared in order: ef1000 first, then ef1001, then everything else.
        if (statusCode.equals("ef1000")) {
            notifyFailure(attach, resultInfo, 2002);
        } else if (statusCode.equals("ef1001")) {
            notifyFailure(attach, resultInfo, 2003);
        } else {
            notifyFailure(attach, resultInfo, 2001);
        }
    }
}
