/*
 * Adds the article's new comment count to the fields a comment gets through
 * CommentList.CommentItem and ArticleCommentList.ArticleComment.
 */
package com.zenvator.education.model;

/**
 * The comment the server made of a posted one, and the article's new comment count.
 */
public class ArticleCommentResult extends CommentList.CommentItem {

    private String commentCount;

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }
}
