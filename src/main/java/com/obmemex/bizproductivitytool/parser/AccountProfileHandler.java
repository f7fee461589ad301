/*
 * Fills a ContactDetails bean from a SAX stream. Children of a profile element go to the user,
 * password, fax, number, type and quota setters, while code and description outside a profile go
 * to the alias and device id setters. The open element name and a profile flag carry across
 * callbacks, and each element's text is rebuilt from every chunk the parser delivers.
 */
package com.obmemex.bizproductivitytool.parser;

import com.obmemex.bizproductivitytool.beans.BaseEntry;
import com.obmemex.bizproductivitytool.beans.ContactDetails;

import org.xml.sax.Attributes;

public class AccountProfileHandler extends BaseXmlHandler {
	

	/**
	 * The cast works because field initializers run after the BaseXmlHandler constructor has
	 * stored bean; passing any bean that is not a ContactDetails makes construction fail with
	 * ClassCastException.
	 */
	protected ContactDetails profile =  (ContactDetails)bean;
	private String currentTag = "";
	private boolean inProfile = false;
	private final StringBuilder text = new StringBuilder();
	
	
	public AccountProfileHandler(BaseEntry bean) {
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
		// Only startElement clears the text; text arriving after an end tag matches no setter
		// because currentTag is empty then.
		text.setLength(0);
		if (qName.equalsIgnoreCase("profile")) {
			inProfile = true;
		}
	}
	
	@Override
	public void characters(char[] buffer, int start, int length) {
		text.append(buffer, start, length);
		// Swapping in the accumulated text gives each setter the whole value read so far: chunks
		// "ab" then "cd" call the setter with "ab" and then "abcd", so the last call leaves the
		// full value.
		buffer = text.toString().toCharArray();
		start = 0;
		length = buffer.length;
		if (inProfile) { 
			if(currentTag.equalsIgnoreCase("userid")) {
				profile.setUserId(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("password")) {
				profile.setPassword(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("efax")) {
				profile.setEfax(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("msisdn")) {
				profile.setMsisdn(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("usertype")) {
				profile.setUserType(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("accounttype")) {
				profile.setAccountType(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("daily")) {
				profile.setDailyQuota(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("monthly")) {
				profile.setMonthlyQuota(new String(buffer, start, length).trim());
			} 
		} else {
			if(currentTag.equalsIgnoreCase("code")) {
				profile.setAlias(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("description")) {
				profile.setDeviceId(new String(buffer, start, length).trim());
			} 
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		currentTag = "";
		if (qName.equalsIgnoreCase("profile")) {
			inProfile = false;
		}
		
	}
	
}
