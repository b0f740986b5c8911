/*
 * Groups the columns into three lists by role: the doctor's own, the fixed ones and the ones that
 * can be added. Each item type adds nothing to ArticleTab, so every entry is just a column id and
 * name, and the separate types only tell the lists apart. A list the answer leaves out stays null.
 */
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
    public static class MyColumnItem extends ArticleTab {
    }

    /** A column always shown. */
    public static class StationaryColumnItem extends ArticleTab {
    }

    /** A column the doctor may add. */
    public static class MoreColumnItem extends ArticleTab {
    }

}
