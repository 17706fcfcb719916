/*
 * Holds one chat entry: sender, text, date, type and an optional list of suggestion strings.
 * mThisUser is worked out from the sender when the entry is built or setFrom runs, by comparing it
 * with the current user's ID; the no-argument constructor leaves it false. equals and hashCode
 * both cover all six fields, so two entries are equal only when every field, the chips list
 * included, is equal.
 */
package com.evsario.ui.user_assistant;

import com.evsario.EvsaRioApplication;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings({"EqualsWithItself", "SimplifiableIfStatement"})
public class AssistanModelClass {
    private Date date;
    // Derived rather than set directly: only the four-argument constructor and setFrom write it,
    // so changing other fields never changes it.
    boolean mThisUser;
    private String from;
    private String display_text;
    private String type;
    ArrayList<String> chipsList;


    public AssistanModelClass() {
    }

    public AssistanModelClass(String from, String display_text, Date date, String type) {
        this.from = from;
        this.display_text = display_text;
        this.date = date;
        this.type = type;
        // Needs the application's current user and its ID to be non-null; a null sender simply
        // compares as not this user.
        this.mThisUser = EvsaRioApplication.getUser_2().getUserID().equals(from);
    }

    public ArrayList<String> getChipsList() {
        return chipsList;
    }

    public void setChipsList(ArrayList<String> chipsList) {
        this.chipsList = chipsList;
    }

    public boolean isThisUserMessage() {
        return mThisUser;
    }


    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
        // Recomputed here so the flag always follows the sender; without it, a sender set after
        // the no-argument constructor would stay "not this user".
        this.mThisUser = EvsaRioApplication.getUser_2().getUserID().equals(from);
    }

    public String getDisplay_text() {
        return display_text;
    }

    public void setDisplay_text(String display_text) {
        this.display_text = display_text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return "AssistanModelClass{" +
                "date=" + date +
                ", mThisUser=" + mThisUser +
                ", from='" + from + '\'' +
                ", display_text='" + display_text + '\'' +
                ", type='" + type + '\'' +
                ", chipsList=" + chipsList +
                '}';
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AssistanModelClass model = (AssistanModelClass) o;

        if (mThisUser != model.mThisUser) return false;
        if (date != null ? !date.equals(model.date) : model.date != null) return false;
        if (from != null ? !from.equals(model.from) : model.from != null) return false;
        if (display_text != null ? !display_text.equals(model.display_text) : model.display_text != null)
            return false;
        if (type != null ? !type.equals(model.type) : model.type != null) return false;
        return chipsList != null ? chipsList.equals(model.chipsList) : model.chipsList == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields equals compares with the usual 31 multiplier, using 0 for each
        // null, so equal entries get equal hashes.
        int result = date != null ? date.hashCode() : 0;
        result = 31 * result + (mThisUser ? 1 : 0);
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (display_text != null ? display_text.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (chipsList != null ? chipsList.hashCode() : 0);
        return result;
    }
}
