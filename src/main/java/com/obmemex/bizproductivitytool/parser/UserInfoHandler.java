/*
 * Fills an AccountSettings bean from a SAX stream of user details. An emailbox flag, set when an
 * emailbox element opens and cleared when it closes, selects between two setter groups: outside it
 * the tags go to account, permission, fax and limit settings, inside it to the emailbox fields.
 * The open element name and its accumulated text carry across callbacks, so each setter is picked
 * by the latest start tag.
 */
package com.obmemex.bizproductivitytool.parser;

import com.obmemex.bizproductivitytool.beans.AccountSettings;
import com.obmemex.bizproductivitytool.beans.BaseEntry;

import org.xml.sax.Attributes;

public class UserInfoHandler extends BaseXmlHandler {
	
	private String currentTag = "";
	/** Text of the current element so far, since the parser may deliver it in several chunks. */
	private final StringBuilder currentText = new StringBuilder();
	/**
	 * The cast works since field initializers run after the base constructor stores bean; passing
	 * any other bean type makes construction fail.
	 */
	AccountSettings userInfo = (AccountSettings)bean;
	
	private boolean inEmailBox = false;
	

	public UserInfoHandler(BaseEntry bean) {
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
		// Tag matching needs a namespace-aware parser, since SAX passes an empty localName
		// otherwise; the emailbox test reads qName, which is filled either way.
		currentTag = localName;
		currentText.setLength(0);
		if (qName.equalsIgnoreCase("emailbox")) {
			inEmailBox = true;
		}
	}
	
	@Override
	public void characters(char[] buffer, int start, int length) {
		currentText.append(buffer, start, length);
		// The accumulated text replaces the chunk, so each setter gets the whole value read so
		// far: chunks "Jo" and "hn" set "Jo" and then "John", and the final call leaves the
		// complete value.
		buffer = currentText.toString().toCharArray();
		start = 0;
		length = buffer.length;
		// The same tag maps to different fields by position: <mail>a</mail> at top level calls
		// setMail, while inside <emailbox> it calls setEmailboxMail. Tags with no branch in the
		// active group, such as status inside an emailbox or password outside it, are ignored.
		if (!inEmailBox) {
			if(currentTag.equalsIgnoreCase("commonName")) {
				userInfo.setCommonName(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("surname")) {
				userInfo.setSurname(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("mail")) {
				userInfo.setMail(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("manager")) {
				userInfo.setManager(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("userid")) {
				userInfo.setUserid(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("allowToAcceptIncomingCallWithPhoneNumberNotAvailable")) {
				userInfo.setAllowToAcceptIncomingCallWithPhoneNumberNotAvailable(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("allowToAcceptLongDistanceCall")) {
				userInfo.setAllowToAcceptLongDistanceCall(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("allowToAddBlackWhite")) {
				userInfo.setAllowToAddBlackWhite(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("allowToBeCentralized")) {
				userInfo.setAllowToBeCentralized(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("allowToSendFax")) {
				userInfo.setAllowToSendFax(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("allowToSetAutoDelete")) {
				userInfo.setAllowToSetAutoDelete(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("allowToSetAutoForward")) {
				userInfo.setAllowToSetAutoForward(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("autoDelete")) {
				userInfo.setAutoDelete(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("autoForwardEmailList")) {
				userInfo.setAutoForwardEmailList(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("companyDn")) {
				userInfo.setCompanyDn(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("faxNumber")) {
				userInfo.setFaxNumber(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("faxPlan")) {
				userInfo.setFaxPlan(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("hardCopyRequire")) {
				userInfo.setHardCopyRequire(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("havePhysicalFaxMachine")) {
				userInfo.setHavePhysicalFaxMachine(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("numOfDecentralizedDestinationLimit")) {
				userInfo.setNumOfDecentralizedDestinationLimit(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("numOfForwardingEmailLimit")) {
				userInfo.setNumOfForwardingEmailLimit(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("preferredLanguage")) {
				userInfo.setPreferredLanguage(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("status")) {
				userInfo.setStatus(new String(buffer, start, length).trim());
			} 
		} else {
			if(currentTag.equalsIgnoreCase("commonName")) {
				userInfo.setEmailboxCommonName(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("surname")) {
				userInfo.setEmailboxSurname(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("mail")) {
				userInfo.setEmailboxMail(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("manager")) {
				userInfo.setEmailboxManager(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("userid")) {
				userInfo.setEmailboxUserid(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("password")) {
				userInfo.setEmailboxPassword(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("server")) {
				userInfo.setEmailboxServer(new String(buffer, start, length).trim());
			} else if(currentTag.equalsIgnoreCase("serviceDn")) {
				userInfo.setEmailboxServiceDn(new String(buffer, start, length).trim());
			} 
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Clearing the tag means whitespace after a closing tag, which still reaches characters,
		// matches no setter and cannot overwrite the value just read.
		currentTag = "";
		// A single flag rather than a depth count, so the first closing emailbox tag ends emailbox
		// mode.
		if (qName.equalsIgnoreCase("emailbox")) {
			inEmailBox = false;
		}
	}
}
