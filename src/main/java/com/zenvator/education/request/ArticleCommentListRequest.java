/*
 * Fetches the comments of an article and converts the reply into an ArticleCommentList holding the
 * total comment count and one ArticleComment per object in the "list" array. Parameters come from
 * a caller's map through requestAll. Any parse error or server failure is reported with code 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.ArticleCommentList;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：文章评论列表
 */
public class ArticleCommentListRequest extends ApiRequest<ArticleCommentList> {
    /**
     * @param ctx 上下文
     */
    public ArticleCommentListRequest(Context ctx) {
        super(ctx, "ip_port","api-web/", "v33/doctor/article/article/comment/list");
    }
    /**
     * Each entry of the map becomes one request parameter; an empty map adds none.
     */
    public void requestAll(Map<String, String> conditions) {
        for (String key : conditions.keySet()) {
            putParam(key, conditions.get(key));
        }
    }
    @Override
    protected void onSuccess(String cmd, String payload, String tag, String flag) {
        try {
            ArticleCommentList item=new ArticleCommentList();
            JSONObject jsonObject = new JSONObject(payload);
            List<ArticleCommentList.ArticleComment> list=new ArrayList<ArticleCommentList.ArticleComment>();
            // The count is stored as a string and is read independently of the array, so it is
            // present even when no comments are returned.
            item.setCommentCount(jsonObject.optString("commentCount"));
            JSONArray jsonArray= JsonUtils.getJsonArray(jsonObject,"list");
            if(jsonArray!=null){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject obj = JsonUtils.getJsonObjectAt(jsonArray,i);
                    // Entries for which getJsonObjectAt returns null are skipped, so a list of
                    // five entries where one yields null gives four comments.
                    if(obj!=null) {
                            ArticleCommentList.ArticleComment comment=new ArticleCommentList.ArticleComment();
                            comment.setCommentId(obj.optString("commentId"));
                            comment.setUserId(obj.optString("userId"));
                            comment.setUserType(obj.optString("userType"));
                            comment.setUserName(obj.optString("userName"));
                            comment.setAvatar(obj.optString("avatar"));
                            comment.setCreatetime(obj.optString("createtime"));
                            comment.setPrideCount(obj.optString("prideCount"));
                            comment.setContent(obj.optString("content"));
                        list.add(comment);
                    }
                }
                // The comment list is assigned only when the array is present; without a "list"
                // key the result carries the count but no list is set on it.
                item.setCommentList(list);
            }
            // Success is reported even when the array is missing, as long as the payload itself
            // parsed as a JSON object.
            notifySuccess(tag, flag, item);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String payload, String tag, String flag) {
        // Server failures always map to 2001, with no distinction by error code.
        notifyFailure(tag, flag, 2001);
    }
}
