package com.zenvator.education.model;

import java.util.List;

/**
 * The columns: the doctor's own, the fixed ones and the others to add (ColumnListRequest2).
 */
public class ChannelListResponse {

    private List<MyColumnItem> myColumn;
    private List<StationaryColumnItem> stationaryColumn;
    private List<MoreColumnItem> moreColumn;

    public List<MyColumnItem> getMyColumn() {
        return myColumn;
    }

    public void setMyColumn(List<MyColumnItem> myColumn) {
        this.myColumn = myColumn;
    }

    public List<StationaryColumnItem> getStationaryColumn() {
        return stationaryColumn;
    }

    public void setStationaryColumn(List<StationaryColumnItem> stationaryColumn) {
        this.stationaryColumn = stationaryColumn;
    }

    public List<MoreColumnItem> getMoreColumn() {
        return moreColumn;
    }

    public void setMoreColumn(List<MoreColumnItem> moreColumn) {
        this.moreColumn = moreColumn;
    }

    /** A column the doctor chose. */
    public static class MyColumnItem {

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

    /** A column always shown. */
    public static class StationaryColumnItem {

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

    /** A column the doctor may add. */
    public static class MoreColumnItem {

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

}
