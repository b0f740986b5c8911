package com.zenvator.education.model;

import java.util.List;

/**
 * The columns an article may go in, for doctors and for patients (ColumnListRequest).
 */
public class ColumnList {

    private List<ColumnItem> doctorList;
    private List<PatientColumnItem> patientList;

    public List<ColumnItem> getDoctorList() {
        return doctorList;
    }

    public void setDoctorList(List<ColumnItem> doctorList) {
        this.doctorList = doctorList;
    }

    public List<PatientColumnItem> getPatientList() {
        return patientList;
    }

    public void setPatientList(List<PatientColumnItem> patientList) {
        this.patientList = patientList;
    }

    /** A doctors' column. */
    public static class ColumnItem {

        private String columnId;
        private String columnName;
        private boolean clicked;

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

        public boolean isClicked() {
            return clicked;
        }

        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }
    }

    /** A patients' column. */
    public static class PatientColumnItem {

        private String columnId;
        private String columnName;
        private boolean clicked;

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

        public boolean isClicked() {
            return clicked;
        }

        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }
    }

}
