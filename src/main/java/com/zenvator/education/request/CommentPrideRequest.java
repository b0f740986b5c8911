/*
 * Likes a single comment and reads back its id and new like count. A parse error becomes failure
 * 2001 with a fixed message. Server code ef1000 maps to 2002, ef1001 to 2003, and any other code
 * to 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.CommentPraise;
import com.zenvator.network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论点赞
 */
public class CommentPrideRequest extends ApiRequest<CommentPraise> {

    public CommentPrideRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/article/comment/pride");
    }

    public void setParams(String commentId) {
        // Only the comment id is sent with this request.
        putParam("commentId", commentId);
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        try {
            CommentPraise commentpraise = new CommentPraise();
            // Fields come from optString, so missing keys yield empty strings.
            JSONObject obj = new JSONObject(msg);
            commentpraise.setCommentId(obj.optString("commentId"));
            commentpraise.setPrideCount(obj.optString("prideCount"));
            notifySuccess(attach, resultInfo, commentpraise);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(attach, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String statusCode, String msg, String attach, String resultInfo) {
        // Checked in order: ef1000, then ef1001, then the 2001 default.
        if (statusCode.equals("ef1000")) {
            notifyFailure(attach, resultInfo, 2002);
        } else if (statusCode.equals("ef1001")) {
            notifyFailure(attach, resultInfo, 2003);
        } else {
            notifyFailure(attach, resultInfo, 2001);
        }
    }
}
