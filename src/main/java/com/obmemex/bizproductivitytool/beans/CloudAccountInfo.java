/*
 * Mutable holder for one cloud account's profile: number, cloud id, user name, quota, session id,
 * package id and status, all kept as strings. CloudLoginTask creates an empty one and lets
 * CloudSessionHandler fill it while parsing the profile XML. It then reads the cloud id, user
 * name, session id and the inherited key. Only some fields have getters; the others are read only
 * by toString.
 */
package com.obmemex.bizproductivitytool.beans;

public class CloudAccountInfo extends BaseEntry{

    private String msisdn;
    private String cloudId;
    private String userName;
    private String quota;
    /**
     * CloudLoginTask treats a null or empty session id as a failed login, even when the result
     * code is "0".
     */
    private String sessionId;
    private String packageId;
    private String status;

    public String getCloudId() {
        return cloudId;
    }

    public String getUserName() {
        return userName;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setQuota(String quota) {
        this.quota = quota;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * msisdn, packageId and quota have setters only, so this is the one place they are
     * read. Fields are printed in a fixed order, separated by "; ".
     */
    @Override
    public String toString() {
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("msisdn = " + msisdn);
        strBuff.append("; cloudId = " + cloudId);
        strBuff.append("; userName = " + userName);
        strBuff.append("; sessionId = " + sessionId);
        strBuff.append("; packageId = " + packageId);
        strBuff.append("; quota = " + quota);
        strBuff.append("; status = " + status);

        return strBuff.toString();
    }
}
