/*
 * Holds one fax message's details as strings and renders them as an XML fragment or a one-line
 * summary. Fields start as empty strings rather than null, and EfaxXmlBuilder relies on this when
 * it reads a field, appends parsed text and sets it back.
 */
package com.obmemex.bizproductivitytool.beans;

public class EfaxEntry {
	private String efaxType = "";
	private String efaxSender = "";
	private String efaxFrom = "";
	private String efaxAddress = "";
	private String efaxSize = "";
	private String efaxDate = "";
	private String efaxTime = "";
	private String efaxUnseen = "";
	private String efaxFilename = "";
	private String efaxUid = "";
	private String efaxMessageId = "";
	private String thumbnail = "test.jpg";

	/**
	 * Resets every field except thumbnail to the empty string, matching the initializers above.
	 */
	public EfaxEntry() {
		this.efaxType = "";
		this.efaxSender = "";
		this.efaxFrom = "";
		this.efaxAddress = "";
		this.efaxSize = "";
		this.efaxDate = "";
		this.efaxTime = "";
		this.efaxUnseen = "";
		this.efaxFilename = "";
		this.efaxUid = "";
		this.efaxMessageId = "";
	}

	/**
	 * The arguments are positional and all Strings, so a swapped pair still compiles; the last
	 * one, efaxMgsId, fills efaxMessageId. thumbnail keeps its initial value.
	 */
	public EfaxEntry(String efaxType, String efaxSender, String efaxFrom,
			String efaxAddress, String efaxSize, String efaxDate,
			String efaxTime, String efaxUnseen, String efaxFilename,
			String efaxUid, String efaxMgsId) {
		this.efaxType = efaxType;
		this.efaxSender = efaxSender;
		this.efaxFrom = efaxFrom;
		this.efaxAddress = efaxAddress;
		this.efaxSize = efaxSize;
		this.efaxDate = efaxDate;
		this.efaxTime = efaxTime;
		this.efaxUnseen = efaxUnseen;
		this.efaxFilename = efaxFilename;
		this.efaxUid = efaxUid;
		this.efaxMessageId = efaxMgsId;
	}

	public String getEfaxType() {
		return efaxType;
	}

	/**
	 * Setters replace the whole value; building a value from pieces means reading it, joining and
	 * setting it again.
	 */
	public void setEfaxType(String efaxType) {
		this.efaxType = efaxType;
	}

	public String getEfaxSender() {
		return efaxSender;
	}

	public void setEfaxSender(String efaxSender) {
		this.efaxSender = efaxSender;
	}

	public String getEfaxFrom() {
		return efaxFrom;
	}

	public void setEfaxFrom(String efaxFrom) {
		this.efaxFrom = efaxFrom;
	}

	public String getEfaxAddress() {
		return efaxAddress;
	}

	public void setEfaxAddress(String efaxAddress) {
		this.efaxAddress = efaxAddress;
	}

	public String getEfaxSize() {
		return efaxSize;
	}

	public void setEfaxSize(String efaxSize) {
		this.efaxSize = efaxSize;
	}

	public String getEfaxDate() {
		return efaxDate;
	}

	public void setEfaxDate(String efaxDate) {
		this.efaxDate = efaxDate;
	}

	public String getEfaxTime() {
		return efaxTime;
	}

	public void setEfaxTime(String efaxTime) {
		this.efaxTime = efaxTime;
	}

	public String getEfaxUnseen() {
		return efaxUnseen;
	}

	public void setEfaxUnseen(String efaxUnseen) {
		this.efaxUnseen = efaxUnseen;
	}

	public String getEfaxFilename() {
		return efaxFilename;
	}

	public void setEfaxFilename(String efaxFilename) {
		this.efaxFilename = efaxFilename;
	}

	public String getEfaxUid() {
		return efaxUid;
	}

	public void setEfaxUid(String efaxUid) {
		this.efaxUid = efaxUid;
	}

	public String getEfaxMessageId() {
		return efaxMessageId;
	}

	public void setEfaxMessageId(String efaxMgsId) {
		this.efaxMessageId = efaxMgsId;
	}

	/**
	 * Wraps each field in an element of the same name inside EfaxEntry, one element per line, in
	 * field order.
	 */
	public String toXml() {
		StringBuilder xml = new StringBuilder();

		// The size element gets a "KB" suffix, so efaxSize "12" is written as
		// <efaxSize>12KB</efaxSize>; the other values are written unchanged. A newline follows the
		// closing tag, so fragments from several entries join one per line.
		xml.append("<EfaxEntry>")
				.append("\n")
				.append("<efaxType>")
				.append(this.efaxType)
				.append("</efaxType>")
				.append("\n")
				.append("<efaxSender>")
				.append(this.efaxSender)
				.append("</efaxSender>")
				.append("\n")
				.append("<efaxFrom>")
				.append(this.efaxFrom)
				.append("</efaxFrom>")
				.append("\n")
				.append("<efaxAddress>")
				.append(this.efaxAddress)
				.append("</efaxAddress>")
				.append("\n")
				.append("<efaxSize>")
				.append(this.efaxSize)
				.append("KB</efaxSize>")
				.append("\n")
				.append("<efaxDate>")
				.append(this.efaxDate)
				.append("</efaxDate>")
				.append("\n")
				.append("<efaxTime>")
				.append(this.efaxTime)
				.append("</efaxTime>")
				.append("\n")
				.append("<efaxUnseen>")
				.append(this.efaxUnseen)
				.append("</efaxUnseen>")
				.append("\n")
				.append("<efaxFilename>")
				.append(this.efaxFilename)
				.append("</efaxFilename>")
				.append("\n")
				.append("<efaxUid>")
				.append(this.efaxUid)
				.append("</efaxUid>")
				.append("\n")
				.append("<efaxMessageId>")
				.append(this.efaxMessageId)
				.append("</efaxMessageId>")
				.append("\n")
				.append("</EfaxEntry>").append("\n");

		return xml.toString();

	}

	@Override
	public String toString() {
		// Lists the eleven message fields and omits thumbnail; a null field prints as "null"
		// through String.format.
		return String
				.format("efaxType=%s, efaxSender=%s, efaxFrom=%s, efaxAddress=%s, efaxSize=%s, efaxDate=%s, efaxTime=%s, efaxUnseen=%s, efaxFilename=%s, efaxUid=%s, efaxMessageId=%s",
						efaxType, efaxSender, efaxFrom, efaxAddress, efaxSize,
						efaxDate, efaxTime, efaxUnseen, efaxFilename, efaxUid,
						efaxMessageId);

	}

}
