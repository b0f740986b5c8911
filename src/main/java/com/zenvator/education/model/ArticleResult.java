/*
 * Holds the answer to adding or changing an article; EduPublicArticleActivity receives it but acts
 * only on the call having succeeded.
 */
package com.zenvator.education.model;

/**
 * The article the server stored: its id and the time of the change.
 */
public class ArticleResult {

    private String articleId;
    private String updatetime;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

}
