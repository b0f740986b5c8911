/*
 * Fetches one video article by id and turns the server's JSON into an ArticleCommentList, together
 * with its first comments and its other articles. A caller builds the request, sets the id with
 * requestArticle and sends it through the ApiRequest base. The base then calls onSuccess with the
 * body text or onFailure with a status code. Each path ends in notifySuccess or notifyFailure, and
 * every failure carries either 2001 or 2002.
 */
package com.zenvator.education.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenvator.education.model.ArticleCommentList;
import com.zenvator.image.JsonUtils;
import com.zenvator.network.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A video article with its first comments and the other articles shown with it. A gone article
 * (IB7A01, as for text articles) reports 2002.
 */
public class VideoArticleInfoRequest extends ApiRequest<ArticleCommentList> {

    public VideoArticleInfoRequest(Context context) {
        // The three strings are handed to ApiRequest as given; the article id, put by
        // requestArticle, is the only parameter this class adds.
        super(context, "ip_port", "api-web/", "v33/doctor/article/videoArticle/info");
    }

    public void requestArticle(long articleId) {
        // Must be called before the request is sent, as this is the only place the article id is
        // put; it goes as a long.
        putParam("articleId", articleId);
    }

    @Override
    protected void onSuccess(String tag, String msg, String attach, String resultInfo) {
        try {
            // msg is the response body; anything that is not a JSON object throws here and ends in
            // the catch as failure 2001.
            JSONObject obj = new JSONObject(msg);
            ArticleCommentList article = new ArticleCommentList();
            // optString gives an empty string for a missing key, so absent text fields become
            // empty rather than null.
            article.setArticleId(obj.optString("articleId"));
            article.setTitle(obj.optString("title"));
            article.setContent(obj.optString("content"));
            article.setBigPicture(obj.optString("bigPicture"));
            article.setTitlePicture(obj.optString("titlePicture"));
            article.setDescription(obj.optString("description"));
            article.setDate(obj.optString("date"));
            // When the key is missing, counts default to "0", isStore to "0" and status to "1", so
            // these fields always hold a value from here on.
            article.setReadCount(obj.optString("readCount", "0"));
            article.setPrideCount(obj.optString("prideCount", "0"));
            article.setCommentCount(obj.optString("commentCount", "0"));
            article.setIsStore(obj.optString("isStore", "0"));
            article.setStatus(obj.optString("status", "1"));
            article.setAuthorId(obj.optString("authorId"));
            // authorType is read as a number and is 0 when the key is missing or its value is not
            // a number.
            article.setAuthorType(obj.optInt("authorType"));
            article.setAuthorName(obj.optString("authorName"));
            article.setOrgName(obj.optString("orgName"));
            article.setAvatar(obj.optString("avatar"));
            List<ArticleCommentList.ArticleComment> comments = new ArrayList<ArticleCommentList.ArticleComment>();
            JSONArray array = JsonUtils.getJsonArray(obj, "commentList");
            // The null check covers a response without commentList; the list is then left empty
            // but is still set on the article.
            for (int i = 0; array != null && i < array.length(); i++) {
                // getJSONObject throws for an element that is not an object, so such an element
                // fails the whole response instead of being skipped.
                JSONObject item = array.getJSONObject(i);
                ArticleCommentList.ArticleComment comment = new ArticleCommentList.ArticleComment();
                comment.setCommentId(item.optString("commentId"));
                comment.setUserId(item.optString("userId"));
                comment.setUserType(item.optString("userType"));
                comment.setUserName(item.optString("userName"));
                comment.setAvatar(item.optString("avatar"));
                comment.setCreatetime(item.optString("createtime"));
                comment.setPrideCount(item.optString("prideCount", "0"));
                comment.setContent(item.optString("content"));
                // Only the exact string "1" sets prided; "0", a missing key or any other value
                // gives false.
                comment.setPrided("1".equals(item.optString("isPride")));
                comments.add(comment);
            }
            article.setCommentList(comments);
            List<ArticleCommentList.OtherArticle> others = new ArrayList<ArticleCommentList.OtherArticle>();
            array = JsonUtils.getJsonArray(obj, "otherList");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ArticleCommentList.OtherArticle other = new ArticleCommentList.OtherArticle();
                other.setArticleId(item.optString("articleId"));
                other.setTitle(item.optString("title"));
                other.setReadCount(item.optString("readCount", "0"));
                other.setTitlePicture(item.optString("titlePicture"));
                others.add(other);
            }
            article.setOtherList(others);
            // Reached only after both lists are built, so a parse error anywhere means no article
            // is delivered at all.
            notifySuccess(attach, resultInfo, article);
        } catch (Exception e) {
            // Any exception, from JSON or elsewhere, gives this fixed message with code 2001, and
            // whatever was already parsed is dropped.
            notifyFailure(attach, "服务器开小差了，请稍后再试", 2001);
        }
    }

    @Override
    protected void onFailure(String statusCode, String msg, String attach, String resultInfo) {
        // The server's resultInfo becomes the message; every status other than the one listed
        // becomes 2001.
        notifyFailure(attach, resultInfo, TextUtils.equals(statusCode, "IB7A01") ? 2002 : 2001);
    }
}
