/*
 * Holds the values of one scan_group_info row: id, name, last modify time, page order text and
 * group size, with only setters and getters.
 */
package com.obmemex.bizproductivitytool.model.sim;

import java.util.Date;

public class ScanGroupInfo {
	
	private long scanGroupId;
	public long getScanGroupId() {
		return scanGroupId;
	}

	private String scanGroupName;
	private Date lastModifyTime;
	private String pageOrder;
	/**
	 * Java leaves groupSize at 0 until setGroupSize is called, while the table's group_size column
	 * defaults to 1.
	 */
	private int groupSize;
	public void setGroupSize(int groupSize) {
		this.groupSize = groupSize;
	}

	public void setScanGroupId(long scanGroupId) {
		this.scanGroupId = scanGroupId;
	}


	public void setScanGroupName(String scanGroupName) {
		this.scanGroupName = scanGroupName;
	}


	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}


	public String getScanGroupName() {
		return scanGroupName;
	}


	public void setPageOrder(String pageOrder) {
		this.pageOrder = pageOrder;
	}


	public Date getLastModifyTime() {
		return lastModifyTime;
	}


	public String getPageOrder() {
		return pageOrder;
	}

	public int getGroupSize() {
		return groupSize;
	}

	

	@Override
	public String toString() {
		return "ScanGroupInfo [scanGroupID=" + scanGroupId + ", scanGroupName=" + scanGroupName + ", lastModifyTime=" + lastModifyTime + ", pageOrder=" + pageOrder + ", groupSize=" + groupSize +"]";
	}

	
}
