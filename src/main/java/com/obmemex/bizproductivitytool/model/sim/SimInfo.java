/*
 * Holds the values of one sim_info row: id, IMSI text, cloud type and latest date. Values are
 * stored as given, without checks.
 */
package com.obmemex.bizproductivitytool.model.sim;

import java.util.Date;

public class SimInfo {
    private long simId;
    private String simImsi;
    private String cloudType;
    private Date latestDate;

    public SimInfo(){

    }

    /**
     * Delegates to the full constructor with 0 as the id, the same value the no-argument
     * constructor leaves.
     */
    public SimInfo(String simImsi, String cloudType, Date latestDate) {
        this(0, simImsi, cloudType, latestDate);
    }

    public SimInfo(long simId, String simImsi, String cloudType, Date latestDate) {
        this.simId = simId;
        this.simImsi = simImsi;
        this.cloudType = cloudType;
        this.latestDate = latestDate;
    }

    public long getSimId() {
        return simId;
    }

    public void setLatestDate(Date latestDate) {
        this.latestDate = latestDate;
    }
    public void setSimImsi(String simImsi) {
        this.simImsi = simImsi;
    }

    public void setSimId(long simId) {
        this.simId = simId;
    }
    public String getSimImsi() {
        return simImsi;
    }

    public void setCloudType(String cloudType) {
        this.cloudType = cloudType;
    }

    public String getCloudType() {
        return cloudType;
    }

    public Date getLatestDate() {
        return latestDate;
    }

    @Override
    public String toString() {
        // Labels cloudType as sim_type in the printed text.
        return "Sim info [sim_id=" + simId + ", sim_imsi=" + simImsi + ", sim_type=" + cloudType + ", latest_date = "+ latestDate + "]";
    }
}
