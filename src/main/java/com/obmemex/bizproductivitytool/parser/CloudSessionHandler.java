package com.obmemex.bizproductivitytool.parser;

import com.obmemex.bizproductivitytool.beans.BaseEntry;
import com.obmemex.bizproductivitytool.beans.CloudAccountInfo;

import org.xml.sax.Attributes;

public class CloudSessionHandler extends BaseXmlHandler {
	

	/**
	 * Cast after super(bean) has assigned bean. Any other bean type throws ClassCastException.
	 */
	protected CloudAccountInfo session =  (CloudAccountInfo)bean;
	private String currentTag = "";
	private boolean inProfile = false;
	
	
	public CloudSessionHandler(BaseEntry bean) {
		super(bean);
	}
	
	@Override
	public void startDocument() {
	}
	
	@Override
	public void endDocument() {
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		currentTag = localName;
		// qName is compared ignoring case, so a prefixed "profile" tag would not open the block.
		if (qName.equalsIgnoreCase("profile")) {
			inProfile = true;
		}
	}
	
	@Override
	public void characters(char[] buffer, int start, int length) {
		// Session fields such as sessionid are read only inside profile. A status outside it is
		// ignored.
		if (inProfile) { 
			if(currentTag.equalsIgnoreCase("msisdn")) {
				session.setMsisdn(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("cloudid")) {
				session.setCloudId(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("username")) {
				session.setUserName(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("quota")) {
				session.setQuota(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("sessionid")) {
				session.setSessionId(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("package")) {
				session.setPackageId(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("status")) {
				session.setStatus(new String(buffer, start, length).trim());
			} 
		} else {
			// Outside profile, only errorcode and description are read, so an error reply can fill
			// these without a profile block.
			if(currentTag.equalsIgnoreCase("errorcode")) {
				session.setKey(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("description")) {
				session.setValue(new String(buffer, start, length).trim());
			} 
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Cleared so that text between elements reaches no setter.
		currentTag = "";
		if (qName.equalsIgnoreCase("profile")) {
			inProfile = false;
		}
		
	}
}
