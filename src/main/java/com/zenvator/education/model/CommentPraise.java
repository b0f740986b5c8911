/*
 * Pairs a comment id with a praise count. Both are Strings, so the count is neither parsed nor
 * range-checked here.
 */
package com.zenvator.education.model;

import java.io.Serializable;

/**
 * 文章评论点赞对象
 */

public class CommentPraise implements Serializable{


    private static final long serialVersionUID = 674356228672634839L;

    private String commentId;  // 评论id
    /**
     * Any numeric handling of this count is left to whoever reads it.
     */
    private String prideCount; // 点赞数目
    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getPrideCount() {
        return prideCount;
    }

    public void setPrideCount(String prideCount) {
        this.prideCount = prideCount;
    }


}
