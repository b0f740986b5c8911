/*
 * Loads the user's stored articles with caller-supplied parameters and returns them as a plain
 * list of ArticleItem. requestAll copies the parameters in before the request is sent. A JSON
 * error becomes failure 2001 with a fixed message, and every server failure also maps to 2001.
 */
package com.zenvator.education.request;

import android.content.Context;

import com.zenvator.education.model.ArticleListData;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏列表
 */
public class MyStoreListRequest extends ApiRequest<List<ArticleListData.ArticleItem>> {

    public MyStoreListRequest(Context context) {
        super(context, "ip_port", "api-web/", "v33/doctor/article/my/store/article/list");
    }

    public void requestAll(Map<String, String> params) {
        // Every entry in the map becomes a request parameter without checks.
        for (String key : params.keySet()) {
            putParam(key, params.get(key));
        }
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        try {
            List<ArticleListData.ArticleItem> storeList = new ArrayList<>();
            JSONObject obj = new JSONObject(msg);
            JSONArray array = JsonUtils.getJsonArray(obj, "list");
            // Unlike the other list requests here, a missing "list" array still succeeds, with an
            // empty list rather than an unset one.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getJsonObjectAt(array, i);
                    // Array entries that are not objects are skipped, so the result can be shorter
                    // than the array.
                    if (object != null) {
                        ArticleListData.ArticleItem item = new ArticleListData.ArticleItem();
                        item.setArticleId(object.optString("articleId"));
                        item.setTitle(object.optString("title"));
                        item.setTitlePicture(object.optString("titlePicture"));
                        item.setReadCount(object.optString("readCount"));
                        item.setType(object.optString("type"));
                        item.setPrice(object.optString("price"));
                        item.setStoreTime(object.optString("storeTime"));
                        item.setDate(object.optString("date"));
                        storeList.add(item);
                    }
                }
            }
            notifySuccess(attach, resultInfo, storeList);
        } catch (JSONException e) {
            e.printStackTrace();
            notifyFailure(attach, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String statusCode, String msg, String attach, String resultInfo) {
        // No status code is checked; every failure gives 2001.
        notifyFailure(attach, resultInfo, 2001);
    }
}
