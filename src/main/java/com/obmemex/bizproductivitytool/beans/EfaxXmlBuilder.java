/*
 * Assembles a list of fax entries from parse events. startXml creates the list, startEntry begins
 * a fresh entry, the append methods add text to its fields, and endEntry resolves the sender's
 * display name and adds the entry. Calls must come in that order, because appends need a current
 * entry and endEntry needs the list.
 */
package com.obmemex.bizproductivitytool.beans;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obmemex.bizproductivitytool.util.AppConfig;
import com.obmemex.bizproductivitytool.util.ContactNameResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects eFax entries built from parsed XML text and resolves each sender's contact name
 */
public class EfaxXmlBuilder extends BaseEntry {

	/**
	 * Null until startXml runs; a second startXml keeps the existing list and its entries.
	 */
	private List entries = null;

	private EfaxEntry currentEntry = null;

	private Context context;
	
	public EfaxXmlBuilder(Context context) {
		this.context = context;
	}
	
	/**
	 * An empty sender or the literal "Private Number" sets efaxFrom to "---", replacing any
	 * appended text. Otherwise the resolved name replaces efaxFrom only when it is non-null and
	 * non-empty, and if not, the parsed efaxFrom stays.
	 */
	private void resolveContactName(EfaxEntry entry) {
		
		String efaxSender = entry.getEfaxSender();
		
		if (efaxSender.equals("") || efaxSender.equals("Private Number")) {
			entry.setEfaxFrom("---");
			return;
		}
		
		// The stored context is cast to Activity here, so the builder must be created with an
		// Activity.
		String contactName = ContactNameResolver.getInstance().resolveContactName((Activity)context, efaxSender);

		if (contactName != null && !contactName.equals("")) {
			
			entry.setEfaxFrom(contactName);
		}
	}

	public List getEfaxEntryList() {

		if (AppConfig.enableLogging) {

			Log.d("Agent", "-----------getEfaxEntryList---------");
		}

		// Returns the builder's own list, not a copy, or null if startXml was never called.
		return entries;
	}

	public void startXml() {

		if (AppConfig.enableLogging) {

			Log.d("Agent", "-----------startOfEfaxXML---------");
		}

		if (entries == null) {
			entries = new ArrayList();
		}
	}
	
	public void appendEfaxType(String arg){
		
		String value = currentEntry.getEfaxType();
		
		// The field starts as "", so pieces "fax" and "2" give "fax2".
		value += arg;
		
		currentEntry.setEfaxType(value);
	}

	public void startEntry() {

		if (AppConfig.enableLogging) {

			Log.d("Agent", "-----------startOfEfaxEntry---------");
		}

		currentEntry = new EfaxEntry();
	}
	
	public void appendEfaxSender(String arg){
		
		String value = currentEntry.getEfaxSender();
		
		value += arg;
		
		currentEntry.setEfaxSender(value);
	}
	

	public void endEntry() {

		if (AppConfig.enableLogging) {

			Log.d("Agent", "-----------endOfEfaxEntry---------"
					+ this.currentEntry.toString());
		}
		
		// resolve efax sender's contact name
		this.resolveContactName(this.currentEntry);

		// The name is resolved before the entry is added, so the listed entry already carries its
		// final efaxFrom.
		entries.add(currentEntry);
	}

	public void appendEfaxFrom(String arg){
		
		String value = currentEntry.getEfaxFrom();
		
		value += arg;
		
		currentEntry.setEfaxFrom(value);
	}
	

	public void appendEfaxAddress(String arg){
		
		String value = currentEntry.getEfaxAddress();
		
		value += arg;
		
		currentEntry.setEfaxAddress(value);
	}
	

	public void appendEfaxSize(String arg){
		
		String value = currentEntry.getEfaxSize();
		
		value += arg;
		
		currentEntry.setEfaxSize(value);
	}
	

	public void appendEfaxDate(String arg){
		
		String value = currentEntry.getEfaxDate();
		
		value += arg;
		
		currentEntry.setEfaxDate(value);
	}
	

	public void appendEfaxTime(String arg){
		
		String value = currentEntry.getEfaxTime();
		
		value += arg;
		
		currentEntry.setEfaxTime(value);
	}
	

	public void appendEfaxUnseen(String arg){
		
		String value = currentEntry.getEfaxUnseen();
		
		value += arg;
		
		currentEntry.setEfaxUnseen(value);
	}
	

	public void appendEfaxFilename(String arg){
		
		String value = currentEntry.getEfaxFilename();
		
		value += arg;
		
		currentEntry.setEfaxFilename(value);
	}
	

	public void appendEfaxUid(String arg){
		
		String value = currentEntry.getEfaxUid();
		
		value += arg;
		
		currentEntry.setEfaxUid(value);
	}
	

	public void appendEfaxMessageId(String arg){
		
		String value = currentEntry.getEfaxMessageId();
		
		value += arg;
		
		currentEntry.setEfaxMessageId(value);
	}

}
