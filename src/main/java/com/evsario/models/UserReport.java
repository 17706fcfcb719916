/*
 * Gathers, for one user, a policy, its progress report, check-in and check-out lists, report
 * records and a list of EditText fields. It is a mutable holder with no constructor logic: every
 * field starts null and is filled only through its setter.
 */
package com.evsario.models;

import android.widget.EditText;

import com.evsario.models.navdrawer.CheckOut;
import com.evsario.ui.UserListAdapter;

import java.util.ArrayList;

public class UserReport {
    /**
     * Holds Android EditText views, so an instance keeps those views, and the context they belong
     * to, reachable for as long as the instance itself is held.
     */
    ArrayList<EditText> editTextArrayList;
    UserListAdapter.User user;
    Policy policy;
    ProgressReport progressReport;
    ArrayList<CheckIn> checkInArrayList;
    ArrayList<CheckOut> checkOutArrayList;

    ArrayList<CheckReportRecords> reportRecordses;

    public ArrayList<CheckReportRecords> getReportRecordses() {
        return reportRecordses;
    }

    public void setReportRecordses(ArrayList<CheckReportRecords> reportRecordses) {
        this.reportRecordses = reportRecordses;
    }

    public ArrayList<CheckIn> getCheckInArrayList() {
        return checkInArrayList;
    }

    public void setCheckInArrayList(ArrayList<CheckIn> checkInArrayList) {
        this.checkInArrayList = checkInArrayList;
    }

    public ArrayList<CheckOut> getCheckOutArrayList() {
        return checkOutArrayList;
    }

    public void setCheckOutArrayList(ArrayList<CheckOut> checkOutArrayList) {
        this.checkOutArrayList = checkOutArrayList;
    }

    public ArrayList<EditText> getEditTextArrayList() {
        return editTextArrayList;
    }

    public void setEditTextArrayList(ArrayList<EditText> editTextArrayList) {
        this.editTextArrayList = editTextArrayList;
    }

    public UserListAdapter.User getUser() {
        return user;
    }

    public void setUser(UserListAdapter.User user) {
        this.user = user;
    }

    public Policy getPolicy() {
        return policy;
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
    }

    public ProgressReport getProgressReport() {
        return progressReport;
    }

    public void setProgressReport(ProgressReport progressReport) {
        this.progressReport = progressReport;
    }

    @Override
    public String toString() {
        // Reads user, policy and progressReport directly, so calling toString before all three are
        // set throws NullPointerException. Only the user's name and the policy title are printed;
        // the lists and report records are left out.
        return "UserReport{" +
                "user=" + user.getName() +
                ", policy=" + policy.getTitle()+
                ", progressReport=" + progressReport.toString() +
                '}';
    }
}
