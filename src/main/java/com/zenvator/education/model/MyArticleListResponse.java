/*
 * Only holds the nested item type for the doctor's own article list; ArticleListData.ArticleItem
 * extends that item, so favourite entries carry the same fields plus storeTime. Every field is a
 * string kept as received, and anything the answer omits stays null.
 */
package com.zenvator.education.model;

/**
 * The doctor's own articles (MyArticleListRequest).
 */
public class MyArticleListResponse {

    /** An article with its review status. */
    public static class ArticleListItem {

        /**
         * Unlike ArticleListResponse.ArticleItem, the id and readCount here are strings, so items
         * of the two lists can't share code without converting.
         */
        private String articleId;
        private String title;
        private String titlePicture;
        private String bigPicture;
        private String description;
        private String readCount;
        /**
         * type and price are strings as sent; this class gives no meaning to either.
         */
        private String type;
        private String price;
        /**
         * The three time fields, createtime, date and effecttime, are kept apart and none is
         * parsed here.
         */
        private String createtime;
        private String date;
        private String effecttime;
        /**
         * Passed on as received; this class checks no value.
         */
        private String status;
        /**
         * expand is a string like the rest and is not read inside this class.
         */
        private String expand;
        /**
         * wordsCount here and wordscount in EduArticle differ in case.
         */
        private String wordsCount;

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

        public String getTitlePicture() {
            return titlePicture;
        }

        public void setTitlePicture(String titlePicture) {
            this.titlePicture = titlePicture;
        }

        public String getBigPicture() {
            return bigPicture;
        }

        public void setBigPicture(String bigPicture) {
            this.bigPicture = bigPicture;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getReadCount() {
            return readCount;
        }

        public void setReadCount(String readCount) {
            this.readCount = readCount;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getEffecttime() {
            return effecttime;
        }

        public void setEffecttime(String effecttime) {
            this.effecttime = effecttime;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getExpand() {
            return expand;
        }

        public void setExpand(String expand) {
            this.expand = expand;
        }

        public String getWordsCount() {
            return wordsCount;
        }

        public void setWordsCount(String wordsCount) {
            this.wordsCount = wordsCount;
        }
    }

}
