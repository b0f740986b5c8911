/*
 * Holds one page of a column's articles as a list of plain items; the list stays null when the
 * answer has none. Unlike the other article types, the item keeps its id, read count and type as
 * ints.
 */
package com.zenvator.education.model;

import java.util.List;

/**
 * A page of a column's articles (ColumnArticleListRequest).
 */
public class ArticleListResponse {

    private List<ArticleItem> list;

    public List<ArticleItem> getList() {
        return list;
    }

    public void setList(List<ArticleItem> list) {
        this.list = list;
    }

    /** An article of the column. */
    public static class ArticleItem {

        /**
         * An int cannot hold a missing value, so an absent id reads as 0; other article types keep
         * the id as a String, so passing it on needs String.valueOf.
         */
        private int articleId;
        private String title;
        private String titlePicture;
        private String bigPicture;
        private int readCount;
        /**
         * type is an int code, and this class gives no meaning to its values.
         */
        private int type;
        /**
         * price stays a string as received, so no rounding or parsing happens here.
         */
        private String price;
        private String date;
        /**
         * effecttime is kept apart from date; both are strings as received and neither is parsed
         * here.
         */
        private String effecttime;

        public int getArticleId() {
            return articleId;
        }

        public void setArticleId(int articleId) {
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

        public int getReadCount() {
            return readCount;
        }

        public void setReadCount(int readCount) {
            this.readCount = readCount;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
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
    }

}
