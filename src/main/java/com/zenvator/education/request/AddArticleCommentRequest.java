/*
 * Posts a new article comment built from caller-supplied key/value pairs and turns the returned
 * JSON object into an ArticleCommentResult with the comment's id, author details, time, counts and
 * content. requestAll copies the pairs into the request parameters, and results and errors go back
 * through notifySuccess and notifyFailure.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.ArticleCommentResult;
import com.zenvator.network.ApiRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：添加文章评论
 */
public class AddArticleCommentRequest extends ApiRequest<ArticleCommentResult> {
    public AddArticleCommentRequest(Context ctx) {
        super(ctx, "ip_port","api-web/", "v33/doctor/article/article/comment/add");
    }
    /**
     * Copies every map entry as a parameter in the map's iteration order; an empty map adds
     * nothing.
     */
    public void requestAll(Map<String, String> conditions) {
        for (String key : conditions.keySet()) {
            putParam(key, conditions.get(key));
        }
    }
    @Override
    protected void onSuccess(String cmd, String payload, String tag, String flag) {
        try {
            ArticleCommentResult comment=new ArticleCommentResult();
            // A payload that is not a JSON object lands in the catch below and is reported as code
            // 2001 with a fixed message, while missing fields just become empty strings through
            // optString.
            JSONObject obj=new JSONObject(payload);
            comment.setCommentCount(obj.optString("commentCount"));
            comment.setCommentId(obj.optString("commentId"));
            comment.setUserId(obj.optString("userId"));
            comment.setUserType(obj.optString("userType"));
            comment.setUserName(obj.optString("userName"));
            comment.setAvatar(obj.optString("avatar"));
            comment.setCommentTime(obj.optString("commentTime"));
            comment.setPrideCount(obj.optString("prideCount"));
            comment.setContent(obj.optString("content"));
            notifySuccess(tag,flag,comment);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String payload, String tag, String flag) {
        // Every server-side failure is reported with code 2001, whatever error code the server
        // sent.
        notifyFailure(tag, flag, 2001);
    }
}
