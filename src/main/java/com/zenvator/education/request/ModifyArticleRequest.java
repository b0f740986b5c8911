/*
 * Updates an existing article from a map of parameters and returns the article id and update time
 * from the JSON reply, using the same parsing and error-code mapping as the add-article request.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.ArticleResult;
import com.zenvator.network.ApiRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：修改文章
 */
public class ModifyArticleRequest extends ApiRequest<ArticleResult> {
    public ModifyArticleRequest(Context ctx) {
        super(ctx, "ip_port","api-web/", "v33/doctor/article/article/modify");
    }
    /**
     * Takes Object values, so non-string parameters can be handed to putParam.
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
        // of ef1000, for example, reaches the caller as 2002.
        if(code.equals("ef1000")) {
            notifyFailure(tag, flag, 2002);
        } else if(code.equals("ef1001")){
            notifyFailure(tag, flag, 2003);
        } else {
            notifyFailure(tag, flag, 2001);
        }
    }
}
