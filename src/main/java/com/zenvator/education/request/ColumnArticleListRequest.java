/*
 * Requests the articles of one column, sending column id, article id and effect time as
 * parameters, and maps each object in the reply's "list" array to an ArticleItem inside an
 * ArticleListResponse that is passed to notifySuccess.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.ArticleListResponse;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：栏目文章列表
 */
public class ColumnArticleListRequest extends ApiRequest<ArticleListResponse> {
    public ColumnArticleListRequest(Context ctx) {
        super(ctx, "ip_port","api-web/", "v33/doctor/article/column/article/list");
    }
    /**
     * All three values are put on every call; this request has no map-based requestAll, so these
     * are its only parameters.
     */
    public void setParams(int columnId, int articleId, String effecttime) {
        putParam("columnId", columnId);
        putParam("articleId",articleId);
        putParam("effecttime",effecttime);
    }
    @Override
    protected void onSuccess(String cmd, String payload, String tag,
                             String flag) {
        try {
            ArticleListResponse response=new ArticleListResponse();
            JSONObject jsonObject=new JSONObject(payload);
            List<ArticleListResponse.ArticleItem> list=new ArrayList<ArticleListResponse.ArticleItem>();
            JSONArray jsonArray= JsonUtils.getJsonArray(jsonObject,"list");
            if(jsonArray!=null){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject obj= JsonUtils.getJsonObjectAt(jsonArray,i);
                    if(obj!=null){
                        ArticleListResponse.ArticleItem item=new ArticleListResponse.ArticleItem();
                        item.setDate(obj.optString("date"));
                        item.setPrice(obj.optString("price"));
                        item.setTitlePicture(obj.optString("titlePicture"));
                        // optInt yields 0 for a missing or unparsable articleId, readCount or type
                        // instead of failing, while the string fields yield empty strings.
                        item.setArticleId(obj.optInt("articleId"));
                        item.setTitle(obj.optString("title"));
                        item.setReadCount(obj.optInt("readCount"));
                        item.setType(obj.optInt("type"));
                        item.setEffecttime(obj.optString("effecttime"));
                        item.setBigPicture(obj.optString("bigPicture"));
                        list.add(item);
                    }
                }
                // The list is set only when the array is present; without a "list" key the
                // response keeps whatever default ArticleListResponse has.
                response.setList(list);
            }
            notifySuccess(tag, flag, response);
        } catch (Exception e) {
            // The handler catches any Exception, not only JSONException, so any runtime error
            // while building items also ends as code 2001 with the fixed message.
            e.printStackTrace();
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String payload, String tag, String flag) {
        // Every server failure is reported as 2001 regardless of the code received.
        notifyFailure(tag, flag, 2001);
    }
}
