/*
 * Loads an article's comments with caller-supplied parameters and builds a CommentList of the
 * total count and items. requestAll must run before sending for the parameters to be included. A
 * JSON error gives failure 2001 with a fixed message, and any server failure also gives 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.CommentList;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentListRequest extends ApiRequest<CommentList> {

    public CommentListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/article/comment/list");
    }

    public void requestAll(Map<String, String> params) {
        // Each map entry becomes a request parameter as it stands.
        for (String key : params.keySet()) {
            putParam(key, params.get(key));
        }
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        try {
            CommentList commentList = new CommentList();
            JSONObject obj = new JSONObject(msg);
            List<CommentList.CommentItem> items = new ArrayList<>();
            // The count is kept as a string; a missing key gives "".
            commentList.setCommentCount(obj.optString("commentCount"));
            JSONArray array = JsonUtils.getJsonArray(obj, "list");
            // The list is set only when "list" is an array, and entries that are not objects are
            // skipped.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getJsonObjectAt(array, i);
                    if (object != null) {
                        CommentList.CommentItem item = new CommentList.CommentItem();
                        item.setCommentId(object.optString("commentId"));
                        item.setUserId(object.optString("userId"));
                        item.setUserType(object.optString("userType"));
                        item.setUserName(object.optString("userName"));
                        item.setAvatar(object.optString("avatar"));
                        item.setCreatetime(object.optString("createtime"));
                        item.setCommentTime(object.optString("commentTime"));
                        item.setPrideCount(object.optString("prideCount"));
                        item.setContent(object.optString("content"));
                        items.add(item);
                    }
                }
                commentList.setList(items);
            }
            notifySuccess(attach, resultInfo, commentList);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(attach, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String statusCode, String msg, String attach, String resultInfo) {
        // The status code is not examined.
        notifyFailure(attach, resultInfo, 2001);
    }
}
