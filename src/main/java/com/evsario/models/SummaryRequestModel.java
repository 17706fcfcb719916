package com.evsario.models;

/**
 * The body of a getUsersSummary request: the team and the date range in ms.
 */
public class SummaryRequestModel {

    private String groupId;
    private String subgroupId;
    private long startDate;
    private long endDate;

    public SummaryRequestModel(String groupId, String subgroupId, long startDate, long endDate) {
        this.groupId = groupId;
        this.subgroupId = subgroupId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSubgroupId() {
        return subgroupId;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }
}
