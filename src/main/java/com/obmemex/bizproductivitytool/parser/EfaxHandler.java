/*
 * Feeds SAX events into an EfaxXmlBuilder. The document start calls startXml, each EfaxEntry
 * element is bracketed by startEntry and endEntry, and the text of known child elements goes to
 * the matching append method in between. The builder therefore sees startXml once, then for each
 * entry a start, its appends and an end.
 */
package com.obmemex.bizproductivitytool.parser;

import android.util.Log;

import com.obmemex.bizproductivitytool.beans.BaseEntry;
import com.obmemex.bizproductivitytool.beans.EfaxXmlBuilder;
import com.obmemex.bizproductivitytool.util.AppConfig;

import org.xml.sax.Attributes;

public class EfaxHandler extends BaseXmlHandler {
	
	private String currentTag = "";
	/**
	 * The cast works because field initializers run after the base constructor stores bean; a bean
	 * of any other type makes construction fail.
	 */
	EfaxXmlBuilder entry = (EfaxXmlBuilder)bean;
	
	public EfaxHandler(BaseEntry bean) {
		super(bean);
	}
	
	@Override
	public void startDocument() {
		entry.startXml();
	}
	
	@Override
	public void endDocument() {
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
		Attributes attributes) {
		currentTag = localName;
		
		// Entry boundaries match the name case-sensitively, while the child tags below are matched
		// ignoring case.
		if(currentTag.equals("EfaxEntry"))
			entry.startEntry();
	}
	
	@Override
	public void characters(char[] buffer, int start, int length) {
		if(AppConfig.enableLogging) Log.d("Agent", "tagName: " + currentTag);
		
		// Each chunk is passed on alone and trimmed, so a value the parser splits gives several
		// append calls for one field; text directly inside EfaxEntry or after an end tag matches
		// no branch.
		if(currentTag.equalsIgnoreCase("efaxType"))
			entry.appendEfaxType(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxSender"))
			entry.appendEfaxSender(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxFrom"))
			entry.appendEfaxFrom(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxAddress"))
			entry.appendEfaxAddress(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxSize"))
			entry.appendEfaxSize(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxDate"))
			entry.appendEfaxDate(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxTime"))
			entry.appendEfaxTime(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxUnseen"))
			entry.appendEfaxUnseen(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxFilename"))
			entry.appendEfaxFilename(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxUid"))
			entry.appendEfaxUid(new String(buffer, start, length).trim());
		else if(currentTag.equalsIgnoreCase("efaxMessageId"))
			entry.appendEfaxMessageId(new String(buffer, start, length).trim());
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		if(localName.equals("EfaxEntry"))
			entry.endEntry();
		
		currentTag = "";
	}
}
