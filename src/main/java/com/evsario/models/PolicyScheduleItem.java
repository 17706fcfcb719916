package com.evsario.models;

/**
 * One row of the policy hours list: its heading and whether it is selected.
 */
public class PolicyScheduleItem {

    private String item;
    private boolean selected;

    public PolicyScheduleItem(String item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }

    public String getItem() {
        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
