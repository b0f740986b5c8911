/*
 * Serializable article record holding the article and author ids, the author type, a content
 * object and a stored flag. Unlike EduArticleBean, authorType here is a String and articleInfo is
 * an EduArticle.
 */
package com.zenvator.education.model;

import java.io.Serializable;

/**
 * 文章对象
 */

public class ArticleBean implements Serializable {

    /**
     * Fixed so that earlier serialized instances still deserialize; changing it breaks that.
     */
    private static final long serialVersionUID = -4901312573689904945L;
    private String articleID;  // 文章id
    private String authorId; // 作者id
    private String authorType; //作者类型
    private EduArticle articleInfo; //文章内容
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

    public String getAuthorType() {
        return authorType;
    }

    public void setAuthorType(String authorType) {
        this.authorType = authorType;
    }

    public EduArticle getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(EduArticle articleInfo) {
        this.articleInfo = articleInfo;
    }

    public boolean isStore() {
        return isStore;
    }

    public void setStore(boolean store) {
        isStore = store;
    }
}
