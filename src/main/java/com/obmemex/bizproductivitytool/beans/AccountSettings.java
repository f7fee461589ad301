/*
 * Stores one account's settings as text fields, filled by setters that append each argument to
 * whatever the field already holds, so a value delivered in several pieces ends up joined in call
 * order. A field starts null, the first call stores the argument as given, and each later call
 * concatenates. Nothing resets a field, so reusing an instance for a second set of values joins
 * old and new text. When AppConfig.enableLogging is true each setter logs the new value under the
 * "Agent" tag; the password setter logs only the field name.
 */
package com.obmemex.bizproductivitytool.beans;

import android.util.Log;

import com.obmemex.bizproductivitytool.util.AppConfig;

/**
 * Represents eFax Cloud account's setting
 */
public class AccountSettings  extends BaseEntry {

	/**
	 * Mailbox login fields, each built by its appending setter below and read back through a plain
	 * getter.
	 */
	private String emailboxManager;
	private String emailboxUserid;
	private String emailboxPassword;
	private String emailboxServer;
	private String emailboxServiceDn;
	private String emailboxCommonName;
	private String emailboxSurname;
	private String emailboxMail;

	/**
	 * Account holder and fax service fields. Every one is a String, including the allowTo flags
	 * and the numeric limits, so values are kept exactly as received and are never parsed here.
	 */
	private String commonName;
	private String surname;
	private String mail;
	private String manager;
	private String userid;
	private String allowToAcceptIncomingCallWithPhoneNumberNotAvailable;
	private String allowToAcceptLongDistanceCall;
	private String allowToAddBlackWhite;
	private String allowToBeCentralized;
	private String allowToSendFax;
	private String allowToSetAutoDelete;
	private String allowToSetAutoForward;
	private String autoDelete;
	private String autoForwardEmailList;
	private String companyDn;
	private String faxNumber;
	private String faxPlan;
	private String hardCopyRequire;
	private String havePhysicalFaxMachine;
	private String numOfDecentralizedDestinationLimit;
	private String numOfForwardingEmailLimit;
	private String preferredLanguage;
	private String status;
	
	
	public String getEmailboxMail() {
		return emailboxMail;
	}

	/**
	 * Example: with the field still null, calls with "ab" and then "c" leave emailboxSurname as
	 * "abc".
	 */
	public void setEmailboxSurname(String arg) {
		
		if (this.emailboxSurname != null) {
			
			// toString on a String returns the same text, so this is plain concatenation of the
			// old value followed by the new one.
			arg = this.emailboxSurname.toString() + arg;
		}
		
		this.emailboxSurname = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------emailboxSurname----------" + this.emailboxSurname.toString());
		}
	}

	public String getEmailboxManager() {
		return emailboxManager;
	}

	/**
	 * Same append rule: pieces "first" and "second" give "firstsecond", with no separator added.
	 */
	public void setEmailboxMail(String arg) {
		
		if (this.emailboxMail != null) {
			
			arg = this.emailboxMail.toString() + arg;
		}
		
		this.emailboxMail = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------emailboxMail---------" + this.emailboxMail.toString());
		}
	}

	public String getEmailboxUserid() {
		return emailboxUserid;
	}

	/**
	 * Whatever its parameter name, the argument is appended to emailboxManager, because this class
	 * has no display-name field.
	 */
	public void setEmailboxManager(String emailboxDisplayName) {
		if (this.emailboxManager != null) {
			
			emailboxDisplayName = this.emailboxManager.toString() + emailboxDisplayName;
		}
		
		this.emailboxManager = emailboxDisplayName;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------emailboxManager----------" + this.emailboxManager.toString());
		}
	}

	public String getEmailboxPassword() {
		return emailboxPassword;
	}

	/**
	 * The value only ever grows across calls; once the field is non-null, passing an empty string
	 * leaves it unchanged.
	 */
	public void setEmailboxUserid(String arg) {
		
		if (this.emailboxUserid != null) {
			
			arg = this.emailboxUserid.toString() + arg;
		}
		
		this.emailboxUserid = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------emailboxUserid----------" + this.emailboxUserid.toString());
		}
	}

	public String getEmailboxServer() {
		return emailboxServer;
	}

	/**
	 * Appends like the other setters, so a password split across two calls is rebuilt whole in
	 * this field.
	 */
	public void setEmailboxPassword(String arg) {
		
		if (this.emailboxPassword != null) {
			
			arg = this.emailboxPassword.toString() + arg;
		}
		
		this.emailboxPassword = arg;
		
		if (AppConfig.enableLogging) {

			// Only the field name is logged here, so this setter never writes the password text to
			// the log.
			Log.d("Agent", "-------------emailboxPassword----------");
		}
	}

	public String getEmailboxServiceDn() {
		return emailboxServiceDn;
	}

	/**
	 * A server value arriving as "host" and then "-1" is stored as "host-1".
	 */
	public void setEmailboxServer(String arg) {
		
		if (this.emailboxServer != null) {
			
			arg = this.emailboxServer.toString() + arg;
		}
		
		this.emailboxServer = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------emailboxServer----------" + this.emailboxServer);
		}
	}

	/**
	 * Text is joined exactly as given, with no trimming or splitting, so pieces "x, " and "y" give
	 * "x, y".
	 */
	public void setEmailboxServiceDn(String arg) {
		
		if (this.emailboxServiceDn != null) {
			
			arg = this.emailboxServiceDn.toString() + arg;
		}
		
		this.emailboxServiceDn = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------emailboxServiceDn----------" + this.emailboxServiceDn);
		}
	}
	
	public String getCommonName() {
		return commonName;
	}
	

	public String getSurname() {
		return surname;
	}
	
	/**
	 * A first call with an empty string stores "" rather than null, and later calls append to it.
	 */
	public void setCommonName(String arg) {
		
		if (this.commonName != null) {
			
			arg = this.commonName.toString() + arg;
		}
		
		this.commonName = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------commonName-----------" + this.commonName.toString());
		}
	}

	public String getMail() {
		return mail;
	}

	/**
	 * Separate from emailboxSurname: filling one never changes the other.
	 */
	public void setSurname(String arg) {
		
		if (this.surname != null) {
			
			arg = this.surname.toString() + arg;
		}
		
		this.surname = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------surname----------" + this.surname.toString());
		}
	}

	public String getManager() {
		return manager;
	}

	/**
	 * Separate from emailboxMail; each has its own accumulated text.
	 */
	public void setMail(String arg) {
		
		if (this.mail != null) {
			
			arg = this.mail.toString() + arg;
		}
		
		this.mail = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------mail---------" + this.mail.toString());
		}
	}

	public String getUserid() {
		return userid;
	}

	/**
	 * Separate from emailboxManager; the two are built independently.
	 */
	public void setManager(String arg) {
		
		if (this.manager != null) {
			
			arg = this.manager.toString() + arg;
		}
		
		this.manager = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------manager----------" + this.manager.toString());
		}
	}

	public String getAllowToAcceptIncomingCallWithPhoneNumberNotAvailable() {
		return allowToAcceptIncomingCallWithPhoneNumberNotAvailable;
	}

	/**
	 * Separate from emailboxUserid; pieces for one never land in the other.
	 */
	public void setUserid(String arg) {
		
		if (this.userid != null) {
			
			arg = this.userid.toString() + arg;
		}
		
		this.userid = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------userid----------" + this.userid.toString());
		}
	}

	public String getAllowToAcceptLongDistanceCall() {
		return allowToAcceptLongDistanceCall;
	}

	/**
	 * The flag is stored as received text, so a value sent as "tr" then "ue" reads back as "true".
	 */
	public void setAllowToAcceptIncomingCallWithPhoneNumberNotAvailable(String arg) {
				
		if (this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable != null) {
			
			arg = this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable.toString() + arg;
		}
		
		this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------allowToAcceptIncomingCallWithPhoneNumberNotAvailable----------" + this.allowToAcceptIncomingCallWithPhoneNumberNotAvailable.toString());
		}
	}

	public String getAllowToAddBlackWhite() {
		return allowToAddBlackWhite;
	}

	/**
	 * Same flag handling: text is joined, not interpreted as a boolean.
	 */
	public void setAllowToAcceptLongDistanceCall(String arg) {
		
		if (this.allowToAcceptLongDistanceCall != null) {
			
			arg = this.allowToAcceptLongDistanceCall.toString() + arg;
		}
		
		this.allowToAcceptLongDistanceCall = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------allowToAcceptLongDistanceCall----------" + this.allowToAcceptLongDistanceCall.toString());
		}
	}

	public String getAllowToBeCentralized() {
		return allowToBeCentralized;
	}

	/**
	 * Flag text accumulates; two calls with "false" would read back as "falsefalse".
	 */
	public void setAllowToAddBlackWhite(String arg) {
		
		if (this.allowToAddBlackWhite != null) {
			
			arg = this.allowToAddBlackWhite.toString() + arg;
		}
		
		this.allowToAddBlackWhite = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------allowToAddBlackWhite-----------" + this.allowToAddBlackWhite.toString());
		}
	}

	public String getAllowToSendFax() {
		return allowToSendFax;
	}

	/**
	 * Appends the argument to any earlier text for this flag.
	 */
	public void setAllowToBeCentralized(String arg) {
		
		if (this.allowToBeCentralized != null) {
			
			arg = this.allowToBeCentralized.toString() + arg;
		}
		
		this.allowToBeCentralized = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------allowToBeCentralized--------" + this.allowToBeCentralized);
		}
	}

	public String getAllowToSetAutoDelete() {
		return allowToSetAutoDelete;
	}

	/**
	 * Appends the argument to any earlier text for this flag.
	 */
	public void setAllowToSendFax(String arg) {
		
		if (this.allowToSendFax != null) {
			
			arg = this.allowToSendFax.toString() + arg;
		}
		
		this.allowToSendFax = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------allowToSendFax----------" + this.allowToSendFax);
		}
	}

	public String getAllowToSetAutoForward() {
		return allowToSetAutoForward;
	}

	/**
	 * Appends the argument to any earlier text for this flag.
	 */
	public void setAllowToSetAutoDelete(String arg) {
		
		if (this.allowToSetAutoDelete != null) {
			
			arg = this.allowToSetAutoDelete.toString() + arg;
		}
		
		this.allowToSetAutoDelete = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------allowToSetAutoDelete---------" + this.allowToSetAutoDelete);
		}
	}

	public String getAutoDelete() {
		return autoDelete;
	}

	/**
	 * Appends the argument to any earlier text for this flag.
	 */
	public void setAllowToSetAutoForward(String arg) {
		
		if (this.allowToSetAutoForward != null) {
			
			arg = this.allowToSetAutoForward.toString() + arg;
		}
		
		this.allowToSetAutoForward = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------allowToSetAutoForward----------" + this.allowToSetAutoForward);
		}
	}

	public String getAutoForwardEmailList() {
		return autoForwardEmailList;
	}

	/**
	 * Kept as text with no number parsing, so "1" followed by "0" reads back as "10".
	 */
	public void setAutoDelete(String arg) {
		
		if (this.autoDelete != null) {
			
			arg = this.autoDelete.toString() + arg;
		}
		
		this.autoDelete = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------autoDelete----------" + this.autoDelete);
		}
	}

	public String getCompanyDn() {
		return companyDn;
	}

	/**
	 * The whole list is one String. Pieces are joined with no separator added, so any separators
	 * must already be in the incoming text.
	 */
	public void setAutoForwardEmailList(String arg) {
		
		if (this.autoForwardEmailList != null) {
			
			arg = this.autoForwardEmailList.toString() + arg;
		}
		
		this.autoForwardEmailList = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------autoForwardEmailList----------" + this.autoForwardEmailList);
		}
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	/**
	 * Appends the argument to any earlier company text, unchanged.
	 */
	public void setCompanyDn(String arg) {
		
		if (this.companyDn != null) {
			
			arg = this.companyDn.toString() + arg;
		}
		
		this.companyDn = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------companyDn----------" + this.companyDn);
		}
	}

	public String getFaxPlan() {
		return faxPlan;
	}

	/**
	 * Digits arriving in two calls, "555" and "0100", are stored as "5550100".
	 */
	public void setFaxNumber(String arg) {
				
		if (this.faxNumber != null) {
			
			arg = this.faxNumber.toString() + arg;
		}
		
		this.faxNumber = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------faxNumber-----------" + this.faxNumber.toString());
		}
	}

	public String getHardCopyRequire() {
		return hardCopyRequire;
	}

	/**
	 * Appends the argument to any earlier plan text.
	 */
	public void setFaxPlan(String arg) {
		
		if (this.faxPlan != null) {
			
			arg = this.faxPlan.toString() + arg;
		}
		
		this.faxPlan = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------faxPlan----------" + this.faxPlan);
		}
	}

	public String getHavePhysicalFaxMachine() {
		return havePhysicalFaxMachine;
	}

	/**
	 * Flag-like text, appended as received.
	 */
	public void setHardCopyRequire(String arg) {
		
		if (this.hardCopyRequire != null) {
			
			arg = this.hardCopyRequire.toString() + arg;
		}
		
		this.hardCopyRequire = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------hardCopyRequire-----------" + this.hardCopyRequire.toString());
		}
	}

	public String getNumOfDecentralizedDestinationLimit() {
		return numOfDecentralizedDestinationLimit;
	}

	/**
	 * Flag-like text, appended as received.
	 */
	public void setHavePhysicalFaxMachine(String arg) {
		
		if (this.havePhysicalFaxMachine != null) {
			
			arg = this.havePhysicalFaxMachine.toString() + arg;
		}
		
		this.havePhysicalFaxMachine = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------havePhysicalFaxMachine----------" + this.havePhysicalFaxMachine);
		}
	}

	public String getNumOfForwardingEmailLimit() {
		return numOfForwardingEmailLimit;
	}

	/**
	 * A limit delivered as "1" and then "0" reads back as "10", because pieces are joined as text,
	 * not added.
	 */
	public void setNumOfDecentralizedDestinationLimit(String arg) {
		
		if (this.numOfDecentralizedDestinationLimit != null) {
			
			arg = this.numOfDecentralizedDestinationLimit.toString() + arg;
		}
		
		this.numOfDecentralizedDestinationLimit = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------numOfDecentralizedDestinationLimit----------" + this.numOfDecentralizedDestinationLimit);
		}
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	/**
	 * Same text joining as the limit above; no numeric range is checked here.
	 */
	public void setNumOfForwardingEmailLimit(String arg) {
		
		if (this.numOfForwardingEmailLimit != null) {
			
			arg = this.numOfForwardingEmailLimit.toString() + arg;
		}
		
		this.numOfForwardingEmailLimit = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------numOfForwardingEmailLimit---------" + this.numOfForwardingEmailLimit);
		}
	}

	public String getStatus() {
		return status; 
	}

	/**
	 * Appends the argument to any earlier language text.
	 */
	public void setPreferredLanguage(String arg) {
		
		if (this.preferredLanguage != null) {
			
			arg = this.preferredLanguage.toString() + arg;
		}
		
		this.preferredLanguage = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------preferredLanguage----------" + this.preferredLanguage);
		}
	}

	/**
	 * Calling setStatus twice with "active" yields "activeactive", because nothing clears the
	 * field between calls.
	 */
	public void setStatus(String arg) {
		
		if (this.status != null) {
			
			arg = this.status.toString() + arg;
		}
		
		this.status = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------status----------" + this.status);
		}
	}

	public String getEmailboxCommonName() {
		return emailboxCommonName;
	}

	/**
	 * Appends the argument like every other setter; separate from commonName.
	 */
	public void setEmailboxCommonName(String arg) {
		
		if (this.emailboxCommonName != null) {
			
			arg = this.emailboxCommonName.toString() + arg;
		}
		
		this.emailboxCommonName = arg;
		
		if (AppConfig.enableLogging) {

			Log.d("Agent", "-------------emailboxCommonName-----------" + this.emailboxCommonName.toString());
		}
	}

	public String getEmailboxSurname() {
		return emailboxSurname;
	}

}
