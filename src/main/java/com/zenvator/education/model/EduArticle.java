/*
 * Holds a text article as the server sends it, with its counts, author, comments, diseases and
 * column ids. EduArticleContentDetailActivity shows its title, author, date, read count and
 * content and uses the author's id and type for the reward, while EduPublicArticleActivity reads
 * only the title and content back into its inputs. Every value is a string except the lists and
 * the Integer[] of columns, and any field the answer leaves out stays null. The nested types are
 * Serializable too, since Java serialization needs every reachable object to be.
 */
package com.zenvator.education.model;

import java.io.Serializable;
import java.util.List;

/**
 * A text article with its comments, diseases and columns (ArticleInfoRequest).
 */
public class EduArticle implements Serializable {

    private String articleId;
    private String title;
    /**
     * HTML loaded into the detail web view between two comment markers, and also put as plain text
     * into the edit screen's content input.
     */
    private String content;
    private String description;
    /**
     * The date the detail screen formats with DateUtils.formatDateOnly; createtime and updatetime
     * are separate time fields.
     */
    private String date;
    private String createtime;
    private String updatetime;
    private String type;
    private String status;
    private String price;
    private String bigPicture;
    private String titlePicture;
    /**
     * Concatenated into the detail info line as it is, so it shows exactly as the server wrote it.
     */
    private String readCount;
    private String storeCount;
    private String totalCount;
    private String prideCount;
    private String commentCount;
    private String isStore;
    private String wordscount;
    /**
     * Compared on the detail screen with the "userId" in preferences, and the reward is refused
     * when they match.
     */
    private String authorId;
    /**
     * A String here, while ArticleCommentList keeps authorType as an int.
     */
    private String authorType;
    private String authorName;
    private String orgName;
    private String avatar;
    private List<ArticleComment> commentList;
    private List<ArticleIcd> icdList;
    /**
     * Column ids as boxed Integers, so an element may be null.
     */
    private Integer[] columnList;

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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public void setStoreCount(String storeCount) {
        this.storeCount = storeCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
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

    public void setWordscount(String wordscount) {
        this.wordscount = wordscount;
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
     * Elements are EduArticle.ArticleComment, an inner class with no fields of its own: creating
     * one needs an enclosing EduArticle, and serializing one writes that article too.
     */
    public List<ArticleComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<ArticleComment> commentList) {
        this.commentList = commentList;
    }

    public void setIcdList(List<ArticleIcd> icdList) {
        this.icdList = icdList;
    }

    /**
     * Returns the array itself, so writes to it change this article's columns.
     */
    public Integer[] getColumnList() {
        return columnList;
    }

    public void setColumnList(Integer[] columnList) {
        this.columnList = columnList;
    }

    /** A comment on the article. */
    public class ArticleComment extends ArticleCommentList.ArticleComment {
    }

    /** A disease the article is about. */
    public class ArticleIcd implements Serializable {

        /**
         * The disease id and name are both strings; ArticleIcd is also an inner class, so each one
         * carries a reference to its article.
         */
        private String icdId;
        private String icdName;

        public String getIcdId() {
            return icdId;
        }

        public void setIcdId(String icdId) {
            this.icdId = icdId;
        }

        public String getIcdName() {
            return icdName;
        }

        public void setIcdName(String icdName) {
            this.icdName = icdName;
        }
    }

}
