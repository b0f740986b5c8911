/*
 * Holds an ICD list and a column list and compares two selections as unordered sets. equals treats
 * a pair of lists as matching when each contains all of the other's elements, so order and
 * duplicates do not matter. hashCode hashes HashSet copies to agree with that. Icd and Column
 * supply the element equality that containsAll and HashSet rely on.
 */
package com.zenvator.education.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

public class SelectionSet implements Serializable {

    private static final long serialVersionUID = -5074034507419465803L;
    private List<Icd> icdList;

    private List<Column> columnList;

    public List<Icd> getIcdList() {
        return icdList;
    }

    public void setIcdList(List<Icd> icdList) {
        this.icdList = icdList;
    }

    public List<Column> getColumnList() {
        return columnList;
    }

    public void setColumnList(List<Column> columnList) {
        this.columnList = columnList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectionSet that = (SelectionSet) o;

        // Cases: both lists are null on both sides; or only the icd lists are null on both sides
        // and the columns match; or only the column lists are null on both sides and the icds
        // match; otherwise all four lists must be non-null and match pairwise. A null list never
        // equals an empty one.
        if (icdList == null && that.icdList == null
                && columnList == null && that.columnList == null) {
            return true;
        }

        if (icdList == null && that.icdList == null
                && columnList != null && that.columnList != null
                && columnList.containsAll(that.columnList) && that.columnList.containsAll(columnList)) {
            return true;
        }

        if (columnList == null && that.columnList == null
                && icdList != null && that.icdList != null
                && icdList.containsAll(that.icdList) && that.icdList.containsAll(icdList)) {
            return true;
        }

        // Example: [a, b, a] and [b, a] match, since each contains all elements of the other.
        return icdList != null && columnList != null && that.icdList != null
                && that.columnList != null && icdList.containsAll(that.icdList)
                && that.icdList.containsAll(icdList) && columnList.containsAll(that.columnList)
                && that.columnList.containsAll(columnList);
    }

    @Override
    public int hashCode() {
        // Null and empty lists both contribute 0. Equal selections still get equal hashes, even
        // though null and empty compare unequal.
        int result = icdList != null ? new HashSet<>(icdList).hashCode() : 0;
        result = 31 * result + (columnList != null ? new HashSet<>(columnList).hashCode() : 0);
        return result;
    }

    public static class Icd implements Serializable {

        private static final long serialVersionUID = -4306102753784297677L;
        private String icdId;
        private String icdName;
        private String isExsit;
        /**
         * Starts as false, so the flag is non-null unless setCheck(null) is called.
         */
        private Boolean isCheck = false;

        public Boolean getCheck() {
            return isCheck;
        }

        public void setCheck(Boolean check) {
            isCheck = check;
        }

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

        public String getIsExsit() {
            return isExsit;
        }

        public void setIsExsit(String isExsit) {
            this.isExsit = isExsit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Icd icd = (Icd) o;

            // All four fields take part, including the check flag, so the same ICD checked and
            // unchecked compares unequal. A null field on this object makes equals and hashCode
            // throw NullPointerException.
            if (!isCheck.equals(icd.isCheck)) return false;
            if (!icdId.equals(icd.icdId)) return false;
            if (!icdName.equals(icd.icdName)) return false;
            return isExsit.equals(icd.isExsit);
        }

        @Override
        public int hashCode() {
            int result = isCheck.hashCode();
            result = 31 * result + icdId.hashCode();
            result = 31 * result + icdName.hashCode();
            result = 31 * result + isExsit.hashCode();
            return result;
        }

    }

    public static class Column implements Serializable {

        private static final long serialVersionUID = 7741904696531520782L;
        private String columnId;
        private String columnName;

        public String getColumnId() {
            return columnId;
        }

        public void setColumnId(String columnId) {
            this.columnId = columnId;
        }

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Column column = (Column) o;

            // Compares id and name; a null id or name on this side throws NullPointerException, as
            // hashCode does.
            if (!columnId.equals(column.columnId)) return false;
            return columnName.equals(column.columnName);
        }

        @Override
        public int hashCode() {
            int result = columnId.hashCode();
            result = 31 * result + columnName.hashCode();
            return result;
        }
    }
}
