/*
 * Base SAX handler whose callbacks all do nothing; subclasses override them and read the shared
 * bean field, which this constructor stores before any subclass field initializer runs.
 */
package com.obmemex.bizproductivitytool.parser;

import com.obmemex.bizproductivitytool.beans.BaseEntry;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BaseXmlHandler extends DefaultHandler{
	
	/**
	 * Subclasses that declare their own text field hide this one.
	 */
	String text = "";
	BaseEntry bean=null;
	
	public BaseXmlHandler(BaseEntry bean) {
		this.bean=bean;
		
	}
	@Override
	public void startDocument() {
	}
	
	@Override
	public void endDocument() {
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
	}
	@Override
	public void characters(char[] value, int start, int length) {
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
	}
}
