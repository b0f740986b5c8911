/*
 * Pairs an article id with a praise count. Both are Strings, so the count is neither parsed nor
 * range-checked here.
 */
package com.zenvator.education.model;

import java.io.Serializable;

/**
 * 文章点赞对象
 */

public class ArticlePraise implements Serializable{


    private static final long serialVersionUID = 3158443542241206627L;
    private String articleId;  // 文章id
    /**
     * Any numeric handling of this count is left to whoever reads it.
     */
    private String prideCount; // 点赞数目

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getPrideCount() {
        return prideCount;
    }

    public void setPrideCount(String prideCount) {
        this.prideCount = prideCount;
    }
}
