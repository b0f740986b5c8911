/*
 * Fetches an article list from the my/article/list endpoint and delivers it as a plain List of
 * ArticleListItem rather than a wrapper object. Each object in the reply's "list" array becomes
 * one item whose fields, counts and prices included, are all copied as strings through optString.
 * Parameters come from a caller's map through requestAll, and server error codes are mapped to
 * 2002, 2003 or 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.MyArticleListResponse;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：我的文章列表
 */
public class MyArticleListRequest extends ApiRequest<List<MyArticleListResponse.ArticleListItem>> {
    /**
     * @param ctx 上下文
     */
    public MyArticleListRequest(Context ctx) {
        super(ctx, "ip_port","api-web/", "v33/doctor/article/my/article/list");
    }
    /**
     * Each map entry becomes one request parameter; an empty map adds none.
     */
    public void requestAll(Map<String, String> conditions) {
        for (String key : conditions.keySet()) {
            putParam(key, conditions.get(key));
        }
    }
    @Override
    protected void onSuccess(String cmd, String payload, String tag, String flag) {
        try {
            JSONObject jsonObject = new JSONObject(payload);
            List<MyArticleListResponse.ArticleListItem> list=new ArrayList<MyArticleListResponse.ArticleListItem>();
            // When the helper returns no array the loop is skipped and the list stays empty.
            JSONArray jsonArray= JsonUtils.getJsonArray(jsonObject,"list");
            if(jsonArray!=null){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject obj= JsonUtils.getJsonObjectAt(jsonArray,i);
                    if(obj!=null){
                    MyArticleListResponse.ArticleListItem item=new MyArticleListResponse.ArticleListItem();
                    item.setArticleId(obj.optString("articleId"));
                    item.setTitle(obj.optString("title"));
                    item.setTitlePicture(obj.optString("titlePicture"));
                    // readCount, type, price and wordsCount are kept as strings here, whereas the
                    // column article request reads readCount and type with optInt; missing keys
                    // become empty strings rather than 0.
                    item.setReadCount(obj.optString("readCount"));
                    item.setType(obj.optString("type"));
                    item.setPrice(obj.optString("price"));
                    item.setCreatetime(obj.optString("createtime"));
                    item.setDate(obj.optString("date"));
                    item.setStatus(obj.optString("status"));
                    item.setExpand(obj.optString("expand"));
                    item.setWordsCount(obj.optString("wordsCount"));
                    item.setDescription(obj.optString("description"));
                    item.setBigPicture(obj.optString("bigPicture"));
                    item.setEffecttime(obj.optString("effecttime"));
                    list.add(item);
                    }
                }
            }
            // The list is always delivered once the payload parses: empty when "list" is absent,
            // empty, or holds only entries that getJsonObjectAt rejects.
            notifySuccess(tag, flag,list);
        } catch (JSONException e) {
            e.printStackTrace();
            // A payload that is not a JSON object is reported as 2001 with the fixed message.
            notifyFailure(tag, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String code, String payload, String tag, String flag) {
        // ef1000 becomes 2002, ef1001 becomes 2003 and any other code 2001, so a reply code of
        // ef1001 reaches the caller as 2003.
        if(code.equals("ef1000")) {
            notifyFailure(tag, flag, 2002);
        } else if(code.equals("ef1001")){
            notifyFailure(tag, flag, 2003);
        } else {
            notifyFailure(tag, flag, 2001);
        }
    }
}
