/*
 * Holds one page of comments with the article's total comment count as a string. CommentItem adds
 * commentTime to the fields of ArticleCommentList.ArticleComment, and ArticleCommentResult builds
 * on CommentItem in turn.
 */
package com.zenvator.education.model;

import java.util.List;

/**
 * A page of an article's comments (CommentListRequest).
 */
public class CommentList {

    private String commentCount;
    private List<CommentItem> list;

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public List<CommentItem> getList() {
        return list;
    }

    public void setList(List<CommentItem> list) {
        this.list = list;
    }

    /** A comment. */
    public static class CommentItem extends ArticleCommentList.ArticleComment {

        /**
         * A separate time field from the inherited createtime; both are kept as received.
         */
        private String commentTime;

        public String getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(String commentTime) {
            this.commentTime = commentTime;
        }
    }

}
