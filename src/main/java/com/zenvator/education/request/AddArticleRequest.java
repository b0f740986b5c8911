/*
 * Submits a new article from a map of parameters and reports back the article id and update time
 * read from the JSON reply as an ArticleResult.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.ArticleResult;
import com.zenvator.network.ApiRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：添加文章
 */
public class AddArticleRequest extends ApiRequest<ArticleResult> {

    public AddArticleRequest(Context ctx) {
        super(ctx, "ip_port","api-web/", "v33/doctor/article/article/add");
    }
    /**
     * Takes Object values, unlike the String map of the comment request, so non-string parameters
     * can be handed to putParam.
     */
    public void requestAll(Map<String, Object> conditions) {
        for (String key : conditions.keySet()) {
            putParam(key, conditions.get(key));
        }
    }
    @Override
    protected void onSuccess(String cmd, String payload, String tag, String flag) {
        ArticleResult item=new ArticleResult();
        try {
            // A reply that is not a JSON object is reported as 2001 with the fixed message; absent
            // fields become empty strings.
            JSONObject obj=new JSONObject(payload);
            item.setArticleId(obj.optString("articleId"));
            item.setUpdatetime(obj.optString("updatetime"));
            notifySuccess(tag, flag, item);
        }catch (JSONException e){
            e.printStackTrace();
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String payload, String tag, String flag) {
        // Maps server code ef1000 to 2002, ef1001 to 2003 and any other code to 2001; a reply code
        // of ef1001, for example, reaches the caller as 2003.
        if(code.equals("ef1000")) {
            notifyFailure(tag, flag, 2002);
        } else if(code.equals("ef1001")){
            notifyFailure(tag, flag, 2003);
        } else {
            notifyFailure(tag, flag, 2001);
        }
    }
}
