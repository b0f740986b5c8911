/*
 * Serializable paged result holding a total count and a list of article rows. total is stored
 * separately from rows, so nothing here keeps it equal to rows.size().
 */
package com.zenvator.education.model;

import java.io.Serializable;
import java.util.List;

public class PagedResult implements Serializable{

    private static final long serialVersionUID = -2294899808578066806L;

    /**
     * Set on its own; it is not recomputed when rows change.
     */
    private int total;

    /**
     * Null until setRows is called.
     */
    private List<Row> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<Row> getRows() {
        return rows;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    /**
     * 文章信息
     */
    public static class Row {
        /**
         * Static nested, so rows can be built without a PagedResult instance. Only imageUrl,
         * createTime, content, author, flag and description have getters; the other fields can be
         * set but not read back through this class.
         */
        private int type;      // 元素类型
        private String title;   // 文章标题
        private int status;     // 文章状态
        private int sort;       // 排序权重
        private int count;      // 数量
        /**
         * time and createTime are longs, and no unit is fixed here.
         */
        private long time;        // 时间
        private String imageUrl;// 图片路径
        private long createTime;  // 创建时间
        private String content; // 内容
        private String author;  // 作者

        private int level;      // 作者职称
        private int flag;       // 表头字典
        private String remark;  // 备注
        private int rank;       // 级别
        private int state;      // 分片状态
        private String link;    // 文章链接
        private String description;   //文章描述

        private int index;           // 元素位置

        public void setType(int type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
