/*
 * Copies the name element's text onto the current folder; String.valueOf turns a null value into
 * the text "null" rather than null.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class NameBinder implements TextElementListener {
	final CloudItemParser owner;
	
	NameBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setName(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.name = String.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setName(value, (ResponseHolder) holderObj);
	}
}
