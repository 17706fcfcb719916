package com.evsario.models;

import com.google.firebase.database.Exclude;

import java.util.ArrayList;

/**
 * One progress-report entry of subgroup-progress-reports/{g}/{s}/{uid}/{id}, read with
 * DataSnapshot.getValue(ProgressReport.class). The public fields are named as the keys written:
 * date (ms), policyID, questionID and answers, which is a list of strings or "" when the entry
 * holds none. The report ID and the questions are filled in later, in code.
 */
public class ProgressReport {

    public long date;
    public String policyID;
    public String questionID;
    public Object answers;

    private String reportID;
    private ArrayList questions;

    public ProgressReport() {
    }

    public String getPolicyID() {
        return policyID;
    }

    @Exclude
    public void setReportID(String reportID) {
        this.reportID = reportID;
    }

    @Exclude
    public void setQuestions(ArrayList questions) {
        this.questions = questions;
    }

    @Override
    public String toString() {
        return "ProgressReport{" +
                "reportID='" + reportID + '\'' +
                ", date=" + date +
                ", policyID='" + policyID + '\'' +
                ", questionID='" + questionID + '\'' +
                ", answers=" + answers +
                ", questions=" + questions +
                '}';
    }
}
