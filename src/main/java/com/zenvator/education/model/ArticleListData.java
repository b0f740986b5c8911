/*
 * Only holds the nested item type: an entry of the doctor's own article list plus storeTime, when
 * it was added to favourites.
 */
package com.zenvator.education.model;

/**
 * The doctor's favourite articles (MyStoreListRequest).
 */
public class ArticleListData {

    /** A favourite article. */
    public static class ArticleItem extends MyArticleListResponse.ArticleListItem {

        private String storeTime;

        public String getStoreTime() {
            return storeTime;
        }

        public void setStoreTime(String storeTime) {
            this.storeTime = storeTime;
        }
    }

}
