/*
 * Holds two column lists, one for doctors and one for patients; PatientColumnItem extends
 * ColumnItem without changes, so both lists carry the same fields.
 */
package com.zenvator.education.model;

import java.util.List;

/**
 * The columns an article may go in, for doctors and for patients (ColumnListRequest).
 */
public class ColumnList {

    private List<ColumnItem> doctorList;
    private List<PatientColumnItem> patientList;

    public void setDoctorList(List<ColumnItem> doctorList) {
        this.doctorList = doctorList;
    }

    public void setPatientList(List<PatientColumnItem> patientList) {
        this.patientList = patientList;
    }

    /** A doctors' column. */
    public static class ColumnItem extends SelectionSet.Column {

        /**
         * False until setClicked is called.
         */
        private boolean clicked;

        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }
    }

    /** A patients' column. */
    public static class PatientColumnItem extends ColumnItem {
    }

}
