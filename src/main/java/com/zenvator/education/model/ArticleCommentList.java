/*
 * Holds a video article as parsed from a server answer: its text, pictures, counts and author,
 * plus two lists, the comments and the other articles. Every type here is Serializable, so the
 * whole object can travel in an intent extra, as EduVideoArticleCauseActivity reads it from
 * "articleInfo". Java serialization needs every reachable object to be serializable, so the list
 * elements must be as well. Counts and flags are kept as strings exactly as received, and any
 * field the answer leaves out stays null, or 0 for authorType.
 */
package com.zenvator.education.model;

import java.io.Serializable;
import java.util.List;

/**
 * A video article with its comments and the other articles shown with it (VideoArticleInfoRequest), or a page of its comments (ArticleCommentListRequest).
 */
public class ArticleCommentList implements Serializable {

    /**
     * Kept as a string, while ArticleListResponse.ArticleItem holds its article id as an int.
     */
    private String articleId;
    private String title;
    private String content;
    private String bigPicture;
    private String titlePicture;
    private String description;
    private String date;
    /**
     * The three counts are strings, so a caller must parse them before any arithmetic, and a count
     * is null when the answer omits it.
     */
    private String readCount;
    private String prideCount;
    private String commentCount;
    /**
     * isStore and status are strings passed on as given; this class checks no value of either.
     */
    private String isStore;
    private String status;
    private String authorId;
    /**
     * An int here but a String in EduArticle, so code moving an author type between the two
     * classes has to convert it.
     */
    private int authorType;
    private String authorName;
    /**
     * orgName and avatar describe the author; both stay null when absent.
     */
    private String orgName;
    private String avatar;
    /**
     * Null when the answer has no comment list, so callers check before iterating.
     */
    private List<ArticleComment> commentList;
    /**
     * The other articles shown with the video; null when absent, like commentList.
     */
    private List<OtherArticle> otherList;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(String bigPicture) {
        this.bigPicture = bigPicture;
    }

    public String getTitlePicture() {
        return titlePicture;
    }

    public void setTitlePicture(String titlePicture) {
        this.titlePicture = titlePicture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getPrideCount() {
        return prideCount;
    }

    public void setPrideCount(String prideCount) {
        this.prideCount = prideCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getIsStore() {
        return isStore;
    }

    public void setIsStore(String isStore) {
        this.isStore = isStore;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Returns the list itself, so changes a caller makes to it change this object's comments.
     */
    public List<ArticleComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<ArticleComment> commentList) {
        this.commentList = commentList;
    }

    public List<OtherArticle> getOtherList() {
        return otherList;
    }

    public void setOtherList(List<OtherArticle> otherList) {
        this.otherList = otherList;
    }

    /** A comment on the article. */
    public static class ArticleComment implements Serializable {

        /**
         * The comment id and the commenter's id and type are all strings; userType is a string
         * here, unlike the article's int authorType.
         */
        private String commentId;
        private String userId;
        private String userType;
        private String userName;
        private String avatar;
        /**
         * createtime is the comment's time as sent; CommentList.CommentItem adds a separate
         * commentTime field beside it.
         */
        private String createtime;
        private String prideCount;
        private String content;
        /**
         * Defaults to false until setPrided is called.
         */
        private boolean prided;

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getPrideCount() {
            return prideCount;
        }

        public void setPrideCount(String prideCount) {
            this.prideCount = prideCount;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPrided(boolean prided) {
            this.prided = prided;
        }
    }

    /** An article shown under the video. */
    public static class OtherArticle implements Serializable {

        /**
         * A short summary of another article: id, title, read count and picture, enough for one
         * row of a list.
         */
        private String articleId;
        private String title;
        /**
         * readCount is a string here, as in the enclosing article.
         */
        private String readCount;
        private String titlePicture;

        public String getArticleId() {
            return articleId;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getReadCount() {
            return readCount;
        }

        public void setReadCount(String readCount) {
            this.readCount = readCount;
        }

        public String getTitlePicture() {
            return titlePicture;
        }

        public void setTitlePicture(String titlePicture) {
            this.titlePicture = titlePicture;
        }
    }

}
