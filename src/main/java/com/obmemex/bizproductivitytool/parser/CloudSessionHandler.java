/*
 * Fills a CloudAccountInfo bean from a SAX stream. Inside a profile element, msisdn, cloud id,
 * user name, quota, session id, package and status go to their setters; outside it, errorcode and
 * description go to the key and value setters. Each element's text is gathered across chunks and
 * cleared at both the start and the end of an element.
 */
package com.obmemex.bizproductivitytool.parser;

import com.obmemex.bizproductivitytool.beans.BaseEntry;
import com.obmemex.bizproductivitytool.beans.CloudAccountInfo;

import org.xml.sax.Attributes;

public class CloudSessionHandler extends BaseXmlHandler {
	

	protected CloudAccountInfo session =  (CloudAccountInfo)bean;
	private String currentTag = "";
	private boolean inProfile = false;
	private final StringBuilder text = new StringBuilder();
	
	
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
		text.setLength(0);
		if (qName.equalsIgnoreCase("profile")) {
			inProfile = true;
		}
	}
	
	@Override
	public void characters(char[] buffer, int start, int length) {
		// Setters receive the full text gathered so far, so a value split into chunks is set
		// several times and the last call holds it whole.
		text.append(buffer, start, length);
		if (inProfile) { 
			if(currentTag.equalsIgnoreCase("msisdn")) {
				session.setMsisdn(text.toString().trim());
			} else if(currentTag.equalsIgnoreCase("cloudid")) {
				session.setCloudId(text.toString().trim());
			} else if(currentTag.equalsIgnoreCase("username")) {
				session.setUserName(text.toString().trim());
			} else if(currentTag.equalsIgnoreCase("quota")) {
				session.setQuota(text.toString().trim());
			} else if(currentTag.equalsIgnoreCase("sessionid")) {
				session.setSessionId(text.toString().trim());
			} else if(currentTag.equalsIgnoreCase("package")) {
				session.setPackageId(text.toString().trim());
			} else if(currentTag.equalsIgnoreCase("status")) {
				session.setStatus(text.toString().trim());
			} 
		} else {
			if(currentTag.equalsIgnoreCase("errorcode")) {
				session.setKey(text.toString().trim());
			} else if(currentTag.equalsIgnoreCase("description")) {
				session.setValue(text.toString().trim());
			} 
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		currentTag = "";
		// Clearing here as well keeps whitespace between a closing tag and the next opening tag
		// out of the buffer.
		text.setLength(0);
		if (qName.equalsIgnoreCase("profile")) {
			inProfile = false;
		}
		
	}
}
