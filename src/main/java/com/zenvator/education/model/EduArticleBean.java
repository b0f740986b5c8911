/*
 * Serializable article record passed between screens as an intent extra. The reward screen reads
 * the ids and the author type, and takes the author name and avatar from articleInfo.
 */
package com.zenvator.education.model;

import java.io.Serializable;

public class EduArticleBean implements Serializable {


    private static final long serialVersionUID = -4686728692268687637L;

    private String articleID;  // 文章id
    private String authorId; // 作者id
    /**
     * An int here, unlike the String type in ArticleBean; the reward screen compares it against 1,
     * 2 and 3.
     */
    private int authorType;  // 作者类型
    /**
     * Must be non-null for the reward screen, which calls its getters directly.
     */
    private ArticleCommentList articleInfo; //文章主体
    private boolean isStore;  // 是否收藏


    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public int getAuthorType() {
        return authorType;
    }

    public void setAuthorType(int authorType) {
        this.authorType = authorType;
    }


    public ArticleCommentList getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(ArticleCommentList articleInfo) {
        this.articleInfo = articleInfo;
    }

    public boolean isStore() {
        return isStore;
    }

    public void setStore(boolean store) {
        isStore = store;
    }

}
