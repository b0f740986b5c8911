/*
 * Pairs a column id with its display name; the three column groups of ChannelListResponse extend
 * it without adding fields.
 */
package com.zenvator.education.model;

/**
 * A column shown as a tab of the education home.
 */
public class ArticleTab {

    private int columnId;
    private String columnName;

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

}
