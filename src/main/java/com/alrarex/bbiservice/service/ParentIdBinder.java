/*
 * Keeps parentid element text as a string on the current folder, with no numeric parsing, so any
 * text, including an empty one, is accepted.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ParentIdBinder implements TextElementListener {
	final CloudItemParser owner;
	
	ParentIdBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setParentId(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.parentid = String.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setParentId(value, (ResponseHolder) holderObj);
	}
}
