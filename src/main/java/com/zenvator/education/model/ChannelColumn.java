/*
 * Holds a column id and name like ArticleTab, but the id is an Integer, so an absent id stays null
 * instead of becoming 0.
 */
package com.zenvator.education.model;

/**
 * A column in the column manager.
 */
public class ChannelColumn {

    private Integer columnId;
    private String columnName;

    public Integer getColumnId() {
        return columnId;
    }

    public void setColumnId(Integer columnId) {
        this.columnId = columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

}
