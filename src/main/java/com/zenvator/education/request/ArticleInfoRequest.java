/*
 * Requests an article's details and turns the JSON reply into an EduArticle with its comments, ICD
 * entries and column ids. The base ApiRequest sends the request and calls onSuccess or onFailure,
 * which report back through notifySuccess or notifyFailure. Any exception during parsing is
 * reported as failure code 2001 with a fixed message.
 */
package com.zenvator.education.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.education.model.EduArticle;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章详情
 */
public class ArticleInfoRequest extends ApiRequest<EduArticle> {

    public ArticleInfoRequest(Context context) {
        // The host key, path prefix and endpoint path are handed to ApiRequest, which builds the
        // request from them.
        super(context, "ip_port", "api-web/", "v33/doctor/article/textArticle/info");
    }

    /**
     * articleId goes through putParam as a long, not as a string.
     */
    public void requestByArticleId(long articleId) {
        putParam("articleId", articleId);
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        try {
            EduArticle article = new EduArticle();
            // msg must be a JSON object; optString gives an empty string for a missing key, so
            // absent fields become "" and not null.
            JSONObject obj = new JSONObject(msg);
            article.setTitle(obj.optString("title"));
            article.setDate(obj.optString("date"));
            article.setStoreCount(obj.optString("storeCount"));
            article.setDescription(obj.optString("description"));
            article.setReadCount(obj.optString("readCount"));
            article.setType(obj.optString("type"));
            article.setTotalCount(obj.optString("totalCount"));
            article.setBigPicture(obj.optString("bigPicture"));
            article.setContent(obj.optString("content"));
            article.setPrice(obj.optString("price"));
            article.setTitlePicture(obj.optString("titlePicture"));
            article.setCreatetime(obj.optString("createtime"));
            article.setOrgName(obj.optString("orgName"));
            article.setPrideCount(obj.optString("prideCount"));
            article.setIsStore(obj.optString("isStore"));
            article.setAuthorType(obj.optString("authorType"));
            article.setArticleId(obj.optString("articleId"));
            article.setAvatar(obj.optString("avatar"));
            article.setAuthorId(obj.optString("authorId"));
            article.setCommentCount(obj.optString("commentCount"));
            article.setAuthorName(obj.optString("authorName"));
            article.setUpdatetime(obj.optString("updatetime"));
            article.setStatus(obj.optString("status"));
            article.setWordscount(obj.optString("wordscount"));

            List<EduArticle.ArticleComment> commentList = new ArrayList<>();
            JSONArray array = JsonUtils.getJsonArray(obj, "commentList");
            // The comment list is set only when "commentList" is an array; otherwise the article
            // keeps its default value. Entries that are not objects are skipped.
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getJsonObjectAt(array, i);
                    if (object != null) {
                        EduArticle a = new EduArticle();
                        // ArticleComment is an inner class, so each item needs an enclosing
                        // EduArticle, and a fresh one is made for it.
                        EduArticle.ArticleComment item = a.new ArticleComment();
                        item.setCreatetime(object.optString("createtime"));
                        item.setPrideCount(object.optString("prideCount"));
                        item.setCommentId(object.optString("commentId"));
                        item.setUserType(object.optString("userType"));
                        item.setAvatar(object.optString("avatar"));
                        item.setUserName(object.optString("userName"));
                        item.setUserId(object.optString("userId"));
                        item.setContent(object.optString("content"));
                        // optBoolean gives false when "isPrided" is missing or not a boolean.
                        item.setPrided(object.optBoolean("isPrided"));
                        commentList.add(item);
                    }
                }
                article.setCommentList(commentList);
            }

            List<EduArticle.ArticleIcd> icdList = new ArrayList<>();
            JSONArray icdArray = JsonUtils.getJsonArray(obj, "icdList");
            if (icdArray != null) {
                for (int i = 0; i < icdArray.length(); i++) {
                    JSONObject object = JsonUtils.getJsonObjectAt(icdArray, i);
                    if (object != null) {
                        EduArticle a = new EduArticle();
                        // ArticleIcd is also an inner class and gets its own enclosing EduArticle
                        // instance.
                        EduArticle.ArticleIcd item = a.new ArticleIcd();
                        item.setIcdName(object.optString("icdName"));
                        item.setIcdId(object.optString("icdId"));
                        icdList.add(item);
                    }
                }
                article.setIcdList(icdList);
            }

            JSONArray columnArray = JsonUtils.getJsonArray(obj, "columnList");
            if (columnArray != null) {
                Integer[] columnIdList = new Integer[columnArray.length()];
                for (int i = 0; i < columnArray.length(); i++) {
                    // Each column entry is cast to Integer; an element that is not an Integer
                    // throws ClassCastException, which the catch below reports as failure 2001.
                    columnIdList[i] = (Integer) columnArray.get(i);
                }
                article.setColumnList(columnIdList);
            }
            notifySuccess(attach, resultInfo, article);
        } catch (Exception e) {
            e.printStackTrace();
            // Catches Exception rather than only JSONException, so the cast failures above also
            // end here.
            notifyFailure(attach, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String statusCode, String msg, String attach, String resultInfo) {
        // TextUtils.equals accepts null, so a null status code maps to 2001.
        if (TextUtils.equals(statusCode, "IB7A01")) {
            notifyFailure(attach, resultInfo, 2002);
        } else {
            notifyFailure(attach, resultInfo, 2001);
        }
    }
}
